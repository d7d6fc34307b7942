/*
 * Runs each effect of the editor's '*' grid on the real program in the emulator, driven through
 * Emu, and checks the result pixel by pixel. Each test starts a fresh 32x32 picture with
 * picture(), which relaunches the program and so resets the static state that PaintCanvas and the
 * emulator share. The test then opens an effect cell, answers its dialogs with answer, slider, rgb
 * or the cursor, and reads picture pixels. Most tests loop over both colour models. Expected
 * colours pass through model() so they match what that model can store, and assertShown() then
 * checks that the editor's displayed image still matches the picture data.
 */
package tallavex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The effects grid ('*' in the editor): each effect from its cell, through its dialogs, on a drawn picture. */
public class EffectsTest {
    /**
     * Values for the palette argument of Emu.startEditor, so a loop over them runs each effect
     * once in each colour model.
     */
    static final boolean[] MODELS = {false, true};
    /**
     * 24-bit RGB with no alpha, the form Emu.pixel returns after toRgb.
     */
    static final int WHITE = 0xFFFFFF, BLACK = 0;

    /** A new 32x32 picture with a black line drawn by the pencil from (x0, y0) to (x1, y1). */
    static void picture(boolean palette, int x0, int y0, int x1, int y1) throws Exception {
        // startEditor launches afresh and deletes the "pcdata" settings store, so nothing from an
        // earlier loop round or test carries over.
        Emu.startEditor(palette);
        line(x0, y0, x1, y1);
    }

    /**
     * Two FIRE presses draw with the pencil from the first cursor position to the second. With
     * equal ends this leaves a single dot, which is how the tests place separate dots.
     */
    static void line(int x0, int y0, int x1, int y1) throws Exception {
        Emu.moveTo(x0, y0);
        Emu.press(Emu.FIRE);
        Emu.moveTo(x1, y1);
        Emu.press(Emu.FIRE);
    }

