/*
 * Checks the editor screen: moving the cursor and scrolling the view, zoom, the keys that open
 * menus, undo, the message box and palette editing. The cursor's picture position is always read
 * as the view's first column or row (anchor) plus the cursor's offset inside the view (nudge).
 * Tests start editors through Emu.startEditor, press keys through Emu or straight through the
 * harness display, and read statics of PaintCanvas and the menu screens.
 */
package tallavex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.MicroEmuHarness;

/** The editor's screen: cursor and view, zoom, menu keys, undo, the message box. */
public class EditorTest {
    static int cursorX() {
        return PaintCanvas.anchorX + PaintCanvas.nudgeX;
    }

    static int cursorY() {
        return PaintCanvas.anchorY + PaintCanvas.nudgeY;
    }

    /** A new picture as large as the screen (fire in the size dialog). */
    static void screenSizedPicture() throws Exception {
        Emu.startEditor(true);
        Emu.option("\u041d\u043e\u0432\u044b\u0439 BMP/BMX");
        // Fire and the right soft key accept the size dialog as it opens, which the asserts pin at
        // gridCols 176 and gridCols2 220.
        Emu.press(Emu.FIRE, Emu.SOFT_RIGHT);
        assertEquals(176, PaintCanvas.gridCols);
        assertEquals(220, PaintCanvas.gridCols2);
    }

    @Test
    public void theCursorMovesDiagonallyWrapsAndTheViewScrollsAtEachZoom() throws Exception {
        screenSizedPicture();
        // From (0,0) two 9s step diagonally to (2,2) and one 1 steps back to (1,1).
        Emu.press(Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM1);
        assertEquals(1, cursorX());
        assertEquals(1, cursorY());
        Emu.press(Emu.UP, Emu.UP);
        // Up from row 0 wraps to row 219, the last of 220.
        assertEquals(219, cursorY());
        // The view scrolls so the cursor is on its bottom row: with boundH 110, anchorY would be
        // 110.
        assertEquals(219 - PaintCanvas.boundH + 1, PaintCanvas.anchorY);
        Emu.command("\u041b\u0443\u043f\u0430");                // zoom x2
        Emu.press(Emu.RIGHT, Emu.SOFT_RIGHT);
        assertEquals(2, PaintCanvas.cellSize);
        assertEquals(84, PaintCanvas.boundW);
        Emu.moveTo(100, 50);
        // Moving right past the view keeps the cursor in its last column: nudgeX is boundW-1 = 83
        // and anchorX 100-83 = 17.
        assertEquals(100 - 83, PaintCanvas.anchorX);
        assertEquals(83, PaintCanvas.nudgeX);
        // pencil: a pixel at the cursor is a 2x2 block on the screen
        Emu.press(Emu.FIRE, Emu.FIRE);
        int x = PaintCanvas.canvasLeft + 83 * 2, y = PaintCanvas.viewTop() + PaintCanvas.nudgeY * 2;
        // (x+1,y+1) lies in the 2x2 block of pixel (100,50); x-3 lies in the cell of column 98,
        // still white.
        assertEquals(0, Emu.screen(x + 1, y + 1));
        assertEquals(0xFFFFFF, Emu.screen(x - 3, y + 1));
    }

    @Test
    public void aHeldKeyMovesFaster() throws Exception {
        screenSizedPicture();
        MicroEmuHarness.displayAccess().keyPressed(Emu.RIGHT);
        MicroEmuHarness.displayAccess().keyRepeated(Emu.RIGHT);
        Thread.sleep(1500);
        MicroEmuHarness.displayAccess().keyReleased(Emu.RIGHT);
        MicroEmuHarness.sync();
        // Over 1.5 seconds single steps would not reach past column 30, so the held key must speed
        // up.
        assertTrue(cursorX() > 30);
    }

    @Test
    public void aKeyHeldIntoAnotherScreenRepeatsNoMore() throws Exception {
        Emu.startEditor(true);
        MicroEmuHarness.displayAccess().keyPressed(Canvas.KEY_STAR);   // held: the effects grid
        MicroEmuHarness.displayAccess().keyRepeated(Canvas.KEY_STAR);
        Emu.settle();
        MicroEmuHarness.displayAccess().keyReleased(Canvas.KEY_STAR);  // to the grid
        javax.microedition.lcdui.Displayable grid = Emu.current();
        assertTrue(grid instanceof ToolPanelCanvas);
        // The wait gives any leftover repeat of star time to act; the grid must still be shown
        // afterwards.
        Thread.sleep(500);
        Emu.settle();
        assertSame(grid, Emu.current());
    }

