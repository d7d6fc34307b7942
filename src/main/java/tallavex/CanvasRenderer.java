/*
 * Applies whole-image edits such as bevels, gradients, blurs, fills, colour adjustments, resizing
 * and palette reduction to the pixel image that PaintCanvas owns, and shows their progress on a
 * full-screen MIDP canvas. Each edit reads and writes pixels through PaintCanvas accessors. Many
 * first copy the view rectangle into a work grid, transform it, then write it back, and many also
 * paint changed pixels into canvasImage. When PaintCanvas.drawEnabled is set, a pixel value is an
 * index into a 768-byte RGB palette; otherwise it is a packed RGB int, and redOf, greenOf, blueOf
 * and pixelColor hide that difference. The first paint copies shared state with loadState and
 * starts runPendingAction, either at once or from a one-second timer. That method dispatches on
 * pendingAction, reports through the static progress fields, and finally hands the display back to
 * the editor canvas.
 */
package tallavex;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single instance serves as both the progress screen and the runner of edits, but nearly all of
 * its state is static. Because of this, an edit depends on loadState having refreshed the copies
 * of PaintCanvas fields, and on no other edit using the shared loop counters at the same time.
 */
public class CanvasRenderer extends Canvas implements CommandListener
{
    /**
     * The rectangle under edit is copied from PaintCanvas.panX/panY and prevCols/prevRows. Most
     * edits loop over x in [viewX, viewX+viewWidth) and y in [viewY, viewY+viewHeight), or over
     * the same ranges offset from zero when they use the work grid.
     */
    static int viewX;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    /**
     * These are multipliers for renderBevel, chosen from ModeMenuCanvas.optionOn. A channel on a
     * light edge is scaled by tint/4 and a channel on a dark edge by 4/tint, so 8 and 6 brighten
     * the top-left edges while 2 and 3 darken them.
     */
    static int tintHigh;
    static int tintLow;
    /**
     * These are static loop counters shared by many methods. A method that calls another method
     * using them would find its own loop position overwritten, so the edits are written as flat
     * loops that call only helpers which leave them alone.
     */
    static int col;
    static int row;
    /**
     * Copied from PaintCanvas.sliderInverse by loadState. Contrast, brightness, gain and interlace
     * derive a factor from (1005 - strength). blurImage replaces strength with sliderHalf, and
     * sharpenImage rescales it in place, so each of those depends on a fresh loadState before it
     * runs.
     */
    static int strength;
    static int canvasWidth;
    static int canvasHeight;
    /**
     * The image grid size, read from PaintCanvas.gridCols and gridCols2. doubleSize, expandCanvas
     * and resizeImage change it, and runPendingAction writes it back to PaintCanvas after every
     * action.
     */
    static int cols;
    static int rows;
    /**
     * The seed pixel for both flood fills is (anchorX + nudgeX, anchorY + nudgeY).
     */
    static int anchorX;
    static int nudgeX;
    static int anchorY;
    static int nudgeY;
    /**
     * The size of the white image that the flood fills hand to PlatformSupport.prepareImage before
     * they use platformValue and platformSet.
     */
    static int paddedWidth;
    static int paddedHeight;
    /**
     * The clipboard dimensions; pasteImage walks imageWidth by imageHeight clipboard pixels.
     */
    static int imageHeight;
    static int imageWidth;
    /**
     * The off-screen image that edits paint changed pixels into. Graphics.setColor takes 0xRRGGBB
     * values obtained through pixelColor.
     */
    static Image canvasImage;
    /**
     * The primary and secondary colours in the current pixel representation: a palette index in
     * index mode, a packed RGB int otherwise.
     */
    static int colorA;
    static int colorB;
    /**
     * A column-major [x][y] grid of palette indices shared with PaintCanvas in index mode. Stored
     * bytes are read back through unsigned to get 0..255.
     */
    static byte[][] pixelGrid;
    /**
     * A scratch [x][y] byte grid. renderFlames uses it for heat values and renderContour for
     * outline marks, and each sets it back to null when finished.
     */
    static byte[][] tempGrid;
    static byte[][] altGrid;
    /**
     * Holds 256 RGB triples, with entry i at bytes i*3 (red), i*3+1 (green) and i*3+2 (blue).
     * remapPalette briefly points this field at a private copy.
     */
    static byte[] palette;
    /**
     * True until runPendingAction begins. paint and StartupTask both test it, and runPendingAction
     * clears it first, so the queued action starts at most once per arming.
     */
    static boolean startPending = true;
    /**
     * The action code, 1 to 35, that runPendingAction dispatches on.
     */
    static int pendingAction;
    /**
     * While true, paint draws the progress screen. Edits set it around their long loops.
     */
    static boolean busy = false;
    /**
     * The title and detail text shown on the progress screen. paint compares progressText by
     * reference against two string-table entries to choose an icon.
     */
    static String progressTitle = "";
    static String progressText = "";
    /**
     * The bar position and its end value. repaintIfNeeded passes them to
     * PaintCanvas.shouldUpdateProgress, and paint turns them into a percentage and a
     * remaining-time estimate.
     */
    static int progressValue = 0;
    static int progressMax = 0;
    /**
     * A shared generator; renderBurning draws its streak lengths from it.
     */
    static Random rng = new Random();
    /**
     * The half-width of blurImage's neighbourhood. A radius of 1 samples a 3×3 window and 2
     * samples 5×5. runPendingAction sets it before each blur.
     */
    public int radius = 1;
    // Sine of each whole degree, scaled by 1000
    static int[] sineTable = {0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
            342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643,
            656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875,
            883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990,
            993, 995, 996, 998, 999, 999, 1000, 1000, 1000, 999, 999, 998, 996, 995, 993, 990, 988, 985, 982, 978, 974,
            970, 966, 961, 956, 951, 946, 940, 934, 927, 921, 914, 906, 899, 891, 883, 875, 866, 857, 848, 839, 829,
            819, 809, 799, 788, 777, 766, 755, 743, 731, 719, 707, 695, 682, 669, 656, 643, 629, 616, 602, 588, 574,
            559, 545, 530, 515, 500, 485, 469, 454, 438, 423, 407, 391, 375, 358, 342, 326, 309, 292, 276, 259, 242,
            225, 208, 191, 174, 156, 139, 122, 105, 87, 70, 52, 35, 17, 0, -17, -35, -52, -70, -87, -105, -122, -139,
            -156, -174, -191, -208, -225, -242, -259, -276, -292, -309, -326, -342, -358, -375, -391, -407, -423, -438,
            -454, -469, -485, -500, -515, -530, -545, -559, -574, -588, -602, -616, -629, -643, -656, -669, -682, -695,
            -707, -719, -731, -743, -755, -766, -777, -788, -799, -809, -819, -829, -839, -848, -857, -866, -875, -883,
            -891, -899, -906, -914, -921, -927, -934, -940, -946, -951, -956, -961, -966, -970, -974, -978, -982, -985,
            -988, -990, -993, -995, -996, -998, -999, -999, -1000, -1000, -1000, -999, -999, -998, -996, -995, -993,
            -990, -988, -985, -982, -978, -974, -970, -966, -961, -956, -951, -946, -940, -934, -927, -921, -914, -906,
            -899, -891, -883, -875, -866, -857, -848, -839, -829, -819, -809, -799, -788, -777, -766, -755, -743, -731,
            -719, -707, -695, -682, -669, -656, -643, -629, -616, -602, -588, -574, -559, -545, -530, -515, -500, -485,
            -469, -454, -438, -423, -407, -391, -375, -358, -342, -326, -309, -292, -276, -259, -242, -225, -208, -191,
            -174, -156, -139, -122, -105, -87, -70, -52, -35, -17};
    /**
     * Schedules a StartupTask one second after the first paint when PaintCanvas.showProgress is
     * set; the task cancels this timer when it fires.
     */
    Timer timer = new Timer();
    StartupTask startTask;
    /**
     * startTime and now are milliseconds from System.currentTimeMillis. percent and remaining hold
     * the last computed estimate; remaining is in seconds.
     */
    static long startTime;
    static long now;
    static long percent = 0L;
    static long remaining;
    /**
     * The remaining time formatted as hh:mm:ss for the progress screen.
     */
    static String timeText = "";

