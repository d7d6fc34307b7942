/*
 * Drives the drawing tools through the emulator. tool opens a new picture and picks a cell of the
 * tools grid, fireAt moves the cursor and presses fire at each point, and Emu.pixel reads picture
 * pixels back as RGB. Most tests loop twice, once on a palette picture and once on true colour,
 * and expect colour A black on colour B white. colourA switches A to a third colour, so a fill can
 * be told from black outlines and white ground.
 */
package tallavex;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The drawing tools (ToolPanelCanvas mode 0, fire in the editor), in palette and in true colour. */
public class ToolsTest extends DriveFiles {
    /**
     * These are plain 24-bit RGB values, the form in which pixels are compared.
     */
    static final int BLACK = 0, WHITE = 0xFFFFFF;

    /** The editor with a new 32x32 picture and tool t chosen from the tools grid. */
    static void tool(boolean palette, int t) throws Exception {
        Emu.startEditor(palette);
        // The assertion catches a grid cell that no longer matches the tool index the test
        // expects.
        Emu.grid(Emu.SOFT_RIGHT, t);
        assertEquals(t, PaintCanvas.currentTool);
    }

    /** Fire at each point in turn. */
    static void fireAt(int... xy) throws Exception {
        for (int i = 0; i < xy.length; i += 2) {
            Emu.moveTo(xy[i], xy[i + 1]);
            Emu.press(Emu.FIRE);
        }
    }

    /** Colour A becomes a colour that is neither black nor white, through the colour chooser's grid. */
    static int colourA() throws Exception {
        Emu.press(Canvas.KEY_NUM0, Canvas.KEY_NUM2, Emu.SOFT_RIGHT);
        int a = PaintCanvas.toRgb(PaintCanvas.colorA);
        assertTrue(a != BLACK && a != WHITE);
        return a;
    }