    @Test
    public void eachMenuKeyOpensItsMenuAndItsBackKeyReturns() throws Exception {
        Emu.startEditor(true);
        int[] keys = {Emu.SOFT_RIGHT, Canvas.KEY_STAR, Canvas.KEY_POUND, Emu.SOFT_LEFT, Canvas.KEY_NUM5};
        Class[] screens = {ToolPanelCanvas.class, ToolPanelCanvas.class, ToolPanelCanvas.class, ListMenuCanvas.class, ListMenuCanvas.class};
        int[] modes = {0, 1, 2, 1, 2};
        for (int i = 0; i < keys.length; i++) {
            Emu.press(keys[i]);
            assertSame(screens[i], Emu.current().getClass());
            // The first three keys open panels told apart by ToolPanelCanvas.mode, the last two
            // lists told apart by ListMenuCanvas.screen.
            assertEquals(modes[i], i < 3 ? ToolPanelCanvas.mode : ListMenuCanvas.screen);
            Emu.press(Emu.SOFT_LEFT);
            assertSame(TallaVex.editorCanvas, Emu.current());
        }
        Emu.press(Canvas.KEY_NUM0);                             // colours: the palette grid
        assertTrue(Emu.current() instanceof ColorPicker);
        Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
        Emu.option("Тип рисунка");                             // a 16x64 picture: its menu
        // Two downs and the right soft key pick the third picture type; key 0 then opens list
        // screen 3 instead of the colour grid.
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.SOFT_RIGHT, Canvas.KEY_NUM0);
        assertEquals(3, ListMenuCanvas.screen);
        Emu.press(Emu.SOFT_LEFT);
        Emu.startEditor(false);                                 // true colour: the grid too, then the RGB editor
        Emu.press(Canvas.KEY_NUM0);
        assertTrue(Emu.current() instanceof ColorPicker);
        // In true colour the left soft key goes on from the grid to the RGB editor.
        Emu.press(Emu.SOFT_LEFT);
        assertTrue(Emu.current() instanceof ColorPickerCanvas);
    }

    @Test
    public void undoRestoresThePictureBeforeTheLastChange() throws Exception {
        for (int p = 0; p < 2; p++) {
            Emu.startEditor(p == 0);
            Emu.moveTo(4, 4);
            // Two fires draw a black pixel, and one clear undoes it back to white.
            Emu.press(Emu.FIRE, Emu.FIRE);
            assertEquals(0, Emu.pixel(4, 4));
            Emu.press(Emu.CLEAR);
            assertEquals(0xFFFFFF, Emu.pixel(4, 4));
        }
    }

    @Test
    public void aMessageFromAJobIsShownAndTheNextKeyClosesIt() throws Exception {
        Emu.startEditor(true);
        Emu.option("\u041e\u0442\u043a\u0440\u044b\u0442\u044c...");     // open a BMP that is not there
        Emu.choose(ListMenuCanvas.openTypes, "BMP");
        BmOpenBox box = (BmOpenBox) Emu.current();
        box.setString("c/none.bmp");
        // The OK command is given to the box directly rather than by keys, and settle lets the
        // open job fail and post its message.
        box.commandAction(new javax.microedition.lcdui.Command("", javax.microedition.lcdui.Command.OK, 1), box);
        Emu.settle();
        assertSame(TallaVex.editorCanvas, Emu.current());
        assertTrue(PaintCanvas.messageShown);
        // The box's icon grey 0xC8C8C8 is drawn over the picture at (20,40).
        assertEquals(0xC8C8C8, Emu.screen(20, 40));               // the box's icon over the picture
        Emu.press(Emu.RIGHT);
        assertFalse(PaintCanvas.messageShown);
        // The key that closes the message is used up: Right leaves the cursor at column 0.
        assertEquals(0, cursorX());
    }

    @Test
    public void theCallKeyHidesAndShowsTheStatusBar() throws Exception {
        Emu.startEditor(true);
        // (88,215) is near the bottom middle of the 176x220 screen, where the status bar is drawn.
        int bar = Emu.screen(88, 215);
        Emu.press(Emu.CALL);
        assertTrue(Emu.screen(88, 215) != bar);
        Emu.press(Emu.CALL);
        assertEquals(bar, Emu.screen(88, 215));
    }

    @Test
    public void aPaletteEntryIsEditedFromTheColourGrid() throws Exception {
        Emu.startEditor(true);
        // Pixel (0,0) gets colour A, palette index 0.
        Emu.press(Emu.FIRE, Emu.FIRE);                          // a pixel of colour A, index 0
        Emu.press(Canvas.KEY_NUM0, Emu.SOFT_LEFT);
        assertTrue(Emu.current() instanceof ColorPickerCanvas);
        Emu.press(Canvas.KEY_NUM3, Canvas.KEY_NUM3, Emu.SOFT_RIGHT);   // red 2 in palette entry 0
        assertTrue(Emu.current() instanceof ColorPicker);
        Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
        // The pixel keeps its index, so changing entry 0 recolours it to 0x020000 in the picture
        // and at the view's top-left on screen.
        assertEquals(0x020000, Emu.pixel(0, 0));
        assertEquals(0x020000, Emu.screen(PaintCanvas.canvasLeft, PaintCanvas.viewTop()));
    }

    @Test
    public void theSiemensKeysSwitchTheColourChoosersSlidersAndColour() throws Exception {
        Emu.startEditor(true);
        for (int i = 0; i < 3; i++) {                           // Nokia, Samsung, LG, Siemens
            // Each pass switches this option and shows a message, which Right then closes.
            Emu.option("\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...");
            Emu.press(Emu.RIGHT);                               // closes the message
        }
        // In the colour grid key code -13 turns sliderMode on, and -14 then clears editingA.
        Emu.press(Canvas.KEY_NUM0, -13);
        assertTrue(ColorPicker.sliderMode);
        Emu.press(-14);
        assertFalse(ColorPicker.editingA);
    }
}
