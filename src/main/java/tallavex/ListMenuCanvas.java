/*
 * Shows one full-screen list menu over the editor and hands the chosen entry back to it through
 * PaintCanvas.menuLabel. The static screen field picks the list: 1 main, 2 commands, 3 resize, 4
 * extra effects, 5 open-as, 6 save-as, 7 root prefixes, 8 marks. On its first call paint builds
 * menuState from the item and flag arrays, using Strings.language and PaintCanvas.drawEnabled, and
 * later calls only redraw the list, soft keys and clock. keyPressed moves the cursor with
 * UiPainter.handleListKey, and on confirm or cancel it sets PaintCanvas.dirty and switches the
 * display back to TallaVex.editorCanvas.
 */
package tallavex;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ListMenuCanvas extends Canvas implements CommandListener {
    /**
     * Selects which list this canvas shows. Set it before the first paint, because the list is
     * built only while needsRedraw is true. Values 1 to 8 each map to one item array in paint and
     * one label source in keyPressed.
     */
    static int screen;
    /**
     * Refilled with Calendar.getInstance() on every paint to draw the current time.
     */
    static Calendar clock;
    static String menuTitle = "\u041c\u0435\u043d\u044e \u043e\u043f\u0446\u0438\u0439";
    static String commandsTitle = "\u041a\u043e\u043c\u0430\u043d\u0434\u044b";
    static String resizeTitle = "32x32=>16x64";
    static String extraEffectsTitle = "\u0414\u043e\u043f.\u044d\u0444\u0444\u0435\u043a\u0442\u044b";
    static String openAsTitle = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u043a";
    static String saveAsTitle = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043a\u0430\u043a";
    static String marksLabel = "\u041c\u0435\u0442\u043a\u0438";
    static String baseLabel = "\u0411\u0430\u0437\u043e\u0432\u044b\u0439: ";
    static String optionsTitleEn = "Options";
    static String commandsTitleEn = "Commands";
    static String resizeTitleEn = "32x32=>16x64";
    static String effectsTitleEn = "Add.effects";
    static String openAsTitleEn = "Open as";
    static String saveAsTitleEn = "Save as";
    static String marksTitle = "Marks";
    static String baseLabelEn = "Base: ";
    /**
     * Labels of screen 1. On confirm, the label at the cursor index is copied to
     * PaintCanvas.menuLabel from this array even when mainMenuItemsZh is the one on screen, so the
     * editor always receives labels from this set.
     */
    static String[] mainMenuItems = {"\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438", "\u041d\u043e\u0432\u044b\u0439 BMP/BMX", "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...", "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...", "\u0412\u0438\u0434\u0435\u043e-GIF", "\u0420\u0430\u0437\u0431\u043e\u0440 GIF", "BMPs->GIFs", "???->BMP24", "\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440", "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435", "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430", "\u041f\u043e\u043c\u043e\u0449\u044c", "\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC", "\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430", "\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438", "\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430", "\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u044b", "\u041d\u0430\u0447\u0430\u043b\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442", "\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...", "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442", "\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442", "\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0434\u0438\u0441\u043a", "\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP", "\u0428\u0440\u0438\u0444\u0442 \u043e\u043a\u043e\u043d", "To English"};
    /**
     * Parallel to mainMenuItems, 25 entries each, where entry i enables item i. This array is used
     * while PaintCanvas.drawEnabled is true, and mainMenuFlagsAlt is used while it is false.
     */
    static boolean[] mainMenuFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    static boolean[] mainMenuFlagsAlt = {true, true, true, true, false, false, false, true, true, true, true, true, true, false, true, true, true, true, true, true, true, true, true, true, true};
    /**
     * Screen 2 labels. editMenuFlags and editMenuFlagsAlt hold one flag per item (22), chosen by
     * PaintCanvas.drawEnabled in the same way as the main menu flags.
     */
    static String[] editMenuItems = {"\u041b\u0443\u043f\u0430", "\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c", "\u0421\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u0435", "\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f", "\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430", "\u041c\u0435\u0442\u043a\u0438", "\u0424\u0440\u0430\u0433\u043c\u0435\u043d\u0442", "\u0423\u0431\u0440\u0430\u0442\u044c \u0446\u0432\u0435\u0442", "\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c \u0411/\u0422", "\u0412 \u043a\u043e\u043c\u043f\u0430\u0440\u0430\u0442\u043e\u0440", "\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439", "\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438", "\u041a\u043e\u043f\u0438\u044f", "\u041f\u043b\u0435\u0435\u0440 BMX", "\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430", "\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430", "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430", "\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d", "\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430", "\u0424\u043e\u0442\u043e", "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430", "\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440"};
    static boolean[] editMenuFlags = {true, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    static boolean[] editMenuFlagsAlt = {true, true, true, false, false, true, true, false, false, true, true, true, false, false, true, true, true, true, true, true, true, true};
    static String[] resizeItems = {"\u042d\u043a\u0441\u043f\u043e\u0440\u0442", "\u041a\u043e\u043f\u0438\u044f 16\u044564", "\u041f\u043b\u0435\u0435\u0440 16x64", "\u0420\u0430\u0437\u0431\u0438\u0442\u044c"};
    static String[] extraEffectItems = {"\u0417\u0432\u0435\u0437\u0434\u044b", "\u0416\u0430\u0440\u0430", "\u0421\u043d\u0435\u0433", "\u041f\u043b\u0430\u043c\u044f", "\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c", "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u0435", "\u0421\u0435\u043f\u0438\u044f", "\u0421\u0435\u0440\u043e\u0441\u0442\u044c", "\u0420\u0435\u043b\u044c\u0435\u0444", "\u0420\u0435\u0437\u043a\u043e\u0441\u0442\u044c", "\u0421\u043f\u0440\u0435\u0439", "\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430"};
    static String[] marksItems = {"+ \u0413\u043e\u0440\u0438\u0437.\u043c\u0435\u0442\u043a\u0443", "+ \u0412\u0435\u0440\u0442.\u043c\u0435\u0442\u043a\u0443", "+ \u041a\u0440\u0435\u0441\u0442.\u043c\u0435\u0442\u043a\u0443", "- \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044e\u044e", "- \u0412\u0441\u0435 \u043c\u0435\u0442\u043a\u0438"};
    /**
     * Second-language lists, shown when Strings.language is not 0. Each must keep the length and
     * order of its first-language twin, because keyPressed reads the label from the first-language
     * array at the same index.
     */
    static String[] mainMenuItemsZh = {"\u9000\u51fa", "\u65b0\u7684BMP/BMX", "\u6253\u5f00...", "\u4fdd\u5b58...", "GIF\u52a8\u753b", "\u89e3\u538bGIF\u52a8\u753b", "BMPs->GIFs", "???->BMP24", "3GP/MP4\u5feb\u7167", "\u66f4\u65b0", "\u652f\u6301", "\u5e2e\u52a9", "\u7535\u8111\u56fe\u5e93", "\u56fe\u7247\u7c7b\u578b", "\u5185\u5b58\u6574\u7406", "\u81ea\u52a8\u5185\u5b58\u6574\u7406", "\u8fdb\u5ea6\u6761", "ZP\u4f4d\u7f6e", "\u63a7\u5236\u8bbe\u7f6e", "\u52a0\u8f7d\u5b57\u4f53", "\u5378\u8f7d\u5b57\u4f53", "\u672c\u5730\u78c1\u76d8", "\u89e3\u538b FP", "\u7a97\u53e3\u5b57\u4f53", "\u4fc4\u7f57\u65af"};
    static String[] editMenuItemsZh = {"\u7f29\u653e", "\u900f\u660e\u5ea6", "\u73af\u7ed5", "\u9002\u5c4f", "\u63d2\u503c", "Marks", "\u7247\u6bb5", "\u51cf\u5c11CLR", "\u51cf\u5c11BPP", "\u4f7f\u7528\u7ebf\u9525", "\u7ebf\u5bbd", "\u7ebf\u7c7b\u578b", "\u5e27\u590d\u5236", "BMX \u64ad\u653e", "\u753b\u5e03\u5927\u5c0f", "\u5149\u6805\u5927\u5c0f", "\u6d4f\u89c8\u5b57\u4f53", "\u5bbd\u5c4f\u5e55", "\u5b9a\u5fc3", "\u76f8\u673a", "\u952e\u76d8\u5ea7", "\u9884\u89c8"};
    static String[] resizeItemsZh = {"\u5bfc\u51fa", "\u590d\u5236 16\u044564", "\u64ad\u653e 16x64", "\u7206\u70b8"};
    static String[] extraEffectItemsZh = {"\u661f\u7ea7", "\u70ed\u7a7a", "\u96ea\u767d", "\u706b\u7130", "\u5730\u72f1\u706b", "\u71c3\u70e7", "\u6df1\u8910\u8272", "\u7070\u8272", "Stone", "\u9510\u5ea6", "\u55b7\u96fe", "Colorswitch"};
    static String[] marksItemsZh = {"+ Horiz.\u6807\u8bb0", "+ Vert.\u6807\u8bb0", "+ Cross \u6807\u8bb0", "- \u6700\u540e\u6807\u8bb0", "- \u5168\u90e8\u6807\u8bb0"};
    /**
     * Entry picked on screens 5 and 6. It always refers to an element of openTypes or saveTypes,
     * so keyPressed can compare it with == against literals: equal string literals are the same
     * interned object.
     */
    static String selectedType = "";
    static String[] openTypes = {"BMP", "BMX", "BM 16x64", "GIF", "WBMP", "???", "???(ClipBoard)"};
    static boolean[] openTypeFlags = {true, true, true, true, true, true, true};
    /**
     * With drawing disabled, only the last two open types stay enabled.
     */
    static boolean[] openTypeFlagsAlt = {false, false, false, false, false, true, true};
    static String[] saveTypes = {"BMP", "BMX", "BMP24", "GIF", "PNG", "WBMP", "ICO"};
    static boolean[] saveTypeFlags = {true, true, true, true, true, true, true};
    /**
     * With drawing disabled, only BMP24 and PNG stay enabled for saving.
     */
    static boolean[] saveTypeFlagsAlt = {false, false, true, false, true, false, false};
    /**
     * Scroll offset, cursor and per-item enabled flags of the visible list. UiPainter fills it in
     * paint and moves it in the key handlers.
     */
    MenuState menuState = new MenuState();
    /**
     * True only from construction until the first paint, so each instance builds its list once.
     */
    boolean needsRedraw = true;
    /**
     * Saved scroll offset and cursor of the open-as, save-as and effects lists. They are static,
     * so they outlive each instance and reopen the list where the last choice was made.
     */
    static int savedOpenPos = 0;
    static int savedOpenSel = 0;
    static int savedSavePos = 0;
    static int savedSaveSel = 0;
    static int savedEffectPos = 0;
    static int savedEffectSel = 0;

    public ListMenuCanvas() {
        try {
            // Any exception here is ignored so that the command setup below still runs.
            setFullScreenMode(true);
        } catch (Exception e) {
        }
        try {
            setupCommands();
            needsRedraw = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
        setCommandListener(this);
    }

    /**
     * Held keys only move the cursor. Unlike keyPressed, this method makes no confirm or cancel
     * check.
     */
    public void keyRepeated(int i) {
        if (UiPainter.handleListKey(menuState, getGameAction(i))) {
            repaint();
            serviceRepaints();
        }
    }

    public void keyPressed(int i) {
        // Navigation is handled first, so the confirm check below reads the cursor after this key
        // has been applied.
        if (UiPainter.handleListKey(menuState, getGameAction(i))) {
            repaint();
            serviceRepaints();
        }
        // '*' (42) and '#' (35) act as shortcuts on the main and command menus
        if ((i == 42) & (screen == 1)) {
            PaintCanvas.menuLabel = "\u0412\u043b\u0435\u0432\u043e (MC60)";
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        if ((i == 35) & (screen == 1)) {
            PaintCanvas.menuLabel = "\u0412\u043f\u0440\u0430\u0432\u043e (MC60)";
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        if ((i == 42) & (screen == 2)) {
            PaintCanvas.menuLabel = "\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438";
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        if ((i == 35) & (screen == 2)) {
            PaintCanvas.menuLabel = "\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440";
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        // Confirm is the right soft key, game action 5 (Canvas.RIGHT) or the fire key, and it
        // counts only when the item under the cursor is enabled. The non-short-circuit | and &
        // evaluate every operand, so the enabled lookup runs on every key press.
        if ((i == PaintCanvas.keySoftRight | getGameAction(i) == 5 | i == PaintCanvas.keyFire) & menuState.enabled[UiPainter.listIndex(menuState)]) {
            if (screen == 1) {
                PaintCanvas.menuLabel = mainMenuItems[UiPainter.listIndex(menuState)];
            }
            if (screen == 2) {
                PaintCanvas.menuLabel = editMenuItems[UiPainter.listIndex(menuState)];
            }
            if (screen == 3) {
                PaintCanvas.menuLabel = resizeItems[UiPainter.listIndex(menuState)];
            }
            if (screen == 8) {
                PaintCanvas.menuLabel = marksItems[UiPainter.listIndex(menuState)];
            }
            // The effects list saves its position before the label is taken, so paint can restore
            // it the next time screen 4 opens.
            if (screen == 4) {
                savedEffectPos = menuState.scrollOffset;
                savedEffectSel = menuState.cursorPos;
                PaintCanvas.menuLabel = extraEffectItems[UiPainter.listIndex(menuState)];
            }
            // Screen 7 changes the storage root instead of setting a label. The chosen entry of
            // MainCanvas.rootPrefixes becomes both FileAccess.rootPath and
            // FileBrowser.currentPath, and PaintCanvas.menuLabel keeps its previous value.
            if (screen == 7) {
                FileAccess.rootPath = MainCanvas.rootPrefixes[UiPainter.listIndex(menuState)];
                FileBrowser.currentPath = FileAccess.rootPath;
            }
            // Every screen except 5 and 6 returns to the editor here. Those two return in their
            // own blocks after mapping the chosen type to a label.
            if ((screen < 5) | (screen > 6)) {
                PaintCanvas.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
            // The label is cleared first, and each entry of openTypes then sets one. Example: with
            // BM 16x64 at the cursor, selectedType becomes that array element, the BM 16x64 test
            // matches by identity, and the editor receives the label set in that branch.
            if (screen == 5) {
                savedOpenPos = menuState.scrollOffset;
                savedOpenSel = menuState.cursorPos;
                PaintCanvas.menuLabel = "";
                selectedType = openTypes[UiPainter.listIndex(menuState)];
                if ((selectedType == "BMP") | (selectedType == "BMX")) {
                    PaintCanvas.menuLabel = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM";
                }
                if (selectedType == "BM 16x64") {
                    PaintCanvas.menuLabel = "\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564";
                }
                if (selectedType == "GIF") {
                    PaintCanvas.menuLabel = "\u0418\u043c\u043f\u043e\u0440\u0442 GIF";
                }
                if (selectedType == "WBMP") {
                    PaintCanvas.menuLabel = "\u0418\u043c\u043f\u043e\u0440\u0442 WBMP";
                }
                // The last two open types share one label and differ only in PaintCanvas.editing,
                // which is false for the plain entry and true for the ClipBoard one.
                if (selectedType == "???") {
                    PaintCanvas.editing = false;
                    PaintCanvas.menuLabel = "\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437";
                }
                if (selectedType == "???(ClipBoard)") {
                    PaintCanvas.editing = true;
                    PaintCanvas.menuLabel = "\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437";
                }
                PaintCanvas.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
            // The same mapping is used for saving: each of the seven saveTypes sets a label, and
            // BMP and BMX share one.
            if (screen == 6) {
                savedSavePos = menuState.scrollOffset;
                savedSaveSel = menuState.cursorPos;
                PaintCanvas.menuLabel = "";
                selectedType = saveTypes[UiPainter.listIndex(menuState)];
                if ((selectedType == "BMP") | (selectedType == "BMX")) {
                    PaintCanvas.menuLabel = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM";
                }
                if (selectedType == "WBMP") {
                    PaintCanvas.menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP";
                }
                if (selectedType == "GIF") {
                    PaintCanvas.menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF";
                }
                if (selectedType == "PNG") {
                    PaintCanvas.menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG";
                }
                if (selectedType == "BMP24") {
                    PaintCanvas.menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24";
                }
                if (selectedType == "ICO") {
                    PaintCanvas.menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO";
                }
                PaintCanvas.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
        }
        // Cancel is the left soft key, game action 2 (Canvas.LEFT) or the clear key. It empties
        // PaintCanvas.menuLabel and returns to the editor. It is checked after confirm, so a key
        // code that matches both ends with an empty label.
        if ((i == PaintCanvas.keySoftLeft | (getGameAction(i) == 2) | i == PaintCanvas.keyClear)) {
            PaintCanvas.dirty = true;
            PaintCanvas.menuLabel = "";
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    protected void paint(Graphics g) {
        if (needsRedraw) {
            // Rows for the list: screen height minus two line heights and 6 pixels, divided by the
            // line height. Example: a height of 320 and a line height of 20 give (320 - 40 - 6) /
            // 20 = 13 rows.
            int iLines = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 6) / UiPainter.getLineHeight();
            if (screen == 1) {
                // Strings.language 0 selects the first-language labels and any other value selects
                // the second set. The flag array still follows PaintCanvas.drawEnabled.
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, menuTitle, PaintCanvas.titleIcon);
                    if (PaintCanvas.drawEnabled) {
                        UiPainter.initListWithFlags(menuState, mainMenuItems, iLines, mainMenuFlags);
                    } else {
                        UiPainter.initListWithFlags(menuState, mainMenuItems, iLines, mainMenuFlagsAlt);
                    }
                } else {
                    UiPainter.drawTitleBarIcon(g, optionsTitleEn, PaintCanvas.titleIcon);
                    if (PaintCanvas.drawEnabled) {
                        UiPainter.initListWithFlags(menuState, mainMenuItemsZh, iLines, mainMenuFlags);
                    } else {
                        UiPainter.initListWithFlags(menuState, mainMenuItemsZh, iLines, mainMenuFlagsAlt);
                    }
                }
            }
            if (screen == 2) {
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, commandsTitle, PaintCanvas.titleIcon);
                    if (PaintCanvas.drawEnabled) {
                        UiPainter.initListWithFlags(menuState, editMenuItems, iLines, editMenuFlags);
                    } else {
                        UiPainter.initListWithFlags(menuState, editMenuItems, iLines, editMenuFlagsAlt);
                    }
                } else {
                    UiPainter.drawTitleBarIcon(g, commandsTitleEn, PaintCanvas.titleIcon);
                    if (PaintCanvas.drawEnabled) {
                        UiPainter.initListWithFlags(menuState, editMenuItemsZh, iLines, editMenuFlags);
                    } else {
                        UiPainter.initListWithFlags(menuState, editMenuItemsZh, iLines, editMenuFlagsAlt);
                    }
                }
            }
            if (screen == 3) {
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, resizeTitle, PaintCanvas.titleIcon);
                    UiPainter.initList(menuState, resizeItems, iLines);
                } else {
                    UiPainter.drawTitleBarIcon(g, resizeTitleEn, PaintCanvas.titleIcon);
                    UiPainter.initList(menuState, resizeItemsZh, iLines);
                }
            }
            if (screen == 8) {
                if (Strings.language == 0) {
                    // The title shows the current mark count against a fixed 100, so 7 marks show
                    // as 7/100 after the label.
                    UiPainter.drawTitleBarIcon(g, marksLabel + ": " + Integer.toString(PaintCanvas.markCount) + "/100", PaintCanvas.titleIcon);
                    UiPainter.initList(menuState, marksItems, iLines);
                } else {
                    UiPainter.drawTitleBarIcon(g, marksTitle + ": " + Integer.toString(PaintCanvas.markCount) + "/100", PaintCanvas.titleIcon);
                    UiPainter.initList(menuState, marksItemsZh, iLines);
                }
            }
            if (screen == 4) {
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, extraEffectsTitle, PaintCanvas.titleIcon);
                    UiPainter.initList(menuState, extraEffectItems, iLines);
                } else {
                    UiPainter.drawTitleBarIcon(g, effectsTitleEn, PaintCanvas.titleIcon);
                    UiPainter.initList(menuState, extraEffectItemsZh, iLines);
                }
                // The saved position is applied after initList, so it overrides whatever cursor
                // and offset initList left.
                menuState.scrollOffset = savedEffectPos;
                menuState.cursorPos = savedEffectSel;
            }
            if (screen == 7) {
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, baseLabel + String.valueOf(FileAccess.rootPath), PaintCanvas.titleIcon);
                } else {
                    UiPainter.drawTitleBarIcon(g, baseLabelEn + String.valueOf(FileAccess.rootPath), PaintCanvas.titleIcon);
                }
                // The root list has no flags and shows MainCanvas.rootPrefixes directly. The title
                // shows the current FileAccess.rootPath, which String.valueOf prints as null when
                // it is unset.
                UiPainter.initList(menuState, MainCanvas.rootPrefixes, iLines);
            }
            if (screen == 5) {
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, openAsTitle, PaintCanvas.titleIcon);
                } else {
                    UiPainter.drawTitleBarIcon(g, openAsTitleEn, PaintCanvas.titleIcon);
                }
                if (PaintCanvas.drawEnabled) {
                    UiPainter.initListWithFlags(menuState, openTypes, iLines, openTypeFlags);
                } else {
                    UiPainter.initListWithFlags(menuState, openTypes, iLines, openTypeFlagsAlt);
                }
                menuState.scrollOffset = savedOpenPos;
                menuState.cursorPos = savedOpenSel;
            }
            if (screen == 6) {
                if (Strings.language == 0) {
                    UiPainter.drawTitleBarIcon(g, saveAsTitle, PaintCanvas.titleIcon);
                } else {
                    UiPainter.drawTitleBarIcon(g, saveAsTitleEn, PaintCanvas.titleIcon);
                }
                if (PaintCanvas.drawEnabled) {
                    UiPainter.initListWithFlags(menuState, saveTypes, iLines, saveTypeFlags);
                } else {
                    UiPainter.initListWithFlags(menuState, saveTypes, iLines, saveTypeFlagsAlt);
                }
                menuState.scrollOffset = savedSavePos;
                menuState.cursorPos = savedSaveSel;
            }
            // Cleared here so that later repaints, such as those after each key press, reuse
            // menuState instead of rebuilding it.
            needsRedraw = false;
        }
        // Read on every paint, so the time updates whenever the list repaints. Only minutes are
        // zero-padded: 9 h 5 min gives 9:05, not 09:05.
        clock = Calendar.getInstance();
        String hours = Integer.toString(clock.get(Calendar.HOUR_OF_DAY));
        String minutes = Integer.toString(clock.get(Calendar.MINUTE));
        if (minutes.length() == 1) {
            minutes = "0" + String.valueOf(minutes);
        }
        int bottomOffset;
        // On screens 80 pixels tall or less, the clock is drawn one pixel above the bottom edge.
        if (PaintCanvas.screenHeight > 80) {
            bottomOffset = 0;
        } else {
            bottomOffset = 1;
        }
        // The right soft key is drawn active only when the item under the cursor is enabled,
        // matching the confirm check in keyPressed.
        if (menuState.enabled[UiPainter.listIndex(menuState)]) {
            UiPainter.drawSoftKeys(g, Strings.get(190), true, Strings.get(15), true);
        } else {
            UiPainter.drawSoftKeys(g, Strings.get(190), true, Strings.get(15), false);
        }
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the time is centred horizontally at
        // the bottom of the screen.
        UiPainter.drawSmallText(
                g,
                hours + ":" + minutes,
                PaintCanvas.screenWidth / 2,
                PaintCanvas.screenHeight - bottomOffset,
                33, 255, 0, 0, true);
        // The list is drawn last, after the soft keys and the clock.
        UiPainter.drawList(g, menuState);
    }
}
