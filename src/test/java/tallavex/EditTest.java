/*
 * Drives the editor's edit grid on a 32x32 picture that picture draws with a black line
 * (2,2)-(5,2) and a black pixel (2,3). Each test marks a region with select, opens a grid item
 * through Emu.grid with the pound key and the item's index, and then checks pixels. Every pixel
 * check goes through px, so the stored picture and the image the editor shows must agree. Most
 * tests run twice, p 0 on a palette picture and p 1 in true colour, and each pass starts a new
 * editor.
 */
package tallavex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.MicroEmuHarness;

/** The edit grid ('#' in the editor, ToolPanelCanvas mode 2) on a drawn picture, in palette and in true colour. */
public class EditTest {
    /**
     * B and W are plain RGB black and white for comparing pixels; they are not the editor's
     * colours A and B.
     */
    static final int B = 0, W = 0xFFFFFF, POUND = Canvas.KEY_POUND;
    /**
     * Indices of the items in grid order; the search at the end of the selection test takes five
     * items as one grid row, so INVERT, 8, is row 1, column 3.
     */
    static final int SELECT = 0, DESELECT = 1, CUT = 2, COPY = 3, PASTE = 4, CLEAR = 5, FILL = 6, INVERT_ALL = 7,
            INVERT = 8, SPECIAL_PASTE = 9, MOVE = 10, DUPLICATE = 11, MOSAIC = 12, MIRROR = 13, ROTATE = 14;

    /** A new 32x32 white picture with, in colour A (black), the line (2,2)-(5,2) and the pixel (2,3). */
    static void picture(boolean palette) throws Exception {
        Emu.startEditor(palette);
        Emu.moveTo(2, 2);
        // Fire at (2,2), three steps right and fire again give black at x 2 to 5 of row 2.
        Emu.press(Emu.FIRE, Emu.RIGHT, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        Emu.moveTo(2, 3);
        // Two fires on one place draw just the pixel (2,3).
        Emu.press(Emu.FIRE, Emu.FIRE);
    }

    /** Selects (x0,y0)-(x1,y1) in SelectionCanvas: 5 at one corner, 5 at the other, left soft key. */
    static void select(int x0, int y0, int x1, int y1) throws Exception {
        Emu.moveTo(x0, y0);
        Emu.grid(POUND, SELECT);
        assertTrue(Emu.current() instanceof SelectionCanvas);
        // The corners are inclusive: the first 5 fixes (x0,y0), the moves carry the other corner
        // x1-x0 right and y1-y0 down, and the second 5 fixes it, so select(3,2,4,3) gives a 2x2
        // region.
        Emu.press(Canvas.KEY_NUM5);
        for (int i = x0; i < x1; i++) Emu.press(Emu.RIGHT);
        for (int i = y0; i < y1; i++) Emu.press(Emu.DOWN);
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_LEFT);
    }

    /** RGB of a picture pixel, checked to be what the editor shows too (canvasImage). */
    static int px(int x, int y) {
        int[] shown = new int[1];
        PaintCanvas.canvasImage.getRGB(shown, 0, 1, x, y, 1, 1);
        int rgb = Emu.pixel(x, y);
        // canvasImage gives ARGB, so its alpha byte is masked off before it is compared with the
        // RGB from Emu.pixel.
        assertEquals("shown at " + x + "," + y, rgb, shown[0] & 0xFFFFFF);
        return rgb;
    }

    /**
     * Row comes first: row(3, 2, B, W) checks (2,3) black and (3,3) white, the values running
     * rightwards from x.
     */
    static void row(int y, int x, int... rgb) {
        for (int i = 0; i < rgb.length; i++) assertEquals("pixel " + (x + i) + "," + y, rgb[i], px(x + i, y));
    }

    /** The grid item on the selection (x0,y0)-(x1,y1). */
    static void on(int x0, int y0, int x1, int y1, int item) throws Exception {
        select(x0, y0, x1, y1);
        // Later calls of Emu.grid without select act on this same region, as the mirror, rotate
        // and move tests rely on.
        Emu.grid(POUND, item);
    }

