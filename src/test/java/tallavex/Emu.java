package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import harness.MicroEmuHarness;

/** Drives the real TallaVex MIDlet in the headless emulator with the emulator's (Nokia) keys. */
public class Emu {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -11, CALL = -10;

    /** A new TallaVex from its first screen: the MIDlet's statics as on a fresh start, no settings kept. */
    static TallaVex launch() throws Exception {
        MicroEmuHarness.start();
        try {
            RecordStore.deleteRecordStore("pcdata");
        } catch (Exception e) {
        }
        return restart();
    }

    /** The program started again as launch() starts it, but with the settings store ("pcdata") of the
     *  last run kept; the settings it holds are first put back to their first values, so only the store can set them. */
    static TallaVex restart() throws Exception {
        PaintCanvas.autoClear = false;
        PaintCanvas.showProgress = false;
        PaintCanvas.enabledA = false;
        PaintCanvas.enabledB = false;
        PaintCanvas.loading = false;
        PaintCanvas.coordMode = 0;
        MainCanvas.paletteOn = true;
        WindowFont.loaded = false;
        TallaVex.initialized = false;
        MainCanvas.showSplash = true;
        MainCanvas.recordsLoaded = false;
        MainCanvas.platformScanned = false;
        MainCanvas.setSiemensKeys();
        PaintCanvas.keySiemensSelect = -6;
        MainCanvas.windowFontOn = false;
        Strings.language = 0;
        PaintCanvas.cellSize = 1;
        PaintCanvas.compactLayout = false;
        PaintCanvas.modeFlag = false;
        PaintCanvas.canvasLeft = 4;
        PaintCanvas.menuLabel = "";
        PaintCanvas.mode = 0;
        PaintCanvas.messageShown = false;
        PaintCanvas.currentTool = 0;
        PaintCanvas.markCount = 0;
        PaintCanvas.lineWidth = 1;
        PaintCanvas.fillOpacity = 0;
        PaintCanvas.cornerRadius = 0;
        ToggleCanvas.lineOn = true;
        CreateModeCanvas.createMode = 0;
        PaintCanvas.rotated = false;
        PaintCanvas.locked = false;
        SizeCanvas.ratioLocked = false;
        ColorPicker.sliderMode = false;
        ColorPicker.editingA = false;
        ColorPicker.showUsed = false;
        TallaVex app = new TallaVex();
        MIDletBridge.getMIDletAccess(app).startApp();
        MicroEmuHarness.sync();
        return app;
    }

    /** Start as a user does: past the splash, key set 4, Russian, the colour model, the screen-size buffer, a new picture of 32x32. */
    static void startEditor(boolean palette) throws Exception {
        launch();
        press(FIRE);            // leaves the splash
        press(Canvas.KEY_NUM4); // Nokia keys, the emulator's
        press(SOFT_RIGHT);      // Russian
        if (!palette)
            press(DOWN);
        press(SOFT_RIGHT);      // colour model
        press(SOFT_RIGHT);      // buffer of the screen's size
        press(SOFT_RIGHT);      // CreateModeCanvas: a new picture
        press(SOFT_RIGHT);      // SizeCanvas: 32x32
        if (palette)
            press(SOFT_RIGHT);  // MenuCanvas: colour BMP
    }

    /** Opens an icon grid (RIGHT soft key tools, '*' effects, '#' edit) and chooses its cell. */
    static void grid(int key, int cell) throws Exception {
        press(key);
        int at = ToolPanelCanvas.selectedIndex;
        for (int i = 0; i < (cell / 5 - at / 5 + 3) % 3; i++) press(DOWN);
        for (int i = 0; i < (cell % 5 - at % 5 + 5) % 5; i++) press(RIGHT);
        press(FIRE);
    }

    /** Chooses the item of the list menu on screen (ListMenuCanvas): down to it, then fire. */
    static void choose(String[] items, String item) throws Exception {
        ListMenuCanvas menu = (ListMenuCanvas) current();
        int index = java.util.Arrays.asList(items).indexOf(item);
        if (index < 0) throw new IllegalArgumentException(item);
        while (UiPainter.listIndex(menu.menuState) != index) press(DOWN);
        press(FIRE);
    }

    /** Options (left soft key) menu item. */
    static void option(String item) throws Exception {
        press(SOFT_LEFT);
        choose(ListMenuCanvas.mainMenuItems, item);
    }

    /** Commands ('5') menu item. */
    static void command(String item) throws Exception {
        press(Canvas.KEY_NUM5);
        choose(ListMenuCanvas.editMenuItems, item);
    }

    /** Presses the right soft key (OK) until the editor is back, at most n times. */
    static void okUntilEditor(int n) throws Exception {
        for (int i = 0; i < n && current() != TallaVex.editorCanvas; i++) press(SOFT_RIGHT);
    }

    /** A two-way question (ModeMenuCanvas) answered with the option on or off. */
    static void answer(boolean on) throws Exception {
        org.junit.Assert.assertTrue(current() instanceof ModeMenuCanvas);
        if (ModeMenuCanvas.optionOn != on) press(UP);
        press(SOFT_RIGHT);
    }

    static void press(int... keys) throws Exception {
        for (int k : keys) {
            MicroEmuHarness.press(k);
            settle();
        }
    }

    /** Waits until the screen shown stays the same over a few rounds of events: a screen may show
     *  the next one from its paint. */
    static void settle() throws Exception {
        Displayable shown = current();
        for (int stable = 0, rounds = 0; stable < 3 && rounds < 500; rounds++) {
            MicroEmuHarness.sync();
            stable = current() == shown ? stable + 1 : 0;
            shown = current();
        }
    }

    static Displayable current() {
        return MicroEmuHarness.display().getCurrent();
    }

    static int screen(int x, int y) {
        return MicroEmuHarness.screenPixel(x, y) & 0xFFFFFF;
    }

    /** RGB of a picture pixel, in either colour model. */
    static int pixel(int x, int y) {
        return PaintCanvas.toRgb(PaintCanvas.getPixel(x, y));
    }

    /** Moves the editor's cursor to (x, y) of the picture with the arrow keys. */
    static void moveTo(int x, int y) throws Exception {
        while (PaintCanvas.anchorX + PaintCanvas.nudgeX < x) press(RIGHT);
        while (PaintCanvas.anchorX + PaintCanvas.nudgeX > x) press(LEFT);
        while (PaintCanvas.anchorY + PaintCanvas.nudgeY < y) press(DOWN);
        while (PaintCanvas.anchorY + PaintCanvas.nudgeY > y) press(UP);
    }
}