    /**
     * Requests full-screen mode and registers itself as command listener. An exception from
     * setFullScreenMode is discarded, so construction goes on without full-screen, while a failure
     * to bind the listener is printed.
     */
    public CanvasRenderer()
    {
        try
        {
            setFullScreenMode(true);
        } catch(Exception exception) { }
        try
        {
            bindListener();
        } catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void bindListener()
        throws Exception
    {
        setCommandListener(this);
    }

    /**
     * Commands delivered to this canvas are ignored.
     */
    public void commandAction(Command command, Displayable displayable) { }

    /**
     * All colour mixing in this class funnels its RGB result through PaintCanvas.findColorIndex.
     * The value returned is used directly as a stored pixel, so it must be in whatever
     * representation PaintCanvas stores.
     */
    static int findColor(int red, int green, int blue)
    {
        return PaintCanvas.findColorIndex(red, green, blue);
    }

    // Dithers an RGB colour to a 3-3-2 palette index
    static byte quantize(int red, int green, int blue)
    {
        // Maps a signed byte value to 0..255, so callers may pass palette bytes directly; for
        // example, -50 becomes 206.
        int r = unsigned(red);
        int g = unsigned(green);
        int b = unsigned(blue);
        // Red and green are split into 8 levels and blue into 4. For example, r=200 gives 1400/255
        // = level 5, and b=200 gives 200/85 = level 2.
        int rLevel = (r * 7) / 255;
        int gLevel = (g * 7) / 255;
        int bLevel = b / 85;
        // Each "next" value is the neighbouring level on the side where the channel lies relative
        // to its level's base value, (level*255)/7 for red and green and level*85 for blue. It
        // stays equal to the level when the channel sits exactly on that base.
        int rNext = 0;
        int gNext = 0;
        int bNext = 0;
        // With r=200, the base is 5*255/7 = 182, and 200 > 182, so rNext becomes 6.
        if(r > (rLevel * 255) / 7)
            rNext = rLevel + 1;
        if(r < (rLevel * 255) / 7)
            rNext = rLevel - 1;
        if(r == (rLevel * 255) / 7)
            rNext = rLevel;
        // Clamping keeps the neighbour inside the 3-bit range 0..7 used by the packing below.
        if(rNext > 7)
            rNext = 7;
        if(rNext < 0)
            rNext = 0;
        if(g > (gLevel * 255) / 7)
            gNext = gLevel + 1;
        if(g < (gLevel * 255) / 7)
            gNext = gLevel - 1;
        if(g == (gLevel * 255) / 7)
            gNext = gLevel;
        if(gNext > 7)
            gNext = 7;
        if(gNext < 0)
            gNext = 0;
        if(b > bLevel * 85)
            bNext = bLevel + 1;
        if(b < bLevel * 85)
            bNext = bLevel - 1;
        if(b == bLevel * 85)
            bNext = bLevel;
        // Blue has only two bits, so its neighbour is kept within 0..3.
        if(bNext > 3)
            bNext = 3;
        if(bNext < 0)
            bNext = 0;
        // Steps to the neighbour with probability (r - rLevel*36)/36, using a random value from 0
        // to 35. For r=200 the threshold is 200-180 = 20, so level 6 is chosen about 20 times in
        // 36. The & is not short-circuit, so a random number is drawn even when the neighbour
        // equals the level.
        if(rLevel != rNext & Math.abs(PaintCanvas.random.nextInt() % 36) < r - rLevel * 36)
            rLevel = rNext;
        if(gLevel != gNext & Math.abs(PaintCanvas.random.nextInt() % 36) < g - gLevel * 36)
            gLevel = gNext;
        // Blue uses 85 as its step, so b=200 at level 2 switches to level 3 when a random value
        // from 0 to 84 falls below 30.
        if(bLevel != bNext & Math.abs(PaintCanvas.random.nextInt() % 85) < b - bLevel * 85)
            bLevel = bNext;
        // Packs red into bits 7-5, green into bits 4-2 and blue into bits 1-0. Levels (6,3,2) give
        // 192+12+2 = 206, which the byte cast stores as -50.
        return (byte)(rLevel * 32 + gLevel * 4 + bLevel);
    }

    /**
     * Copies every PaintCanvas value an edit reads into this class's statics. paint calls it
     * before dispatching, and floodFill, floodFillToBorder, spray, fillSelection and
     * blendSelection call it themselves. The palette and grid references are refreshed only in
     * index mode; in RGB mode they keep whatever they held before.
     */
    static void loadState()
    {
        if(PaintCanvas.drawEnabled)
        {
            palette = PaintCanvas.palette;
            pixelGrid = PaintCanvas.pixelGrid;
            altGrid = PaintCanvas.altIndices;
        }
        viewX = PaintCanvas.panX;
        viewY = PaintCanvas.panY;
        // The view size comes from prevCols/prevRows, not from the full grid.
        viewWidth = PaintCanvas.prevCols;
        viewHeight = PaintCanvas.prevRows;
        colorA = PaintCanvas.colorA;
        colorB = PaintCanvas.colorB;
        strength = PaintCanvas.sliderInverse;
        canvasWidth = PaintCanvas.canvasWidth;
        canvasHeight = PaintCanvas.canvasHeight;
        cols = PaintCanvas.gridCols;
        // Row count is taken from gridCols2.
        rows = PaintCanvas.gridCols2;
        anchorX = PaintCanvas.anchorX;
        nudgeX = PaintCanvas.nudgeX;
        anchorY = PaintCanvas.anchorY;
        nudgeY = PaintCanvas.nudgeY;
        paddedWidth = PaintCanvas.paddedWidth;
        paddedHeight = PaintCanvas.paddedHeight;
        canvasImage = PaintCanvas.canvasImage;
        imageHeight = PaintCanvas.imageHeight;
        imageWidth = PaintCanvas.imageWidth;
    }

    /**
     * Places red in bits 16-23, green in 8-15 and blue in 0-7; packRgb(0,255,255) is 0x00FFFF.
     * Channels are not masked, so a value outside 0..255 spills into its neighbour.
     */
    static int packRgb(int r, int g, int b)
    {
        return b + g * 256 + r * 65536;
    }

    /**
     * Only values from -256 to -1 are corrected; anything from 0 up passes through unchanged.
     */
    static int unsigned(int value)
    {
        if(value < 0)
            value += 256;
        return value;
    }

    /**
     * Produces the 0xRRGGBB value that Graphics.setColor needs. In index mode it looks up the
     * palette triple, so index 5 reads bytes 15, 16 and 17. In RGB mode the stored value is
     * already RGB and is returned as is.
     */
    static int pixelColor(int index)
    {
        if(PaintCanvas.drawEnabled)
            return unsigned(palette[unsigned(index) * 3 + 2]) + unsigned(palette[unsigned(index) * 3 + 1]) * 256 + unsigned(palette[unsigned(index) * 3]) * 65536;
        return index;
    }

    /**
     * Returns 0x00FFFF for a palette entry whose red is above 127 while green and blue are both
     * below 128, and 0xFF0000 for any other entry. It always reads PaintCanvas.palette, whatever
     * the mode.
     */
    static int contrastColor(int index)
    {
        int spare = 0;
        int result;
        if(unsigned(PaintCanvas.palette[unsigned(index) * 3]) > 127 & unsigned(PaintCanvas.palette[unsigned(index) * 3 + 1]) < 128 & unsigned(PaintCanvas.palette[unsigned(index) * 3 + 2]) < 128)
            result = packRgb(0, 255, 255);
        else
            result = packRgb(255, 0, 0);
        return result;
    }

    /**
     * Uses the same test and the same two results as contrastColor.
     */
    static int contrastColor2(int index)
    {
        int spare = 0;
        int result;
        if(unsigned(PaintCanvas.palette[unsigned(index) * 3]) > 127 & unsigned(PaintCanvas.palette[unsigned(index) * 3 + 1]) < 128 & unsigned(PaintCanvas.palette[unsigned(index) * 3 + 2]) < 128)
            result = packRgb(0, 255, 255);
        else
            result = packRgb(255, 0, 0);
        return result;
    }

    /**
     * The mean of the entry's three palette channels, from 0 to 255; (90,120,240) gives 450/3 =
     * 150.
     */
    static int brightness(int index)
    {
        int entry = unsigned(index);
        return (unsigned(PaintCanvas.palette[entry * 3]) + unsigned(PaintCanvas.palette[entry * 3 + 1]) + unsigned(PaintCanvas.palette[entry * 3 + 2])) / 3;
    }

    /**
     * Clamps to 0..255 and returns a byte. A clamped 200 therefore widens to -56 when it is passed
     * on as an int, as in the many findColor(clampByte(...)) calls; quantize undoes this with
     * unsigned.
     */
    static byte clampByte(int value)
    {
        int clamped = value;
        if(clamped < 0)
            clamped = 0;
        if(clamped > 255)
            clamped = 255;
        return (byte)clamped;
    }

    /**
     * In index mode the argument is a palette index. Otherwise it is RGB and the red byte is
     * shifted down, so 0x336699 gives 0x33.
     */
    static int redOf(int color)
    {
        if(PaintCanvas.drawEnabled)
            return unsigned(palette[unsigned(color) * 3]);
        return color >> 16 & 0xff;
    }

    static int greenOf(int color)
    {
        if(PaintCanvas.drawEnabled)
            return unsigned(palette[unsigned(color) * 3 + 1]);
        return color >> 8 & 0xff;
    }

    static int blueOf(int color)
    {
        if(PaintCanvas.drawEnabled)
            return unsigned(palette[unsigned(color) * 3 + 2]);
        return color & 0xff;
    }

    /**
     * The midpoint of the given RGB and the pixel's colour. White with (0,100,200) gives
     * (127,177,227).
     */
    static int mixHalf(int red, int green, int blue, int color)
    {
        return findColor((red + redOf(color)) / 2, (green + greenOf(color)) / 2, (blue + blueOf(color)) / 2);
    }

    /**
     * Weights the given RGB three to one against the pixel's colour: 255 with 55 gives (765+55)/4
     * = 205.
     */
    static int mixQuarter(int red, int green, int blue, int color)
    {
        return findColor((3 * red + redOf(color)) / 4, (3 * green + greenOf(color)) / 4, (3 * blue + blueOf(color)) / 4);
    }

    /**
     * One third of the given RGB and two thirds of the pixel's colour: 255 with 0 gives 85.
     */
    static int mixThird(int red, int green, int blue, int color)
    {
        return findColor((red + 2 * redOf(color)) / 3, (green + 2 * greenOf(color)) / 3, (blue + 2 * blueOf(color)) / 3);
    }

    /**
     * One quarter of the given RGB and three quarters of the pixel's colour: 255 with 0 gives 63.
     */
    static int mixThreeQuarter(int red, int green, int blue, int color)
    {
        return findColor((red + 3 * redOf(color)) / 4, (green + 3 * greenOf(color)) / 4, (blue + 3 * blueOf(color)) / 4);
    }

    /**
     * Takes two stored colours rather than an RGB triple and returns their midpoint.
     */
    static int averageOf(int first, int second)
    {
        return findColor((redOf(second) + redOf(first)) / 2, (greenOf(second) + greenOf(first)) / 2, (blueOf(second) + blueOf(first)) / 2);
    }

    /**
     * Two thirds of the second colour plus one third of the first: red 30 and 90 give (180+30)/3 =
     * 70.
     */
    static int mixTwoThirds(int first, int second)
    {
        return findColor((2 * redOf(second) + redOf(first)) / 3, (2 * greenOf(second) + greenOf(first)) / 3, (2 * blueOf(second) + blueOf(first)) / 3);
    }

    /**
     * The four pixel accessors below forward to PaintCanvas. putPixel and getPixel address the
     * main image; the clip variants address the clipboard.
     */
    static void putPixel(int x, int y, int color)
    {
        PaintCanvas.setPixel(x, y, color);
    }

    static int getPixel(int x, int y)
    {
        return PaintCanvas.getPixel(x, y);
    }

    static void setClipPixel(int x, int y, int color)
    {
        PaintCanvas.setAltPixel(x, y, color);
    }

    static int clipPixel(int x, int y)
    {
        return PaintCanvas.getAltPixel(x, y);
    }

    /**
     * Draws a two-pixel raised or sunken frame around the view by scaling the colours of the outer
     * two rows and columns. With optionOn a channel of 100 becomes 150 on the top row, 200 on the
     * second row and 50 on the bottom row. With optionOn off, the same rows become 75, 50 and 200.
     */
    public void renderBevel()
    {
        progressTitle = Strings.get(214);
        progressText = Strings.get(215);
        progressValue = 0;
        // The horizontal pass reports 0 to viewWidth-1 and the vertical pass continues from
        // viewWidth, so the bar ends at (viewWidth-1)+(viewHeight-1).
        progressMax = viewWidth - 1 + viewHeight - 1;
        repaintIfNeeded();
        if(ModeMenuCanvas.optionOn)
        {
            tintHigh = 8;
            tintLow = 6;
        } else
        {
            tintHigh = 2;
            tintLow = 3;
        }
        // One pass over the columns tints the top row and the row below it with the light factors
        // and the bottom two rows with the inverse factors. The col guards keep the bottom rows
        // clear of the left and right ends of the frame.
        for(col = viewX; col < viewX + viewWidth; col++)
        {
            putPixel(col, viewY, findColor(clampByte((redOf(getPixel(col, viewY)) * tintLow) / 4), clampByte((greenOf(getPixel(col, viewY)) * tintLow) / 4), clampByte((blueOf(getPixel(col, viewY)) * tintLow) / 4)));
            if(col > viewX & col < viewX + viewWidth - 1)
                putPixel(col, viewY + viewHeight - 1, findColor(clampByte((redOf(getPixel(col, viewY + viewHeight - 1)) * 4) / tintHigh), clampByte((greenOf(getPixel(col, viewY + viewHeight - 1)) * 4) / tintHigh), clampByte((blueOf(getPixel(col, viewY + viewHeight - 1)) * 4) / tintHigh)));
            if(col > viewX)
                putPixel(col, viewY + 1, findColor(clampByte((redOf(getPixel(col, viewY + 1)) * tintHigh) / 4), clampByte((greenOf(getPixel(col, viewY + 1)) * tintHigh) / 4), clampByte((blueOf(getPixel(col, viewY + 1)) * tintHigh) / 4)));
            if(col > viewX + 1 & col < viewX + viewWidth - 1)
                putPixel(col, viewY + viewHeight - 2, findColor(clampByte((redOf(getPixel(col, viewY + viewHeight - 2)) * 4) / tintLow), clampByte((greenOf(getPixel(col, viewY + viewHeight - 2)) * 4) / tintLow), clampByte((blueOf(getPixel(col, viewY + viewHeight - 2)) * 4) / tintLow)));
            progressValue = col - viewX;
            repaintIfNeeded();
        }

        // Starts at viewY+1 so the top-left pixel, already scaled by the column pass, is not
        // scaled again. The left two columns take the light factors and the right two the inverse
        // ones, and the inner right column skips row viewY+1.
        for(row = viewY + 1; row < viewY + viewHeight; row++)
        {
            putPixel(viewX, row, findColor(clampByte((redOf(getPixel(viewX, row)) * tintLow) / 4), clampByte((greenOf(getPixel(viewX, row)) * tintLow) / 4), clampByte((blueOf(getPixel(viewX, row)) * tintLow) / 4)));
            putPixel(viewX + 1, row, findColor(clampByte((redOf(getPixel(viewX + 1, row)) * tintHigh) / 4), clampByte((greenOf(getPixel(viewX + 1, row)) * tintHigh) / 4), clampByte((blueOf(getPixel(viewX + 1, row)) * tintHigh) / 4)));
            putPixel(viewX + viewWidth - 1, row, findColor(clampByte((redOf(getPixel(viewX + viewWidth - 1, row)) * 4) / tintHigh), clampByte((greenOf(getPixel(viewX + viewWidth - 1, row)) * 4) / tintHigh), clampByte((blueOf(getPixel(viewX + viewWidth - 1, row)) * 4) / tintHigh)));
            if(row > viewY + 1)
                putPixel(viewX + viewWidth - 2, row, findColor(clampByte((redOf(getPixel(viewX + viewWidth - 2, row)) * 4) / tintLow), clampByte((greenOf(getPixel(viewX + viewWidth - 2, row)) * 4) / tintLow), clampByte((blueOf(getPixel(viewX + viewWidth - 2, row)) * 4) / tintLow)));
            progressValue = viewWidth - 1 + row - viewY;
            repaintIfNeeded();
        }

    }

    /**
     * Fills the view with a ramp from colorA to colorB, horizontal or vertical. The ramp is either
     * interpolated per pixel (smoothGradient) or dithered by random choice between the two
     * colours. Unless applyToAll is set, only pixels equal to EditCanvas.pickedColor are replaced.
     */
    public void renderGradient()
    {
        progressTitle = Strings.get(216);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // The end colours are split into channels once, so each interpolated pixel only needs
        // arithmetic and one findColorIndex call.
        int bgR = redOf(colorA);
        int bgG = greenOf(colorA);
        int bgB = blueOf(colorA);
        int blkR = redOf(colorB);
        int blkG = greenOf(colorB);
        int blkB = blueOf(colorB);
        boolean allColors = PaintCanvas.applyToAll;
        Random random = new Random();
        // Smooth mode interpolates each channel linearly. With width 5 and red going from 0 to
        // 200, column offset 2 gets 0 + 200*2/4 = 100. Math.max(..., 1) keeps a one-pixel-wide or
        // one-pixel-high view from dividing by zero.
        if(PaintCanvas.smoothGradient)
        {
            if(PaintCanvas.horizontalGradient)
            {
                for(int py = viewY; py < viewY + viewHeight; py++)
                {
                    // allColors | !allColors & match reduces to allColors || match, so with
                    // applyToAll off only pixels of the picked colour change.
                    for(int px = viewX; px < viewX + viewWidth; px++)
                        if(allColors | !allColors & getPixel(px, py) == EditCanvas.pickedColor)
                            putPixel(px, py, PaintCanvas.findColorIndex(bgR + ((blkR - bgR) * (px - viewX)) / Math.max(viewWidth - 1, 1), bgG + ((blkG - bgG) * (px - viewX)) / Math.max(viewWidth - 1, 1), bgB + ((blkB - bgB) * (px - viewX)) / Math.max(viewWidth - 1, 1)));
                    progressValue = py - viewY;
                    repaintIfNeeded();
                }

            } else
            {
                for(int py = viewY; py < viewY + viewHeight; py++)
                {
                    for(int px = viewX; px < viewX + viewWidth; px++)
                        if(allColors | !allColors & getPixel(px, py) == EditCanvas.pickedColor)
                            putPixel(px, py, PaintCanvas.findColorIndex(bgR + ((blkR - bgR) * (py - viewY)) / Math.max(viewHeight - 1, 1), bgG + ((blkG - bgG) * (py - viewY)) / Math.max(viewHeight - 1, 1), bgB + ((blkB - bgB) * (py - viewY)) / Math.max(viewHeight - 1, 1)));
                    progressValue = py - viewY;
                    repaintIfNeeded();
                }

            }
        } else
        if(PaintCanvas.horizontalGradient)
        {
            for(int py = viewY; py < viewY + viewHeight; py++)
            {
                for(int px = viewX; px < viewX + viewWidth; px++)
                    if(allColors | !allColors & getPixel(px, py) == EditCanvas.pickedColor)
                        if(Math.abs(random.nextInt() % viewWidth) < px - viewX)
                            putPixel(px, py, colorB);
                        else
                            putPixel(px, py, colorA);
                progressValue = py - viewY;
                repaintIfNeeded();
            }

        } else
        {
            for(int py = viewY; py < viewY + viewHeight; py++)
            {
                for(int px = viewX; px < viewX + viewWidth; px++)
                    if(allColors | !allColors & getPixel(px, py) == EditCanvas.pickedColor)
                        if(Math.abs(random.nextInt() % viewHeight) < py - viewY)
                            putPixel(px, py, colorB);
                        else
                            putPixel(px, py, colorA);
                progressValue = py - viewY;
                repaintIfNeeded();
            }

        }
    }

    /**
     * The work-grid helpers forward to PaintCanvas. allocWork must come before setIndex or
     * pixelIndex, and freePixels releases the grid. Most callers index it relative to the view
     * origin, while pasteImage, scaleUp and resizeImage use absolute coordinates on a grid of the
     * full target size.
     */
    static void setIndex(int x, int y, int color)
    {
        PaintCanvas.setWorkPixel(x, y, color);
    }

    static int pixelIndex(int x, int y)
    {
        return PaintCanvas.getWorkPixel(x, y);
    }

    static void allocWork(int width, int height)
    {
        PaintCanvas.allocWorkGrid(width, height);
    }

    static void freePixels()
    {
        PaintCanvas.freeWorkGrid();
    }

    /**
     * Gives a scan-line shear: every fourth row starting at row 1 slides left by shift pixels, and
     * every fourth row starting at row 3 slides right. Rows 0 and 2 mod 4 are untouched. The work
     * is done on a work-grid copy of the view, which is then written back.
     */
    public void renderInterlace()
    {
        progressTitle = Strings.get(217);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        allocWork(viewWidth, viewHeight);
        // The copy loop, which reads row by row, is bracketed by PaintCanvas.setRowCache(true) and
        // (false), as are the other row-order copy loops in this class.
        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                setIndex(col, row, getPixel(col + viewX, row + viewY));

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        progressTitle = Strings.get(217);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // Converts the slider into a pixel shift. A strength of 505 gives 500/50 = 10, and 1005
        // gives 0.
        int shift = (1005 - strength) / 50;
        for(row = 0; row < viewHeight; row++)
        {
            if(row % 4 == 1)
            {
                // Walks left to right so that col+shift is read before it is overwritten.
                // Positions past the right edge repeat the last column's value.
                for(col = 0; col < viewWidth; col++)
                    if(col + shift > viewWidth - 1)
                        setIndex(col, row, pixelIndex(viewWidth - 1, row));
                    else
                        setIndex(col, row, pixelIndex(col + shift, row));

            }
            if(row % 4 == 3)
            {
                // Walks right to left for the same reason when shifting the other way. Positions
                // before the left edge repeat column 0.
                for(col = viewWidth - 1; col > -1; col--)
                    if(col - shift < 0)
                        setIndex(col, row, pixelIndex(0, row));
                    else
                        setIndex(col, row, pixelIndex(col - shift, row));

            }
            progressValue = row;
            repaintIfNeeded();
        }

        progressTitle = Strings.get(217);
        progressText = Strings.get(579);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                putPixel(col + viewX, row + viewY, pixelIndex(col, row));

            progressValue = row;
            repaintIfNeeded();
        }

        freePixels();
    }