    @Test
    public void selectSetsTheRegionTheItemsWorkOn() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(3, 2, 4, 3, INVERT);
            // The region (3,2)-(4,3) is kept as panX 3, panY 2, 2 columns and 2 rows.
            assertArrayEquals(new int[] {3, 2, 2, 2}, new int[] {PaintCanvas.panX, PaintCanvas.panY, PaintCanvas.prevCols, PaintCanvas.prevRows});
            row(2, 2, B, W, W, B);
            // Only the 2x2 flips: (3,2),(4,2) turn white and (3,3),(4,3) black, while (2,2) and
            // (5,2) outside it stay black.
            row(3, 2, B, B, B, W);
        }
    }

    @Test
    public void deselectMakesTheWholePictureTheRegion() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 3, 3, DESELECT);
            // With the region dropped, invert covers the whole picture, so white (1,2) and (31,31)
            // turn black.
            Emu.grid(POUND, INVERT);
            row(2, 1, B, W, W, W, W, B);
            assertEquals(B, px(31, 31));
        }
    }

    @Test
    public void cutCopiesTheRegionToTheClipboardAndClearsItToColourB() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, CUT);
            row(2, 1, W, W, W, W, W, W);
            row(3, 1, W, W, W, W, W, W);
            // The clipboard takes the 4x2 region: its (3,0) is picture (5,2), black, and its (1,1)
            // is (3,3), white.
            assertEquals(4, PaintCanvas.imageWidth);
            assertEquals(2, PaintCanvas.imageHeight);
            assertEquals(B, PaintCanvas.toRgb(PaintCanvas.getAltPixel(3, 0)));
            assertEquals(W, PaintCanvas.toRgb(PaintCanvas.getAltPixel(1, 1)));
        }
    }

    @Test
    public void copyThenPasteWhereScrollCanvasPutsIt() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, COPY);
            row(2, 2, B, B, B, B);
            Emu.grid(POUND, PASTE);
            assertTrue(Emu.current() instanceof ScrollCanvas);
            // Three 8s and one 6 move the placement from (2,2) down to (2,5) and right to (3,5);
            // the right soft key drops it and returns to the editor.
            Emu.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM6, Emu.SOFT_RIGHT);
            assertSame(TallaVex.editorCanvas, Emu.current());
            row(2, 2, B, B, B, B);
            row(5, 2, W, B, B, B, B, W);
            // The pasted copy sits at (3,5): row 5 black at x 3 to 6, row 6 black only at x 3, and
            // the source in row 2 is kept.
            row(6, 2, W, B, W, W, W);
        }
    }

    @Test
    public void specialPasteBlendsByTheOpacityAndSkipsTheTransparentColour() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, COPY);
            Emu.moveTo(0, 0);
            Emu.grid(POUND, SPECIAL_PASTE);
            // Key 1 brings the placement to (1,1), which the checks below depend on.
            Emu.press(Canvas.KEY_NUM1, Emu.SOFT_RIGHT);    // at (1,1)
            assertTrue(Emu.current() instanceof SettingSliderCanvas);
            Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);    // opacity 50
            assertTrue(Emu.current() instanceof DrawCanvas);
            Emu.press(Emu.RIGHT, Emu.DOWN, Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // white is transparent
            assertSame(TallaVex.editorCanvas, Emu.current());
            int grey = px(1, 1);
            // At opacity 50 the black copied pixels mix with the white beneath into one grey at
            // (1,1), (4,1) and (1,2); the white copied pixels are skipped, so (2,2) to (4,2) keep
            // black and (5,1) stays white.
            assertTrue(grey != B && grey != W);
            assertEquals(grey, px(4, 1));
            assertEquals(grey, px(1, 2));
            row(2, 2, B, B, B, B);
            row(3, 1, W, B, W);
            assertEquals(W, px(5, 1));
        }
    }

    @Test
    public void moveClearsTheSourceAndPastesItElsewhere() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, MOVE);
            assertTrue(Emu.current() instanceof ScrollCanvas);
            // Three 8s put the moved region at (2,5); the source rows are left white.
            Emu.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Emu.SOFT_RIGHT);
            row(2, 2, W, W, W, W);
            row(3, 2, W);
            row(5, 2, B, B, B, B);
            row(6, 2, B, W);
        }
    }

    @Test
    public void duplicateKeepsTheSourceAndPastesACopy() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, DUPLICATE);
            // Five 6s shift the copy from (2,2) to (7,2), so one white column, x 6, separates it
            // from the source.
            Emu.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Emu.SOFT_RIGHT);
            row(2, 1, W, B, B, B, B, W, B, B, B, B, W);
            row(3, 1, W, B, W, W, W, W, B, W);
        }
    }

    @Test
    public void clearFillsThePictureWithColourB() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            // Clear needs no region and leaves the whole picture white.
            Emu.grid(POUND, CLEAR);
            row(2, 2, W, W, W, W);
            row(3, 2, W);
        }
    }

    @Test
    public void fillPaintsTheRegionWithColourA() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            // The 3x2 region (10,10)-(12,11) turns black; the white ring around it and the
            // untouched line show nothing else changed.
            on(10, 10, 12, 11, FILL);
            row(9, 9, W, W, W, W, W);
            row(10, 9, W, B, B, B, W);
            row(11, 9, W, B, B, B, W);
            row(12, 9, W, W, W, W, W);
            row(2, 2, B, B);
        }
    }

    @Test
    public void invertAllInvertsTheWholePicture() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            // The region is ignored: every pixel flips, so (1,3) turns black and (2,3) white.
            on(2, 2, 3, 3, INVERT_ALL);
            row(2, 1, B, W, W, W, W, B);
            row(3, 1, B, W, B);
            assertEquals(B, px(31, 31));
        }
    }

    @Test
    public void invertInvertsOnlyTheRegion() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            // Region (2,2)-(5,3) flips: row 2 goes white, and in row 3 (2,3) turns white while x 3
            // to 5 turn black.
            on(2, 2, 5, 3, INVERT);
            row(2, 1, W, W, W, W, W, W);
            row(3, 1, W, W, B, B, B, W);
        }
    }

    @Test
    public void mirrorTurnsTheRegionLeftRightOrTopBottom() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, MIRROR);
            // Answer true mirrors left to right: row 3 B W W W becomes W W W B, and the all-black
            // row 2 looks the same.
            Emu.answer(true);
            row(2, 2, B, B, B, B);
            row(3, 2, W, W, W, B);
            Emu.grid(POUND, MIRROR);
            // Answer false on the kept region mirrors top to bottom, swapping the two rows.
            Emu.answer(false);
            row(2, 2, W, W, W, B);
            row(3, 2, B, B, B, B);
        }
    }

    @Test
    public void rotateTurnsASquareRegionAQuarter() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 5, ROTATE);
            // Clockwise on the 4x4 region the black top row becomes the right column x 5, and
            // (2,3) moves to (4,2), so row 2 reads W W B B.
            Emu.answer(true);   // clockwise
            row(2, 2, W, W, B, B);
            for (int y = 3; y <= 5; y++) row(y, 2, W, W, W, B);
            Emu.grid(POUND, ROTATE);
            // Turning back anticlockwise restores the picture as drawn.
            Emu.answer(false);
            row(2, 2, B, B, B, B);
            row(3, 2, B, W, W, W);
        }
    }

    @Test
    public void mosaicTilesTheClipboardOverTheRegion() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 3, 3, COPY);                 // the tile: B B / B W
            // The 2x2 tile repeats from the region's corner (10,10) over 5x3 pixels: row 11
            // alternates B W B W B and row 12 starts the tile again, all black.
            on(10, 10, 14, 12, MOSAIC);
            assertTrue(Emu.current() instanceof DrawCanvas);
            Emu.press(Emu.SOFT_RIGHT);            // no transparent colour
            Emu.answer(true);                         // over all of the region
            row(10, 9, W, B, B, B, B, B, W);
            row(11, 9, W, B, W, B, W, B, W);
            row(12, 9, W, B, B, B, B, B, W);
            row(13, 10, W, W);
        }
    }

    @Test
    public void aKeyHeldAsTheColourPickerClosesRepeatsNoMoreOnItsNextVisit() throws Exception {
        // Palette picture only.
        picture(true);
        on(2, 2, 5, 3, COPY);
        on(10, 10, 14, 12, MOSAIC);
        // Right is held on the colour picker that the mosaic opens.
        MicroEmuHarness.displayAccess().keyPressed(Emu.RIGHT);     // held
        MicroEmuHarness.displayAccess().keyRepeated(Emu.RIGHT);
        Thread.sleep(300);
        // The right soft key closes the picker while Right is still down, so both releases reach
        // the screen that follows.
        MicroEmuHarness.displayAccess().keyPressed(Emu.SOFT_RIGHT);
        Emu.settle();
        MicroEmuHarness.displayAccess().keyReleased(Emu.SOFT_RIGHT); // both released on the next screen
        MicroEmuHarness.displayAccess().keyReleased(Emu.RIGHT);
        Emu.answer(true);
        Emu.grid(POUND, MOSAIC);
        assertTrue(Emu.current() instanceof DrawCanvas);
        Thread.sleep(300);
        Emu.settle();
        // After the mosaic reopens the picker and the waits let any leftover repeat run, one Right
        // press moves its cursor by exactly one.
        int x = DrawCanvas.cursorX;
        Emu.press(Emu.RIGHT);
        Thread.sleep(300);
        Emu.settle();
        assertEquals(x + 1, DrawCanvas.cursorX);
    }

    @Test
    public void mosaicTilesOverThePixelsOfThePickedColour() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(5, 2, 6, 2, COPY);                 // the tile: B W
            // The tile is 2x1, B W, over the 4x2 region (2,2)-(5,3).
            on(2, 2, 5, 3, MOSAIC);
            Emu.press(Emu.SOFT_RIGHT);
            Emu.answer(false);                        // over the colour picked next
            assertTrue(Emu.current() instanceof EditCanvas);
            Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);  // black, under the cursor at (2,2)
            // Only black pixels take the tile, by their offset from the region's corner: (2,2) and
            // (4,2) get black, (3,2) and (5,2) white; in row 3 only (2,3) was black and stays
            // black.
            row(2, 2, B, W, B, W);
            row(3, 2, B, W, W, W);
        }
    }

    @Test
    public void poundInTheGridCentresTheView() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            Emu.command("Лупа");
            Emu.press(Canvas.KEY_NUM9, Emu.SOFT_RIGHT);   // zoom x9: the view is smaller than the picture
            assertTrue(PaintCanvas.boundW < 32);
            Emu.moveTo(0, 0);
            Emu.press(POUND, POUND);
            // The second pound centres on the 32x32 picture: the cursor goes to (16,16) and the
            // view starts half its width to the left; with boundW 19, anchorX would be 7 and
            // nudgeX 9.
            assertEquals(16, PaintCanvas.anchorX + PaintCanvas.nudgeX);
            assertEquals(16, PaintCanvas.anchorY + PaintCanvas.nudgeY);
            assertEquals(16 - PaintCanvas.boundW / 2, PaintCanvas.anchorX);
            // the cursor's pixel is drawn in the middle of the view
            int top = PaintCanvas.viewTop(), cs = PaintCanvas.cellSize;
            // A cell's middle on screen is canvasLeft plus nudgeX cells of cellSize plus half a
            // cell; it is white since (16,16) was never drawn.
            assertEquals(W, Emu.screen(PaintCanvas.canvasLeft + PaintCanvas.nudgeX * cs + cs / 2, top + PaintCanvas.nudgeY * cs + cs / 2));
        }
    }

    @Test
    public void theSelectionScreensRightSoftKeyOpensTheGridForTheNewRegion() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            Emu.moveTo(4, 2);
            Emu.grid(POUND, SELECT);
            // The region is (4,2)-(5,3), and the right soft key opens the grid in mode 2 at once.
            Emu.press(Canvas.KEY_NUM5, Emu.RIGHT, Emu.DOWN, Canvas.KEY_NUM5, Emu.SOFT_RIGHT);
            assertTrue(Emu.current() instanceof ToolPanelCanvas);
            assertEquals(2, ToolPanelCanvas.mode);
            while (ToolPanelCanvas.selectedIndex / 5 != INVERT / 5) Emu.press(Emu.DOWN);
            while (ToolPanelCanvas.selectedIndex != INVERT) Emu.press(Emu.RIGHT);
            // Down moves the highlight row by row until it is on row 8/5 = 1, right then reaches
            // index 8, and fire inverts the new region.
            Emu.press(Emu.FIRE);
            row(2, 3, B, W, W, W);
            row(3, 3, W, B, B, W);
        }
    }

    @Test
    public void aMoveIsUndoneAsOneStepAndACancelledMoveLeavesThePicture() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            on(2, 2, 5, 3, MOVE);
            // The left soft key cancels the move, and the source is not cleared.
            Emu.press(Emu.SOFT_LEFT);             // cancelled
            row(2, 2, B, B, B, B);
            Emu.grid(POUND, MOVE);
            // One clear after the move restores row 2 and empties (2,5), so clearing the source
            // and pasting count as one undo step.
            Emu.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Emu.SOFT_RIGHT, Emu.CLEAR);
            row(2, 2, B, B, B, B);
            row(3, 2, B, W);
            row(5, 2, W, W, W, W);
        }
    }

    @Test
    public void withAnEmptyClipboardPasteAndMosaicStayInTheEditor() throws Exception {
        for (int p = 0; p < 2; p++) {
            picture(p == 0);
            for (int item : new int[] {PASTE, SPECIAL_PASTE, MOSAIC}) {
                // No copy was made in this editor, so each item returns to it at once and the
                // picture is unchanged.
                Emu.grid(POUND, item);
                assertSame(TallaVex.editorCanvas, Emu.current());
            }
            row(2, 2, B, B, B, B);
        }
    }
}
