/*
 * Drives the editor's Options menu, its Commands menu and the 16x64 menu with simulated keys, then
 * checks static fields of PaintCanvas and the other screens, the drawn screen, and the settings
 * record store. Settings that must persist are checked through startAgain, which restarts the
 * program with the store kept and walks back into a new 32x32 picture. The static fields outlive a
 * test, so settingsBack puts them back after each one. Helpers such as photo, fourColours and
 * menu16x64 build shared starting states, and FilesTest reuses menu16x64.
 */
package tallavex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The Options menu (left soft key), Commands ('5'), the 32x32=>16x64 menu ('0' on a 16x64 picture) and the marks. */
public class OptionsTest {
    /**
     * The RGB values Emu.pixel and Emu.screen give for black and white.
     */
    static final int B = 0, W = 0xFFFFFF;

    @After
    public void settingsBack() {
        // The fields are static, so without this reset a toggle from one test would be in force
        // for the next.
        PaintCanvas.autoClear = false;
        PaintCanvas.showProgress = false;
        PaintCanvas.coordMode = 0;
        PaintCanvas.loading = false;
        PaintCanvas.enabledA = false;
        PaintCanvas.enabledB = false;
        PaintCanvas.rotated = false;
        PaintCanvas.locked = false;
        PaintCanvas.fileType = 0;
        MainCanvas.windowFontOn = false;
        WindowFont.loaded = false;
        BitmapFont.loaded = false;
        ColorPicker.editingA = true;
        // Deletes the font that openFont writes; the null check skips this when no file root has
        // been set.
        if (harness.MicroEmuHarness.fsRoot != null) new java.io.File(harness.MicroEmuHarness.fsRoot, "c/a.pcf").delete();
    }

    /** The program started again, its settings store kept, into a new 32x32 picture as Emu.startEditor does. */
    static void startAgain(boolean palette) throws Exception {
        Emu.restart();
        // These keys reach the colour-model menu, which the test of the model chosen at the start
        // confirms is a ModeMenuCanvas.
        Emu.press(Emu.FIRE, Canvas.KEY_NUM4, Emu.SOFT_RIGHT);
        if (!palette) Emu.press(Emu.DOWN);
        Emu.press(Emu.SOFT_RIGHT, Emu.SOFT_RIGHT, Emu.SOFT_RIGHT, Emu.SOFT_RIGHT);
        // The palette route takes one more confirming key than the true-colour route before the
        // editor is current.
        if (palette) Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    /** Byte of settings record n. */
    static int record(int n) throws Exception {
        // false means the store is not created; if nothing has been saved yet, the open throws
        // RecordStoreNotFoundException.
        RecordStore store = RecordStore.openRecordStore("pcdata", false);
        try {
            // Only the first byte of record n is returned, as a signed value.
            return store.getRecord(n)[0];
        } finally {
            // Closing in finally releases the store even when getRecord throws, so a later open by
            // the program is not affected.
            store.closeRecordStore();
        }
    }

    static void pencilAt(int x, int y) throws Exception {
        // Draws one pixel in colour A at (x, y); with the default colour A it reads back as B.
        Emu.moveTo(x, y);
        Emu.press(Emu.FIRE, Emu.FIRE);
    }

    /** The message box the editor shows: its title, and its first line. */
    static String[] message() {
        // Fails at once if no box is shown, so the static title and line are not stale values from
        // an earlier box.
        assertTrue(PaintCanvas.messageShown);
        return new String[] {MessageBox.title, MessageBox.line1};
    }

    // ---------------------------------------------------------------- Options

    @Test
    public void exitSavesTheSettingsAndEndsTheProgram() throws Exception {
        Emu.startEditor(true);
        // Turns the indicators on so the record written on exit is checked against a changed
        // value.
        Emu.option("Индикаторы");
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_LEFT);                        // its first item: exit
        // The key goes straight to the display's keyPressed to confirm the exit item.
        harness.MicroEmuHarness.displayAccess().keyPressed(Emu.FIRE);
        // Polls for up to 100 * 20 ms = 2 s for the program to clear TallaVex.midlet as it ends.
        for (int i = 0; i < 100 && TallaVex.midlet != null; i++) Thread.sleep(20);
        assertNull(TallaVex.midlet);
        assertEquals(1, record(6));
    }