    @Test
    public void pencilDrawsAPixelAndATrailWhileThePenIsDown() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 0);
            fireAt(3, 3);
            // Fire at 3 puts the pen down and marks 3. The two moves right mark 4 and 5, fire at 5
            // lifts the pen, and the last move to 6 marks nothing.
            Emu.press(Emu.RIGHT, Emu.RIGHT, Emu.FIRE, Emu.RIGHT);
            assertEquals(BLACK, Emu.pixel(3, 3));
            assertEquals(BLACK, Emu.pixel(5, 3));
            assertEquals(WHITE, Emu.pixel(6, 3));
            assertEquals(WHITE, Emu.pixel(3, 4));
        }
    }

    @Test
    public void choosingAnotherToolLiftsThePen() throws Exception {
        tool(true, 0);
        fireAt(3, 3);
        // After the line tool is picked while the pencil's pen is down, a move right must leave
        // 4,3 white.
        Emu.grid(Emu.SOFT_RIGHT, 5);
        Emu.press(Emu.RIGHT);
        assertEquals(WHITE, Emu.pixel(4, 3));
    }

    @Test
    public void brushDrawsADotOfTheLineThickness() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 1);
            Emu.command("\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439");
            Emu.press(Canvas.KEY_NUM1, Emu.SOFT_RIGHT);  // slider 10: thickness 5
            assertEquals(5, PaintCanvas.lineWidth);
            // A dot 5 wide centred on 10,10 reaches two pixels to either side, so 12 is inside it
            // and 14 is outside.
            fireAt(10, 10);
            assertEquals(BLACK, Emu.pixel(10, 10));
            assertEquals(BLACK, Emu.pixel(12, 10));
            assertEquals(WHITE, Emu.pixel(14, 10));
        }
    }

    @Test
    public void inverterInvertsThePixelUnderTheCursor() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 2);
            fireAt(4, 4);
            assertEquals(BLACK, Emu.pixel(4, 4));
            fireAt(4, 4);
            assertEquals(WHITE, Emu.pixel(4, 4));
        }
    }

    @Test
    public void inverterTakesTheNearestColourOfThePicturesPalette() throws Exception {
        Emu.startEditor(true);
        // Every entry is grey 100 except entry 0, which is red, and entry 1, which is cyan. A new
        // indexed image is all index 0, so the picture opens red.
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        java.util.Arrays.fill(r, (byte) 100);
        java.util.Arrays.fill(g, (byte) 100);
        java.util.Arrays.fill(b, (byte) 100);
        r[0] = (byte) 255;                                  // entry 0 red, entry 1 cyan
        r[1] = g[0] = b[0] = 0;
        g[1] = b[1] = (byte) 255;
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 256, r, g, b)), "bmp", file("red.bmp"));
        FilesTest.open("BMP", "c/red.bmp");
        Emu.grid(Emu.SOFT_RIGHT, 2);
        // The inverse of FF0000 is 00FFFF, which entry 1 holds exactly, so the inverter must pick
        // entry 1 rather than a grey.
        fireAt(4, 4);
        assertEquals(0x00FFFF, Emu.pixel(4, 4));
    }

    @Test
    public void fillFillsTheAreaOfTheColourUnderTheCursorInsideAFrame() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 10);
            // The fill at 6,6 starts inside the frame from 2,2 to 12,12. It must reach 11,11, stop
            // at the frame side at x 2, and leave 20,20 white.
            fireAt(2, 2, 12, 12);
            int a = colourA();
            Emu.grid(Emu.SOFT_RIGHT, 3);
            fireAt(6, 6);
            assertEquals(a, Emu.pixel(6, 6));
            assertEquals(a, Emu.pixel(11, 11));
            assertEquals(BLACK, Emu.pixel(2, 6));
            assertEquals(WHITE, Emu.pixel(20, 20));
        }
    }

    @Test
    public void fill2FillsUpToTheBorderOfColourB() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 11);
            // Fill 2 starts at 5,5 inside the black square from 2,2 to 8,8 and turns all of it,
            // corners included, to colour A. 9,9 stays white.
            fireAt(2, 2, 8, 8);
            int a = colourA();
            Emu.grid(Emu.SOFT_RIGHT, 4);
            fireAt(5, 5);
            assertEquals(a, Emu.pixel(2, 2));
            assertEquals(a, Emu.pixel(8, 8));
            assertEquals(WHITE, Emu.pixel(9, 9));
        }
    }

    @Test
    public void lineGoesFromTheFirstPointToTheSecond() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 5);
            fireAt(2, 2);
            // One point draws nothing yet. The line appears with the second point, on the diagonal
            // through 7,7 but not on 7,8.
            assertEquals(WHITE, Emu.pixel(2, 2));
            fireAt(12, 12);
            assertEquals(BLACK, Emu.pixel(2, 2));
            assertEquals(BLACK, Emu.pixel(7, 7));
            assertEquals(WHITE, Emu.pixel(7, 8));
        }
    }

    @Test
    public void dottedLineLeavesGaps() throws Exception {
        tool(false, 5);
        // With lineOn false the line is dotted. Of the 31 pixels from x 0 to 30, between 6 and 24
        // must be white.
        ToggleCanvas.lineOn = false;
        fireAt(0, 5, 30, 5);
        int white = 0;
        for (int x = 0; x <= 30; x++)
            if (Emu.pixel(x, 5) == WHITE) white++;
        assertTrue(white > 5 && white < 25);
    }

    @Test
    public void ellipseIsAnOutlineInsideItsCorners() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 6);
            // Corners 2,2 and 22,12 put the centre at 12,7. The outline therefore touches the left
            // side at 2,7 and the top at 12,2, while the centre and the corner stay white.
            fireAt(2, 2, 22, 12);
            assertEquals(BLACK, Emu.pixel(2, 7));
            assertEquals(BLACK, Emu.pixel(12, 2));
            assertEquals(WHITE, Emu.pixel(12, 7));
            assertEquals(WHITE, Emu.pixel(2, 2));
        }
    }

    @Test
    public void filledEllipseIsFilled() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 7);
            fireAt(2, 2, 22, 12);
            assertEquals(BLACK, Emu.pixel(12, 7));
            assertEquals(WHITE, Emu.pixel(2, 2));
        }
    }

    @Test
    public void ellipse2GoesOutFromItsCentre() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 8);
            // The first point is the centre and the second sets radii of 5 across and 3 down, so
            // the outline ends at x 10 and x 20.
            fireAt(15, 15, 20, 18);
            assertEquals(BLACK, Emu.pixel(10, 15));
            assertEquals(BLACK, Emu.pixel(20, 15));
            assertEquals(WHITE, Emu.pixel(15, 15));
        }
    }

    @Test
    public void filledEllipse2IsFilledAroundItsCentre() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 9);
            // 11,15 lies within the horizontal radius of 5. 15,25 is 10 below the centre, beyond
            // the vertical radius of 3.
            fireAt(15, 15, 20, 18);
            assertEquals(BLACK, Emu.pixel(15, 15));
            assertEquals(BLACK, Emu.pixel(11, 15));
            assertEquals(WHITE, Emu.pixel(15, 25));
        }
    }

    @Test
    public void frameIsARectangle() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 10);
            fireAt(2, 2, 20, 20);
            assertEquals(BLACK, Emu.pixel(2, 2));
            assertEquals(BLACK, Emu.pixel(20, 11));
            assertEquals(WHITE, Emu.pixel(11, 11));
        }
    }

    @Test
    public void filledFrameLetsThePictureShowThroughByTheTransparency() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 11);
            fireAt(2, 2, 10, 10);
            assertEquals(BLACK, Emu.pixel(6, 6));
            assertEquals(WHITE, Emu.pixel(11, 11));
        }
        // This runs after the loop, so on the true-colour picture of the last pass. Black at half
        // transparency over white must give a grey whose red and blue bytes are equal.
        Emu.command("\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c");
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);  // 50 %
        fireAt(12, 12, 20, 20);
        int grey = Emu.pixel(16, 16);
        assertTrue(grey != BLACK && grey != WHITE && (grey & 0xFF) == (grey >> 16));
    }

    @Test
    public void polylineChainsSegmentsUntilFireOnTheLastPoint() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 12);
            // The segments 2,2 to 12,2 and 12,2 to 12,12 are drawn. A second fire on 12,12 ends
            // the chain, so 20,20 starts a new chain with no segment yet, and 16,16 stays white.
            fireAt(2, 2, 12, 2, 12, 12, 12, 12, 20, 20);
            assertEquals(BLACK, Emu.pixel(7, 2));
            assertEquals(BLACK, Emu.pixel(12, 7));
            assertEquals(WHITE, Emu.pixel(16, 16));
        }
    }

    @Test
    public void triangleTakesThreePoints() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 13);
            // Two points draw nothing. The third closes the triangle, whose long side from 20,2 to
            // 2,20 runs through 11,11, while 6,6 inside stays white.
            fireAt(2, 2, 20, 2);
            assertEquals(WHITE, Emu.pixel(10, 2));
            fireAt(2, 20);
            assertEquals(BLACK, Emu.pixel(10, 2));
            assertEquals(BLACK, Emu.pixel(2, 10));
            assertEquals(BLACK, Emu.pixel(11, 11));
            assertEquals(WHITE, Emu.pixel(6, 6));
        }
    }

    @Test
    public void textGoesIntoThePictureWhereItWasPlaced() throws Exception {
        for (int p = 0; p < 2; p++) {
            tool(p == 0, 14);
            fireAt(1, 1);
            TextToolCanvas placing = (TextToolCanvas) Emu.current();
            Emu.press(Canvas.KEY_NUM0);                        // 0: the text box
            TextToolBox box = (TextToolBox) Emu.current();
            // The text and the OK command are given by direct calls rather than keys. The placing
            // screen must be current again afterwards.
            box.setString("WW");
            box.commandAction(new javax.microedition.lcdui.Command("", javax.microedition.lcdui.Command.OK, 1), box);
            Emu.settle();
            assertSame(placing, Emu.current());
            Emu.press(Emu.SOFT_RIGHT);
            assertSame(TallaVex.editorCanvas, Emu.current());
            // More than 10 black pixels below and to the right of 1,1 show that the text landed
            // where it was placed.
            int dark = 0;
            for (int x = 1; x < 20; x++)
                for (int y = 1; y < 14; y++)
                    if (Emu.pixel(x, y) == BLACK) dark++;
            assertTrue(dark > 10);
            assertEquals(WHITE, Emu.pixel(25, 25));
        }
    }

    @Test
    public void toolsDrawOnlyInsideTheSelection() throws Exception {
        tool(true, 11);
        // Selection corners are inclusive, as the next test shows with 20,20 filled and 21,20 not.
        // The filled frame from 0,0 to 20,20 must be clipped to 5,5 to 8,8.
        EditTest.select(5, 5, 8, 8);
        fireAt(0, 0, 20, 20);
        assertEquals(BLACK, Emu.pixel(6, 6));
        assertEquals(WHITE, Emu.pixel(10, 6));
        assertEquals(WHITE, Emu.pixel(2, 2));
    }

    @Test
    public void fillsStayInsideTheSelection() throws Exception {
        for (int p = 0; p < 4; p++) {
            Emu.startEditor(p % 2 == 0);
            Emu.grid(Canvas.KEY_POUND, EditTest.FILL);     // the picture in colour A, black
            // The whole picture is one colour, so only the selection from 8,8 to 20,20 keeps
            // either fill from covering all of it.
            int a = colourA();
            EditTest.select(8, 8, 20, 20);
            Emu.grid(Emu.SOFT_RIGHT, 3 + p / 2);           // fill, then fill 2
            fireAt(10, 10);
            assertEquals(a, Emu.pixel(20, 20));
            assertEquals(BLACK, Emu.pixel(21, 20));
            assertEquals(BLACK, Emu.pixel(8, 7));
        }
    }
}