    /** Selects the rectangle (x0, y0)-(x1, y1) from the edit grid ('#'). */
    static void select(int x0, int y0, int x1, int y1) throws Exception {
        // The cursor goes to the top-left corner first, because edit grid cell 0 starts the
        // selection there.
        Emu.moveTo(x0, y0);
        Emu.grid(Canvas.KEY_POUND, 0);
        // '5' starts the selection, the arrows widen it by x1-x0 columns and y1-y0 rows, and '5'
        // with the left soft key ends it. For example, select(15, 0, 31, 31) presses RIGHT 16
        // times and DOWN 31 times.
        Emu.press(Canvas.KEY_NUM5);
        for (int i = x0; i < x1; i++) Emu.press(Emu.RIGHT);
        for (int i = y0; i < y1; i++) Emu.press(Emu.DOWN);
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_LEFT);
        // Confirms the selection took hold: its left edge is x0 and its width is inclusive, e.g.
        // 17 columns for x from 15 to 31.
        assertEquals(x0, PaintCanvas.panX);
        assertEquals(x1 - x0 + 1, PaintCanvas.prevCols);
    }

    /**
     * Cells count row by row, five to a row (Emu.grid takes the row from cell / 5 and the column
     * from cell % 5), so cell 7 is row 1, column 2.
     */
    static void effect(int cell) throws Exception {
        Emu.grid(Canvas.KEY_STAR, cell);
    }

    /** The slider on screen to v (digits give the tens, RIGHT adds one), then OK. */
    static void slider(int v) throws Exception {
        assertTrue(Emu.current() instanceof SettingSliderCanvas);
        // The digit sets the tens, capped at 9, and RIGHT adds the remaining units. slider(50)
        // presses 5 and no RIGHT, slider(4) presses 0 then RIGHT four times, and slider(100)
        // presses 9 then RIGHT ten times.
        Emu.press(Canvas.KEY_NUM0 + Math.min(v / 10, 9));
        for (int i = 0; i < v - Math.min(v / 10, 9) * 10; i++) Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
    }

    /** The R, G, B sliders on screen to tens r, g, b, then OK. */
    static void rgb(int r, int g, int b) throws Exception {
        // UP is pressed until channel 0 (R) is active. From there each digit sets one channel's
        // tens and DOWN moves to G and then B, so rgb(5, 0, 0) puts R at 5 and G and B at 0.
        assertTrue(Emu.current() instanceof RgbSliderCanvas);
        while (RgbSliderCanvas.channel != 0) Emu.press(Emu.UP);
        Emu.press(Canvas.KEY_NUM0 + r, Emu.DOWN, Canvas.KEY_NUM0 + g, Emu.DOWN, Canvas.KEY_NUM0 + b, Emu.FIRE);
    }

    /** The colour of an RGB value in the picture's colour model. */
    static int model(int r, int g, int b) {
        // Round trip through the model's nearest colour index, so the expected value is whatever
        // the picture can actually hold. In the palette model that can differ from the exact RGB
        // asked for.
        return PaintCanvas.toRgb(PaintCanvas.findColorIndex(r, g, b));
    }

    static int grey(int rgb) {
        // Integer mean of the three channels, e.g. 0xFF0000 gives 255 / 3 = 85.
        return ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
    }

    /** Back in the editor, which shows the picture as it is. */
    static void assertShown() {
        assertSame(TallaVex.editorCanvas, Emu.current());
        int[] shown = new int[PaintCanvas.gridCols * PaintCanvas.gridCols2];
        // Copies the whole gridCols x gridCols2 image the editor paints from, one row per gridCols
        // ints.
        PaintCanvas.canvasImage.getRGB(shown, 0, PaintCanvas.gridCols, 0, 0, PaintCanvas.gridCols, PaintCanvas.gridCols2);
        // The comparison masks off alpha, because getRGB returns ARGB while Emu.pixel returns
        // plain RGB.
        for (int y = 0; y < PaintCanvas.gridCols2; y++)
            for (int x = 0; x < PaintCanvas.gridCols; x++)
                assertEquals("shown at " + x + "," + y, Emu.pixel(x, y), shown[y * PaintCanvas.gridCols + x] & 0xFFFFFF);
    }

    @Test
    public void universalPaletteKeepsTheColoursInTheStandardPalette() throws Exception {
        picture(true, 10, 5, 10, 25);
        Emu.grid(Canvas.KEY_POUND, 7); // invert all: the palette is inverted
        effect(5);
        slider(20); // the inverted palette's colours grey: the line 178, the rest 77
        assertFalse(PaintCanvas.isDefaultPalette());
        // Cell 0 maps the picture back onto the standard palette. After that, isDefaultPalette
        // holds and the two greys become their nearest standard colours, which is what model()
        // gives in this model.
        effect(0);
        assertTrue(PaintCanvas.isDefaultPalette());
        assertEquals(model(178, 178, 178), Emu.pixel(10, 10));
        assertEquals(model(77, 77, 77), Emu.pixel(20, 10));
        assertShown();
    }

    @Test
    public void blurSpreadsByItsRadius() throws Exception {
        for (boolean palette : MODELS) {
            for (boolean weak : new boolean[] {true, false}) {
                // A black line down the whole of column 10, so every row has the same edge to
                // blur.
                picture(palette, 10, 0, 10, 31);
                effect(1);
                Emu.answer(weak); // weak: radius 1, strong: radius 2
                slider(50);
                // Column 11 is one pixel from the line and darkens at either radius. Column 12 is
                // two pixels away, so it stays white only with radius 1, and column 20 stays out
                // of reach.
                assertTrue(grey(Emu.pixel(11, 10)) < 255);
                assertEquals(weak, Emu.pixel(12, 10) == WHITE);
                assertEquals(WHITE, Emu.pixel(20, 10));
                assertShown();
                picture(palette, 9, 10, 9, 10); // four dots round (10, 10): it takes in its row and column
                line(11, 10, 11, 10);
                line(10, 9, 10, 9);
                line(10, 11, 10, 11);
                effect(1);
                Emu.answer(weak);
                slider(100);
                // The centre starts white with a black dot on each side of it, so it can only
                // darken if the blur draws on its row and its column.
                assertTrue(grey(Emu.pixel(10, 10)) < 255);
            }
        }
    }

    @Test
    public void bevelLightsOneSideAndShadesTheOther() throws Exception {
        for (boolean palette : MODELS) {
            for (boolean left : new boolean[] {true, false}) {
                // One dot in the corner leaves the picture nearly all white, so the changes come
                // from the bevel on the picture's edges.
                picture(palette, 0, 0, 0, 0);
                effect(2);
                Emu.answer(left); // the light from the left (and above) or the right (and below)
                assertEquals(WHITE, Emu.pixel(left ? 0 : 31, 10));
                assertEquals(WHITE, Emu.pixel(10, left ? 0 : 31));
                // The edges facing away from the light are shaded below grey 200, while the centre
                // of the picture stays white.
                assertTrue(grey(Emu.pixel(left ? 31 : 0, 10)) < 200);
                assertTrue(grey(Emu.pixel(10, left ? 31 : 0)) < 200);
                assertEquals(WHITE, Emu.pixel(10, 10));
                assertShown();
            }
        }
    }

    @Test
    public void gradientRunsFromColourAToColourB() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 20, 10);
            effect(3);
            Emu.answer(true);  // smooth
            Emu.answer(false); // vertical
            Emu.answer(false); // only the colour picked next
            assertTrue(Emu.current() instanceof EditCanvas);
            // After line() the cursor rests at the line's end (20, 10), so '5' picks black as the
            // only colour to be changed.
            Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // picks the line's colour under the cursor
            // The vertical gradient goes from colour A (black) at row 0 to B (white) at row 31, so
            // row 10 gets 255 * 10 / 31 = 82 in each channel. Row 11 is not the picked colour and
            // stays white.
            assertEquals(model(255 * 10 / 31, 255 * 10 / 31, 255 * 10 / 31), Emu.pixel(15, 10));
            assertEquals(WHITE, Emu.pixel(15, 11));
            assertShown();
            picture(palette, 0, 0, 0, 0);
            effect(3);
            Emu.answer(false); // scattered
            Emu.answer(true);  // horizontal
            Emu.answer(true);  // everything
            int middle = 0, right = 0; // B's share grows from none on the left to nearly all on the right
            for (int y = 0; y < 32; y++) {
                assertEquals(BLACK, Emu.pixel(0, y));
                middle += Emu.pixel(16, y) == WHITE ? 1 : 0;
                right += Emu.pixel(31, y) == WHITE ? 1 : 0;
            }
            // Of the 32 rows, more than 4 and fewer than 28 are white at the middle column, and
            // more than 24 are white at the right edge.
            assertTrue(middle > 4 & middle < 28 & right > 24);
            assertShown();
            select(0, 5, 31, 5); // one row high: the smooth vertical gradient is all colour A
            effect(3);
            Emu.answer(true);
            Emu.answer(false);
            Emu.answer(true);
            // Answers: smooth, vertical, everything. A selection one row high spans no vertical
            // distance, so every pixel of it gets A (black).
            for (int x = 0; x < 32; x++) assertEquals(BLACK, Emu.pixel(x, 5));
            assertShown();
        }
    }

    @Test
    public void colourBalanceScalesEachChannel() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(7);
            rgb(5, 0, 0);
            // The white background becomes pure red while the black dot stays black, because
            // scaling leaves a zero channel at zero.
            assertEquals(0xFF0000, Emu.pixel(5, 5));
            assertEquals(BLACK, Emu.pixel(10, 10));
            assertShown();
        }
    }

    @Test
    public void chromaTakesTheColourOut() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(7);
            rgb(5, 0, 0); // white becomes red
            effect(4);
            // With every channel at zero tens the colour is removed, and red 0xFF0000 becomes its
            // mean, 85.
            rgb(0, 0, 0);
            assertEquals(model(85, 85, 85), Emu.pixel(5, 5));
            assertShown();
        }
    }

    @Test
    public void contrastPullsTowardsGrey() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(5);
            slider(20);
            // Contrast 20 takes white to 178 and black to 77.
            assertEquals(model(178, 178, 178), Emu.pixel(5, 5));
            assertEquals(model(77, 77, 77), Emu.pixel(10, 10));
            assertShown();
            // CLEAR in the editor undoes the last effect.
            Emu.press(Emu.CLEAR); // undone
            assertEquals(WHITE, Emu.pixel(5, 5));
        }
    }

    @Test
    public void withTheIndicatorsOnTheEffectRunsASecondLater() throws Exception {
        picture(false, 10, 10, 10, 10);
        // Main menu item 16 switches the progress display on, which the assertion just below
        // confirms through PaintCanvas.showProgress.
        Emu.option(ListMenuCanvas.mainMenuItems[16]);
        Emu.press(Emu.FIRE); // closes the message
        try {
            assertTrue(PaintCanvas.showProgress);
            effect(5);
            slider(20);
            // With the progress display on, the effect first shows a CanvasRenderer screen rather
            // than returning straight to the editor.
            assertTrue(Emu.current() instanceof CanvasRenderer);
            // Waits more than the second the effect is delayed by before checking its result.
            Thread.sleep(1500);
            Emu.press();
            assertEquals(model(178, 178, 178), Emu.pixel(5, 5));
            assertShown();
        } finally {
            // showProgress is static, so it is put back here even when an assertion fails.
            PaintCanvas.showProgress = false;
        }
    }

    @Test
    public void brightnessLightens() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(6);
            slider(90);
            // Brightness 90 lifts the black dot to 80, while the white background can go no higher
            // and stays white.
            assertEquals(model(80, 80, 80), Emu.pixel(10, 10));
            assertEquals(WHITE, Emu.pixel(5, 5));
            assertShown();
        }
    }

    @Test
    public void gammaScales() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(8);
            slider(20);
            // Gamma 20 takes white to 102 and leaves black at 0.
            assertEquals(model(102, 102, 102), Emu.pixel(5, 5));
            assertEquals(BLACK, Emu.pixel(10, 10));
            assertShown();
        }
    }

    @Test
    public void scanlineDoublesThePicture() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(10);
            Emu.answer(true); // sharp
            // The sharp scanline doubles the picture from 32 to 64 each way.
            assertEquals(64, PaintCanvas.gridCols);
            assertEquals(64, PaintCanvas.gridCols2);
            // The dot at (10, 10) now covers (20..21, 20..21) and stays black. On white, (40, 40)
            // stays white but the row below it, (40, 41), is darkened to 127.
            assertEquals(BLACK, Emu.pixel(20, 20));
            assertEquals(BLACK, Emu.pixel(21, 20));
            assertEquals(WHITE, Emu.pixel(40, 40));
            assertEquals(model(127, 127, 127), Emu.pixel(40, 41));
            assertShown();
        }
    }

    @Test
    public void scanlineSaysSoWhenTheDoubledPictureWouldNotFitTheBuffer() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(10);
            Emu.answer(true);
            effect(10);
            Emu.answer(true); // 128x128
            // Two doublings give 32, 64 and then 128. A third would need 256x256, so the editor
            // stays, shows message 371 and keeps the size at 128.
            effect(10);       // 256x256 is past the 176x220 buffer
            assertSame(TallaVex.editorCanvas, Emu.current());
            assertTrue(PaintCanvas.messageShown);
            assertEquals(Strings.get(371), MessageBox.line1);
            assertEquals(128, PaintCanvas.gridCols);
        }
    }

    @Test
    public void softScanlineKeepsTheLastLineDark() throws Exception {
        picture(false, 0, 31, 31, 31); // a black bottom row
        effect(10);
        Emu.answer(false); // soft
        // The black bottom row 31 doubles into rows 62 and 63, and the soft scanline leaves the
        // last of these black.
        assertEquals(BLACK, Emu.pixel(10, 63));
        assertShown();
    }

    @Test
    public void threeDLightsTheEdgesFacingTheLight() throws Exception {
        for (boolean palette : MODELS) {
            for (boolean left : new boolean[] {true, false}) {
                // The bar covers rows 9 to 11 and columns 10 to 20.
                picture(palette, 10, 9, 20, 9); // a bar three pixels high
                line(10, 10, 20, 10);
                line(10, 11, 20, 11);
                effect(11);
                Emu.answer(left); // light from the left (and above) or the right (and below)
                // The row facing the light becomes 127 (row 9 for light from the left, row 11 for
                // light from the right), while the middle row and the row facing away stay black.
                assertEquals(model(127, 127, 127), Emu.pixel(15, left ? 9 : 11));
                assertEquals(BLACK, Emu.pixel(15, 10));
                assertEquals(BLACK, Emu.pixel(15, left ? 11 : 9));
                assertEquals(WHITE, Emu.pixel(15, 15));
                assertShown();
            }
        }
    }

    @Test
    public void outlineDrawsColourBAroundTheShapes() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(8);
            slider(20); // the white background grey
            // Gamma 20 has turned the white background grey, so the white outline drawn next can
            // be told apart from it.
            int background = Emu.pixel(5, 5);
            effect(12);
            slider(4); // two pixels
            // Two white outline pixels sit at columns 11 and 12 beside the dot. Column 13 keeps
            // the background, and the dot itself stays black.
            assertEquals(WHITE, Emu.pixel(11, 10));
            assertEquals(WHITE, Emu.pixel(12, 10));
            assertEquals(background, Emu.pixel(13, 10));
            assertEquals(BLACK, Emu.pixel(10, 10));
            assertShown();
        }
    }

    @Test
    public void dropShadowFallsByTheOffset() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(13);
            // The '6' and '4' keys change offsetX and the '8' and '2' keys change offsetY. The
            // loops step them to (2, 1), and the right soft key applies the shadow.
            assertTrue(Emu.current() instanceof OffsetCanvas);
            while (OffsetCanvas.offsetX < 2) Emu.press(Canvas.KEY_NUM6);
            while (OffsetCanvas.offsetX > 2) Emu.press(Canvas.KEY_NUM4);
            while (OffsetCanvas.offsetY < 1) Emu.press(Canvas.KEY_NUM8);
            while (OffsetCanvas.offsetY > 1) Emu.press(Canvas.KEY_NUM2);
            Emu.press(Emu.SOFT_RIGHT);
            // The dot's shadow lands at (10 + 2, 10 + 1) in 127 grey, while (11, 11) stays white.
            assertEquals(model(127, 127, 127), Emu.pixel(12, 11));
            assertEquals(WHITE, Emu.pixel(11, 11));
            assertShown();
        }
    }

    @Test
    public void glowSurroundsTheShapes() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 5, 10, 25);
            effect(14);
            Emu.answer(false); // two pixels wide
            // The glow fades outward from the line at column 10: 127 one pixel out, 170 two pixels
            // out, and white three pixels out.
            assertEquals(model(127, 127, 127), Emu.pixel(9, 15));
            assertEquals(model(170, 170, 170), Emu.pixel(8, 15));
            assertEquals(WHITE, Emu.pixel(7, 15));
            assertShown();
        }
    }

    @Test
    public void wideScreenCyclesTheThreeLayouts() throws Exception {
        picture(true, 5, 5, 5, 5);
        Emu.moveTo(8, 8);
        // Sizes before any layout change, to compare each layout against.
        int w = PaintCanvas.cellWidth, h = PaintCanvas.mapHeight;
        // The first byte of record 7 in "pcdata" expected after each step of the cycle.
        int[] saved = {6, 7, 0};
        for (int i = 0; i < 3; i++) {
            // Two '*' presses in the editor move on to the next layout.
            Emu.press(Canvas.KEY_STAR, Canvas.KEY_STAR);
            // Steps 0 and 1 are compact, with modeFlag on then off. Step 2 returns to neither
            // compact nor a taller map. Only step 1 widens the cells.
            assertEquals(i < 2, PaintCanvas.compactLayout);
            assertEquals(i != 1, PaintCanvas.modeFlag);
            assertTrue(i == 2 ? PaintCanvas.mapHeight == h : PaintCanvas.mapHeight > h);
            assertTrue(i == 1 ? PaintCanvas.cellWidth > w : PaintCanvas.cellWidth == w);
            // In every layout the dot at picture (5, 5) is drawn black at canvasLeft + 5 and
            // viewTop() + 5, with its white left neighbour at + 4.
            assertEquals(BLACK, Emu.screen(PaintCanvas.canvasLeft + 5, PaintCanvas.viewTop() + 5));
            assertEquals(WHITE, Emu.screen(PaintCanvas.canvasLeft + 4, PaintCanvas.viewTop() + 5));
            // Reads the store each time, so every layout change must already be saved before the
            // next '*' presses.
            RecordStore store = RecordStore.openRecordStore("pcdata", false);
            assertEquals(saved[i], store.getRecord(7)[0]);
            store.closeRecordStore();
        }
    }
}