    @Test
    public void newPictureMakesABlankOneOfTheChosenSize() throws Exception {
        // Runs once in palette mode (p = 0) and once in true colour.
        for (int p = 0; p < 2; p++) {
            Emu.startEditor(p == 0);
            pencilAt(2, 2);
            Emu.option("Новый BMP/BMX");
            assertTrue(Emu.current() instanceof SizeCanvas);
            // Two LEFT presses take the default width 32 down to 30.
            Emu.press(Emu.LEFT, Emu.LEFT, Emu.SOFT_RIGHT);   // 30x32
            // Only palette mode shows a picture-type menu before the new picture is made.
            if (p == 0) {
                assertTrue(Emu.current() instanceof MenuCanvas);
                Emu.press(Emu.SOFT_RIGHT);
            }
            assertSame(TallaVex.editorCanvas, Emu.current());
            assertEquals(30, PaintCanvas.gridCols);
            assertEquals(32, PaintCanvas.gridCols2);
            // The new picture is blank, so the pixel drawn at (2, 2) is gone.
            assertEquals(W, Emu.pixel(2, 2));
        }
    }

    @Test
    public void cancelInThePictureTypeOfANewPictureKeepsThePicture() throws Exception {
        Emu.startEditor(true);
        pencilAt(2, 2);
        Emu.option("Новый BMP/BMX");
        Emu.press(Emu.LEFT, Emu.LEFT, Emu.SOFT_RIGHT);   // 30x32
        assertTrue(Emu.current() instanceof MenuCanvas);
        Emu.press(Emu.SOFT_LEFT);                        // cancel
        assertSame(TallaVex.editorCanvas, Emu.current());
        assertEquals(32, PaintCanvas.gridCols);
        // Cancel in the type menu keeps the old 32-wide picture and its pixel.
        assertEquals(B, Emu.pixel(2, 2));
    }

    @Test
    public void supportShowsThePurseNumbers() throws Exception {
        Emu.startEditor(true);
        Emu.option("Поддержка");
        assertTrue(Emu.current() instanceof SupportScreen);
        assertEquals(0, SupportScreen.mode);
        Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test
    public void helpShowsItsPagesInTurn() throws Exception {
        Emu.startEditor(true);
        Emu.option("Помощь");
        assertTrue(Emu.current() instanceof HelpCanvas);
        assertEquals(0, HelpCanvas.counter);
        Emu.press(Emu.RIGHT);
        assertEquals(1, HelpCanvas.counter);
        Emu.press(Emu.SOFT_LEFT);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test
    public void galleryShowsItsThreePages() throws Exception {
        Emu.startEditor(true);
        Emu.option("Галерея PC");
        assertTrue(Emu.current() instanceof GalleryScreen);
        // Pages count from 0, so two SOFT_RIGHT presses reach page 2 and a third returns to the
        // editor.
        Emu.press(Emu.SOFT_RIGHT, Emu.SOFT_RIGHT);
        assertEquals(2, GalleryScreen.page);
        Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test
    public void pictureTypeBlackAndWhiteTurnsColoursToBlackOrWhite() throws Exception {
        Emu.startEditor(true);
        // Key 0 opens the colour chooser and each 6 moves one palette index, so colour A goes from
        // 0 to 2.
        Emu.press(Canvas.KEY_NUM0, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Emu.SOFT_RIGHT);  // colour A: index 2, dark blue
        pencilAt(3, 3);
        assertEquals(0x0000AA, Emu.pixel(3, 3));
        Emu.option("Тип рисунка");
        assertTrue(Emu.current() instanceof MenuCanvas);
        // DOWN picks type 1, black and white: the dark blue pixel becomes black and untouched
        // white stays white.
        Emu.press(Emu.DOWN, Emu.SOFT_RIGHT);
        assertEquals(1, PaintCanvas.fileType);
        assertEquals(B, Emu.pixel(3, 3));
        assertEquals(W, Emu.pixel(4, 3));
    }

    @Test
    public void freeMemoryTellsTheMemory() throws Exception {
        Emu.startEditor(true);
        Emu.option("Чистка памяти");
        // The message's first line is two numbers joined by a slash.
        assertTrue(message()[1].matches("\\d+/\\d+"));
        Emu.press(Emu.FIRE);
        assertFalse(PaintCanvas.messageShown);
    }

    @Test
    public void autoFreeMemoryIsToggledAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.option("Авточистка");
        assertTrue(PaintCanvas.autoClear);
        assertEquals(Strings.get(194), message()[1]);
        startAgain(true);
        assertTrue(PaintCanvas.autoClear);
    }

    @Test
    public void progressIndicatorsAreToggledAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.option("Индикаторы");
        assertTrue(PaintCanvas.showProgress);
        startAgain(true);
        assertTrue(PaintCanvas.showProgress);
    }

    @Test
    public void coordinateOriginIsToggledAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.option("Начало координат");
        assertEquals(1, PaintCanvas.coordMode);
        startAgain(true);
        assertEquals(1, PaintCanvas.coordMode);
    }