    /**
     * Scatters sparkles tinted toward colorA over the view interior, leaving a two-pixel margin so
     * that neighbours up to two pixels away stay inside the view. Each pixel rolls a number from 0
     * to 10+2*amount. Each of the eleven values 0..10 triggers one of five patterns, so the chance
     * of any effect is 11/(11+2*amount): every pixel at amount 0, and one in five at amount 22.
     */
    public void renderSparkle(int amount)
    {
        Random random = new Random();
        progressTitle = Strings.get(219);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 5;
        repaintIfNeeded();
        // Changed pixels are read back after putPixel and painted with their stored colour, so the
        // screen shows the quantised result rather than the requested mix.
        Graphics graphics = canvasImage.getGraphics();
        // Rows 2 to viewHeight-3 map to progress 0 to viewHeight-5, matching progressMax.
        for(row = 2; row < viewHeight - 2; row++)
        {
            for(col = 2; col < viewWidth - 2; col++)
            {
                int roll = Math.abs(random.nextInt() % (11 + amount * 2));
                // Rolls 0, 1, 3, 8 and 10 tint only the centre, by one third toward colorA. Pixels
                // are changed in place, so later rolls read neighbours that earlier sparkles may
                // already have tinted.
                if((roll == 0 | roll == 1 | roll == 3 | roll == 8 | roll == 10) && (!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll))
                {
                    putPixel(col + viewX, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY)));
                    if(PaintCanvas.drawEnabled)
                    {
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                        graphics.fillRect(col + viewX, row + viewY, 1, 1);
                    }
                }
                // Rolls 2 and 5 mix the centre halfway toward colorA and the four edge neighbours
                // by a third, making a plus shape.
                if(roll == 2 | roll == 5)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                            graphics.fillRect(col + viewX, row + viewY, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY)));
                            graphics.fillRect(col + viewX + 1, row + viewY, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY)));
                            graphics.fillRect(col + viewX - 1, row + viewY, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 1)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 1)));
                            graphics.fillRect(col + viewX, row + viewY + 1, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 1)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 1)));
                            graphics.fillRect(col + viewX, row + viewY - 1, 1, 1);
                        }
                    }
                }
                // Rolls 6 and 7 mix the centre halfway and the four diagonal neighbours by a
                // third, making an X shape.
                if(roll == 6 | roll == 7)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                            graphics.fillRect(col + viewX, row + viewY, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY + 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY + 1)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY + 1)));
                            graphics.fillRect(col + viewX + 1, row + viewY + 1, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY - 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY - 1)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY - 1)));
                            graphics.fillRect(col + viewX - 1, row + viewY - 1, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY + 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY + 1)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY + 1)));
                            graphics.fillRect(col + viewX - 1, row + viewY + 1, 1, 1);
                        }
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY - 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY - 1)));
                        if(PaintCanvas.drawEnabled)
                        {
                            graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY - 1)));
                            graphics.fillRect(col + viewX + 1, row + viewY - 1, 1, 1);
                        }
                    }
                }
                // Roll 4 sets the centre to colorA, mixes the four edge neighbours halfway, and
                // mixes the pixels two steps away on each axis by a third, making a larger star.
                // These writes paint canvasImage without testing drawEnabled.
                if(roll == 4)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, colorA);
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                        graphics.fillRect(col + viewX, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY)));
                        graphics.fillRect(col + viewX + 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY)));
                        graphics.fillRect(col + viewX - 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 1)));
                        graphics.fillRect(col + viewX, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 1)));
                        graphics.fillRect(col + viewX, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 2, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 2, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 2, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 2, row + viewY)));
                        graphics.fillRect(col + viewX + 2, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 2, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 2, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 2, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 2, row + viewY)));
                        graphics.fillRect(col + viewX - 2, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 2, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 2)));
                        graphics.fillRect(col + viewX, row + viewY + 2, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 2, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 2)));
                        graphics.fillRect(col + viewX, row + viewY - 2, 1, 1);
                    }
                }
                // Roll 9 makes the same star turned 45 degrees: a full centre, the diagonals
                // halfway, and the pixels two diagonal steps away by a third.
                if(roll == 9)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, colorA);
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                        graphics.fillRect(col + viewX, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY + 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY + 1)));
                        graphics.fillRect(col + viewX + 1, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY - 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY - 1)));
                        graphics.fillRect(col + viewX - 1, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY + 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY + 1)));
                        graphics.fillRect(col + viewX - 1, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY - 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY - 1)));
                        graphics.fillRect(col + viewX + 1, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 2, row + viewY + 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 2, row + viewY + 2, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 2, row + viewY + 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 2, row + viewY + 2)));
                        graphics.fillRect(col + viewX + 2, row + viewY + 2, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 2, row + viewY - 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 2, row + viewY - 2, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 2, row + viewY - 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 2, row + viewY - 2)));
                        graphics.fillRect(col + viewX - 2, row + viewY - 2, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 2, row + viewY + 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 2, row + viewY + 2, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 2, row + viewY + 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 2, row + viewY + 2)));
                        graphics.fillRect(col + viewX - 2, row + viewY + 2, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 2, row + viewY - 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 2, row + viewY - 2, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 2, row + viewY - 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 2, row + viewY - 2)));
                        graphics.fillRect(col + viewX + 2, row + viewY - 2, 1, 1);
                    }
                }
            }

            progressValue = row - 2;
            repaintIfNeeded();
        }

    }

    /**
     * Lays soft flakes of colorA over the view interior, inside a two-pixel margin. The roll runs
     * from 0 to 4+2*amount. Values 0 to 2 make a small flake, 3 and 4 a medium one, and 5 a large
     * one, so at amount 0 the large flake never occurs and the chance of any flake is
     * 6/(5+2*amount) once amount is 1 or more.
     */
    public void renderSnow(int amount)
    {
        Random random = new Random();
        progressTitle = Strings.get(459);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 5;
        repaintIfNeeded();
        Graphics graphics = canvasImage.getGraphics();
        for(row = 2; row < viewHeight - 2; row++)
        {
            for(col = 2; col < viewWidth - 2; col++)
            {
                int roll = Math.abs(random.nextInt() % (5 + amount * 2));
                // A small flake tints the centre by a third and its edge neighbours by a quarter.
                if(roll < 3)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                        graphics.fillRect(col + viewX, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY)));
                        graphics.fillRect(col + viewX + 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY)));
                        graphics.fillRect(col + viewX - 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 1, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 1)));
                        graphics.fillRect(col + viewX, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 1, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 1)));
                        graphics.fillRect(col + viewX, row + viewY - 1, 1, 1);
                    }
                }
                // A medium flake mixes the centre halfway, the edge neighbours by a third and the
                // diagonals by a quarter.
                if(roll == 3 | roll == 4)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                        graphics.fillRect(col + viewX, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY)));
                        graphics.fillRect(col + viewX + 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY)));
                        graphics.fillRect(col + viewX - 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 1)));
                        graphics.fillRect(col + viewX, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 1)));
                        graphics.fillRect(col + viewX, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY + 1, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY + 1)));
                        graphics.fillRect(col + viewX + 1, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY - 1, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY - 1)));
                        graphics.fillRect(col + viewX - 1, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY + 1, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY + 1)));
                        graphics.fillRect(col + viewX - 1, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY - 1, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY - 1)));
                        graphics.fillRect(col + viewX + 1, row + viewY - 1, 1, 1);
                    }
                }
                // A large flake weights the centre three to one toward colorA, mixes edge
                // neighbours halfway and diagonals by a third, and tints the pixels two steps away
                // on each axis by a quarter.
                if(roll == 5)
                {
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY, mixQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                        graphics.fillRect(col + viewX, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY)));
                        graphics.fillRect(col + viewX + 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY)));
                        graphics.fillRect(col + viewX - 1, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 1)));
                        graphics.fillRect(col + viewX, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 1, mixHalf(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 1)));
                        graphics.fillRect(col + viewX, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY + 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY + 1)));
                        graphics.fillRect(col + viewX + 1, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY - 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY - 1)));
                        graphics.fillRect(col + viewX - 1, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 1, row + viewY + 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 1, row + viewY + 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 1, row + viewY + 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 1, row + viewY + 1)));
                        graphics.fillRect(col + viewX - 1, row + viewY + 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 1, row + viewY - 1) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 1, row + viewY - 1, mixThird(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 1, row + viewY - 1)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 1, row + viewY - 1)));
                        graphics.fillRect(col + viewX + 1, row + viewY - 1, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX + 2, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX + 2, row + viewY, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX + 2, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX + 2, row + viewY)));
                        graphics.fillRect(col + viewX + 2, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX - 2, row + viewY) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX - 2, row + viewY, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX - 2, row + viewY)));
                        graphics.setColor(pixelColor(getPixel(col + viewX - 2, row + viewY)));
                        graphics.fillRect(col + viewX - 2, row + viewY, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY + 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY + 2, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY + 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY + 2)));
                        graphics.fillRect(col + viewX, row + viewY + 2, 1, 1);
                    }
                    if(!PaintCanvas.applyToAll & getPixel(col + viewX, row + viewY - 2) == EditCanvas.pickedColor | PaintCanvas.applyToAll)
                    {
                        putPixel(col + viewX, row + viewY - 2, mixThreeQuarter(redOf(colorA), greenOf(colorA), blueOf(colorA), getPixel(col + viewX, row + viewY - 2)));
                        graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY - 2)));
                        graphics.fillRect(col + viewX, row + viewY - 2, 1, 1);
                    }
                }
            }

            progressValue = row - 2;
            repaintIfNeeded();
        }

    }

    /**
     * Builds a random heat field that rises from the bottom edge, then paints it: heat above 128
     * blends from colorA toward colorB, and lower heat fades colorA into the existing pixel. An
     * intensity below 256 selects one title, anything higher the other. Each heat row is scaled by
     * intensity/255, so values below 255 make the flame die out as it rises.
     */
    public void renderFlames(int intensity)
    {
        Random random = new Random();
        if(intensity < 256)
            progressTitle = Strings.get(460);
        else
            progressTitle = Strings.get(553);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // tempGrid is indexed [x][y] over the view and released at the end of the method.
        tempGrid = new byte[viewWidth][viewHeight];
        for(col = 0; col < viewWidth - 1; col++)
        {
            for(row = 0; row < viewHeight - 1; row++)
                tempGrid[col][row] = 0;

        }

        // The bottom row is seeded with random heat from 128 to 255 in every column except the
        // last.
        for(col = 0; col < viewWidth - 1; col++)
            tempGrid[col][viewHeight - 1] = (byte)(128 + Math.abs(random.nextInt() % 128));

        int threshold = 128;
        Graphics graphics = canvasImage.getGraphics();
        // Works upward from the second-to-last row, so each row is computed only from the row
        // below it, which is already finished.
        for(row = viewHeight - 2; row > -1; row--)
        {
            for(col = 1; col < viewWidth - 2; col++)
            {
                // Heat is noise from -4 to 4 plus the below-left and below-right cells, halved and
                // clamped to 0..255. For example, 2 + 200 + 180 gives 191, and intensity 240 then
                // scales it to 191*240/255 = 179.
                int heat = (random.nextInt() % 5 + unsigned(tempGrid[col + 1][row + 1]) + unsigned(tempGrid[col - 1][row + 1])) / 2;
                if(heat < 0)
                    heat = 0;
                if(heat > 255)
                    heat = 255;
                tempGrid[col][row] = (byte)((heat * intensity) / 255);
            }

            progressValue = viewHeight - row - 1;
            repaintIfNeeded();
        }

        if(intensity < 256)
            progressTitle = Strings.get(460);
        else
            progressTitle = Strings.get(553);
        progressText = Strings.get(229);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // The paint pass reads and writes the live image row by row inside a setRowCache bracket.
        PaintCanvas.setRowCache(true);
        for(row = viewHeight - 1; row > -1; row--)
        {
            for(col = 1; col < viewWidth - 2; col++)
            {
                // Each pixel's heat is the mean of itself and its left and right neighbours, which
                // smooths out single-column spikes.
                int heat = (unsigned(tempGrid[col - 1][row]) + unsigned(tempGrid[col + 1][row]) + unsigned(tempGrid[col][row])) / 3;
                // Above the threshold, the blend runs from colorA at heat 129 to colorB at heat
                // 255 over a span of 126 steps. Heat 192 therefore gives 63/126, which is halfway.
                if(heat > threshold)
                    putPixel(col + viewX, row + viewY, findColor((redOf(colorB) * (heat - threshold - 1) + redOf(colorA) * (254 - threshold - (heat - threshold - 1))) / (254 - threshold), (greenOf(colorB) * (heat - threshold - 1) + greenOf(colorA) * (254 - threshold - (heat - threshold - 1))) / (254 - threshold), (blueOf(colorB) * (heat - threshold - 1) + blueOf(colorA) * (254 - threshold - (heat - threshold - 1))) / (254 - threshold)));
                else
                    putPixel(col + viewX, row + viewY, findColor((redOf(colorA) * heat + redOf(getPixel(col + viewX, row + viewY)) * (threshold - heat)) / threshold, (greenOf(colorA) * heat + greenOf(getPixel(col + viewX, row + viewY)) * (threshold - heat)) / threshold, (blueOf(colorA) * heat + blueOf(getPixel(col + viewX, row + viewY)) * (threshold - heat)) / threshold));
                if(PaintCanvas.drawEnabled)
                {
                    graphics.setColor(pixelColor(getPixel(col + viewX, row + viewY)));
                    graphics.fillRect(col + viewX, row + viewY, 1, 1);
                }
            }

            progressValue = viewHeight - row - 1;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        tempGrid = null;
    }

    /**
     * Gives shapes of colorA a bevelled look. An edge pixel of colorA that faces the lit side
     * becomes a half-white tint of colorA, and one facing the other side is darkened to two
     * thirds. The direction comes from ModeMenuCanvas.optionOn and selects which side is lit.
     */
    public void render3d()
    {
        progressTitle = Strings.get(220);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        int direction;
        if(ModeMenuCanvas.optionOn)
            direction = 1;
        else
            direction = -1;
        PaintCanvas.setRowCache(true);
        // Tests read the live image while results go to a work-grid copy, so an edge marked in one
        // pass never changes what the next pixel's test sees.
        allocWork(viewWidth, viewHeight);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                setIndex(col, row, getPixel(col + viewX, row + viewY));

            progressValue = row;
            repaintIfNeeded();
        }

        progressTitle = Strings.get(220);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewWidth - 1 + viewHeight - 1;
        repaintIfNeeded();
        for(row = 0; row < viewHeight; row++)
        {
            // Columns 1 to viewWidth-2 are visited so that both horizontal neighbours lie inside
            // the view.
            for(col = 1; col < viewWidth - 1; col++)
            {
                // A pixel whose neighbour against the direction is not colorA is lit. A pixel
                // whose neighbour along the direction differs then has its current work value
                // scaled by 2/3, so a one-pixel-wide stroke can be lit and darkened in turn.
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col - direction, row + viewY) != colorA)
                    setIndex(col, row, mixHalf(255, 255, 255, colorA));
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col + direction, row + viewY) != colorA)
                    setIndex(col, row, findColor(clampByte((redOf(pixelIndex(col, row)) * 2) / 3), clampByte((greenOf(pixelIndex(col, row)) * 2) / 3), clampByte((blueOf(pixelIndex(col, row)) * 2) / 3)));
            }

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        // The vertical pass walks column by column inside a setColIndexCache bracket and applies
        // the same two rules along y.
        PaintCanvas.setColIndexCache(true);
        for(col = 0; col < viewWidth; col++)
        {
            for(row = 1; row < viewHeight - 1; row++)
            {
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY - direction) != colorA)
                    setIndex(col, row, mixHalf(255, 255, 255, colorA));
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY + direction) != colorA)
                    setIndex(col, row, findColor(clampByte((redOf(pixelIndex(col, row)) * 2) / 3), clampByte((greenOf(pixelIndex(col, row)) * 2) / 3), clampByte((blueOf(pixelIndex(col, row)) * 2) / 3)));
            }

            // Progress continues from viewHeight-1, so the bar ends near the
            // (viewWidth-1)+(viewHeight-1) maximum set above.
            progressValue = viewHeight - 1 + col;
            repaintIfNeeded();
        }

        PaintCanvas.setColIndexCache(false);
        progressText = Strings.get(579);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // The work grid is copied back into the view, and freePixels then releases it.
        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                putPixel(col + viewX, row + viewY, pixelIndex(col, row));

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        freePixels();
    }

    /**
     * Draws an outline of colorB around every region of colorA. The outline is sliderHalf pixels
     * thick and lies on the non-colorA side. tempGrid marks the outline as 1 and the pixels added
     * in the current pass as 2.
     */
    public void renderContour()
    {
        tempGrid = new byte[viewWidth][viewHeight];
        progressTitle = Strings.get(221);
        progressText = Strings.get(215) + " 1/" + Integer.toString(PaintCanvas.sliderHalf);
        progressValue = 0;
        progressMax = viewWidth - 1 + viewHeight - 1;
        repaintIfNeeded();
        // The explicit zeroing makes sure every cell starts unmarked before the first pass.
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                tempGrid[col][row] = 0;

        }

        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            // The first ring marks every pixel that is not colorA and sits directly left or right
            // of a colorA pixel.
            for(col = 1; col < viewWidth - 1; col++)
            {
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col - 1, row + viewY) != colorA)
                    tempGrid[col - 1][row] = 1;
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col + 1, row + viewY) != colorA)
                    tempGrid[col + 1][row] = 1;
            }

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        PaintCanvas.setColIndexCache(true);
        // The vertical half of the first ring marks non-colorA pixels directly above or below a
        // colorA pixel.
        for(col = 0; col < viewWidth; col++)
        {
            for(row = 1; row < viewHeight - 1; row++)
            {
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY - 1) != colorA)
                    tempGrid[col][row - 1] = 1;
                if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY + 1) != colorA)
                    tempGrid[col][row + 1] = 1;
            }

            progressValue = viewHeight - 1 + col;
            repaintIfNeeded();
        }

        PaintCanvas.setColIndexCache(false);
        if(PaintCanvas.sliderHalf > 1)
        {
            // Each extra pass grows the outline by one pixel. New cells are marked 2 rather than 1
            // during the pass, so a cell added now cannot spread again until the pass ends. For
            // example, sliderHalf 3 runs two extra passes and gives a three-pixel outline.
            for(int pass = 1; pass < PaintCanvas.sliderHalf; pass++)
            {
                progressText = Strings.get(215) + " " + Integer.toString(pass + 1) + "/" + Integer.toString(PaintCanvas.sliderHalf);
                PaintCanvas.setRowCache(true);
                for(row = 0; row < viewHeight; row++)
                {
                    for(col = 1; col < viewWidth - 1; col++)
                    {
                        // Growth is blocked by colorA pixels and by cells already marked 1.
                        if(tempGrid[col][row] == 1 & tempGrid[col - 1][row] != 1 & getPixel(col + viewX - 1, row + viewY) != colorA)
                            tempGrid[col - 1][row] = 2;
                        if(tempGrid[col][row] == 1 & tempGrid[col + 1][row] != 1 & getPixel(col + viewX + 1, row + viewY) != colorA)
                            tempGrid[col + 1][row] = 2;
                    }

                    progressValue = row;
                    repaintIfNeeded();
                }

                PaintCanvas.setRowCache(false);
                PaintCanvas.setColIndexCache(true);
                for(col = 0; col < viewWidth; col++)
                {
                    for(row = 1; row < viewHeight - 1; row++)
                    {
                        if(tempGrid[col][row] == 1 & tempGrid[col][row - 1] != 1 & getPixel(col + viewX, row + viewY - 1) != colorA)
                            tempGrid[col][row - 1] = 2;
                        if(tempGrid[col][row] == 1 & tempGrid[col][row + 1] != 1 & getPixel(col + viewX, row + viewY + 1) != colorA)
                            tempGrid[col][row + 1] = 2;
                    }

                    progressValue = viewHeight - 1 + col;
                    repaintIfNeeded();
                }

                PaintCanvas.setColIndexCache(false);
                // Promotes this pass's 2 marks to 1, so the next pass can grow from them.
                for(col = 0; col < viewWidth; col++)
                {
                    for(row = 0; row < viewHeight; row++)
                    {
                        if(tempGrid[col][row] == 2)
                            tempGrid[col][row] = 1;
                        if(tempGrid[col][row] == 2)
                            tempGrid[col][row] = 1;
                    }

                }

            }

        }
        // Only cells marked 1 are painted, so after the promotion step every grown cell is
        // included.
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                if(tempGrid[col][row] == 1)
                    putPixel(col + viewX, row + viewY, colorB);

        }

        tempGrid = null;
    }

    /**
     * Darkens by half the pixel at offset (dx, dy) from each colorA pixel, unless that pixel is
     * itself colorA, giving a drop shadow. For example, dx=3 and dy=2 cast the shadow three right
     * and two down. Each target has exactly one source pixel, so it is darkened once.
     */
    public void renderShadow(int dx, int dy)
    {
        progressTitle = Strings.get(222);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        Graphics graphics = canvasImage.getGraphics();
        for(row = 0; row < viewHeight; row++)
        {
            // Bounds are checked against the whole grid, not the view, so the shadow may fall
            // outside the view rectangle. The && keeps getPixel from being called with an
            // out-of-grid target.
            for(col = 0; col < viewWidth; col++)
                if((col + viewX + dx < cols & col + viewX + dx > -1 & row + viewY + dy < rows & row + viewY + dy > -1) && (getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col + dx, row + viewY + dy) != colorA))
                {
                    putPixel(col + viewX + dx, row + viewY + dy, mixHalf(0, 0, 0, getPixel(viewX + col + dx, row + viewY + dy)));
                    if(PaintCanvas.drawEnabled)
                    {
                        graphics.setColor(pixelColor(getPixel(col + viewX + dx, row + viewY + dy)));
                        graphics.fillRect(col + viewX + dx, row + viewY + dy, 1, 1);
                    }
                }

            progressValue = row;
            repaintIfNeeded();
        }

    }

    /**
     * Spreads a glow outward from the edges of colorA regions. Each non-colorA pixel next to
     * colorA becomes the midpoint of the two colours. When optionOn is off, the pixel two steps
     * out also gets one third colorA and two thirds of the adjacent pixel's original colour. Tests
     * read the live image and results go to the work grid.
     */
    public void renderGlow()
    {
        canvasImage.getGraphics();
        progressTitle = Strings.get(223);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        allocWork(viewWidth, viewHeight);
        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                setIndex(col, row, getPixel(col + viewX, row + viewY));

            progressValue = row;
            repaintIfNeeded();
        }

        progressTitle = Strings.get(223);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1 + viewWidth - 1;
        repaintIfNeeded();
        // Columns 2 to viewWidth-3 are visited so that neighbours two steps away stay in the view.
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 2; col < viewWidth - 2; col++)
                if(ModeMenuCanvas.optionOn)
                {
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col - 1, row + viewY) != colorA)
                        setIndex(col - 1, row, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col - 1, row + viewY)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col + 1, row + viewY) != colorA)
                        setIndex(col + 1, row, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col + 1, row + viewY)));
                } else
                {
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col - 1, row + viewY) != colorA)
                        setIndex(col - 1, row, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col - 1, row + viewY)));
                    // mixTwoThirds(centre, neighbour) is (2*neighbour + centre)/3. A colorA red of
                    // 240 next to a red of 0 gives 80 for the outer pixel, while the inner pixel
                    // gets 120.
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col - 2, row + viewY) != colorA)
                        setIndex(col - 2, row, mixTwoThirds(getPixel(col + viewX, row + viewY), getPixel(viewX + col - 1, row + viewY)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col + 1, row + viewY) != colorA)
                        setIndex(col + 1, row, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col + 1, row + viewY)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col + 2, row + viewY) != colorA)
                        setIndex(col + 2, row, mixTwoThirds(getPixel(col + viewX, row + viewY), getPixel(viewX + col + 1, row + viewY)));
                }

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        PaintCanvas.setColIndexCache(true);
        // The vertical pass repeats the rules along y. Where both passes touch a pixel, the
        // vertical result replaces the horizontal one in the work grid.
        for(col = 0; col < viewWidth; col++)
        {
            for(row = 2; row < viewHeight - 2; row++)
                if(ModeMenuCanvas.optionOn)
                {
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY - 1) != colorA)
                        setIndex(col, row - 1, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col, row + viewY - 1)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY + 1) != colorA)
                        setIndex(col, row + 1, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col, row + viewY + 1)));
                } else
                {
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY - 1) != colorA)
                        setIndex(col, row - 1, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col, row + viewY - 1)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY - 2) != colorA)
                        setIndex(col, row - 2, mixTwoThirds(getPixel(col + viewX, row + viewY), getPixel(viewX + col, row + viewY - 1)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY + 1) != colorA)
                        setIndex(col, row + 1, averageOf(getPixel(col + viewX, row + viewY), getPixel(viewX + col, row + viewY + 1)));
                    if(getPixel(col + viewX, row + viewY) == colorA & getPixel(viewX + col, row + viewY + 2) != colorA)
                        setIndex(col, row + 2, mixTwoThirds(getPixel(col + viewX, row + viewY), getPixel(viewX + col, row + viewY + 1)));
                }

            progressValue = viewHeight - 1 + col;
            repaintIfNeeded();
        }

        PaintCanvas.setColIndexCache(false);
        progressText = Strings.get(579);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // The glow results are written back over the view, and the work grid is freed.
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                putPixel(col + viewX, row + viewY, pixelIndex(col, row));

            progressValue = row;
            repaintIfNeeded();
        }

        freePixels();
    }

    /**
     * Box-blurs the view. Each pixel becomes (own*(50-strength) + neighbourMean*strength)/50,
     * where the neighbour mean covers in-view pixels within radius, not counting the pixel itself.
     * With strength 25, an own channel of 100 and a mean of 200 give 150.
     */
    public void blurImage()
    {
        progressTitle = Strings.get(224);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        allocWork(viewWidth, viewHeight);
        // sliderHalf replaces the shared strength here, so values from 0 to 50 map to no blur up
        // to a full neighbour mean.
        strength = PaintCanvas.sliderHalf;
        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                setIndex(col, row, getPixel(col + viewX, row + viewY));

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        progressTitle = Strings.get(224);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // Reads and writes use different stores in both modes. In index mode colorAt reads the
        // live image and results go to the work grid. In RGB mode colorAt reads the work copy and
        // results go straight to the image. Either way, each output uses only unblurred inputs.
        for(row = viewY; row < viewY + viewHeight; row++)
        {
            for(col = viewX; col < viewX + viewWidth; col++)
            {
                int count = 0;
                int sumRed = 0;
                int sumGreen = 0;
                int sumBlue = 0;
                // The window is clipped to the view, so a corner pixel with radius 1 averages 3
                // neighbours instead of 8.
                for(int nx = col - radius; nx < col + radius + 1; nx++)
                {
                    for(int ny = row - radius; ny < row + radius + 1; ny++)
                        if(nx >= viewX & nx < viewX + viewWidth & ny >= viewY & ny < viewY + viewHeight & (nx != col | ny != row))
                        {
                            sumRed += redOf(colorAt(nx, ny));
                            sumGreen += greenOf(colorAt(nx, ny));
                            sumBlue += blueOf(colorAt(nx, ny));
                            count++;
                        }

                }

                int red = redOf(colorAt(col, row));
                int green = greenOf(colorAt(col, row));
                int blue = blueOf(colorAt(col, row));
                int newRed;
                int newGreen;
                int newBlue;
                // count is 0 only when the view is a single pixel, and then the pixel is kept as
                // it is.
                if(count != 0)
                {
                    newRed = (red * (50 - strength) + (sumRed * strength) / count) / 50;
                    newGreen = (green * (50 - strength) + (sumGreen * strength) / count) / 50;
                    newBlue = (blue * (50 - strength) + (sumBlue * strength) / count) / 50;
                } else
                {
                    newRed = red;
                    newGreen = green;
                    newBlue = blue;
                }
                if(PaintCanvas.drawEnabled)
                    setIndex(col - viewX, row - viewY, findColor(clampByte(newRed), clampByte(newGreen), clampByte(newBlue)));
                else
                    putPixel(col, row, findColor(clampByte(newRed), clampByte(newGreen), clampByte(newBlue)));
            }

            progressValue = row - viewY;
            repaintIfNeeded();
        }

        // In index mode the blurred values are copied from the work grid into the image in one
        // final pass.
        if(PaintCanvas.drawEnabled)
        {
            for(row = viewY; row < viewY + viewHeight; row++)
            {
                for(col = viewX; col < viewX + viewWidth; col++)
                    putPixel(col, row, pixelIndex(col - viewX, row - viewY));

            }

        }
        freePixels();
    }

    /**
     * Sharpens the view by pushing each channel away from the mean of the eight surrounding
     * pixels, using the same read/write split as blurImage. Neighbours outside the view are left
     * out of the mean.
     */
    public void sharpenImage()
    {
        progressTitle = Strings.get(506);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = rows - 1;
        repaintIfNeeded();
        allocWork(viewWidth, viewHeight);
        // Rescales the shared strength in place, so 505 becomes 50. This relies on loadState
        // having just reloaded strength.
        strength = (strength - 5) / 10;
        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                setIndex(col, row, getPixel(col + viewX, row + viewY));

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        progressTitle = Strings.get(506);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        for(row = viewY; row < viewY + viewHeight; row++)
        {
            for(col = viewX; col < viewX + viewWidth; col++)
            {
                int count = 0;
                int sumRed = 0;
                int sumGreen = 0;
                int sumBlue = 0;
                // Each of the eight guarded blocks adds one in-view neighbour, so edges average 5
                // neighbours and corners 3.
                if(row > viewY)
                {
                    sumRed += redOf(colorAt(col, row - 1));
                    sumGreen += greenOf(colorAt(col, row - 1));
                    sumBlue += blueOf(colorAt(col, row - 1));
                    count++;
                }
                if(row < viewY + viewHeight - 1)
                {
                    sumRed += redOf(colorAt(col, row + 1));
                    sumGreen += greenOf(colorAt(col, row + 1));
                    sumBlue += blueOf(colorAt(col, row + 1));
                    count++;
                }
                if(col > viewX)
                {
                    sumRed += redOf(colorAt(col - 1, row));
                    sumGreen += greenOf(colorAt(col - 1, row));
                    sumBlue += blueOf(colorAt(col - 1, row));
                    count++;
                }
                if(col < viewX + viewWidth - 1)
                {
                    sumRed += redOf(colorAt(col + 1, row));
                    sumGreen += greenOf(colorAt(col + 1, row));
                    sumBlue += blueOf(colorAt(col + 1, row));
                    count++;
                }
                if(row > viewY & col > viewX)
                {
                    sumRed += redOf(colorAt(col - 1, row - 1));
                    sumGreen += greenOf(colorAt(col - 1, row - 1));
                    sumBlue += blueOf(colorAt(col - 1, row - 1));
                    count++;
                }
                if(row < viewY + viewHeight - 1 & col < viewX + viewWidth - 1)
                {
                    sumRed += redOf(colorAt(col + 1, row + 1));
                    sumGreen += greenOf(colorAt(col + 1, row + 1));
                    sumBlue += blueOf(colorAt(col + 1, row + 1));
                    count++;
                }
                if(col > viewX & row < viewY + viewHeight - 1)
                {
                    sumRed += redOf(colorAt(col - 1, row + 1));
                    sumGreen += greenOf(colorAt(col - 1, row + 1));
                    sumBlue += blueOf(colorAt(col - 1, row + 1));
                    count++;
                }
                if(col < viewX + viewWidth - 1 & row > viewY)
                {
                    sumRed += redOf(colorAt(col + 1, row - 1));
                    sumGreen += greenOf(colorAt(col + 1, row - 1));
                    sumBlue += blueOf(colorAt(col + 1, row - 1));
                    count++;
                }
                int red = redOf(colorAt(col, row));
                int green = greenOf(colorAt(col, row));
                int blue = blueOf(colorAt(col, row));
                // The mean is taken over all channels of all neighbours, so it is a single grey
                // level. If count is 0, the pixel's own grey is used, which leaves the pixel
                // unchanged.
                int average = count == 0 ? (red + green + blue) / 3 : (sumRed + sumGreen + sumBlue) / (3 * count);
                // The gain is (100-strength)/20. With strength 50, a channel of 150 against a mean
                // of 120 gains 50*30/20 = 75 and becomes 225 before clamping.
                int newRed = (100 - strength) * (red - average) / 20 + red;
                int newGreen = (100 - strength) * (green - average) / 20 + green;
                int newBlue = (100 - strength) * (blue - average) / 20 + blue;
                if(PaintCanvas.drawEnabled)
                    setIndex(col - viewX, row - viewY, findColor(clampByte(newRed), clampByte(newGreen), clampByte(newBlue)));
                else
                    putPixel(col, row, findColor(clampByte(newRed), clampByte(newGreen), clampByte(newBlue)));
            }

            progressValue = row - viewY;
            repaintIfNeeded();
        }

        if(PaintCanvas.drawEnabled)
        {
            for(row = viewY; row < viewY + viewHeight; row++)
            {
                for(col = viewX; col < viewX + viewWidth; col++)
                    putPixel(col, row, pixelIndex(col - viewX, row - viewY));

            }

        }
        freePixels();
    }

    /**
     * Returns the pre-edit colour. In index mode it reads the live image; in RGB mode it reads the
     * work copy, with the view origin subtracted. Blur, sharpen and both fills pair it with writes
     * to the other store.
     */
    static int colorAt(int x, int y)
    {
        if(PaintCanvas.drawEnabled)
            return getPixel(x, y);
        return pixelIndex(x - viewX, y - viewY);
    }

    /**
     * Flood-fills the 4-connected region of the seed's colour inside the view with colorA, or with
     * a blend of colorA when fillOpacity is set. PlatformSupport values mark filled pixels: a
     * value above 0 means filled, and platformSet(...,1) marks a pixel. The marks let the sweeps
     * skip pixels already done and give the list of pixels to paint at the end.
     */
    static void floodFill()
    {
        loadState();
        // A white image of the padded size is created and passed to PlatformSupport.prepareImage
        // before any marks are set.
        Image image = Image.createImage(paddedWidth, paddedHeight);
        Graphics graphics = image.getGraphics();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        PlatformSupport.prepareImage(image);
        boolean changed = true;
        // The colour being replaced is sampled once from the seed; spreading continues only into
        // pixels of this colour.
        int target = getPixel(anchorX + nudgeX, anchorY + nudgeY);
        int fillRgb = pixelColor(colorA);
        Graphics canvasGraphics = canvasImage.getGraphics();
        // Nothing happens when the seed already has colorA or lies outside the view.
        if(target != colorA & anchorX + nudgeX >= viewX & anchorY + nudgeY >= viewY & anchorX + nudgeX < viewX + viewWidth & anchorY + nudgeY < viewY + viewHeight)
        {
            // An opacity of 0 paints solid colorA. Otherwise blend keeps fillOpacity percent of
            // the old colour, so 25 gives 75% colorA.
            if(PaintCanvas.fillOpacity == 0)
                putPixel(anchorX + nudgeX, anchorY + nudgeY, colorA);
            else
                putPixel(anchorX + nudgeX, anchorY + nudgeY, blend(colorA, getPixel(anchorX + nudgeX, anchorY + nudgeY), PaintCanvas.fillOpacity));
            // In RGB mode a copy of the view is taken, so colorAt compares against original
            // colours even after pixels have been repainted.
            if(!PaintCanvas.drawEnabled)
            {
                allocWork(viewWidth, viewHeight);
                PaintCanvas.setRowCache(true);
                for(int y = 0; y < viewHeight; y++)
                {
                    for(int x = 0; x < viewWidth; x++)
                        setIndex(x, y, getPixel(x + viewX, y + viewY));

                }

                PaintCanvas.setRowCache(false);
            }
            canvasGraphics.setColor(fillRgb);
            PlatformSupport.platformSet(anchorX + nudgeX, anchorY + nudgeY, 1);
            if(PaintCanvas.drawEnabled)
                canvasGraphics.fillRect(anchorX + nudgeX, anchorY + nudgeY, 1, 1);
            // Sweeps forward from the top-left corner, then, if anything changed, sweeps backward
            // from the bottom-right. A forward pass carries the fill right and down in one go, and
            // the backward pass does the same left and up. The loop stops after a forward sweep
            // that adds nothing.
            while(changed)
            {
                changed = false;
                for(int py = viewY; py < viewY + viewHeight; py++)
                {
                    for(int px = viewX; px < viewX + viewWidth; px++)
                        if(PlatformSupport.platformValue(px, py) > 0)
                        {
                            // A neighbour is taken when it is inside the view, not yet marked, and
                            // still has the target colour.
                            if(px > viewX && (PlatformSupport.platformValue(px - 1, py) == 0 & colorAt(px - 1, py) == target))
                            {
                                PlatformSupport.platformSet(px - 1, py, 1);
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px - 1, py, colorA);
                                else
                                    putPixel(px - 1, py, blend(colorA, colorAt(px - 1, py), PaintCanvas.fillOpacity));
                                changed = true;
                            }
                            if(px < viewX + viewWidth - 1 && (PlatformSupport.platformValue(px + 1, py) == 0 & colorAt(px + 1, py) == target))
                            {
                                PlatformSupport.platformSet(px + 1, py, 1);
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px + 1, py, colorA);
                                else
                                    putPixel(px + 1, py, blend(colorA, colorAt(px + 1, py), PaintCanvas.fillOpacity));
                                changed = true;
                            }
                            if(py > viewY && (PlatformSupport.platformValue(px, py - 1) == 0 & colorAt(px, py - 1) == target))
                            {
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px, py - 1, colorA);
                                else
                                    putPixel(px, py - 1, blend(colorA, colorAt(px, py - 1), PaintCanvas.fillOpacity));
                                PlatformSupport.platformSet(px, py - 1, 1);
                                changed = true;
                            }
                            if(py < viewY + viewHeight - 1 && (PlatformSupport.platformValue(px, py + 1) == 0 & colorAt(px, py + 1) == target))
                            {
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px, py + 1, colorA);
                                else
                                    putPixel(px, py + 1, blend(colorA, colorAt(px, py + 1), PaintCanvas.fillOpacity));
                                PlatformSupport.platformSet(px, py + 1, 1);
                                changed = true;
                            }
                        }

                }

                // The reverse sweep repeats the four neighbour rules in the opposite scan order.
                if(changed)
                {
                    for(int py = viewY + viewHeight - 1; py > viewY - 1; py--)
                    {
                        for(int px = viewX + viewWidth - 1; px > viewX - 1; px--)
                            if(PlatformSupport.platformValue(px, py) > 0)
                            {
                                if(px > viewX && (PlatformSupport.platformValue(px - 1, py) == 0 & colorAt(px - 1, py) == target))
                                {
                                    PlatformSupport.platformSet(px - 1, py, 1);
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px - 1, py, colorA);
                                    else
                                        putPixel(px - 1, py, blend(colorA, colorAt(px - 1, py), PaintCanvas.fillOpacity));
                                    changed = true;
                                }
                                if(px < viewX + viewWidth - 1 && (PlatformSupport.platformValue(px + 1, py) == 0 & colorAt(px + 1, py) == target))
                                {
                                    PlatformSupport.platformSet(px + 1, py, 1);
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px + 1, py, colorA);
                                    else
                                        putPixel(px + 1, py, blend(colorA, colorAt(px + 1, py), PaintCanvas.fillOpacity));
                                    changed = true;
                                }
                                if(py > viewY && (PlatformSupport.platformValue(px, py - 1) == 0 & colorAt(px, py - 1) == target))
                                {
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px, py - 1, colorA);
                                    else
                                        putPixel(px, py - 1, blend(colorA, colorAt(px, py - 1), PaintCanvas.fillOpacity));
                                    PlatformSupport.platformSet(px, py - 1, 1);
                                    changed = true;
                                }
                                if(py < viewY + viewHeight - 1 && (PlatformSupport.platformValue(px, py + 1) == 0 & colorAt(px, py + 1) == target))
                                {
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px, py + 1, colorA);
                                    else
                                        putPixel(px, py + 1, blend(colorA, colorAt(px, py + 1), PaintCanvas.fillOpacity));
                                    PlatformSupport.platformSet(px, py + 1, 1);
                                    changed = true;
                                }
                            }

                    }

                }
            }
            // In index mode the canvas image is updated by filling every marked pixel with
            // fillRgb, the colour set before the sweeps.
            if(PaintCanvas.drawEnabled)
            {
                for(int py = viewY; py < viewY + viewHeight; py++)
                {
                    for(int px = viewX; px < viewX + viewWidth; px++)
                        if(PlatformSupport.platformValue(px, py) == 1)
                            canvasGraphics.fillRect(px, py, 1, 1);

                }

            }
            // The work copy exists only in RGB mode, so only that mode frees it.
            if(!PaintCanvas.drawEnabled)
                freePixels();
        }
    }

    /**
     * Fills outward from the seed with colorA, crossing any colour except colorB, which acts as
     * the border. It uses the same marks and alternating sweeps as floodFill. The seed must be
     * inside the view and must not itself be the border colour.
     */
    static void floodFillToBorder()
    {
        loadState();
        Image image = Image.createImage(paddedWidth, paddedHeight);
        Graphics graphics = image.getGraphics();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        PlatformSupport.prepareImage(image);
        boolean changed = true;
        // The border colour is fixed at the start. A neighbour is filled when it is unmarked and
        // its colour differs from border, whatever that colour is.
        int border = colorB;
        Graphics canvasGraphics = canvasImage.getGraphics();
        canvasGraphics.setColor(pixelColor(colorA));
        if(getPixel(anchorX + nudgeX, anchorY + nudgeY) != border & anchorX + nudgeX >= viewX & anchorY + nudgeY >= viewY & anchorX + nudgeX < viewX + viewWidth & anchorY + nudgeY < viewY + viewHeight)
        {
            // The seed is marked before any sweep, so the first forward pass has a filled pixel to
            // spread from.
            PlatformSupport.platformSet(anchorX + nudgeX, anchorY + nudgeY, 1);
            if(PaintCanvas.fillOpacity == 0)
                putPixel(anchorX + nudgeX, anchorY + nudgeY, colorA);
            else
                putPixel(anchorX + nudgeX, anchorY + nudgeY, blend(colorA, getPixel(anchorX + nudgeX, anchorY + nudgeY), PaintCanvas.fillOpacity));
            if(PaintCanvas.drawEnabled)
                canvasGraphics.fillRect(anchorX + nudgeX, anchorY + nudgeY, 1, 1);
            // In RGB mode the work copy keeps colorAt reading original colours. In index mode
            // colorAt reads live pixels, but the marks still stop any revisit.
            if(!PaintCanvas.drawEnabled)
            {
                allocWork(viewWidth, viewHeight);
                PaintCanvas.setRowCache(true);
                for(int y = 0; y < viewHeight; y++)
                {
                    for(int x = 0; x < viewWidth; x++)
                        setIndex(x, y, getPixel(x + viewX, y + viewY));

                }

                PaintCanvas.setRowCache(false);
            }
            // The sweep loop matches floodFill's, with "not border" as the condition in place of
            // "equals target".
            while(changed)
            {
                changed = false;
                for(int py = viewY; py < viewY + viewHeight; py++)
                {
                    for(int px = viewX; px < viewX + viewWidth; px++)
                        if(PlatformSupport.platformValue(px, py) > 0)
                        {
                            if(px > viewX && (PlatformSupport.platformValue(px - 1, py) == 0 & colorAt(px - 1, py) != border))
                            {
                                PlatformSupport.platformSet(px - 1, py, 1);
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px - 1, py, colorA);
                                else
                                    putPixel(px - 1, py, blend(colorA, colorAt(px - 1, py), PaintCanvas.fillOpacity));
                                changed = true;
                            }
                            if(px < viewX + viewWidth - 1 && (PlatformSupport.platformValue(px + 1, py) == 0 & colorAt(px + 1, py) != border))
                            {
                                PlatformSupport.platformSet(px + 1, py, 1);
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px + 1, py, colorA);
                                else
                                    putPixel(px + 1, py, blend(colorA, colorAt(px + 1, py), PaintCanvas.fillOpacity));
                                changed = true;
                            }
                            if(py > viewY && (PlatformSupport.platformValue(px, py - 1) == 0 & colorAt(px, py - 1) != border))
                            {
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px, py - 1, colorA);
                                else
                                    putPixel(px, py - 1, blend(colorA, colorAt(px, py - 1), PaintCanvas.fillOpacity));
                                PlatformSupport.platformSet(px, py - 1, 1);
                                changed = true;
                            }
                            if(py < viewY + viewHeight - 1 && (PlatformSupport.platformValue(px, py + 1) == 0 & colorAt(px, py + 1) != border))
                            {
                                if(PaintCanvas.fillOpacity == 0)
                                    putPixel(px, py + 1, colorA);
                                else
                                    putPixel(px, py + 1, blend(colorA, colorAt(px, py + 1), PaintCanvas.fillOpacity));
                                PlatformSupport.platformSet(px, py + 1, 1);
                                changed = true;
                            }
                        }

                }

                if(changed)
                {
                    for(int py = viewY + viewHeight - 1; py > viewY - 1; py--)
                    {
                        for(int px = viewX + viewWidth - 1; px > viewX - 1; px--)
                            if(PlatformSupport.platformValue(px, py) > 0)
                            {
                                if(px > viewX && (PlatformSupport.platformValue(px - 1, py) == 0 & colorAt(px - 1, py) != border))
                                {
                                    PlatformSupport.platformSet(px - 1, py, 1);
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px - 1, py, colorA);
                                    else
                                        putPixel(px - 1, py, blend(colorA, colorAt(px - 1, py), PaintCanvas.fillOpacity));
                                    changed = true;
                                }
                                if(px < viewX + viewWidth - 1 && (PlatformSupport.platformValue(px + 1, py) == 0 & colorAt(px + 1, py) != border))
                                {
                                    PlatformSupport.platformSet(px + 1, py, 1);
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px + 1, py, colorA);
                                    else
                                        putPixel(px + 1, py, blend(colorA, colorAt(px + 1, py), PaintCanvas.fillOpacity));
                                    changed = true;
                                }
                                if(py > viewY && (PlatformSupport.platformValue(px, py - 1) == 0 & colorAt(px, py - 1) != border))
                                {
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px, py - 1, colorA);
                                    else
                                        putPixel(px, py - 1, blend(colorA, colorAt(px, py - 1), PaintCanvas.fillOpacity));
                                    PlatformSupport.platformSet(px, py - 1, 1);
                                    changed = true;
                                }
                                if(py < viewY + viewHeight - 1 && (PlatformSupport.platformValue(px, py + 1) == 0 & colorAt(px, py + 1) != border))
                                {
                                    if(PaintCanvas.fillOpacity == 0)
                                        putPixel(px, py + 1, colorA);
                                    else
                                        putPixel(px, py + 1, blend(colorA, colorAt(px, py + 1), PaintCanvas.fillOpacity));
                                    PlatformSupport.platformSet(px, py + 1, 1);
                                    changed = true;
                                }
                            }

                    }

                }
            }
            // Paints every marked pixel onto the canvas image in the fill colour set at the top of
            // the method.
            if(PaintCanvas.drawEnabled)
            {
                for(int py = viewY; py < viewY + viewHeight; py++)
                {
                    for(int px = viewX; px < viewX + viewWidth; px++)
                        if(PlatformSupport.platformValue(px, py) == 1)
                            canvasGraphics.fillRect(px, py, 1, 1);

                }

            }
            if(!PaintCanvas.drawEnabled)
                freePixels();
        }
    }

    /**
     * Pastes the clipboard with its top-left corner at (pasteX, pasteY). Clipboard pixels equal to
     * DrawCanvas.pickedColor are treated as transparent, and pixels falling outside the grid are
     * dropped. The whole image is copied into a full-size work grid in absolute coordinates, the
     * clip is merged there, and only the pasted rectangle is written back.
     */
    public void pasteImage(int pasteX, int pasteY, int opacity)
    {
        progressTitle = Strings.get(225);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = rows - 1;
        repaintIfNeeded();
        int copied = 0;
        int transparent = DrawCanvas.pickedColor;
        int step = 1;
        Graphics graphics = canvasImage.getGraphics();
        int offsetX = pasteX;
        int offsetY = pasteY;
        // The work grid covers the whole image, not just the view, because the paste may land
        // anywhere in the grid.
        allocWork(cols, rows);
        PaintCanvas.setRowCache(true);
        for(int y = 0; y < rows; y++)
        {
            for(int x = 0; x < cols; x++)
                setIndex(x, y, getPixel(x, y));

            progressValue = y;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        progressTitle = Strings.get(225);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = imageHeight - 1;
        repaintIfNeeded();
        // Opacity 0 copies clip pixels as they are.
        if(opacity == 0)
        {
            PaintCanvas.setClipCache(true);
            for(int y = 0; y < imageHeight; y++)
            {
                for(int x = 0; x < imageWidth; x++)
                    if((x + offsetX > -1 & x + offsetX < cols & y + offsetY > -1 & y + offsetY < rows) && PaintCanvas.getAltPixel(x, y) != transparent)
                        setIndex(x + offsetX, y + offsetY, PaintCanvas.getAltPixel(x, y));

                progressValue = y;
                repaintIfNeeded();
            }

            PaintCanvas.setClipCache(false);
        } else
        {
            PaintCanvas.setClipCache(true);
            for(int y = 0; y < imageHeight; y++)
            {
                // Otherwise opacity is the percentage of the existing pixel kept: 30 means 30%
                // canvas and 70% clip, so a canvas red of 100 under a clip red of 200 gives 30+140
                // = 170.
                for(int x = 0; x < imageWidth; x++)
                    if((x + offsetX > -1 & x + offsetX < cols & y + offsetY > -1 & y + offsetY < rows) && PaintCanvas.getAltPixel(x, y) != transparent)
                        setIndex(x + offsetX, y + offsetY, findColor((redOf(pixelIndex(x + offsetX, y + offsetY)) * opacity) / 100 + (redOf(clipPixel(x, y)) * (100 - opacity)) / 100, (greenOf(pixelIndex(x + offsetX, y + offsetY)) * opacity) / 100 + (greenOf(clipPixel(x, y)) * (100 - opacity)) / 100, (blueOf(pixelIndex(x + offsetX, y + offsetY)) * opacity) / 100 + (blueOf(clipPixel(x, y)) * (100 - opacity)) / 100));

                progressValue = y;
                repaintIfNeeded();
            }

            PaintCanvas.setClipCache(false);
        }
        progressTitle = Strings.get(225);
        progressText = Strings.get(226);
        progressValue = 0;
        progressMax = imageHeight - 1;
        repaintIfNeeded();
        // Only the clip rectangle is written back, and in index mode it is also painted onto the
        // canvas image.
        for(int y = 0; y < imageHeight; y++)
        {
            for(int x = 0; x < imageWidth; x++)
                if(x + offsetX > -1 & x + offsetX < cols & y + offsetY > -1 & y + offsetY < rows)
                {
                    int color = pixelIndex(x + offsetX, y + offsetY);
                    putPixel(x + offsetX, y + offsetY, color);
                    if(PaintCanvas.drawEnabled)
                    {
                        graphics.setColor(pixelColor(color));
                        graphics.fillRect(x + offsetX, y + offsetY, 1, 1);
                    }
                }

            progressValue = y;
            repaintIfNeeded();
        }

        freePixels();
    }

    /**
     * Replaces every colorA pixel in the view with colorB, walking column by column. In index mode
     * it also paints each replaced pixel onto the canvas image.
     */
    public void replaceColor()
    {
        progressTitle = Strings.get(227);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewWidth - 1;
        repaintIfNeeded();
        Graphics graphics = canvasImage.getGraphics();
        int replaced = 0;
        int step = 1;
        graphics.setColor(pixelColor(colorB));
        PaintCanvas.setRowCache(true);
        for(col = viewX; col < viewX + viewWidth; col++)
        {
            for(row = viewY; row < viewY + viewHeight; row++)
                if(getPixel(col, row) == colorA)
                {
                    putPixel(col, row, colorB);
                    if(PaintCanvas.drawEnabled)
                        graphics.fillRect(col, row, 1, 1);
                }

            progressValue = col - viewX;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
    }

    /**
     * Resets the pan to the origin and makes the view cover the whole grid.
     */
    static void resetViewRect()
    {
        PaintCanvas.panX = 0;
        PaintCanvas.panY = 0;
        PaintCanvas.prevCols = cols;
        PaintCanvas.prevRows = rows;
    }

    /**
     * Doubles the image in both directions through scaleUp, then adopts the new size. boundW and
     * boundH become min(size, cellWidth) and min(size, mapHeight), so 300 columns with a cellWidth
     * of 120 gives 120. Finally the view is reset to the whole grid.
     */
    public void doubleSize()
    {
        SizeCanvas.width = cols * 2;
        SizeCanvas.height = rows * 2;
        // scaleUp reads the old cols and rows while it scales, so they are updated only after it
        // returns.
        scaleUp();
        cols = SizeCanvas.width;
        rows = SizeCanvas.height;
        if(cols < PaintCanvas.cellWidth + 1)
            PaintCanvas.boundW = cols;
        else
            PaintCanvas.boundW = PaintCanvas.cellWidth;
        if(rows < PaintCanvas.mapHeight + 1)
            PaintCanvas.boundH = rows;
        else
            PaintCanvas.boundH = PaintCanvas.mapHeight;
        resetViewRect();
        // outOfView is computed from PaintCanvas's cursor and nudge before the clamps below run.
        // When it is set, PaintCanvas.resetView is called.
        boolean outOfView = PaintCanvas.cursorX2 + PaintCanvas.nudgeX > cols - 1 | PaintCanvas.cursorY2 + PaintCanvas.nudgeY > rows - 1;
        // The local nudges are pulled back so that the cursor plus nudge stays within the last
        // column and row.
        if(PaintCanvas.cursorX2 + nudgeX > cols - 1)
            nudgeX = cols - 1 - PaintCanvas.cursorX2;
        if(PaintCanvas.cursorY2 + nudgeY > rows - 1)
            nudgeY = rows - 1 - PaintCanvas.cursorY2;
        if(outOfView)
            PaintCanvas.resetView();
    }

    /**
     * Writes a doubled image into a work grid two rows at a time. Even rows repeat source pixels
     * by nearest neighbour. Each odd row is a darkened copy: half brightness when optionOn is set,
     * one third on the last pair, and otherwise a third of the sum of this source pixel and the
     * one two rows down.
     */
    public void scaleUp()
    {
        progressTitle = Strings.get(228);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = SizeCanvas.height - 1;
        repaintIfNeeded();
        int spareX = 0;
        int spareY = 0;
        allocWork(SizeCanvas.width, SizeCanvas.height);
        Graphics graphics = canvasImage.getGraphics();
        boolean smooth = ModeMenuCanvas.optionOn;
        for(row = 0; row < SizeCanvas.height; row += 2)
        {
            for(col = 0; col < SizeCanvas.width; col++)
            {
                // ((col+1)*cols - 1)/width maps output columns to sources. With width 2*cols,
                // columns 0 and 1 both read source 0, and columns 2 and 3 read source 1.
                int scaledX = (col + 1) * cols;
                int scaledY = (row + 1) * rows;
                int source = getPixel((scaledX - 1) / SizeCanvas.width, (scaledY - 1) / SizeCanvas.height);
                setIndex(col, row, source);
                if(PaintCanvas.drawEnabled)
                {
                    graphics.setColor(pixelColor(source));
                    graphics.fillRect(col, row, 1, 1);
                }
                // When the option is off, this test is false for every column, because col stays
                // below width, so control falls to the branches below.
                if(smooth | !smooth & col > SizeCanvas.width)
                {
                    setIndex(col, row + 1, findColor(redOf(source) / 2, greenOf(source) / 2, blueOf(source) / 2));
                    if(PaintCanvas.drawEnabled)
                    {
                        graphics.setColor(pixelColor(pixelIndex(col, row + 1)));
                        graphics.fillRect(col, row + 1, 1, 1);
                    }
                } else
                if(!smooth & row + 2 >= SizeCanvas.height)
                {
                    setIndex(col, row + 1, findColor(redOf(source) / 3, greenOf(source) / 3, blueOf(source) / 3));
                    if(PaintCanvas.drawEnabled)
                    {
                        graphics.setColor(pixelColor(pixelIndex(col, row + 1)));
                        graphics.fillRect(col, row + 1, 1, 1);
                    }
                } else
                {
                    int belowX = (col + 1) * cols;
                    int belowY = (row + 3) * rows;
                    int below = getPixel((belowX - 1) / SizeCanvas.width, (belowY - 1) / SizeCanvas.height);
                    // The sum of two colours divided by three gives two thirds of their average.
                    // Reds of 90 and 150 give 80.
                    setIndex(col, row + 1, findColor((redOf(below) + redOf(source)) / 3, (greenOf(below) + greenOf(source)) / 3, (blueOf(below) + blueOf(source)) / 3));
                    if(PaintCanvas.drawEnabled)
                    {
                        graphics.setColor(pixelColor(pixelIndex(col, row + 1)));
                        graphics.fillRect(col, row + 1, 1, 1);
                    }
                }
            }

            progressValue = row;
            repaintIfNeeded();
        }

        progressText = Strings.get(579);
        progressValue = 0;
        progressMax = SizeCanvas.height - 1;
        repaintIfNeeded();
        // The finished grid is copied into the image at full new size. doubleSize updates cols and
        // rows afterwards.
        for(row = 0; row < SizeCanvas.height; row++)
        {
            for(col = 0; col < SizeCanvas.width; col++)
                putPixel(col, row, pixelIndex(col, row));

            progressValue = row;
            repaintIfNeeded();
        }

        freePixels();
    }

    /**
     * Repaints only when PaintCanvas.shouldUpdateProgress allows it for the current value and
     * maximum. serviceRepaints blocks until paint has drawn the progress screen, so long loops
     * call this once per row. runPendingAction clears startPending first, so these paints do not
     * start a second action.
     */
    public void repaintIfNeeded()
    {
        if(PaintCanvas.shouldUpdateProgress(progressValue, progressMax))
        {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Repaints and waits unconditionally, without asking shouldUpdateProgress.
     */
    public void repaintNow()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * Repaints the view part of canvasImage from pixelGrid through the palette. It is used after
     * edits that changed only grid data, and returns at once in RGB mode.
     */
    public void redrawView(String title, String text)
    {
        if(!PaintCanvas.drawEnabled)
            return;
        busy = true;
        progressTitle = title;
        progressText = text;
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        Graphics graphics = canvasImage.getGraphics();
        for(row = viewY; row < viewY + viewHeight; row++)
        {
            for(col = viewX; col < viewX + viewWidth; col++)
            {
                graphics.setColor(pixelColor(pixelGrid[col][row]));
                graphics.fillRect(col, row, 1, 1);
            }

            progressValue = row - viewY;
            repaintIfNeeded();
        }

        busy = false;
    }

    /**
     * Key releases are ignored.
     */
    public void keyReleased(int keyCode) { }

    /**
     * Scales each channel's distance from 127 by factor/50, where factor = (1005-strength)/10. A
     * strength of 505 gives 50, which leaves colours unchanged, while factor 100 turns 200 into
     * 127+146, clamped to 255.
     */
    public void adjustContrast()
    {
        int factor = (1005 - strength) / 10;
        // With the default palette, each view pixel is re-matched to a new index. Otherwise, only
        // the 256 palette entries are changed, and the whole image is redrawn from the new
        // palette.
        if(PaintCanvas.isDefaultPalette())
        {
            busy = true;
            progressTitle = Strings.get(49);
            progressText = Strings.get(50);
            progressValue = 0;
            progressMax = viewHeight - 1;
            repaintIfNeeded();
            PaintCanvas.setRowCache(true);
            for(row = 0; row < viewHeight; row++)
            {
                // All getPixel reads in the argument list run before putPixel writes, so each
                // channel uses the original colour.
                for(col = 0; col < viewWidth; col++)
                    putPixel(col + viewX, row + viewY, findColor(clampByte(127 + ((redOf(getPixel(col + viewX, row + viewY)) - 127) * factor) / 50), clampByte(127 + ((greenOf(getPixel(col + viewX, row + viewY)) - 127) * factor) / 50), clampByte(127 + ((blueOf(getPixel(col + viewX, row + viewY)) - 127) * factor) / 50)));

                progressValue = row;
                repaintIfNeeded();
            }

            busy = false;
            PaintCanvas.setRowCache(false);
            redrawView(Strings.get(49), Strings.get(51));
        } else
        {
            // The loop counter col doubles as the palette index here, from 0 to 255.
            for(col = 0; col < 256; col++)
            {
                palette[col * 3] = clampByte(127 + ((unsigned(palette[col * 3]) - 127) * factor) / 50);
                palette[col * 3 + 1] = clampByte(127 + ((unsigned(palette[col * 3 + 1]) - 127) * factor) / 50);
                palette[col * 3 + 2] = clampByte(127 + ((unsigned(palette[col * 3 + 2]) - 127) * factor) / 50);
            }

            redrawImage(Strings.get(49), Strings.get(51));
            if(PaintCanvas.hasPreview)
                PaintCanvas.renderPreview();
        }
    }

    /**
     * Adds (factor-50)*2 to every channel, where factor is derived as in adjustContrast: factor 60
     * brightens by 20, and factor 40 darkens by 20.
     */
    public void adjustBrightness()
    {
        int factor = (1005 - strength) / 10;
        if(PaintCanvas.isDefaultPalette())
        {
            busy = true;
            progressTitle = Strings.get(52);
            progressText = Strings.get(50);
            progressValue = 0;
            progressMax = viewHeight - 1;
            repaintIfNeeded();
            PaintCanvas.setRowCache(true);
            for(row = 0; row < viewHeight; row++)
            {
                for(col = 0; col < viewWidth; col++)
                    putPixel(col + viewX, row + viewY, findColor(clampByte(redOf(getPixel(col + viewX, row + viewY)) + (factor - 50) * 2), clampByte(greenOf(getPixel(col + viewX, row + viewY)) + (factor - 50) * 2), clampByte(blueOf(getPixel(col + viewX, row + viewY)) + (factor - 50) * 2)));

                progressValue = row;
                repaintIfNeeded();
            }

            PaintCanvas.setRowCache(false);
            busy = false;
            redrawView(Strings.get(52), Strings.get(51));
        } else
        {
            for(col = 0; col < 256; col++)
            {
                palette[col * 3] = clampByte(unsigned(palette[col * 3]) + (factor - 50) * 2);
                palette[col * 3 + 1] = clampByte(unsigned(palette[col * 3 + 1]) + (factor - 50) * 2);
                palette[col * 3 + 2] = clampByte(unsigned(palette[col * 3 + 2]) + (factor - 50) * 2);
            }

            redrawImage(Strings.get(52), Strings.get(51));
            if(PaintCanvas.hasPreview)
                PaintCanvas.renderPreview();
        }
    }

    /**
     * Sets every pixel to PaintCanvas.colorB in index mode, then fills the canvas image with that
     * colour over gridCols by gridCols2.
     */
    static void clearCanvas()
    {
        if(PaintCanvas.drawEnabled)
        {
            for(int x = 0; x < PaintCanvas.canvasWidth; x++)
            {
                for(int y = 0; y < PaintCanvas.canvasHeight; y++)
                    putPixel(x, y, PaintCanvas.colorB);

            }

        }
        // The canvas image is cleared in both modes; only the grid write depends on drawEnabled.
        Graphics graphics = PaintCanvas.canvasImage.getGraphics();
        graphics.setColor(PaintCanvas.toRgb(PaintCanvas.colorB));
        graphics.fillRect(0, 0, PaintCanvas.gridCols, PaintCanvas.gridCols2);
    }

    /**
     * Fills the clipboard with the secondary colour: each clip pixel in index mode, and the clip
     * image in both modes.
     */
    static void clearClip()
    {
        if(PaintCanvas.drawEnabled)
        {
            for(int x = 0; x < PaintCanvas.canvasWidth; x++)
            {
                for(int y = 0; y < PaintCanvas.canvasHeight; y++)
                    setClipPixel(x, y, colorB);

            }

        }
        Graphics graphics = PaintCanvas.clipImage.getGraphics();
        graphics.setColor(PaintCanvas.toRgb(PaintCanvas.colorB));
        graphics.fillRect(0, 0, PaintCanvas.imageWidth, PaintCanvas.imageHeight);
    }

    /**
     * Writes the colorA index straight into PaintCanvas.pixelGrid, bypassing setPixel, then fills
     * the canvas image with the matching RGB.
     */
    static void fillCanvas()
    {
        if(PaintCanvas.drawEnabled)
        {
            for(int x = 0; x < PaintCanvas.canvasWidth; x++)
            {
                for(int y = 0; y < PaintCanvas.canvasHeight; y++)
                    PaintCanvas.pixelGrid[x][y] = (byte)PaintCanvas.colorA;

            }

        }
        Graphics graphics = PaintCanvas.canvasImage.getGraphics();
        graphics.setColor(PaintCanvas.toRgb(PaintCanvas.colorA));
        graphics.fillRect(0, 0, PaintCanvas.gridCols, PaintCanvas.gridCols2);
    }

    /**
     * In index mode the palette is inverted instead of the pixels. 255 - (-50) = 305 casts to 49,
     * which equals 255 - 206, so signed bytes invert correctly. RGB mode replaces each pixel p
     * with -1 - (p & 0xFFFFFF): 0x102030 becomes 0xFFEFDFCF, with the channels inverted and the
     * top byte set.
     */
    static void invertImage()
    {
        if(PaintCanvas.drawEnabled)
        {
            for(int index = 0; index < 768; index++)
                PaintCanvas.palette[index] = (byte)(255 - PaintCanvas.palette[index]);

        } else
        {
            int spare = 0;
            PaintCanvas.setRowCache(true);
            for(row = 0; row < rows; row++)
            {
                for(int x = 0; x < cols; x++)
                {
                    int inverted = -1 - (getPixel(x, row) & 0xffffff);
                    putPixel(x, row, inverted);
                }

            }

            PaintCanvas.setRowCache(false);
        }
    }

    /**
     * Negates each of the first 2049 entries of PaintCanvas.brushMask.
     */
    static void invertSelection()
    {
        for(int index = 0; index < 2049; index++)
            PaintCanvas.brushMask[index] = !PaintCanvas.brushMask[index];

    }

    /**
     * Multiplies each channel by its slider value/50, so 50 leaves a channel unchanged, 25 halves
     * it and 100 doubles it before clamping. With the default palette this is applied per pixel;
     * otherwise it is applied to the palette entries.
     */
    public void adjustRgbLevels()
    {
        int redLevel = RgbSliderCanvas.values[0];
        int greenLevel = RgbSliderCanvas.values[1];
        int blueLevel = RgbSliderCanvas.values[2];
        if(PaintCanvas.isDefaultPalette())
        {
            busy = true;
            progressTitle = Strings.get(53);
            progressText = Strings.get(50);
            progressValue = 0;
            progressMax = viewHeight - 1;
            repaintIfNeeded();
            PaintCanvas.setRowCache(true);
            for(row = 0; row < viewHeight; row++)
            {
                for(col = 0; col < viewWidth; col++)
                    putPixel(col + viewX, row + viewY, findColor(clampByte((redOf(getPixel(col + viewX, row + viewY)) * redLevel) / 50), clampByte((greenOf(getPixel(col + viewX, row + viewY)) * greenLevel) / 50), clampByte((blueOf(getPixel(col + viewX, row + viewY)) * blueLevel) / 50)));

                progressValue = row;
                repaintIfNeeded();
            }

            PaintCanvas.setRowCache(false);
            busy = false;
            redrawView(Strings.get(53), Strings.get(51));
        } else
        {
            for(col = 0; col < 256; col++)
            {
                palette[col * 3] = clampByte((unsigned(palette[col * 3]) * redLevel) / 50);
                palette[col * 3 + 1] = clampByte((unsigned(palette[col * 3 + 1]) * greenLevel) / 50);
                palette[col * 3 + 2] = clampByte((unsigned(palette[col * 3 + 2]) * blueLevel) / 50);
            }

            redrawImage(Strings.get(53), Strings.get(51));
            if(PaintCanvas.hasPreview)
                PaintCanvas.renderPreview();
        }
    }

    /**
     * Moves each channel away from or toward the pixel's grey mean by (level-50)/50. Level 0 pulls
     * the channel fully to grey, and 100 doubles its distance: a red of 200 with a grey of 150
     * becomes 150 at level 0 and 250 at level 100. Separate levels per channel allow a tint.
     */
    public void adjustSaturation()
    {
        int redLevel = RgbSliderCanvas.values[0];
        int greenLevel = RgbSliderCanvas.values[1];
        int blueLevel = RgbSliderCanvas.values[2];
        if(PaintCanvas.isDefaultPalette())
        {
            busy = true;
            progressTitle = Strings.get(458);
            progressText = Strings.get(50);
            progressValue = 0;
            progressMax = viewHeight - 1;
            repaintIfNeeded();
            PaintCanvas.setRowCache(true);
            for(row = 0; row < viewHeight; row++)
            {
                for(col = 0; col < viewWidth; col++)
                {
                    // The grey value is computed first, so every channel is measured against the
                    // same mean.
                    int gray = (redOf(getPixel(col + viewX, row + viewY)) + greenOf(getPixel(col + viewX, row + viewY)) + blueOf(getPixel(col + viewX, row + viewY))) / 3;
                    putPixel(col + viewX, row + viewY, findColor(clampByte(redOf(getPixel(col + viewX, row + viewY)) + ((redOf(getPixel(col + viewX, row + viewY)) - gray) * (redLevel - 50)) / 50), clampByte(greenOf(getPixel(col + viewX, row + viewY)) + ((greenOf(getPixel(col + viewX, row + viewY)) - gray) * (greenLevel - 50)) / 50), clampByte(blueOf(getPixel(col + viewX, row + viewY)) + ((blueOf(getPixel(col + viewX, row + viewY)) - gray) * (blueLevel - 50)) / 50)));
                }

                progressValue = row;
                repaintIfNeeded();
            }

            PaintCanvas.setRowCache(false);
            busy = false;
            redrawView(Strings.get(458), Strings.get(51));
        } else
        {
            for(col = 0; col < 256; col++)
            {
                int gray = (unsigned(palette[col * 3]) + unsigned(palette[col * 3 + 1]) + unsigned(palette[col * 3 + 2])) / 3;
                palette[col * 3] = clampByte(unsigned(palette[col * 3]) + ((unsigned(palette[col * 3]) - gray) * (redLevel - 50)) / 50);
                palette[col * 3 + 1] = clampByte(unsigned(palette[col * 3 + 1]) + ((unsigned(palette[col * 3 + 1]) - gray) * (greenLevel - 50)) / 50);
                palette[col * 3 + 2] = clampByte(unsigned(palette[col * 3 + 2]) + ((unsigned(palette[col * 3 + 2]) - gray) * (blueLevel - 50)) / 50);
            }

            redrawImage(Strings.get(458), Strings.get(51));
            if(PaintCanvas.hasPreview)
                PaintCanvas.renderPreview();
        }
    }

    /**
     * Multiplies all three channels by factor/50, with factor derived from strength as in
     * adjustContrast.
     */
    public void adjustGain()
    {
        int factor = (1005 - strength) / 10;
        if(PaintCanvas.isDefaultPalette())
        {
            busy = true;
            progressTitle = Strings.get(54);
            progressText = Strings.get(50);
            progressValue = 0;
            progressMax = viewHeight - 1;
            repaintIfNeeded();
            PaintCanvas.setRowCache(true);
            for(row = 0; row < viewHeight; row++)
            {
                for(col = 0; col < viewWidth; col++)
                    putPixel(col + viewX, row + viewY, findColor(clampByte((redOf(getPixel(col + viewX, row + viewY)) * factor) / 50), clampByte((greenOf(getPixel(col + viewX, row + viewY)) * factor) / 50), clampByte((blueOf(getPixel(col + viewX, row + viewY)) * factor) / 50)));

                progressValue = row;
                repaintIfNeeded();
            }

            PaintCanvas.setRowCache(false);
            busy = false;
            redrawView(Strings.get(54), Strings.get(51));
        } else
        {
            for(col = 0; col < 256; col++)
            {
                palette[col * 3] = clampByte((unsigned(palette[col * 3]) * factor) / 50);
                palette[col * 3 + 1] = clampByte((unsigned(palette[col * 3 + 1]) * factor) / 50);
                palette[col * 3 + 2] = clampByte((unsigned(palette[col * 3 + 2]) * factor) / 50);
            }

            redrawImage(Strings.get(54), Strings.get(51));
            if(PaintCanvas.hasPreview)
                PaintCanvas.renderPreview();
        }
    }

    /**
     * Like redrawView, but covers the whole grid. It is used after a palette change affects every
     * pixel.
     */
    public void redrawImage(String title, String text)
    {
        if(!PaintCanvas.drawEnabled)
            return;
        busy = true;
        progressTitle = title;
        progressText = text;
        progressValue = 0;
        progressMax = rows - 1;
        repaintIfNeeded();
        Graphics graphics = canvasImage.getGraphics();
        for(row = 0; row < rows; row++)
        {
            for(col = 0; col < cols; col++)
            {
                graphics.setColor(pixelColor(pixelGrid[col][row]));
                graphics.fillRect(col, row, 1, 1);
            }

            progressValue = row;
            repaintIfNeeded();
        }

        busy = false;
    }

    /**
     * Sets each view pixel to colorA with probability SettingSliderCanvas.value percent, so 30
     * covers about 30% of the pixels. The canvas image is painted in both modes, but the grid is
     * written only in index mode.
     */
    static void spray()
    {
        loadState();
        Graphics graphics = canvasImage.getGraphics();
        int sprayed = 0;
        int step = 1;
        graphics.setColor(pixelColor(colorA));
        Random random = new Random();
        for(col = viewX; col < viewX + viewWidth; col++)
        {
            for(row = viewY; row < viewY + viewHeight; row++)
                if(Math.abs(random.nextInt() % 100) < SettingSliderCanvas.value)
                {
                    if(PaintCanvas.drawEnabled)
                        pixelGrid[col][row] = (byte)colorA;
                    graphics.fillRect(col, row, 1, 1);
                }

        }

    }

    static void fillSelection()
    {
        loadState();
        // PaintCanvas.selectionImage is handed to prepareImage, and a nonzero platformValue is
        // then read as "selected".
        PlatformSupport.prepareImage(PaintCanvas.selectionImage);
        Graphics graphics = canvasImage.getGraphics();
        int fillRgb = pixelColor(colorA);
        // For a nonzero fillOpacity, an alpha byte of 255 - opacity*255/100 is added above the RGB
        // bits; opacity 40 gives 153.
        if(PaintCanvas.fillOpacity > 0)
            fillRgb += 255 - PaintCanvas.fillOpacity * 255 / 100 << 24;
        for(int py = viewY; py < viewY + viewHeight; py++)
        {
            for(int px = viewX; px < viewX + viewWidth; px++)
                if(PlatformSupport.platformValue(px, py) != 0)
                {
                    if(PaintCanvas.drawEnabled)
                        pixelGrid[px][py] = (byte)(colorA & 0xff);
                    graphics.setColor(fillRgb);
                    graphics.fillRect(px, py, 1, 1);
                }

        }

    }

    /**
     * opacity is the percentage of the background kept. With opacity 25, a colour red of 200 over
     * a background red of 40 gives 10+150 = 160, and opacity 0 gives pure colour.
     */
    static int blend(int color, int background, int opacity)
    {
        return findColor((redOf(background) * opacity) / 100 + (redOf(color) * (100 - opacity)) / 100, (greenOf(background) * opacity) / 100 + (greenOf(color) * (100 - opacity)) / 100, (blueOf(background) * opacity) / 100 + (blueOf(color) * (100 - opacity)) / 100);
    }

    /**
     * Blends color into every selected view pixel, keeping fillOpacity percent of the current
     * colour. It returns at once in index mode and works only on RGB pixels.
     */
    static void blendSelection(int color)
    {
        if(PaintCanvas.drawEnabled)
            return;
        loadState();
        PlatformSupport.prepareImage(PaintCanvas.selectionImage);
        int opacity = PaintCanvas.fillOpacity;
        PaintCanvas.setRowCache(true);
        for(int py = viewY; py < viewY + viewHeight; py++)
        {
            for(int px = viewX; px < viewX + viewWidth; px++)
                if(PlatformSupport.platformValue(px, py) != 0)
                {
                    int current = PaintCanvas.getPixel(px, py);
                    PaintCanvas.setPixel(px, py, findColor((redOf(current) * opacity) / 100 + (redOf(color) * (100 - opacity)) / 100, (greenOf(current) * opacity) / 100 + (greenOf(color) * (100 - opacity)) / 100, (blueOf(current) * opacity) / 100 + (blueOf(color) * (100 - opacity)) / 100));
                }

        }

        PaintCanvas.setRowCache(false);
    }

    /**
     * Draws a width-by-height block of source pixels starting at (srcX, srcY) as squares of side
     * cellSize placed from (x, y). With cellSize 4, source pixel (srcX+2, srcY) lands at x+8.
     */
    static void drawPreviewScaled(Graphics graphics, int x, int y, int width, int height, int srcX, int srcY)
    {
        PaintCanvas.setRowCache(true);
        for(int dy = 0; dy < height; dy++)
        {
            for(int dx = 0; dx < width; dx++)
            {
                graphics.setColor(PaintCanvas.toRgb(PaintCanvas.getPixel(dx + srcX, dy + srcY)));
                graphics.fillRect(x + dx * PaintCanvas.cellSize, y + dy * PaintCanvas.cellSize, PaintCanvas.cellSize, PaintCanvas.cellSize);
            }

        }

        PaintCanvas.setRowCache(false);
    }

    /**
     * Makes the image fully grey, then scales the channels to 100%, 80% and 60%, so grey 200
     * becomes (200,160,120). The slider values are left at 50, 40 and 30.
     */
    public void sepiaPreset()
    {
        grayscalePreset();
        RgbSliderCanvas.values[0] = 50;
        RgbSliderCanvas.values[1] = 40;
        RgbSliderCanvas.values[2] = 30;
        adjustRgbLevels();
    }

    /**
     * Setting all three levels to 0 makes adjustSaturation replace every channel with the pixel's
     * grey mean.
     */
    public void grayscalePreset()
    {
        RgbSliderCanvas.values[0] = 0;
        RgbSliderCanvas.values[1] = 0;
        RgbSliderCanvas.values[2] = 0;
        adjustSaturation();
    }

    /**
     * The sum of absolute channel differences. (10,20,30) against (40,20,0) gives 30+0+30 = 60.
     */
    public int colorDistance(int first, int second)
    {
        return Math.abs(redOf(first) - redOf(second)) + Math.abs(greenOf(first) - greenOf(second)) + Math.abs(blueOf(first) - blueOf(second));
    }

    /**
     * Merges palette indices until the number in use falls to the largest power of two below the
     * current count: 40 becomes 32, 32 becomes 16, and 3 becomes 2. With 2 or fewer in use nothing
     * changes. It works in index mode only.
     */
    public void reducePalette()
    {
        if(!PaintCanvas.drawEnabled)
            return;
        boolean[] used = new boolean[256];
        for(col = 0; col < 256; col++)
            used[col] = false;

        for(row = 0; row < rows; row++)
        {
            for(col = 0; col < cols; col++)
                used[unsigned(pixelGrid[col][row])] = true;

        }

        int spare = 0;
        int usedCount = 0;
        int spare2 = 0;
        // Counts the distinct indices found anywhere in the grid.
        for(int index = 0; index < 256; index++)
            if(used[index])
                usedCount++;

        int count = usedCount;
        int bits;
        // bits is the smallest width that holds the count. The decrement below then sets the
        // target one step lower.
        if(count <= 2)
            bits = 1;
        else
        if(count <= 4)
            bits = 2;
        else
        if(count <= 8)
            bits = 3;
        else
        if(count <= 16)
            bits = 4;
        else
        if(count <= 32)
            bits = 5;
        else
        if(count <= 64)
            bits = 6;
        else
        if(count <= 128)
            bits = 7;
        else
            bits = 8;
        if(--bits > 0)
        {
            // For 40 colours, bits becomes 5, so the target is 2^5 = 32 and 8 merges are needed.
            int merges = usedCount - PaintCanvas.pow(2, bits);
            int done = 0;
            busy = true;
            progressTitle = Strings.get(478);
            progressMax = merges;
            progressValue = 0;
            repaintIfNeeded();
            for(int step = 0; step < merges; step++)
            {
                progressValue = step;
                // progressText becomes a new step counter, such as "3/8". mergeClosestColors
                // compares it by reference to a string-table entry, so it skips its own progress
                // setup during this loop.
                progressText = Integer.toString(step + 1) + "/" + Integer.toString(merges);
                mergeClosestColors();
                repaintIfNeeded();
            }

        }
    }

    /**
     * Finds the pair of used palette indices whose colours are closest and recolours every pixel
     * of one index to the other, so one fewer index is in use. The palette entries themselves are
     * not changed.
     */
    public void mergeClosestColors()
    {
        if(!PaintCanvas.drawEnabled)
            return;
        // == compares references, so the setup runs only when progressText holds the very String
        // object that Strings.get returned, as runPendingAction arranges for action 29.
        if(progressText == Strings.get(478))
        {
            busy = true;
            progressTitle = Strings.get(478);
            progressValue = 0;
            progressMax = 16;
            repaintIfNeeded();
        }
        boolean[] used = new boolean[256];
        for(col = 0; col < 256; col++)
            used[col] = false;

        for(row = 0; row < rows; row++)
        {
            for(col = 0; col < cols; col++)
                used[unsigned(PaintCanvas.pixelGrid[col][row])] = true;

        }

        // For each used index, these arrays hold the distance to its closest other used index and
        // that index. Integer.MAX_VALUE marks indices that have no partner.
        int[] nearestDistance = new int[256];
        int[] nearestIndex = new int[256];
        for(col = 0; col < 256; col++)
        {
            nearestDistance[col] = Integer.MAX_VALUE;
            nearestIndex[col] = 0;
        }

        // Compares every ordered pair of the 256 indices, which is up to 65,280 distance checks
        // per merge.
        for(col = 0; col < 256; col++)
        {
            for(row = 0; row < 256; row++)
                if(used[col] & used[row] & row != col & colorDistance(col, row) < nearestDistance[col])
                {
                    nearestDistance[col] = colorDistance(col, row);
                    nearestIndex[col] = row;
                }

            if(progressText == Strings.get(478))
            {
                progressValue = col / 16;
                repaintIfNeeded();
            }
        }

        // Takes the smallest distance found, with ties going to the lowest index. bestIndex is
        // still 256 only when fewer than two indices are in use.
        int best = Integer.MAX_VALUE;
        int bestIndex = 256;
        for(col = 0; col < 256; col++)
            if(nearestDistance[col] < best)
            {
                best = nearestDistance[col];
                bestIndex = col;
            }

        if(bestIndex == 256)
            return;
        // Pixels of the partner index are rewritten to bestIndex, which frees the partner entry.
        for(col = 0; col < cols; col++)
        {
            for(row = 0; row < rows; row++)
                if(unsigned(PaintCanvas.pixelGrid[col][row]) == nearestIndex[bestIndex])
                    PaintCanvas.pixelGrid[col][row] = (byte)bestIndex;

        }

    }

    /**
     * Resets PaintCanvas to its initial palette and re-matches every pixel to the nearest entry of
     * that palette by its old RGB. It works in index mode only.
     */
    public void remapPalette()
    {
        if(!PaintCanvas.drawEnabled)
            return;
        busy = true;
        progressTitle = Strings.get(106);
        progressText = Strings.get(48);
        progressValue = 0;
        progressMax = rows - 1;
        repaintIfNeeded();
        // The old colours are kept in a private copy, so the loop can read them whatever
        // initPalette does to PaintCanvas.palette.
        palette = new byte[768];
        System.arraycopy(PaintCanvas.palette, 0, palette, 0, 768);
        PaintCanvas.initPalette();
        // The old RGB bytes are passed as signed values straight from the copy.
        for(row = 0; row < rows; row++)
        {
            for(col = 0; col < cols; col++)
                pixelGrid[col][row] = (byte)PaintCanvas.findColorIndex(palette[3 * unsigned(pixelGrid[col][row])], palette[1 + 3 * unsigned(pixelGrid[col][row])], palette[2 + 3 * unsigned(pixelGrid[col][row])]);

            progressValue = row;
            repaintIfNeeded();
        }

        // The field is pointed back at PaintCanvas's palette, and the preview and change flags are
        // updated so other views redraw.
        palette = PaintCanvas.palette;
        if(PaintCanvas.hasPreview)
            PaintCanvas.renderPreview();
        PaintCanvas.paletteChanged = true;
        PaintCanvas.dirty = true;
        PaintCanvas.previewValid = false;
    }

    /**
     * Rotates the view a quarter turn through the work grid: clockwise when optionOn is set,
     * counter-clockwise otherwise. In a 4×4 view, offset (1,0) moves to (3,1) clockwise and to
     * (0,2) counter-clockwise.
     */
    public void rotateImage()
    {
        busy = true;
        progressTitle = Strings.get(35);
        progressText = Strings.get(36);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // Rotating in place would overwrite pixels before they are read, so results go to the work
        // grid first.
        allocWork(viewWidth, viewHeight);
        boolean clockwise = ModeMenuCanvas.optionOn;
        PaintCanvas.setRowCache(true);
        for(int py = viewY; py < viewY + viewHeight; py++)
        {
            for(int px = viewX; px < viewX + viewWidth; px++)
                if(clockwise)
                    setIndex(viewWidth - (py - viewY) - 1, px - viewX, getPixel(px, py));
                else
                    setIndex(py - viewY, viewHeight - (px - viewX) - 1, getPixel(px, py));

            progressValue = py - viewY;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        progressTitle = Strings.get(35);
        progressText = Strings.get(37);
        progressValue = 0;
        progressMax = viewWidth - 1;
        // The rotated grid is written back column by column, and the progress bar follows the x
        // offset.
        for(int px = viewX; px < viewX + viewWidth; px++)
        {
            for(int py = viewY; py < viewY + viewHeight; py++)
                putPixel(px, py, pixelIndex(px - viewX, py - viewY));

            progressValue = px - viewX;
            repaintIfNeeded();
        }

        busy = false;
        freePixels();
    }

    /**
     * Mirrors the view left to right by swapping pixel pairs in place. With viewX 10 and width 6,
     * column 10 swaps with 15, 11 with 14, and 12 with 13. In an odd width the middle column is
     * left alone, because only viewWidth/2 columns are visited.
     */
    public void mirrorX()
    {
        busy = true;
        progressTitle = Strings.get(38);
        progressText = Strings.get(39);
        progressValue = 0;
        progressMax = viewWidth / 2 - 1;
        repaintIfNeeded();
        for(int px = viewX; px < viewX + viewWidth / 2; px++)
        {
            for(int py = viewY; py < viewY + viewHeight; py++)
            {
                // One saved value is enough for the swap, since each pair is visited exactly once.
                int saved = getPixel(px, py);
                putPixel(px, py, getPixel(2 * viewX + viewWidth - 1 - px, py));
                putPixel(2 * viewX + viewWidth - 1 - px, py, saved);
            }

            progressValue = px - viewX;
            repaintIfNeeded();
        }

        busy = false;
    }

    /**
     * Mirrors the view top to bottom with the same pairwise swap along y.
     */
    public void mirrorY()
    {
        busy = true;
        progressTitle = Strings.get(38);
        progressText = Strings.get(39);
        progressValue = 0;
        progressMax = viewHeight / 2 - 1;
        repaintIfNeeded();
        for(int py = viewY; py < viewY + viewHeight / 2; py++)
        {
            for(int px = viewX; px < viewX + viewWidth; px++)
            {
                int saved = getPixel(px, py);
                putPixel(px, py, getPixel(px, 2 * viewY + viewHeight - 1 - py));
                putPixel(px, 2 * viewY + viewHeight - 1 - py, saved);
            }

            progressValue = py - viewY;
            repaintIfNeeded();
        }

        busy = false;
    }

    /**
     * Changes the image to SizeCanvas.width by SizeCanvas.height, keeping old pixels at the
     * top-left and filling any new area with colorB. In index mode the new cells are written
     * directly into pixelGrid, so the grid must already span the new size.
     */
    public void expandCanvas()
    {
        // PaintCanvas.saveState runs before any pixel changes.
        PaintCanvas.saveState();
        Graphics graphics = canvasImage.getGraphics();
        graphics.setColor(pixelColor(colorB));
        busy = true;
        progressTitle = Strings.get(40);
        progressText = Strings.get(41);
        progressValue = 0;
        progressMax = SizeCanvas.height - 1;
        repaintIfNeeded();
        // Only cells with x ≥ cols or y ≥ rows are filled. A smaller size in both directions
        // writes nothing and simply crops through the new cols and rows.
        for(int y = 0; y < SizeCanvas.height; y++)
        {
            for(int x = 0; x < SizeCanvas.width; x++)
                if(x >= cols | y >= rows)
                {
                    if(PaintCanvas.drawEnabled)
                        pixelGrid[x][y] = (byte)colorB;
                    graphics.fillRect(x, y, 1, 1);
                }

            progressValue = y;
            repaintIfNeeded();
        }

        busy = false;
        // After the size is adopted, bounds are clamped, and pan, view, cursor, anchor and nudge
        // all return to the origin so they cannot point past the new edges.
        cols = SizeCanvas.width;
        rows = SizeCanvas.height;
        if(cols < PaintCanvas.cellWidth + 1)
            PaintCanvas.boundW = cols;
        else
            PaintCanvas.boundW = PaintCanvas.cellWidth;
        if(rows < PaintCanvas.mapHeight + 1)
            PaintCanvas.boundH = rows;
        else
            PaintCanvas.boundH = PaintCanvas.mapHeight;
        PaintCanvas.panX = 0;
        PaintCanvas.panY = 0;
        PaintCanvas.prevCols = cols;
        PaintCanvas.prevRows = rows;
        PaintCanvas.cursorX2 = 0;
        PaintCanvas.cursorY2 = 0;
        PaintCanvas.anchorX = 0;
        PaintCanvas.anchorY = 0;
        PaintCanvas.nudgeX = 0;
        PaintCanvas.nudgeY = 0;
    }

    /**
     * Resamples the image to SizeCanvas.width by SizeCanvas.height by nearest neighbour. Resizing
     * 4 columns to 6 reads source columns 0,1,1,2,3,3.
     */
    public void resizeImage()
    {
        PaintCanvas.saveState();
        Graphics graphics = canvasImage.getGraphics();
        busy = true;
        progressTitle = Strings.get(42);
        progressText = Strings.get(41);
        progressValue = 0;
        progressMax = SizeCanvas.height - 1;
        repaintIfNeeded();
        // The source and target both start at (0,0) and overlap, so the result is built in a work
        // grid and copied back only after all reads are done.
        allocWork(SizeCanvas.width, SizeCanvas.height);
        for(int y = 0; y < SizeCanvas.height; y++)
        {
            for(int x = 0; x < SizeCanvas.width; x++)
            {
                int scaledX = (x + 1) * cols;
                int scaledY = (y + 1) * rows;
                int source = getPixel((scaledX - 1) / SizeCanvas.width, (scaledY - 1) / SizeCanvas.height);
                setIndex(x, y, source);
                if(PaintCanvas.drawEnabled)
                {
                    graphics.setColor(pixelColor(source));
                    graphics.fillRect(x, y, 1, 1);
                }
            }

            progressValue = y;
            repaintIfNeeded();
        }

        busy = false;
        int spare = 0;
        for(int y = 0; y < SizeCanvas.height; y++)
        {
            for(int x = 0; x < SizeCanvas.width; x++)
                putPixel(x, y, pixelIndex(x, y));

        }

        // The new size is adopted and positions are reset exactly as in expandCanvas.
        cols = SizeCanvas.width;
        rows = SizeCanvas.height;
        if(cols < PaintCanvas.cellWidth + 1)
            PaintCanvas.boundW = cols;
        else
            PaintCanvas.boundW = PaintCanvas.cellWidth;
        if(rows < PaintCanvas.mapHeight + 1)
            PaintCanvas.boundH = rows;
        else
            PaintCanvas.boundH = PaintCanvas.mapHeight;
        PaintCanvas.panX = 0;
        PaintCanvas.panY = 0;
        PaintCanvas.prevCols = cols;
        PaintCanvas.prevRows = rows;
        PaintCanvas.cursorX2 = 0;
        PaintCanvas.cursorY2 = 0;
        PaintCanvas.anchorX = 0;
        PaintCanvas.anchorY = 0;
        PaintCanvas.nudgeX = 0;
        PaintCanvas.nudgeY = 0;
        freePixels();
    }

    /**
     * Turns the view into a grey relief. Each pixel becomes the mean of its own grey and the
     * inverted grey of the pixel shift steps diagonally away, where shift = sliderHalf-25. A grey
     * of 100 against an offset grey of 60 gives (100+195)/2 = 147.
     */
    public void emboss()
    {
        busy = true;
        progressTitle = Strings.get(505);
        progressText = Strings.get(50);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        int shift = PaintCanvas.sliderHalf - 25;
        // A positive shift scans forward and a negative one scans backward. Either way, the offset
        // pixel comes later in scan order and is read before it is overwritten.
        if(shift >= 0)
        {
            for(row = 0; row < viewHeight; row++)
            {
                for(col = 0; col < viewWidth; col++)
                {
                    int red;
                    int green;
                    int blue;
                    int invRed;
                    int invGreen;
                    int invBlue;
                    if(row < viewHeight - shift & col < viewWidth - shift)
                    {
                        red = redOf(getPixel(col + viewX, row + viewY));
                        green = greenOf(getPixel(col + viewX, row + viewY));
                        blue = blueOf(getPixel(col + viewX, row + viewY));
                        invRed = 255 - redOf(getPixel(col + viewX + shift, row + viewY + shift));
                        invGreen = 255 - greenOf(getPixel(col + viewX + shift, row + viewY + shift));
                        invBlue = 255 - blueOf(getPixel(col + viewX + shift, row + viewY + shift));
                    } else
                    {
                        // Where the offset pixel lies outside the view, the pixel is paired with
                        // its own inverse, which gives mid-grey, about 127.
                        red = redOf(getPixel(col + viewX, row + viewY));
                        green = greenOf(getPixel(col + viewX, row + viewY));
                        blue = blueOf(getPixel(col + viewX, row + viewY));
                        invRed = 255 - redOf(getPixel(col + viewX, row + viewY));
                        invGreen = 255 - greenOf(getPixel(col + viewX, row + viewY));
                        invBlue = 255 - blueOf(getPixel(col + viewX, row + viewY));
                    }
                    int gray = ((blue + red + green) / 3 + (invBlue + invRed + invGreen) / 3) / 2;
                    putPixel(col + viewX, row + viewY, findColor(clampByte(gray), clampByte(gray), clampByte(gray)));
                }

                progressValue = row;
                repaintIfNeeded();
            }

        } else
        {
            for(row = viewHeight - 1; row > -1; row--)
            {
                for(col = viewWidth - 1; col > -1; col--)
                {
                    int red;
                    int green;
                    int blue;
                    int invRed;
                    int invGreen;
                    int invBlue;
                    // For a negative shift, row ≥ -shift and col ≥ -shift keep the offset pixel at
                    // or above the view origin.
                    if(row > -1 * shift - 1 & col > -1 * shift - 1)
                    {
                        red = redOf(getPixel(col + viewX, row + viewY));
                        green = greenOf(getPixel(col + viewX, row + viewY));
                        blue = blueOf(getPixel(col + viewX, row + viewY));
                        invRed = 255 - redOf(getPixel(col + viewX + shift, row + viewY + shift));
                        invGreen = 255 - greenOf(getPixel(col + viewX + shift, row + viewY + shift));
                        invBlue = 255 - blueOf(getPixel(col + viewX + shift, row + viewY + shift));
                    } else
                    {
                        red = redOf(getPixel(col + viewX, row + viewY));
                        green = greenOf(getPixel(col + viewX, row + viewY));
                        blue = blueOf(getPixel(col + viewX, row + viewY));
                        invRed = 255 - redOf(getPixel(col + viewX, row + viewY));
                        invGreen = 255 - greenOf(getPixel(col + viewX, row + viewY));
                        invBlue = 255 - blueOf(getPixel(col + viewX, row + viewY));
                    }
                    int gray = ((blue + red + green) / 3 + (invBlue + invRed + invGreen) / 3) / 2;
                    putPixel(col + viewX, row + viewY, findColor(clampByte(gray), clampByte(gray), clampByte(gray)));
                }

                progressValue = viewHeight - 1 - row;
                repaintIfNeeded();
            }

        }
        // The result was written only to the grid, so the view is redrawn from it.
        redrawView(Strings.get(505), Strings.get(51));
    }

    /**
     * Draws upward flame streaks from each pixel of the given colour. The lower half of a streak
     * runs from colorB to colorA, and the upper half fades from colorA back to what is already
     * there. When onlyOutside is set, streaks skip pixels of the source colour. Results go to a
     * work grid.
     */
    public void renderBurning(int length, int spread, int color, boolean onlyOutside)
    {
        new Random();
        // rng.nextInt() % range lies between -spread and spread, so streaks range from
        // (50-spread)% to (50+spread)% of length. Length 40 with spread 10 gives 16 to 24 pixels.
        int range = spread + 1;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int spare4 = 0;
        progressTitle = Strings.get(556);
        progressText = Strings.get(575);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        allocWork(viewWidth, viewHeight);
        PaintCanvas.setRowCache(true);
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                setIndex(col, row, getPixel(viewX + col, viewY + row));

            progressValue = row;
            repaintIfNeeded();
        }

        PaintCanvas.setRowCache(false);
        progressTitle = Strings.get(556);
        progressText = Strings.get(215);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                if(getPixel(viewX + col, viewY + row) == color)
                {
                    int streak = ((rng.nextInt() % range + 50) * length) / 100;
                    // half is at least 1, which keeps the divisions below from dividing by zero on
                    // very short streaks.
                    int half = Math.max(streak / 2, 1);
                    // Long streaks near the top are cut to row+1 so they end at y=0.
                    if(row - streak < -1)
                        streak = row + 1;
                    for(int y = row; y > row - streak; y--)
                        if(!onlyOutside | onlyOutside & getPixel(col + viewX, y + viewY) != color)
                            if(row - y < half)
                            {
                                // In the lower half, the weight of colorA is distance/half. With
                                // half 10 and distance 4, the pixel is 40% colorA and 60% colorB.
                                int distance = row - y;
                                if(y > -1)
                                    setIndex(col, y, findColor((redOf(colorA) * distance + redOf(colorB) * (half - distance)) / half, (greenOf(colorA) * distance + greenOf(colorB) * (half - distance)) / half, (blueOf(colorA) * distance + blueOf(colorB) * (half - distance)) / half));
                            } else
                            {
                                // The upper half blends the current work value with colorA, so
                                // overlapping streaks layer over each other rather than replacing
                                // one another.
                                int distance = row - y - half;
                                if(y > -1)
                                    setIndex(col, y, findColor((redOf(pixelIndex(col, y)) * distance + redOf(colorA) * (half - distance)) / half, (greenOf(pixelIndex(col, y)) * distance + greenOf(colorA) * (half - distance)) / half, (blueOf(pixelIndex(col, y)) * distance + blueOf(colorA) * (half - distance)) / half));
                            }

                }

            progressValue = row;
            repaintIfNeeded();
        }

        progressText = Strings.get(579);
        progressValue = 0;
        progressMax = viewHeight - 1;
        repaintIfNeeded();
        // The finished streaks are copied back over the view.
        for(row = 0; row < viewHeight; row++)
        {
            for(col = 0; col < viewWidth; col++)
                putPixel(viewX + col, viewY + row, pixelIndex(col, row));

            progressValue = row;
            repaintIfNeeded();
        }

        freePixels();
    }

    /**
     * The double modulo maps any integer into 0..359 before the lookup: -90 gives 270 and returns
     * -1000, and 450 gives 90 and returns 1000.
     */
    public int sin360(int degrees)
    {
        return sineTable[(degrees % 360 + 360) % 360];
    }

    /**
     * Runs the queued edit once, with busy set so paint shows progress throughout. Each
     * pendingAction value selects one edit. Edits that write only grid data are followed by a
     * redrawView. Afterwards the new size goes back to PaintCanvas, the image is marked dirty, and
     * the display returns to the editor canvas.
     */
    public void runPendingAction()
    {
        if(startPending)
        {
            // startPending is cleared before any work, so repaints requested during the edit, and
            // any later StartupTask, cannot start it again.
            startPending = false;
            busy = true;
            // Action 1 pastes at the scroll position plus offset, with SettingSliderCanvas.value
            // as the opacity percentage.
            if(pendingAction == 1)
                pasteImage(ScrollCanvas.scrollX + ScrollCanvas.offsetX, ScrollCanvas.scrollY + ScrollCanvas.offsetY, SettingSliderCanvas.value);
            if(pendingAction == 2)
            {
                // Actions 2 and 34 differ only in radius: 1 gives a 3×3 blur and 2 gives a 5×5
                // blur.
                radius = 1;
                blurImage();
                redrawView(Strings.get(224), Strings.get(229));
            }
            if(pendingAction == 3)
            {
                renderBevel();
                redrawView(Strings.get(214), Strings.get(229));
            }
            if(pendingAction == 4)
            {
                renderGradient();
                redrawView(Strings.get(216), Strings.get(229));
            }
            if(pendingAction == 5)
            {
                renderInterlace();
                redrawView(Strings.get(217), Strings.get(229));
            }
            if(pendingAction == 6)
                renderSparkle(PaintCanvas.sliderInverse);
            if(pendingAction == 7)
                doubleSize();
            if(pendingAction == 8)
            {
                render3d();
                redrawView(Strings.get(220), Strings.get(226));
            }
            if(pendingAction == 9)
            {
                renderContour();
                redrawView(Strings.get(221), Strings.get(226));
            }
            if(pendingAction == 10)
                renderShadow(OffsetCanvas.offsetX, OffsetCanvas.offsetY);
            if(pendingAction == 11)
            {
                renderGlow();
                redrawView(Strings.get(223), Strings.get(226));
            }
            if(pendingAction == 12)
                replaceColor();
            if(pendingAction == 13)
                renderSnow(PaintCanvas.sliderInverse);
            // Action 14 passes an intensity below 256 (255 - sliderInverse/6) and action 33 passes
            // one above it (257 + sliderInverse/6). With a slider of 600 these are 155 and 357,
            // and renderFlames picks its title from that split.
            if(pendingAction == 14)
                renderFlames(255 - PaintCanvas.sliderInverse / 6);
            if(pendingAction == 15)
                adjustContrast();
            if(pendingAction == 16)
                adjustBrightness();
            if(pendingAction == 17)
                adjustRgbLevels();
            if(pendingAction == 18)
                adjustSaturation();
            if(pendingAction == 19)
                adjustGain();
            if(pendingAction == 20)
                sepiaPreset();
            if(pendingAction == 21)
                grayscalePreset();
            if(pendingAction == 22)
                remapPalette();
            if(pendingAction == 23)
            {
                rotateImage();
                redrawView(Strings.get(35), Strings.get(51));
            }
            if(pendingAction == 24)
            {
                mirrorX();
                redrawView(Strings.get(38), Strings.get(51));
            }
            if(pendingAction == 25)
            {
                mirrorY();
                redrawView(Strings.get(38), Strings.get(51));
            }
            if(pendingAction == 26)
                expandCanvas();
            if(pendingAction == 27)
                resizeImage();
            if(pendingAction == 28)
                redrawView(Strings.get(226), Strings.get(226));
            if(pendingAction == 29)
            {
                // Sets progressText to the exact string object mergeClosestColors tests for, so
                // the single merge shows its own progress.
                progressText = Strings.get(478);
                mergeClosestColors();
                redrawView(Strings.get(226), Strings.get(226));
            }
            if(pendingAction == 30)
            {
                reducePalette();
                redrawView(Strings.get(226), Strings.get(226));
            }
            if(pendingAction == 31)
                emboss();
            if(pendingAction == 32)
            {
                sharpenImage();
                redrawView(Strings.get(506), Strings.get(51));
            }
            if(pendingAction == 33)
                renderFlames(257 + PaintCanvas.sliderInverse / 6);
            if(pendingAction == 34)
            {
                radius = 2;
                blurImage();
                redrawView(Strings.get(224), Strings.get(229));
            }
            if(pendingAction == 35)
            {
                // The picked colour is the source of the streaks, and applyToAll is passed as the
                // onlyOutside flag.
                renderBurning(PaintCanvas.shadowLength, PaintCanvas.shadowSpread, EditCanvas.pickedColor, PaintCanvas.applyToAll);
                redrawView(Strings.get(556), Strings.get(229));
            }
            // Size-changing actions updated only this class's cols and rows, so they are copied
            // back here after every action.
            PaintCanvas.gridCols = cols;
            PaintCanvas.gridCols2 = rows;
            busy = false;
            PaintCanvas.dirty = true;
            PaintCanvas.menuLabel = "";
            // Hands the display back to the editor canvas once the edit is done.
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
    }

    /**
     * On the first paint while an action is queued, it copies state and either runs the action
     * inside this paint or schedules it a second later. While busy, it draws the title, an icon,
     * the detail text, a progress bar and an estimate of the time remaining.
     */
    protected void paint(Graphics graphics)
    {
        if(startPending)
        {
            loadState();
            // Without the progress screen, the edit runs synchronously inside this paint call.
            if(!PaintCanvas.showProgress)
            {
                startTime = System.currentTimeMillis();
                runPendingAction();
            } else
            {
                // startTime is moved one second ahead to match the timer delay, so the estimate
                // counts from when the work really starts.
                startTime = System.currentTimeMillis() + 1000;
                startTask = new StartupTask(this);
                timer.schedule(startTask, 1000L);
            }
        }
        if(busy)
        {
            UiPainter.drawTitleBarIcon(graphics, progressTitle, PaintCanvas.titleIcon);
            // The icon depends on whether progressText is, by reference, one of two string-table
            // entries; any other text gets the third icon.
            if(progressText == Strings.get(230))
                graphics.drawImage(CreateModeCanvas.ic[2], 5, UiPainter.getLineHeight() + 6, Graphics.TOP | Graphics.LEFT);
            else
            if(progressText == Strings.get(231))
                graphics.drawImage(CreateModeCanvas.ic[1], 5, UiPainter.getLineHeight() + 6, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawImage(CreateModeCanvas.ic[3], 5, UiPainter.getLineHeight() + 6, Graphics.TOP | Graphics.LEFT);
            UiPainter.drawSmallBoldText(graphics, progressText, PaintCanvas.screenWidth - 3, 35, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
            UiPainter.drawBarPercentText(graphics, 10, PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 7, PaintCanvas.screenWidth - 11, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 5, progressMax, progressValue);
            now = System.currentTimeMillis();
            // percent keeps its previous value when progressMax is 0, because it is a static
            // field.
            if(progressMax != 0)
                percent = (progressValue * 100) / progressMax;
            if(percent != 0)
            {
                // Remaining seconds are (100-percent) × elapsed ms / (1000 × percent). At 25%
                // after 8000 ms this gives 75*8000/25000 = 24, shown as 00:00:24.
                remaining = ((100 - percent) * (now - startTime)) / (1000 * percent);
                timeText = PaintCanvas.padTwoDigits(Long.toString(remaining / 3600)) + ":" + PaintCanvas.padTwoDigits(Long.toString((remaining / 60) % 60)) + ":" + PaintCanvas.padTwoDigits(Long.toString(remaining % 60));
                UiPainter.drawSmallBoldText(graphics, timeText, PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 10, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, true);
            }
        }
    }

    /**
     * A timer task that starts the queued action one second after the first paint, on the timer's
     * thread instead of inside paint.
     */
    static class StartupTask extends TimerTask
    {
        private final CanvasRenderer owner;

        StartupTask(CanvasRenderer owner)
        {
            this.owner = owner;
        }

        /**
         * It checks startPending again, so the task does nothing if the action has already
         * started.
         */
        public void run()
        {
            if(CanvasRenderer.startPending)
            {
                try
                {
                    // Cancelling the timer stops any further tasks scheduled on it; an exception
                    // here is ignored so the action still runs.
                    owner.timer.cancel();
                } catch(Exception exception) { }
                owner.runPendingAction();
            }
        }
    }
}
