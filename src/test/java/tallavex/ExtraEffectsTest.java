/*
 * Checks the effects in the extra list opened from cell 9 of the effects grid, reusing
 * EffectsTest's helpers through the static import. Each test builds a picture and chooses its list
 * item by the exact string held in ListMenuCanvas.extraEffectItems. It then goes through that
 * effect's dialogs, whose order differs from effect to effect, and checks the pixels. Effects
 * whose exact pixels the tests do not fix are checked by counts: marked() counts darkened pixels
 * within bounds, and assertSparkles counts pixels changed from the grey picture. Most tests loop
 * over both colour models.
 */
package tallavex;

import static org.junit.Assert.*;
import static tallavex.EffectsTest.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The extra effects (a list from the effects grid's cell 9): each from its item, through its dialogs. */
public class ExtraEffectsTest {
    /**
     * Emu.choose throws IllegalArgumentException when the string is not one of the list's items.
     */
    static void extra(String item) throws Exception {
        effect(9);
        Emu.choose(ListMenuCanvas.extraEffectItems, item);
    }

    /** How many pixels of the picture are darker than nearly white. */
    static int marked(int x0, int y0, int x1, int y1) {
        // Bounds are inclusive on both axes, and a pixel counts when its channel mean is below
        // 240. For example, marked(1, 31, 28, 31) looks at 28 pixels of the bottom row.
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                if (grey(Emu.pixel(x, y)) < 240) n++;
        return n;
    }

    /** A grey picture: background 178, a line at x = 10 from y = 5 to 25 of 77. */
    static void greyPicture(boolean palette) throws Exception {
        picture(palette, 10, 5, 10, 25);
        // Contrast 20 takes the white background to 178 and the black line to 77.
        effect(5);
        slider(20);
    }

    /** Sparkles in colour A over the grey picture: on everything, or only on the background colour picked. */
    static void assertSparkles(boolean everywhere) {
        int background = 0, line = 0;
        // The 21 pixels of the line (y from 5 to 25) are counted apart from the other 1003. More
        // than 50 background pixels must change, and line pixels may change only when the effect
        // covers everything.
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                if (x == 10 & y >= 5 & y <= 25) line += Emu.pixel(x, y) != model(77, 77, 77) ? 1 : 0;
                else background += Emu.pixel(x, y) != model(178, 178, 178) ? 1 : 0;
        assertTrue(background > 50);
        assertEquals(everywhere, line > 0);
        assertShown();
    }

    @Test
    public void starsSparkleOverThePictureOrOneColour() throws Exception {
        for (boolean palette : MODELS) {
            for (boolean everywhere : new boolean[] {true, false}) {
                greyPicture(palette);
                extra("\u0417\u0432\u0435\u0437\u0434\u044b");
                // For stars the strength slider comes before the everywhere question. For snow the
                // two come the other way round.
                slider(100); // the most
                Emu.answer(everywhere);
                // The cursor is left at the line's end (10, 25), so RIGHT moves it onto the
                // background before '5' picks that colour.
                if (!everywhere) Emu.press(Emu.RIGHT, Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // the background's colour
                assertSparkles(everywhere);
            }
        }
    }

    @Test
    public void heatHazeShiftsAlternateRows() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 0, 10, 31);
            extra("\u0416\u0430\u0440\u0430");
            slider(50); // ten pixels
            // Slider 50 shifts rows by ten pixels. Even rows keep the line at column 10, row 1
            // moves it to 10 - 10 = 0, and row 3 moves it to 10 + 10 = 20.
            assertEquals(BLACK, Emu.pixel(10, 0));
            assertEquals(BLACK, Emu.pixel(0, 1));
            assertEquals(WHITE, Emu.pixel(10, 1));
            assertEquals(BLACK, Emu.pixel(10, 2));
            assertEquals(BLACK, Emu.pixel(20, 3));
            assertShown();
        }
    }

    @Test
    public void snowFallsOverThePictureOrOneColour() throws Exception {
        for (boolean palette : MODELS) {
            for (boolean everywhere : new boolean[] {true, false}) {
                greyPicture(palette);
                extra("\u0421\u043d\u0435\u0433");
                Emu.answer(everywhere);
                slider(100); // the most
                if (!everywhere) Emu.press(Emu.RIGHT, Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // the background's colour
                assertSparkles(everywhere);
            }
        }
    }

    @Test
    public void flamesRiseFromTheBottom() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 20, 10);
            extra("\u041f\u043b\u0430\u043c\u044f");
            slider(50);
            // More than 20 of the 28 checked pixels of the bottom row darken, and none of the top
            // six rows do.
            assertTrue(marked(1, 31, 28, 31) > 20);
            assertEquals(0, marked(0, 0, 31, 5));
            assertShown();
        }
    }

    @Test
    public void hellfireFillsThePicture() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 0, 0, 0, 0);
            extra("\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c");
            slider(50);
            // The fill reaches the top row: more than 20 of its pixels from 1 to 28 darken.
            assertTrue(marked(1, 0, 28, 0) > 20);
            assertShown();
        }
    }

    @Test
    public void ignitionBurnsUpFromThePickedColour() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 5, 28, 25, 28);
            extra("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u0435");
            // The cursor is at the line's end (25, 28), so '5' picks the line's black.
            Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // the line's colour under the cursor
            slider(50); // height
            Emu.answer(true); // outside the colour only
            slider(0);  // no spread: 25 pixels
            assertEquals(BLACK, Emu.pixel(15, 28));
            // Six rows above the line the burn is 127 grey. The row below stays white, and so does
            // row 3, 25 rows above the line.
            assertEquals(model(127, 127, 127), Emu.pixel(15, 22));
            assertEquals(WHITE, Emu.pixel(15, 29));
            assertEquals(WHITE, Emu.pixel(15, 3));
            assertShown();
        }
    }

    @Test
    public void ignitionOfStreaksOnePixelHighGoesBackToTheEditor() throws Exception {
        picture(true, 5, 28, 25, 28);
        extra("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u0435");
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);
        // Height 2 gives streaks one pixel high, and assertShown requires the editor to be back on
        // screen afterwards.
        slider(2);         // height 2: streaks one pixel high
        Emu.answer(false); // everywhere
        slider(0);
        assertShown();
    }

    @Test
    public void sepiaTintsBrown() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            extra("\u0421\u0435\u043f\u0438\u044f");
            // Sepia takes white to (255, 204, 153) and leaves black at 0.
            assertEquals(model(255, 204, 153), Emu.pixel(5, 5));
            assertEquals(BLACK, Emu.pixel(10, 10));
            assertShown();
        }
    }

    @Test
    public void greyTakesTheColourOut() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            effect(7);
            rgb(5, 0, 0); // white becomes red
            extra("\u0421\u0435\u0440\u043e\u0441\u0442\u044c");
            // The red background becomes its channel mean, 255 / 3 = 85.
            assertEquals(model(85, 85, 85), Emu.pixel(5, 5));
            assertShown();
        }
    }

    @Test
    public void embossShowsTheEdges() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 10, 10, 10);
            extra("\u0420\u0435\u043b\u044c\u0435\u0444");
            slider(60); // shift 5
            assertEquals(WHITE, Emu.pixel(5, 5));
            assertEquals(model(127, 127, 127), Emu.pixel(20, 20));
            assertShown();
        }
    }

    @Test
    public void sharpenRaisesTheContrastAtEdgesInTheSelection() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 0, 10, 31);
            line(20, 0, 20, 31);
            // Contrast 20 leaves lines at grey 77 on a background of 178 before sharpening.
            effect(5);
            slider(20); // white 178, black 77
            select(15, 0, 31, 31);
            extra("\u0420\u0435\u0437\u043a\u043e\u0441\u0442\u044c");
            slider(50);
            // Inside the selection (columns 15 to 31) the line at 20 goes below 77 and column 21
            // rises above the flat background at 25, which stays at 178. Column 10, outside the
            // selection, stays as it was.
            assertTrue(grey(Emu.pixel(20, 10)) < 77);
            assertTrue(grey(Emu.pixel(21, 10)) > grey(Emu.pixel(25, 10)));
            assertEquals(model(178, 178, 178), Emu.pixel(25, 10));
            assertEquals(model(178, 178, 178), Emu.pixel(11, 10));
            assertEquals(model(77, 77, 77), Emu.pixel(10, 10));
            assertShown();
            // A one-pixel selection has no neighbours inside it, so sharpening leaves the pixel at
            // 77.
            select(10, 5, 10, 5); // one pixel, with no neighbour in the selection: it stays
            extra("\u0420\u0435\u0437\u043a\u043e\u0441\u0442\u044c");
            slider(50);
            assertEquals(model(77, 77, 77), Emu.pixel(10, 5));
            assertShown();
        }
    }

    @Test
    public void sprayDotsColourAByTheDensity() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 0, 0, 0, 0);
            extra("\u0421\u043f\u0440\u0435\u0439");
            slider(50);
            int n = marked(0, 0, 31, 31);
            // Density 50 darkens between 350 and 700 of the 1024 pixels.
            assertTrue(n > 350 & n < 700);
            assertShown();
        }
    }

    @Test
    public void colourReplaceTurnsAIntoB() throws Exception {
        for (boolean palette : MODELS) {
            picture(palette, 10, 5, 10, 25);
            extra("\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430");
            // A black turns into B white, so after the single line is replaced no pixel is darker
            // than 240.
            assertEquals(0, marked(0, 0, 31, 31));
            assertShown();
        }
    }
}