    @Test
    public void keySetGoesToTheNextPhone() throws Exception {
        Emu.startEditor(true);
        try {
            Emu.option("Чем рисуем...");
            assertEquals("-=\u4e09\u661f=-", MainCanvas.vendorName);   // Nokia, then Samsung
            // A key set is static state, so the finally block puts the Nokia keys back even if an
            // assertion fails.
            assertEquals(-23, PaintCanvas.keyClear);
        } finally {
            MainCanvas.setNokiaKeys();
        }
    }

    @Test
    public void baseDriveIsChosenAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.option("Базовый диск");
        // Screen 7 of the list menu is the drive list.
        assertEquals(7, ListMenuCanvas.screen);
        Emu.choose(MainCanvas.rootPrefixes, "c/");
        assertEquals("c/", FileAccess.rootPath);
        startAgain(true);
        assertEquals("c/", FileAccess.rootPath);
    }

    @Test
    public void windowFontIsToggledAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.option("Шрифт окон");
        assertTrue(MainCanvas.windowFontOn);
        assertTrue(WindowFont.loaded);
        assertEquals(WindowFont.glyphHeight, UiPainter.getLineHeight());
        // Renders each string into its own 60x20 image and compares every pixel, so the Cyrillic
        // letters must draw exactly as the Latin ones.
        int[][] drawn = new int[2][60 * 20];                  // Cyrillic letters look as their Latin twins
        for (int i = 0; i < 2; i++) {
            javax.microedition.lcdui.Image text = javax.microedition.lcdui.Image.createImage(60, 20);
            WindowFont.drawText(text.getGraphics(), i == 0 ? "АВЕМОР" : "ABEMOP", 0, 0, false, 0, 0, false, true);
            text.getRGB(drawn[i], 0, 60, 0, 0, 60, 20);
        }
        assertArrayEquals(drawn[1], drawn[0]);
        startAgain(true);
        assertTrue(MainCanvas.windowFontOn);
        assertTrue(WindowFont.loaded);
    }

    @Test
    public void theColourModelChosenAtTheStartIsOfferedFirstNextTime() throws Exception {
        Emu.startEditor(false);                          // 24 bit
        // Any toggle writes the settings, so record 10 can be read; it holds 0 after a true-colour
        // start.
        Emu.option("Авточистка");                        // the settings written
        assertEquals(0, record(10));
        Emu.restart();
        Emu.press(Emu.FIRE, Canvas.KEY_NUM4, Emu.SOFT_RIGHT);
        // Only the first screens are walked again, to check that the true-colour choice is now the
        // one offered.
        assertTrue(Emu.current() instanceof ModeMenuCanvas);
        assertFalse(ModeMenuCanvas.optionOn);
    }

    @Test
    public void languageIsToggledAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.option("To English");
        assertEquals(1, Strings.language);
        Emu.press(Emu.SOFT_LEFT);
        // The Options menu reopened after the switch has mainMenuItemsZh[0] as its first label.
        assertEquals(ListMenuCanvas.mainMenuItemsZh[0], ((ListMenuCanvas) Emu.current()).menuState.labels[0]);
        Emu.restart();
        // After a restart and one key the language is still 1, read back from the store.
        Emu.press(Emu.FIRE);
        assertEquals(1, Strings.language);
    }

    // ---------------------------------------------------------------- Commands

    @Test
    public void zoomShowsEachPixelAsABlock() throws Exception {
        Emu.startEditor(true);
        pencilAt(0, 0);
        Emu.command("Лупа");
        assertTrue(Emu.current() instanceof ZoomCanvas);
        // Key 4 sets blocks of 4x4 screen pixels.
        Emu.press(Canvas.KEY_NUM4, Emu.SOFT_RIGHT);
        assertEquals(4, PaintCanvas.cellSize);
        // Screen position of picture pixel (0, 0): the canvas origin minus the scroll anchor times
        // the block size; (left + 1, top + 2) lies in the black block of (0, 0) and (left + 5, top
        // + 2) in the white block of (1, 0).
        int left = PaintCanvas.canvasLeft - PaintCanvas.anchorX * 4, top = PaintCanvas.viewTop() - PaintCanvas.anchorY * 4;
        assertEquals(B, Emu.screen(left + 1, top + 2));
        assertEquals(W, Emu.screen(left + 5, top + 2));
    }

    @Test
    public void transparencyLetsTheFillShowThePicture() throws Exception {
        Emu.startEditor(false);
        Emu.command("Прозрачность");
        assertTrue(Emu.current() instanceof SettingSliderCanvas);
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);
        // Key 5 on the slider gives 50 %.
        assertEquals(50, PaintCanvas.fillOpacity);
        Emu.grid(Canvas.KEY_POUND, 6);  // fill the picture with colour A
        int grey = Emu.pixel(5, 5);
        // Black at 50 % over white gives a grey whose red byte equals its blue byte and which is
        // neither black nor white.
        assertTrue(Integer.toHexString(grey), grey != B && grey != W && (grey & 0xFF) == (grey >> 16));
    }

    @Test
    public void roundingRoundsTheCornersOfASquare() throws Exception {
        Emu.startEditor(true);
        Emu.command("Скругление");
        // Key 1 on the slider gives radius 10.
        Emu.press(Canvas.KEY_NUM1, Emu.SOFT_RIGHT);
        assertEquals(10, PaintCanvas.cornerRadius);
        // Picks a drawing entry from the grid; the two FIRE presses at (4, 4) and (20, 20) then
        // fix the opposite corners.
        Emu.grid(Emu.SOFT_RIGHT, 11);
        Emu.moveTo(4, 4);
        Emu.press(Emu.FIRE);
        Emu.moveTo(20, 20);
        Emu.press(Emu.FIRE);
        // The corner pixel stays white because of the rounding, while the middle of the top edge
        // and the centre come out black.
        assertEquals(W, Emu.pixel(4, 4));
        assertEquals(B, Emu.pixel(12, 4));
        assertEquals(B, Emu.pixel(12, 12));
    }

    @Test
    public void thicknessTransparencyAndRoundingSlidersOpenAtTheirSetting() throws Exception {
        Emu.startEditor(false);
        Emu.command("Толщина линий");
        Emu.press(Canvas.KEY_NUM1, Emu.SOFT_RIGHT);     // thickness 5
        Emu.command("Прозрачность");
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);     // 50 %
        Emu.command("Скругление");
        // Closing the rounding slider without a key keeps 0, and reopening each of the other two
        // sliders keeps the 5 and the 50 set before.
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(0, PaintCanvas.cornerRadius);
        Emu.command("Толщина линий");
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(5, PaintCanvas.lineWidth);
        Emu.command("Прозрачность");
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(50, PaintCanvas.fillOpacity);
    }

    /** A photo (Commands, photo) of 40x30 from the camera stand-in: light grey, (192,192,192). */
    static void photo() throws Exception {
        Emu.command("Фото");
        // Types 40 for the width, moves down, types 30 for the height, and confirms.
        Emu.press(Canvas.KEY_NUM4, Canvas.KEY_NUM0, Emu.DOWN, Canvas.KEY_NUM3, Canvas.KEY_NUM0, Emu.SOFT_RIGHT);
        assertTrue(Emu.current() instanceof VideoCaptureCanvas);
        // FIRE on the capture screen takes the photo and returns to the editor.
        Emu.press(Emu.FIRE);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test
    public void adaptationKeepsThePaletteOrMakesOneForTheImportAndIsKept() throws Exception {
        Emu.startEditor(true);
        Emu.command("Адаптация");
        Emu.answer(false);                            // adaptive
        photo();
        // With the adaptive choice the import builds its own palette, so the light grey comes in
        // exactly as 0xC0C0C0.
        assertFalse(PaintCanvas.isDefaultPalette());
        assertEquals(0xC0C0C0, Emu.pixel(5, 5));
        Emu.command("Адаптация");
        // The other answer keeps the current palette, which sets enabledB and leaves the default
        // palette in place after the next photo.
        Emu.answer(true);                             // the current palette
        assertTrue(PaintCanvas.enabledB);
        photo();
        assertTrue(PaintCanvas.isDefaultPalette());
        startAgain(true);
        assertTrue(PaintCanvas.enabledB);
    }

    @Test
    public void colourMatchingDithersTheImportIntoThePaletteAndIsKept() throws Exception {
        Emu.startEditor(true);
        Emu.command("Адаптация");
        Emu.answer(true);
        photo();
        // With the current palette and fast matching the even grey maps to one nearest colour, so
        // the picture has a single colour.
        assertEquals(1, colours());               // fast: the nearest colour
        Emu.command("Подбор цвета");
        Emu.answer(true);                             // exact: dithered
        assertTrue(PaintCanvas.enabledA);
        photo();
        // Exact matching dithers the same grey, so more than one colour appears.
        assertTrue(colours() > 1);
        startAgain(true);
        assertTrue(PaintCanvas.enabledA);
    }

    /** The number of different colours in the picture. */
    static int colours() {
        // Counts over the whole grid, gridCols wide and gridCols2 high.
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        for (int x = 0; x < PaintCanvas.gridCols; x++)
            for (int y = 0; y < PaintCanvas.gridCols2; y++) seen.add(Emu.pixel(x, y));
        return seen.size();
    }

    /** Colour A becomes the next palette index (from 0 black: 1 and 2, dark blues) through the colour chooser. */
    static void nextColourA() throws Exception {
        int a = PaintCanvas.colorA;
        // Key 0 opens the colour chooser and 6 moves one index before SOFT_RIGHT confirms.
        Emu.press(Canvas.KEY_NUM0, Canvas.KEY_NUM6, Emu.SOFT_RIGHT);
        assertEquals(a + 1, PaintCanvas.colorA);
    }

    /** Black, white, and the two darkest blues: (0,0,85) at (10,10), (0,0,170) at (11,10). */
    static void fourColours() throws Exception {
        Emu.startEditor(true);
        // Default colour A is black, so (2, 2) is black, (10, 10) gets index 1 and (11, 10) index
        // 2; the rest stays white.
        pencilAt(2, 2);
        nextColourA();
        pencilAt(10, 10);
        nextColourA();
        pencilAt(11, 10);
    }

    @Test
    public void removeAColourMergesTheTwoClosest() throws Exception {
        fourColours();
        Emu.command("Убрать цвет");
        assertSame(TallaVex.editorCanvas, Emu.current());
        assertEquals(B, Emu.pixel(10, 10));
        // Index 1 (0,0,85) is closest to black and merges into it, while index 2 and white at (12,
        // 10) are left as they were.
        assertEquals(0xAA, Emu.pixel(11, 10));
        assertEquals(W, Emu.pixel(12, 10));
    }

    @Test
    public void reduceBitsLeavesAPowerOfTwoColours() throws Exception {
        fourColours();
        Emu.command("Уменьшить Б/Т");
        assertEquals(B, Emu.pixel(10, 10));
        // Both blues become black and white stays, leaving two colours, one bit.
        assertEquals(B, Emu.pixel(11, 10));
        assertEquals(W, Emu.pixel(12, 10));
    }

    @Test
    public void removeAColourWithNothingToMergeLeavesThePicture() throws Exception {
        Emu.startEditor(true);
        Emu.command("Убрать цвет");
        assertSame(TallaVex.editorCanvas, Emu.current());
        // A blank picture has only white, so nothing changes and the editor comes straight back.
        assertEquals(W, Emu.pixel(5, 5));
    }

    @Test
    public void lineTypeIsChosenAndKept() throws Exception {
        Emu.startEditor(true);
        Emu.command("Тип линии");
        assertTrue(Emu.current() instanceof ToggleCanvas);
        // DOWN picks the second entry, which turns lineOn off.
        Emu.press(Emu.DOWN, Emu.SOFT_RIGHT);
        assertFalse(ToggleCanvas.lineOn);
        startAgain(true);
        assertFalse(ToggleCanvas.lineOn);
    }

    @Test
    public void bmxPlayerShowsTheQuartersInTurn() throws Exception {
        Emu.startEditor(true);
        // The player shows the 32-wide picture in quarters of 8 rows each.
        pencilAt(2, 10);                                   // in the second quarter (rows 8..15)
        Emu.command("Плеер BMX");
        assertTrue(Emu.current() instanceof BmxPlayerCanvas);
        // A quarter is 32x8 and drawn centred: half the screen width minus 16, plus column 2; half
        // the canvas height minus 4, plus 1, plus row 10 - 8 = 2. Quarter 0 is white there, and
        // quarter 1, shown after '#', holds the black pixel.
        int x = BmxPlayerCanvas.screenWidth / 2 - 16 + 2, y = PaintCanvas.canvasHeight / 2 - 4 + 1 + 2;
        assertEquals(W, Emu.screen(x, y));
        Emu.press(Canvas.KEY_POUND);
        assertEquals(1, BmxPlayerCanvas.selectedIndex);
        assertEquals(B, Emu.screen(x, y));
        Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test
    public void canvasSizeCutsOrAddsColourB() throws Exception {
        Emu.startEditor(true);
        pencilAt(2, 2);
        pencilAt(25, 2);
        Emu.command("Размер холста");
        // After cutting to 20 columns the pixel at (2, 2) is kept and the one at (25, 2) is cut
        // off.
        Emu.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM0, Emu.SOFT_RIGHT);   // width 20
        assertEquals(20, PaintCanvas.gridCols);
        assertEquals(B, Emu.pixel(2, 2));
        Emu.command("Размер холста");
        // Widening to 32 again brings columns 20..31 back white, without the earlier pixel at (25,
        // 2).
        Emu.press(Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM2, Emu.SOFT_RIGHT);   // width 32
        assertEquals(32, PaintCanvas.gridCols);
        assertEquals(B, Emu.pixel(2, 2));
        assertEquals(W, Emu.pixel(25, 2));
    }

    @Test
    public void rasterSizeScalesThePicture() throws Exception {
        for (int p = 0; p < 2; p++) {
            Emu.startEditor(p == 0);
            pencilAt(2, 2);
            Emu.command("Размер растра");
            // Types 64 for the width and, after DOWN, 64 for the height.
            Emu.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM4, Emu.DOWN, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM4, Emu.SOFT_RIGHT);
            assertEquals(64, PaintCanvas.gridCols);
            assertEquals(64, PaintCanvas.gridCols2);
            // Doubling turns pixel (2, 2) into the 2x2 block (4..5, 4..5), while (6, 5) and (3, 3)
            // stay white.
            assertEquals(B, Emu.pixel(4, 4));
            assertEquals(B, Emu.pixel(5, 5));
            assertEquals(W, Emu.pixel(6, 5));
            assertEquals(W, Emu.pixel(3, 3));
        }
    }

    @Test
    public void photoComesIntoThePictureInTheChosenSizeTurnedForTheMc60Left() throws Exception {
        for (int p = 0; p < 2; p++) {
            Emu.startEditor(true);
            // These keys select the turned setting in the Options menu, so the same 40x30 photo
            // comes in as 30x40.
            if (p == 1) Emu.press(Emu.SOFT_LEFT, Canvas.KEY_STAR, Emu.FIRE);   // MC60 left: turned
            photo();
            assertEquals(p == 0 ? 40 : 30, PaintCanvas.gridCols);
            assertEquals(p == 0 ? 30 : 40, PaintCanvas.gridCols2);
        }
    }

    @Test
    public void keypadLockIgnoresKeysUntilLeftSoftThenStar() throws Exception {
        Emu.startEditor(true);
        Emu.command("Блокировка");
        // The cursor position is anchorX + nudgeX, before and after the keys.
        int x = PaintCanvas.anchorX + PaintCanvas.nudgeX;
        // While locked, RIGHT does not move the cursor and 5 opens no screen.
        Emu.press(Emu.RIGHT, Canvas.KEY_NUM5);
        assertSame(TallaVex.editorCanvas, Emu.current());
        assertEquals(x, PaintCanvas.anchorX + PaintCanvas.nudgeX);
        // SOFT_LEFT then '*' unlocks, and the next RIGHT moves the cursor by one.
        Emu.press(Emu.SOFT_LEFT, Canvas.KEY_STAR, Emu.RIGHT);
        assertEquals(x + 1, PaintCanvas.anchorX + PaintCanvas.nudgeX);
    }

    @Test
    public void keypadLockIsLabelledInTheLanguageInUse() throws Exception {
        Emu.startEditor(true);
        Emu.command("Блокировка");
        // Scans the bottom text line right of the middle for the leftmost dark pixel: a value
        // shifted right by 8 below 0x4040 has red under 0x40, or red 0x40 and green under 0x40.
        int y0 = PaintCanvas.screenHeight - UiPainter.getLineHeight(), left = PaintCanvas.screenWidth;
        for (int x = PaintCanvas.screenWidth / 2 + UiPainter.getLineHeight(); x < PaintCanvas.screenWidth; x++)
            for (int y = y0; y < PaintCanvas.screenHeight; y++)
                if (Emu.screen(x, y) >> 8 < 0x4040) left = Math.min(left, x);   // the text, antialiased or not
        // 32, 0 and 8 are the MIDP constants FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
        int width = javax.microedition.lcdui.Font.getFont(32, 0, 8).stringWidth("Блокировка");
        // The label is drawn right-aligned, 5 pixels in from the right edge, within 2 pixels.
        assertEquals(PaintCanvas.screenWidth - 5 - width, left, 2);
    }

    @Test
    public void previewShowsTheClipboardOrNot() throws Exception {
        for (int p = 0; p < 2; p++) {
            Emu.startEditor(p == 0);
            pencilAt(0, 0);
            // Copies the picture with its black pixel (0, 0) into the clipboard.
            Emu.grid(Canvas.KEY_POUND, 3);                 // copy: the whole picture
            // The preview sits at the top right, 32 pixels wide, one pixel in from the edges;
            // before any toggle it shows the clipboard's black pixel there.
            int x = PaintCanvas.screenWidth - 32 - 1, y = PaintCanvas.viewTop() + 1;
            assertEquals(B, Emu.screen(x, y));
            Emu.command("Предпросмотр");
            assertNotEquals(B, Emu.screen(x, y));
            Emu.command("Предпросмотр");
            assertEquals(B, Emu.screen(x, y));
        }
    }

    @Test
    public void marksAreAddedAtTheCursorAndRemoved() throws Exception {
        Emu.startEditor(true);
        Emu.moveTo(5, 7);
        // Adds marks of types 0, 1 and 2 at the cursor (5, 7).
        for (int i = 0; i < 3; i++) {
            Emu.command("Метки");
            Emu.choose(ListMenuCanvas.marksItems, ListMenuCanvas.marksItems[i]);
        }
        assertEquals(3, PaintCanvas.markCount);
        assertArrayEquals(new int[] {0, 1, 2}, java.util.Arrays.copyOf(PaintCanvas.markType, 3));
        int left = PaintCanvas.canvasLeft, top = PaintCanvas.viewTop();
        // Each mark is drawn in magenta along the cursor's row and column, so both scans find more
        // than 4 such pixels.
        assertTrue(magenta(left, top + 7, 1, 0, 32) > 4);   // the horizontal line
        assertTrue(magenta(left + 5, top, 0, 1, 32) > 4);   // the vertical line
        Emu.command("Метки");
        // Item 3 removes one mark and item 4 removes all of them, after which the row holds no
        // magenta.
        Emu.choose(ListMenuCanvas.marksItems, ListMenuCanvas.marksItems[3]);
        assertEquals(2, PaintCanvas.markCount);
        Emu.command("Метки");
        Emu.choose(ListMenuCanvas.marksItems, ListMenuCanvas.marksItems[4]);
        assertEquals(0, PaintCanvas.markCount);
        assertEquals(0, magenta(left, top + 7, 1, 0, 32));
    }

    /** Magenta screen pixels on n steps of (dx,dy) from (x,y). */
    static int magenta(int x, int y, int dx, int dy, int n) {
        int count = 0;
        for (int i = 0; i < n; i++) if (Emu.screen(x + i * dx, y + i * dy) == 0xFF00FF) count++;
        return count;
    }

    // ---------------------------------------------------------------- 32x32=>16x64

    /** A BMX picture (Options, picture type) with a pixel at (20,3), in its third 16x16 frame; '0' opens its menu. */
    static void menu16x64() throws Exception {
        Emu.startEditor(true);
        // The pixel at (20, 3) lies in the third 16x16 frame once the picture is type 2.
        pencilAt(20, 3);
        Emu.option("Тип рисунка");
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.SOFT_RIGHT);
        assertEquals(2, PaintCanvas.fileType);
        // On a type 2 picture key 0 opens list screen 3, the 16x64 menu, not the colour chooser.
        Emu.press(Canvas.KEY_NUM0);
        assertEquals(3, ListMenuCanvas.screen);
    }

    @Test
    public void player16x64ShowsTheFramesInTurn() throws Exception {
        menu16x64();
        Emu.choose(ListMenuCanvas.resizeItems, "Плеер 16x64");
        assertTrue(Emu.current() instanceof QuadrantPlayerCanvas);
        // The 16x16 frame is drawn centred, and (4, 3) inside it is where the pixel at (20, 3)
        // appears in the third frame; two presses of '#' move from the first frame to that one.
        int x = QuadrantPlayerCanvas.screenWidth / 2 - 8 + 4, y = (QuadrantPlayerCanvas.screenHeight - 16) / 2 + 1 + 3;
        assertEquals(W, Emu.screen(x, y));
        Emu.press(Canvas.KEY_POUND, Canvas.KEY_POUND);
        assertEquals(B, Emu.screen(x, y));
        Emu.press(Emu.SOFT_RIGHT);
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    /** A font of one glyph, 255, two rows high: one pixel over two, opened from drive c/ through the file browser. */
    static void openFont() throws Exception {
        java.nio.file.Files.write(new java.io.File(harness.MicroEmuHarness.fsRoot, "c/a.pcf").toPath(),
                new byte[] {2, 0, (byte) 255, 0, 2, 0, 1, 0, 1, 0, 3, 0});
        Emu.option("Открыть шрифт");
        // LEFT goes up to the drive list, and FIRE is pressed until the browser is in "c/".
        Emu.press(Emu.LEFT);                      // the drives
        while (!"c/".equals(FileBrowser.currentPath)) Emu.press(Emu.FIRE);
        // The browser list is then stepped down to the entry of "a.pcf".
        int at = java.util.Arrays.asList(FileBrowser.fileList.labels).indexOf("a.pcf");
        while (UiPainter.imageListIndex(FileBrowser.fileList) != at) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // Opening the font shows a box whose first line is the path; FIRE closes it.
        assertEquals("c/a.pcf", message()[1]);
        Emu.press(Emu.FIRE);
    }

    @Test
    public void fontGlyphIsChosenAndPlacedInThePicture() throws Exception {
        Emu.startEditor(true);
        openFont();
        Emu.moveTo(10, 10);
        Emu.command("Обзор шрифта");
        assertTrue(Emu.current() instanceof CharPickerCanvas);
        while (CharPickerCanvas.charCode != 255) Emu.press(Emu.LEFT);
        // SOFT_RIGHT takes glyph 255 into the text tool, and the next SOFT_RIGHT places it with
        // its top left at the cursor (10, 10).
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.current() instanceof TextToolCanvas);
        Emu.press(Emu.SOFT_RIGHT);                // into the picture at the cursor
        // The glyph's two rows read black, white / black, black at (10..11, 10..11).
        assertEquals(B, Emu.pixel(10, 10));
        assertEquals(W, Emu.pixel(11, 10));
        assertEquals(B, Emu.pixel(10, 11));
        assertEquals(B, Emu.pixel(11, 11));
    }
}
