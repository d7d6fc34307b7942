/*
 * The editor: the picture, its cursor, view and selection, the drawing tools, undo, and the hub
 * every other screen returns to. A screen hands its result over in menuLabel (and in the result
 * flags of the path boxes, truncated, previewing and clearRequested) and shows the editor again;
 * the editor's paint then acts on it before it draws the picture.
 */
package tallavex;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class PaintCanvas extends Canvas {
    // Key codes, set by MainCanvas.set*Keys; the defaults are the Siemens set. The colour
    // chooser's keys: keySiemensSelect edits the entry (only the Siemens set assigns it; it starts
    // as the other sets' left soft key), keySliderMode turns slider mode and keySwitchColor switches A/B.
    static int keyFire = -26, keyUp = -59, keyDown = -60, keyLeft = -61, keyRight = -62;
    static int keyClear = -12, keyCall = -11, keySoftLeft = -1, keySoftRight = -4;
    static int keyMotorolaX = -23, keySiemensSelect = -6, keySliderMode = -13, keySwitchColor = -14;

    // Screen and layout (MainCanvas.relayout): the view shows boundW x boundH picture pixels of
    // cellSize screen pixels each, at most cellWidth x mapHeight.
    static int screenWidth, screenHeight, fontHeight, lastIndex, speed;
    /**
     * Starts at one screen pixel per picture pixel until relayout changes it; paint takes the
     * scaled path only when it is above 1.
     */
    static int cellSize = 1, cellWidth, mapHeight, boundW, boundH;
    static boolean compactLayout, modeFlag;
    /**
     * Both the view's left edge and, in compact layout, its top edge (viewTop returns it then); it
     * is 0 in the whole-screen layout.
     */
    static int canvasLeft = 4, buttonHeight;

    // The picture: drawEnabled = 256-colour palette (pixelGrid, palette), otherwise true colour in
    // canvasImage. gridCols x gridCols2 is its size inside the canvasWidth x canvasHeight buffers.
    static boolean drawEnabled;
    /**
     * gridCols and gridCols2 can be smaller than the buffers; loops over the picture stop at them,
     * while undo snapshots copy whole buffers.
     */
    static int canvasWidth, canvasHeight, gridCols, gridCols2;
    static byte[][] pixelGrid;
    static byte[] palette;
    static Image canvasImage;
    static int[] rowBuffer, altRowBuffer, colBuffer;
    // Colour A (draws) and colour B (the background)
    static int colorA, colorB;
    // The clipboard, imageWidth x imageHeight
    static byte[][] altIndices;
    static Image clipImage;
    static Graphics altGraphics;
    static int imageWidth, imageHeight;
    static boolean hasPreview;
    // The 16x64 picture as 2048 bits
    static boolean[] brushMask = new boolean[2049];
    static Image selectionImage, paletteImage;
    static int paddedWidth, paddedHeight, paletteWidth, paletteHeight;
    static Random random = new Random();

    // Undo snapshot (backGrid + savedBytes, or undoImage) and the effects' work grid (greenPlane
    // or bufferImage)
    static byte[][] backGrid, greenPlane;
    static byte[] savedBytes;
    static Image bufferImage, blankImage, undoImage;
    static int undoCols, undoRows;
    static boolean busy2;

    // Files and the path boxes: errorText is the path a box returns, each box its own result flag
    static int fileType;
    /**
     * errorText is also the path fileJob copies into filePath, and the batch conversion writes
     * each frame's file name into it.
     */
    static String filePath = "", errorText = "", imagePath = "", subtitleText = "", hintText = "", previewName = "";
    static int loadedWidth, loadedHeight;
    static boolean editing, rotated, paused;
    /**
     * Several of these also carry a path box's result code that dispatchFiles reads: lastX, lastY,
     * startX, startY, mouseX, mouseY, viewX, viewY, viewW, viewH and bufferWidth, each for its own
     * box.
     */
    static int lastX, mouseX, lastY, viewX, startX, viewY, mouseY, startY, viewW, viewH, bufferWidth;
    /**
     * These two are also path box results: iconDialogResult for the ICO export box and
     * paramDialogResult for the image import box.
     */
    static int iconDialogResult, paramDialogResult;
    static boolean pickPngColor, pickGifColor, pickIcoColor;

    // Hand-over between the screens
    static String menuLabel = "";
    /**
     * menuLabel is the label that the last screen handed back; dispatch compares it with every
     * known label, and done() empties it once the label is handled.
     */
    static boolean dirty, toolChanged, messageShown, busy, truncated, clearRequested, confirmed, dithered;
    static boolean previewing, fastMode, modalOpen, clipped, filled, paletteChanged, previewValid;
    /**
     * mode counts the steps of a multi-screen job such as a path box or a setting, and done()
     * returns it to 0.
     */
    static int stepCount, mode;

    // Settings (the "pcdata" record store)
    static boolean showProgress, autoClear, enabledA, enabledB, loading;
    static int coordMode;

    // Effect and tool parameters
    static int sliderInverse, sliderHalf, fillOpacity, shadowLength, shadowSpread, cornerRadius;
    static boolean applyToAll, horizontalGradient, smoothGradient, showToolbar;
    /**
     * pointCount counts the points a shape tool has taken so far; lineWidth is at least 1 once set
     * from the slider.
     */
    static int currentTool, lastEffect, lastEdit, pointCount, lineWidth = 1;
    static boolean dragging, penDown, locked, unlocking, hideStatus;
    /**
     * Up to three points; only the triangle tool (13) fills all three, the others use entry 0.
     */
    static int[] pointX = new int[3], pointY = new int[3];

    static Image titleIcon;
    static Image[] cursorIcons = new Image[1], splashIcons = new Image[1], menuIcons = new Image[1];
    static Image[] iconImages = new Image[3], brushIcons = new Image[3];

    // View origin (anchorX/anchorY, the same as cursorX2/cursorY2), the cursor offset inside the
    // view (nudgeX/nudgeY), and the selection panX, panY, prevCols x prevRows
    static int anchorX, anchorY, nudgeX, nudgeY, cursorX2, cursorY2;
    static int panX, panY, prevCols, prevRows;

    // Guide marks: 0 horizontal, 1 vertical, 2 cross
    static int markCount;
    /**
     * Room for 100 marks; dispatchCommands stops adding at 100.
     */
    static int[] markType = new int[100], markX = new int[100], markY = new int[100];

    static boolean batchLoaded, switched;
    static TextToolCanvas textScreen;
    /**
     * Starts at -1, so the first percentage computed always counts as a change.
     */
    static int lastPercent = -1;
    static Graphics canvasGraphics;
    static Image graphicsImage;
    static boolean rowCacheOn, colCacheOn, clipCacheOn;
    /**
     * -1 means nothing is cached; because real coordinates are never negative, -1 never matches
     * and forces a fresh read.
     */
    static int cachedRow = -1, cachedCol = -1, cachedClipRow = -1;

    /**
     * Created anew for each run of key repeat, then cancelled when the key is released.
     */
    Timer repeatTimer;
    static int repeatKey, repeatCount;
    static boolean repeating;

    public PaintCanvas() {
        // Full screen lets paint use the whole display, including the soft key row.
        setFullScreenMode(true);
    }

    /**
     * Drives key repeat every 100 ms: each run bumps repeatCount (which moveCursor's step grows
     * with) and replays the key as a press. Once another screen is current it calls keyReleased
     * instead, which cancels the timer.
     */
    static class RepeatTask extends TimerTask {
        private final PaintCanvas owner;

        RepeatTask(PaintCanvas owner) {
            this.owner = owner;
        }

        public void run() {
            repeatCount++;
            if (owner.isShown()) owner.keyPressed(repeatKey); else owner.keyReleased(repeatKey);
        }
    }

    // ---------------------------------------------------------------- pixels and colours

    static int getPixel(int x, int y) {
        // In palette mode a pixel is its unsigned palette index 0..255; in true colour it is the
        // ARGB value of canvasImage. When a cache is on, a whole row (or column) is read once and
        // served from the buffer until y (or x) changes, so a row-by-row scan costs one getRGB per
        // row instead of one per pixel. The row cache is checked before the column cache.
        if (drawEnabled) {
            return pixelGrid[x][y] & 0xFF;
        }
        if (rowCacheOn) {
            if (cachedRow != y) {
                canvasImage.getRGB(rowBuffer, 0, canvasWidth, 0, y, canvasWidth, 1);
                cachedRow = y;
            }
            return rowBuffer[x];
        }
        if (colCacheOn) {
            if (cachedCol != x) {
                canvasImage.getRGB(colBuffer, 0, 1, x, 0, 1, canvasHeight);
                cachedCol = x;
            }
            return colBuffer[y];
        }
        // Without a cache each read fetches a single pixel and allocates a one-element array.
        int[] rgb = new int[1];
        canvasImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static void setPixel(int x, int y, int color) {
        // Palette mode keeps only the low 8 bits of the index; the shown canvasImage is not
        // touched here, which is why plot also draws.
        if (drawEnabled) {
            pixelGrid[x][y] = (byte) color;
            return;
        }
        // canvasGraphics is fetched again only when canvasImage has been replaced, because
        // graphicsImage records which image it draws into.
        if (graphicsImage != canvasImage) {
            graphicsImage = canvasImage;
            canvasGraphics = canvasImage.getGraphics();
        }
        canvasGraphics.setColor(color & 0xFFFFFF);
        canvasGraphics.fillRect(x, y, 1, 1);
        // The cached row and column are written through with full alpha, matching the opaque pixel
        // just drawn, so a cached read after a write still returns the new colour.
        if (cachedRow == y) {
            rowBuffer[x] = color | 0xFF000000;
        }
        if (cachedCol == x) {
            colBuffer[y] = color | 0xFF000000;
        }
    }

    /**
     * Reads the clipboard the way getPixel reads the picture, with a single-row cache of width
     * imageWidth.
     */
    static int getAltPixel(int x, int y) {
        if (drawEnabled) {
            return altIndices[x][y] & 0xFF;
        }
        if (clipCacheOn) {
            if (cachedClipRow != y) {
                clipImage.getRGB(altRowBuffer, 0, imageWidth, 0, y, imageWidth, 1);
                cachedClipRow = y;
            }
            return altRowBuffer[x];
        }
        int[] rgb = new int[1];
        clipImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static void setAltPixel(int x, int y, int color) {
        if (drawEnabled) {
            altIndices[x][y] = (byte) color;
            return;
        }
        // altGraphics is the clipboard's Graphics that copySelection sets up; it must exist before
        // any true-colour write here.
        altGraphics.setColor(color & 0xFFFFFF);
        altGraphics.fillRect(x, y, 1, 1);
        if (cachedClipRow == y) {
            altRowBuffer[x] = color | 0xFF000000;
        }
    }

    static void setRowCache(boolean on) {
        // Caching only takes effect in true colour. Each call drops the cached row, so the next
        // read refetches, which matters after the image was changed by anything other than
        // setPixel.
        rowCacheOn = on && !drawEnabled;
        cachedRow = -1;
    }

    static void setColIndexCache(boolean on) {
        colCacheOn = on && !drawEnabled;
        cachedCol = -1;
    }

    static void setClipCache(boolean on) {
        clipCacheOn = on && !drawEnabled;
        cachedClipRow = -1;
    }

    // The effects' scratch grid; it stores what getPixel returns
    static void allocWorkGrid(int width, int height) {
        // Only grows, and never below the canvas size. For example, asking for 300 x 100 on a 240
        // x 320 canvas allocates 300 x 320; a later 200 x 200 request reuses it.
        if (drawEnabled) {
            if (greenPlane == null || greenPlane.length < width || greenPlane[0].length < height) {
                greenPlane = new byte[Math.max(width, canvasWidth)][Math.max(height, canvasHeight)];
            }
        } else if (bufferImage == null || bufferImage.getWidth() < width || bufferImage.getHeight() < height) {
            bufferImage = Image.createImage(Math.max(width, canvasWidth), Math.max(height, canvasHeight));
        }
    }

    // The grid stays allocated for the next effect
    static void freeWorkGrid() {
        // Only switches the row cache off; the grid itself is kept.
        setRowCache(false);
    }

    static void setWorkPixel(int x, int y, int color) {
        if (drawEnabled) {
            greenPlane[x][y] = (byte) color;
        } else {
            // Fetches a Graphics on every write, so filling a large area pixel by pixel this way
            // is slow.
            Graphics g = bufferImage.getGraphics();
            g.setColor(color & 0xFFFFFF);
            g.fillRect(x, y, 1, 1);
        }
    }

    static int getWorkPixel(int x, int y) {
        if (drawEnabled) {
            return greenPlane[x][y] & 0xFF;
        }
        int[] rgb = new int[1];
        bufferImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static int toUnsigned(int value) {
        // Turns a signed byte from the palette or grid into 0..255 through CanvasRenderer.
        return CanvasRenderer.unsigned(value);
    }

    static int redOf(int color) {
        // In palette mode the argument is an index and red is read from palette entry index * 3;
        // in true colour it comes from bits 16 to 23.
        if (drawEnabled) {
            return toUnsigned(palette[toUnsigned(color) * 3]);
        }
        return color >> 16 & 0xFF;
    }

    static int greenOf(int color) {
        if (drawEnabled) {
            return toUnsigned(palette[toUnsigned(color) * 3 + 1]);
        }
        return color >> 8 & 0xFF;
    }

    static int blueOf(int color) {
        if (drawEnabled) {
            return toUnsigned(palette[toUnsigned(color) * 3 + 2]);
        }
        return color & 0xFF;
    }

    // 0xRRGGBB of a pixel value
    static int toRgb(int color) {
        // Always yields 0xRRGGBB with no alpha. In palette mode it resolves the index, so index
        // 255 of the standard palette gives 0xFFFFFF.
        return redOf(color) << 16 | greenOf(color) << 8 | blueOf(color);
    }

    static int packColor(int a, int r, int g, int b) {
        // Nothing is masked, so each component must already be within 0..255.
        return a << 24 | r << 16 | g << 8 | b;
    }

    // A colour that shows on a pixel of this value: cyan on reddish pixels, red otherwise
    static int contrastColor(int color) {
        // Uses & rather than &&, so all three components are looked up even when the first test
        // fails.
        if (redOf(color) > 127 & greenOf(color) < 128 & blueOf(color) < 128) {
            return CanvasRenderer.packRgb(0, 255, 255);
        }
        return CanvasRenderer.packRgb(255, 0, 0);
    }

    // The pixel value of an RGB colour (components may come as signed bytes): the index of the
    // nearest colour of the picture's palette, dithered through the 3-3-2 palette first when
    // colour matching (enabledA) is on, or the colour itself
    static int findColorIndex(int r, int g, int b) {
        // Masking first turns signed byte components into 0..255.
        r &= 0xFF;
        g &= 0xFF;
        b &= 0xFF;
        if (!drawEnabled) {
            return 0xFF000000 | r << 16 | g << 8 | b;
        }
        if (enabledA) {
            // The 3-3-2 index i is spread back to full range. For i = 255, red is 7*255/7 = 255,
            // green is (31/4)*255/7 = 255 and blue is 3*85 = 255.
            int i = toUnsigned(CanvasRenderer.quantize(r, g, b));
            r = i / 32 * 255 / 7;
            g = i % 32 / 4 * 255 / 7;
            b = i % 4 * 85;
        }
        // Searches by squared RGB distance; because the test is strict, a tie keeps the lower
        // index. The largest distance, 3 * 255^2 = 195075, fits easily in an int.
        int best = 0, least = Integer.MAX_VALUE;
        for (int i = 0; i < 256; i++) {
            int dr = r - toUnsigned(palette[i * 3]), dg = g - toUnsigned(palette[i * 3 + 1]), db = b - toUnsigned(palette[i * 3 + 2]);
            if (dr * dr + dg * dg + db * db < least) {
                least = dr * dr + dg * dg + db * db;
                best = i;
            }
        }
        return best;
    }

    // The index of the standard 3-3-2 palette nearest to a true colour
    static int standardIndex(int color) {
        // Rounds each channel to its nearest level. For 0x808080, red is (128*7+127)/255 = 4,
        // green is 4 and blue is (128+42)/85 = 2, so the index is 4*32 + 4*4 + 2 = 146.
        return (redOf(color) * 7 + 127) / 255 * 32 + (greenOf(color) * 7 + 127) / 255 * 4 + (blueOf(color) + 42) / 85;
    }

    // The standard palette: entry i has 3 bits of red, 3 of green and 2 of blue
    static void initPalette() {
        for (int i = 0; i < 256; i++) {
            // Entry 146, for example, gets red 4*255/7 = 145, green 145 and blue 2*85 = 170.
            palette[i * 3] = (byte) (i / 32 * 255 / 7);
            palette[i * 3 + 1] = (byte) (i % 32 / 4 * 255 / 7);
            palette[i * 3 + 2] = (byte) (i % 4 * 85);
        }
    }

    static void clearPalette() {
        // All 256 entries become black.
        for (int i = 0; i < 768; i++) {
            palette[i] = 0;
        }
    }

    static boolean isDefaultPalette() {
        // True colour has no palette, so it always counts as default.
        if (!drawEnabled) {
            return true;
        }
        for (int i = 0; i < 256; i++) {
            // The byte casts matter because palette holds signed bytes, so a level such as 255 is
            // stored as -1.
            if (palette[i * 3] != (byte) (i / 32 * 255 / 7) | palette[i * 3 + 1] != (byte) (i % 32 / 4 * 255 / 7)
                    | palette[i * 3 + 2] != (byte) (i % 4 * 85)) {
                return false;
            }
        }
        return true;
    }

    // Draws the palette picture again into canvasImage
    static void renderPalette() {
        // Redraws only gridCols x gridCols2 pixel by pixel, so a palette edit shows on screen; the
        // buffer outside the picture is left as it is.
        if (!drawEnabled) {
            return;
        }
        Graphics g = canvasImage.getGraphics();
        for (int x = 0; x < gridCols; x++) {
            for (int y = 0; y < gridCols2; y++) {
                g.setColor(toRgb(pixelGrid[x][y]));
                g.fillRect(x, y, 1, 1);
            }
        }
    }

    // Draws the clipboard again into clipImage
    static void renderPreview() {
        // Does nothing while the clipboard is empty (imageWidth 0).
        if (imageWidth > 0) {
            ImageFileCanvas.loadState();
            ImageFileCanvas.renderPixelsToImage();
        }
    }

    // ---------------------------------------------------------------- document

    // Buffers for a canvasWidth x canvasHeight canvas; the picture fills it, cleared to colour B
    static void initialize() {
        // The old buffers are released and collected before the new ones are allocated, so both
        // sets are never held at once.
        pixelGrid = null;
        altIndices = null;
        greenPlane = null;
        backGrid = null;
        canvasImage = null;
        clipImage = null;
        bufferImage = null;
        undoImage = null;
        System.gc();
        palette = new byte[768];
        savedBytes = new byte[768];
        // Only palette mode gets the index grids; both modes get canvasImage and bufferImage.
        if (drawEnabled) {
            pixelGrid = new byte[canvasWidth][canvasHeight];
            altIndices = new byte[canvasWidth][canvasHeight];
            greenPlane = new byte[canvasWidth][canvasHeight];
        }
        initPalette();
        canvasImage = Image.createImage(canvasWidth, canvasHeight);
        bufferImage = Image.createImage(canvasWidth, canvasHeight);
        blankImage = Image.createImage(1, 1);
        paddedWidth = canvasWidth;
        paddedHeight = canvasHeight;
        // The clipboard counts as empty from here on, which paste, the tiling labels and
        // renderPreview check.
        imageWidth = 0;
        imageHeight = 0;
        hasPreview = false;
        newPicture(canvasWidth, canvasHeight);
    }

    static void newPicture(int width, int height) {
        // The steps run in order: the size is set, the picture is cleared, the view and selection
        // are reset, and the snapshot is taken last, so undo returns to the blank picture.
        gridCols = width;
        gridCols2 = height;
        CanvasRenderer.clearCanvas();
        resetView();
        selectAll();
        centerView();
        saveState();
    }

    // Keeps the picture as it is now for undo
    static void saveState() {
        // Keeps a single level of undo; each call overwrites the previous snapshot, and the size
        // is kept as well.
        undoCols = gridCols;
        undoRows = gridCols2;
        if (drawEnabled) {
            // The snapshot buffers are allocated on first use; palette mode copies the whole
            // canvas-sized grid and all 768 palette bytes.
            if (backGrid == null) {
                backGrid = new byte[canvasWidth][canvasHeight];
            }
            if (savedBytes == null) {
                savedBytes = new byte[768];
            }
            for (int x = 0; x < canvasWidth; x++) {
                System.arraycopy(pixelGrid[x], 0, backGrid[x], 0, canvasHeight);
            }
            System.arraycopy(palette, 0, savedBytes, 0, 768);
        } else {
            if (undoImage == null) {
                undoImage = Image.createImage(canvasWidth, canvasHeight);
            }
            undoImage.getGraphics().drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void undo() {
        // The snapshot is not consumed, so pressing Clear again restores the same picture once
        // more.
        gridCols = undoCols;
        gridCols2 = undoRows;
        if (drawEnabled) {
            for (int x = 0; x < canvasWidth; x++) {
                System.arraycopy(backGrid[x], 0, pixelGrid[x], 0, canvasHeight);
            }
            System.arraycopy(savedBytes, 0, palette, 0, 768);
            // In palette mode the restored indices are drawn again into canvasImage so the screen
            // matches.
            renderPalette();
        } else {
            canvasImage.getGraphics().drawImage(undoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // If the selection reaches beyond the restored size, it falls back to the whole picture so
        // later loops stay inside it.
        if (panX + prevCols > gridCols | panY + prevRows > gridCols2) {
            selectAll();
        }
        centerView();
    }

    // Going from the colour type to b/w (MenuCanvas): each pixel becomes black or white by its
    // brightness, the indices of the standard palette installed next
    static void beginFileTypeChange() {
        // Brightness is read through redOf and its siblings, which use the palette still in place,
        // so this must run before the standard palette replaces it. A sum below 384 gives index 0,
        // otherwise 255: grey 128,128,128 sums to exactly 384 and becomes 255, which is white in
        // the standard palette.
        for (int x = 0; x < gridCols; x++) {
            for (int y = 0; y < gridCols2; y++) {
                int p = pixelGrid[x][y];
                pixelGrid[x][y] = (byte) (redOf(p) + greenOf(p) + blueOf(p) < 384 ? 0 : 255);
            }
        }
    }

    static void selectAll() {
        // The selection becomes the whole picture, from (0, 0) to gridCols x gridCols2.
        panX = 0;
        panY = 0;
        prevCols = gridCols;
        prevRows = gridCols2;
    }

    // ---------------------------------------------------------------- view and cursor

    static void resetView() {
        // Puts the cursor and the view at the picture's top-left corner.
        cursorX2 = 0;
        cursorY2 = 0;
        anchorX = 0;
        anchorY = 0;
        nudgeX = 0;
        nudgeY = 0;
    }

    // Fits the view to the picture and the zoom, keeping the cursor in it, centred where it can
    static void centerView() {
        // Example: a picture 100 wide, a view 40 wide and the cursor at x 90. boundW is 40,
        // anchorX is max(0, min(90 - 20, 60)) = 60 and nudgeX is 30, so the cursor stays at x 90
        // and the view shows 60..99.
        boundW = Math.min(gridCols, cellWidth);
        boundH = Math.min(gridCols2, mapHeight);
        // Clamping first keeps the cursor inside a picture that may have shrunk since it was
        // placed.
        int x = Math.min(anchorX + nudgeX, gridCols - 1);
        int y = Math.min(anchorY + nudgeY, gridCols2 - 1);
        anchorX = Math.max(0, Math.min(x - boundW / 2, gridCols - boundW));
        anchorY = Math.max(0, Math.min(y - boundH / 2, gridCols2 - boundH));
        nudgeX = x - anchorX;
        nudgeY = y - anchorY;
        cursorX2 = anchorX;
        cursorY2 = anchorY;
    }

    // Moves the cursor, wrapping at the picture's edges; the view follows it
    static void moveCursor(int dx, int dy) {
        // (x0, y0) is the cursor before the move, the start of the pen's stroke.
        int x0 = anchorX + nudgeX;
        int y0 = anchorY + nudgeY;
        int x = x0 + dx;
        int y = y0 + dy;
        boolean wrapped = x < 0 | y < 0 | x >= gridCols | y >= gridCols2;
        // Wraps into range. For x = -1 on a picture 100 wide, ((-1 % 100) + 100) % 100 = 99.
        x = (x % gridCols + gridCols) % gridCols;
        y = (y % gridCols2 + gridCols2) % gridCols2;
        // The pen draws only on a move that did not wrap, so a wrap does not draw a line across
        // the picture; the line is drawn in the mask's default colour, black.
        if (penDown & !wrapped) {
            Image mask = newMask();
            mask.getGraphics().drawLine(x0, y0, x, y);
            applyMask(mask, false);
        }
        // The view scrolls just enough to bring the cursor back inside it, rather than recentring.
        if (x < anchorX) {
            anchorX = x;
        }
        if (x > anchorX + boundW - 1) {
            anchorX = x - boundW + 1;
        }
        if (y < anchorY) {
            anchorY = y;
        }
        if (y > anchorY + boundH - 1) {
            anchorY = y - boundH + 1;
        }
        nudgeX = x - anchorX;
        nudgeY = y - anchorY;
        cursorX2 = anchorX;
        cursorY2 = anchorY;
    }

    // The guide marks over a view at (x, y), w x h on screen, showing the picture from
    // (scrollX, scrollY) at scale screen pixels a pixel
    static void paintMarks(Graphics g, int x, int y, int w, int h, int scrollX, int scrollY, int scale) {
        g.setColor(255, 0, 255);
        g.setStrokeStyle(Graphics.DOTTED);
        for (int i = 0; i < markCount; i++) {
            // Each mark is placed at the middle of its cell. With scale 4, markX 10 and scrollX 8,
            // the centre lies 8 + 2 pixels right of x.
            int mx = x + (markX[i] - scrollX) * scale + scale / 2;
            int my = y + (markY[i] - scrollY) * scale + scale / 2;
            if (markType[i] == 0) {
                g.drawLine(x, my, x + w - 1, my);
            }
            if (markType[i] == 1) {
                g.drawLine(mx, y, mx, y + h - 1);
            }
            if (markType[i] == 2) {
                g.drawLine(mx - 4, my, mx + 4, my);
                g.drawLine(mx, my - 4, mx, my + 4);
            }
        }
        g.setStrokeStyle(Graphics.SOLID);
    }

    // ---------------------------------------------------------------- drawing tools

    // A white picture-sized image; what is drawn on it in black is then put into the picture
    static Image newMask() {
        // Has the picture's size, so shapes are drawn on it in picture coordinates.
        return Image.createImage(gridCols, gridCols2);
    }

    // Puts colour A where the mask is dark, inside the selection; a filled shape in true colour
    // lets the picture show through by fillOpacity
    static void applyMask(Image mask, boolean fill) {
        // The whole mask is read once; a pixel counts as dark when its low byte (blue) is below
        // 128.
        int[] bits = new int[gridCols * gridCols2];
        mask.getRGB(bits, 0, gridCols, 0, 0, gridCols, gridCols2);
        Graphics g = canvasImage.getGraphics();
        // The loops are limited to the selection and to the picture, so nothing outside the
        // selection changes.
        int right = Math.min(panX + prevCols, gridCols);
        int bottom = Math.min(panY + prevRows, gridCols2);
        for (int y = panY; y < bottom; y++) {
            for (int x = panX; x < right; x++) {
                if ((bits[y * gridCols + x] & 0xFF) < 128) {
                    // Blending is used only for filled shapes in true colour with a non-zero
                    // opacity; palette mode always writes the plain colour A index.
                    if (fill & !drawEnabled & fillOpacity > 0) {
                        plot(g, x, y, CanvasRenderer.blend(colorA, getPixel(x, y), fillOpacity));
                    } else {
                        plot(g, x, y, colorA);
                    }
                }
            }
        }
    }

    static void plot(Graphics g, int x, int y, int color) {
        // In palette mode setPixel only changes the index, so the pixel is also drawn through g to
        // keep canvasImage in step; in true colour setPixel has already drawn it.
        setPixel(x, y, color);
        if (drawEnabled) {
            g.setColor(toRgb(color));
            g.fillRect(x, y, 1, 1);
        }
    }

    static int inverse(int color) {
        // In true colour, 0x102030 gives 0xFFEFDFCF. In palette mode the result is the nearest
        // palette index to the inverted colour.
        return findColorIndex(255 - redOf(color), 255 - greenOf(color), 255 - blueOf(color));
    }

    // A line lineWidth pixels thick, solid, or dotted (every other pixel) when ToggleCanvas.lineOn
    // is off
    static void thickLine(Graphics g, int x0, int y0, int x1, int y1) {
        // n is the longer side in pixels. A line that is at least as wide as it is tall stacks its
        // copies vertically, otherwise horizontally; width 3 uses offsets -1, 0 and 1.
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        boolean flat = Math.abs(x1 - x0) >= n;
        for (int i = 0; i < lineWidth; i++) {
            int ox = flat ? 0 : i - lineWidth / 2;
            int oy = flat ? i - lineWidth / 2 : 0;
            if (ToggleCanvas.lineOn) {
                g.drawLine(x0 + ox, y0 + oy, x1 + ox, y1 + oy);
            } else {
                // Dotted lines step t by 2 along the longer side. Math.max(n, 1) keeps a
                // single-point line from dividing by zero.
                for (int t = 0; t <= n; t += 2) {
                    g.fillRect(x0 + ox + (x1 - x0) * t / Math.max(n, 1), y0 + oy + (y1 - y0) * t / Math.max(n, 1), 1, 1);
                }
            }
        }
    }

    // The two-point shapes between (x0, y0) and (x1, y1): tools 5 to 11
    static void drawShape(Graphics g, int tool, int x0, int y0, int x1, int y1) {
        // (x, y) and w x h form the bounding box of the two points; each is inclusive, so a filled
        // shape adds 1 to cover the far point.
        int x = Math.min(x0, x1);
        int y = Math.min(y0, y1);
        int w = Math.abs(x1 - x0);
        int h = Math.abs(y1 - y0);
        if (tool == 8 | tool == 9) {
            // the "2" ellipses go out from the first point as their centre
            x = x0 - w;
            y = y0 - h;
            w *= 2;
            h *= 2;
        }
        // The corner arc is at most the smaller side, so a large cornerRadius on a small box
        // cannot exceed the box.
        int arc = Math.min(2 * cornerRadius, Math.min(w, h));
        if (tool == 5) {
            thickLine(g, x0, y0, x1, y1);
        }
        // Outlines are drawn lineWidth times, each inset by one more pixel, and stop once the
        // insets would cross the middle of the smaller side.
        for (int i = 0; i < lineWidth & 2 * i <= Math.min(w, h); i++) {
            if (tool == 6 | tool == 8) {
                g.drawArc(x + i, y + i, w - 2 * i, h - 2 * i, 0, 360);
            }
            if (tool == 10) {
                g.drawRoundRect(x + i, y + i, w - 2 * i, h - 2 * i, arc, arc);
            }
        }
        if (tool == 7 | tool == 9) {
            g.fillArc(x, y, w + 1, h + 1, 0, 360);
        }
        if (tool == 11) {
            g.fillRoundRect(x, y, w + 1, h + 1, arc, arc);
        }
    }

    // Fire with the current tool (ToolPanelCanvas mode 0 sets currentTool) at the cursor
    void useTool() {
        // The cursor's picture position, anchor plus offset.
        int x = anchorX + nudgeX;
        int y = anchorY + nudgeY;
        // Switching tools discards a half-made shape and lifts the pen.
        if (toolChanged) {
            toolChanged = false;
            pointCount = 0;
            penDown = false;
        }
        Image mask = newMask();
        Graphics g = mask.getGraphics();
        g.setColor(0);
        // The pen only toggles here; the strokes themselves come from moveCursor while penDown is
        // set. The snapshot is taken when the pen goes down, so one undo removes the whole stroke.
        if (currentTool == 0) {
            penDown = !penDown;
            if (penDown) {
                saveState();
                g.fillRect(x, y, 1, 1);
                applyMask(mask, false);
            }
        }
        if (currentTool == 1) {
            saveState();
            // The brush is a square for widths 1 and 2 and a disc from 3 up. Passing fill as true
            // lets fillOpacity apply.
            if (lineWidth < 3) {
                g.fillRect(x - lineWidth / 2, y - lineWidth / 2, lineWidth, lineWidth);
            } else {
                g.fillArc(x - lineWidth / 2, y - lineWidth / 2, lineWidth, lineWidth, 0, 360);
            }
            applyMask(mask, true);
        }
        if (currentTool == 2) {
            saveState();
            // A single pixel is inverted, and only inside the selection.
            if (x >= panX & x < panX + prevCols & y >= panY & y < panY + prevRows) {
                plot(canvasImage.getGraphics(), x, y, inverse(getPixel(x, y)));
            }
        }
        if (currentTool == 3 | currentTool == 4) {
            saveState();
            if (currentTool == 3) {
                CanvasRenderer.floodFill();
            } else {
                CanvasRenderer.floodFillToBorder();
            }
        }
        if (currentTool >= 5 & currentTool <= 11) {
            // The first fire only stores the point, with no snapshot; the second draws the shape
            // between the two points and clears the count.
            if (pointCount == 0) {
                pointX[0] = x;
                pointY[0] = y;
                pointCount = 1;
            } else {
                saveState();
                drawShape(g, currentTool, pointX[0], pointY[0], x, y);
                applyMask(mask, currentTool == 7 | currentTool == 9 | currentTool == 11);
                pointCount = 0;
            }
        }
        if (currentTool == 12) {
            // each fire adds a point; fire on the last point again ends the polyline
            if (pointCount == 0) {
                // The snapshot is taken at the first point, so one undo removes the whole
                // polyline.
                saveState();
                pointCount = 1;
            } else if (x == pointX[0] & y == pointY[0]) {
                pointCount = 0;
            } else {
                thickLine(g, pointX[0], pointY[0], x, y);
                applyMask(mask, false);
            }
            pointX[0] = x;
            pointY[0] = y;
        }
        if (currentTool == 13) {
            // Points collect until the third fire closes the triangle.
            pointX[pointCount] = x;
            pointY[pointCount] = y;
            pointCount++;
            if (pointCount == 3) {
                saveState();
                thickLine(g, pointX[0], pointY[0], pointX[1], pointY[1]);
                thickLine(g, pointX[1], pointY[1], pointX[2], pointY[2]);
                thickLine(g, pointX[2], pointY[2], pointX[0], pointY[0]);
                applyMask(mask, false);
                pointCount = 0;
            }
        }
        if (currentTool == 14) {
            // A new TextToolCanvas is made each time, so text left in an earlier one does not
            // carry over.
            textScreen = new TextToolCanvas();
            TextToolCanvas.editing = true;
            TextToolCanvas.firstFrame = true;
            showDisplayable(textScreen);
        }
    }

    // The text tool's text goes into the picture where TextToolCanvas placed it
    static void commitText() {
        // The snapshot comes first so undo removes the text. The text is drawn on a mask at the
        // cursor plus the text screen's pan offset, both in picture coordinates.
        saveState();
        Image mask = newMask();
        Graphics g = mask.getGraphics();
        g.setColor(0);
        TextToolCanvas.editing = fastMode;
        TextToolCanvas.drawTextAt(g, TextToolCanvas.cursorX + TextToolCanvas.panX, TextToolCanvas.cursorY + TextToolCanvas.panY);
        applyMask(mask, false);
    }

    // The selection into the clipboard
    static void copySelection() {
        // The clipboard takes the selection's size and a fresh image on every copy. altIndices has
        // the canvas's size, so any selection fits in it.
        imageWidth = prevCols;
        imageHeight = prevRows;
        clipImage = Image.createImage(imageWidth, imageHeight);
        altGraphics = clipImage.getGraphics();
        altGraphics.drawImage(canvasImage, -panX, -panY, Graphics.TOP | Graphics.LEFT);
        if (drawEnabled) {
            for (int x = 0; x < imageWidth; x++) {
                System.arraycopy(pixelGrid[panX + x], panY, altIndices[x], 0, imageHeight);
            }
        }
        hasPreview = true;
    }

    // Each pixel of the selection (only those of the picked colour unless applyToAll) through f:
    // 0 colour B, 1 inverted, 2 the clipboard tiled from the selection's corner
    static void overSelection(int f) {
        // One snapshot covers the whole selection. Modes 0 and 1 ignore applyToAll. Mode 2 needs a
        // non-empty clipboard, which its callers check.
        saveState();
        Graphics g = canvasImage.getGraphics();
        for (int x = panX; x < panX + prevCols; x++) {
            for (int y = panY; y < panY + prevRows; y++) {
                int p = getPixel(x, y);
                if (f == 0) {
                    plot(g, x, y, colorB);
                }
                if (f == 1) {
                    plot(g, x, y, inverse(p));
                }
                if (f == 2 & (applyToAll | p == EditCanvas.pickedColor)) {
                    // The modulo tiles the clipboard. With an 8 x 8 clipboard, the pixel at offset
                    // (10, 3) in the selection takes clipboard pixel (2, 3); clipboard pixels
                    // equal to DrawCanvas.pickedColor are skipped.
                    int c = getAltPixel((x - panX) % imageWidth, (y - panY) % imageHeight);
                    if (c != DrawCanvas.pickedColor) {
                        plot(g, x, y, c);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers for other screens

    static void showDisplayable(Displayable d) {
        // switched tells dispatch, and through it paint, that another screen has taken over.
        switched = true;
        TallaVex.display.setCurrent(d);
    }

    // The path a path box was given
    static String resolvePath(String typed) {
        // Repeated double slashes collapse into one. "a///b" becomes "a//b" and then "a/b".
        String path = typed.trim();
        int at = path.indexOf("//");
        while (at >= 0) {
            path = path.substring(0, at) + path.substring(at + 1);
            at = path.indexOf("//");
        }
        return path;
    }

    // True when the percentage a progress bar shows has changed
    static boolean shouldUpdateProgress(int value, int max) {
        // With max 200, value 0 always reports, value 1 (still 0%) does not, and value 2 (1%)
        // does. A max of 0 counts as 100%.
        int percent = max > 0 ? value * 100 / max : 100;
        if (value == 0 | percent != lastPercent) {
            lastPercent = percent;
            return true;
        }
        return false;
    }

    static String padTwoDigits(String s) {
        // "7" becomes "07"; an empty or longer string is returned unchanged.
        return s.length() == 1 ? "0" + s : s;
    }

    static int pow(int base, int exponent) {
        return ImageFileCanvas.intPower(base, exponent);
    }

    // The editor's state, and the picture too when asked for
    static void reset(boolean picture) {
        // Clears the pending label, steps, tool points and message; the picture is cleared only
        // when asked, keeping its current size.
        menuLabel = "";
        mode = 0;
        pointCount = 0;
        penDown = false;
        messageShown = false;
        if (picture) {
            newPicture(gridCols, gridCols2);
        }
    }

    // The settings as MainCanvas.loadSettings reads them, one byte a record
    static void saveSettings() {
        // Root index 5 is kept when FileAccess.rootPath matches no prefix; when several match, the
        // last one wins.
        int root = 5;
        for (int i = 0; i < MainCanvas.rootPrefixes.length; i++) {
            if (MainCanvas.rootPrefixes[i].equals(FileAccess.rootPath)) {
                root = i;
            }
        }
        // The layout byte is 0 for the framed layout, 6 for the framed layout without the title
        // bar and 7 for the whole screen.
        int[] values = {Strings.language, enabledA ? 1 : 0, enabledB ? 1 : 0, ToggleCanvas.lineOn ? 1 : 0,
                autoClear ? 1 : 0, showProgress ? 1 : 0, compactLayout ? (modeFlag ? 6 : 7) : 0, root,
                loading ? 1 : 0, MainCanvas.paletteOn ? 1 : 0, MainCanvas.windowFontOn ? 1 : 0};
        try {
            RecordStore store = RecordStore.openRecordStore("pcdata", true);
            for (int i = 0; i < values.length; i++) {
                byte[] record = {(byte) values[i]};
                // Record i + 1 is overwritten when it exists, otherwise appended, so the store
                // holds the values in order as records 1 to 11. A failure is only printed.
                if (store.getNumRecords() > i) {
                    store.setRecord(i + 1, record, 0, 1);
                } else {
                    store.addRecord(record, 0, 1);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- dispatch

    static void done() {
        // Marks the handed-over label as handled and ends any multi-step job.
        menuLabel = "";
        mode = 0;
    }

    static void effect(int action) {
        done();
        // The snapshot is taken before CanvasRenderer runs the numbered action, so one undo
        // reverts the effect.
        saveState();
        CanvasRenderer.pendingAction = action;
        CanvasRenderer.startPending = true;
        showDisplayable(new CanvasRenderer());
    }

    static void fileJob(int action) {
        // The BatchCreate label is kept so that, when the job screen hands control back,
        // dispatchFiles continues the batch.
        if (!menuLabel.equals("BatchCreate")) {
            done();
        }
        filePath = errorText;
        ImageFileCanvas.pendingAction = action;
        ImageFileCanvas.needsInit = true;
        showDisplayable(new ImageFileCanvas());
    }

    static void slider(int sliderMode) {
        done();
        SettingSliderCanvas.mode = sliderMode;
        // The slider opens at the current value; line width is shown doubled, so width 3 opens at
        // 6.
        if (sliderMode == 8) SettingSliderCanvas.value = lineWidth * 2;
        if (sliderMode == 17) SettingSliderCanvas.value = fillOpacity;
        if (sliderMode == 18) SettingSliderCanvas.value = cornerRadius;
        showDisplayable(new SettingSliderCanvas());
    }

    static void question(int questionMode) {
        done();
        ModeMenuCanvas.mode = questionMode;
        showDisplayable(new ModeMenuCanvas());
    }

    static void rgbSliders(int rgbMode) {
        done();
        RgbSliderCanvas.mode = rgbMode;
        showDisplayable(new RgbSliderCanvas());
    }

    // EditCanvas picks a colour from the picture: for effect e, or for a file export
    static void pickColor(int e) {
        done();
        // Sets up EditCanvas fresh, with needsInit and without its message, for effect index e.
        EditCanvas.effectIndex = e;
        EditCanvas.needsInit = true;
        EditCanvas.messageMode = false;
        showDisplayable(new EditCanvas());
    }

    // DrawCanvas picks a colour from the clipboard
    static void pickClipColor(int m) {
        // Sets up DrawCanvas fresh, with needsInit and without help, in mode m.
        done();
        DrawCanvas.mode = m;
        DrawCanvas.needsInit = true;
        DrawCanvas.showHelp = false;
        showDisplayable(new DrawCanvas());
    }

    static void menu(int screen) {
        done();
        ListMenuCanvas.screen = screen;
        showDisplayable(new ListMenuCanvas());
    }

    static void browse(int action) {
        done();
        FileBrowser.actionId = action;
        showDisplayable(new FileBrowser());
    }

    static void paste(int index) {
        done();
        // With an empty clipboard the label is cleared and nothing opens.
        if (imageWidth > 0) {
            ScrollCanvas.selectedIndex = index;
            ScrollCanvas.firstPaint = true;
            ScrollCanvas.background = canvasImage;
            ScrollCanvas.overlayImage = clipImage;
            showDisplayable(new ScrollCanvas());
        }
    }

    // A setting's screen: shown first (true), and the setting kept once the screen is back
    static boolean setting() {
        // On the first pass it returns true so the caller shows the setting's screen. On the pass
        // after that screen returns, the settings are saved and the step ends.
        if (mode == 0) {
            mode = 1;
            return true;
        }
        saveSettings();
        done();
        return false;
    }

    static void message(String title, String line) {
        // Always shows an information box with the editor's title icon and a single text line.
        MessageBox.setLabels(titleIcon, MessageBox.MODE_INFO, title, line, "", "", "", "");
    }

    static String onOff(boolean on) {
        // The text comes from string 194 when on and string 195 when off.
        return Strings.get(on ? 194 : 195);
    }

    // The three layouts of settings record 7 in turn: framed, framed without the title bar, and
    // the whole screen
    static void nextLayout() {
        // Each call moves to the next layout and wraps from the last back to the first. Framed
        // layouts keep a 4-pixel margin and a soft key row of lineHeight + 6; the whole screen has
        // neither. The view is laid out again before the choice is saved.
        int lineHeight = UiPainter.getLineHeight();
        if (!compactLayout) {
            compactLayout = true;
            modeFlag = true;
            canvasLeft = 4;
            buttonHeight = lineHeight + 6;
        } else if (modeFlag) {
            modeFlag = false;
            canvasLeft = 0;
            buttonHeight = 0;
        } else {
            compactLayout = false;
            modeFlag = true;
            canvasLeft = 4;
            buttonHeight = lineHeight + 6;
        }
        MainCanvas.relayout();
        saveSettings();
    }

    static void nextKeySet() {
        // The current vendorName picks the next key set's setter in a fixed cycle; any other name
        // takes the final branch.
        String theme = MainCanvas.vendorName;
        if (theme == "-=\u897f\u95e8\u5b50=-") { // "-=西门子=-"
            MainCanvas.setMotorolaKeys();
        } else if (theme == "-=\u6469\u6258\u7f57\u62c9=-") { // "-=摩托罗拉=-"
            MainCanvas.setSonyKeys();
        } else if (theme == "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-") { // "-=索尼爱立信=-"
            MainCanvas.setNokiaKeys();
        } else if (theme == "-=\u8bfa\u57fa\u4e9a=-") { // "-=诺基亚=-"
            MainCanvas.setSamsungKeys();
        } else if (theme == "-=\u4e09\u661f=-") { // "-=三星=-"
            MainCanvas.setLgKeys();
        } else {
            MainCanvas.setSiemensKeys();
        }
    }

    // The window font (MainCanvas.windowFontOn) on or off
    static void windowFont(boolean on) {
        // With the window font off, the font height comes from the small bold monospace system
        // font instead of the glyph height. lastIndex follows fontHeight either way.
        MainCanvas.windowFontOn = on;
        if (on) {
            WindowFont.loadResource(MainCanvas.fontPath);
            fontHeight = WindowFont.glyphHeight;
        } else {
            WindowFont.loaded = false;
            WindowFont.fontData = null;
            fontHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
        }
        lastIndex = fontHeight;
    }

    // Acts on what the last screen handed over; true when it has shown another screen
    static boolean dispatch() {
        // The result flags are handled before the label, each cleared first so it acts only once.
        if (clearRequested) {
            clearRequested = false;
            renderPalette();
            centerView();
        }
        if (paletteChanged) {
            paletteChanged = false;
            renderPalette();
        }
        if (previewing) {
            previewing = false;
            commitText();
        }
        if (truncated) {
            truncated = false;
            // SizeCanvas mode 1 makes a new picture and carries on to the label. Any other mode
            // starts effect 26 (mode 2) or 27 and returns at once, skipping the label.
            if (SizeCanvas.mode == 1) {
                newPicture(SizeCanvas.width, SizeCanvas.height);
            } else {
                menuLabel = "";
                effect(SizeCanvas.mode == 2 ? 26 : 27);
                return true;
            }
        }
        String l = menuLabel;
        // switched is reset here, so only a screen shown by the label handlers counts.
        switched = false;
        if (l.length() > 0) {
            // Every group is tried in turn with the same label. A group that does not know the
            // label does nothing.
            dispatchEffects(l);
            dispatchEdit(l);
            dispatchOptions(l);
            dispatchCommands(l);
            dispatchFiles(l);
        }
        return switched;
    }

    static void dispatchEffects(String l) {
        // A plain label opens a question, slider or colour screen, while a label with a digit
        // suffix starts the CanvasRenderer effect with the parameters chosen earlier.
        if (l.equals("Uni-\u041f\u0430\u043b\u0438\u0442\u0440\u0430")) effect(22); // "Uni-Палитра"
        if (l.equals("\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435")) question(15); // "Сглаживание"
        if (l.equals("\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352")) slider(0); // "Сглаживание2"
        if (l.equals("\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04353")) effect(showToolbar ? 2 : 34); // "Сглаживание3"
        if (l.equals("\u041e\u0433\u0440\u0430\u043d\u043a\u0430")) question(0); // "Огранка"
        if (l.equals("\u041e\u0433\u0440\u0430\u043d\u043a\u04302")) effect(3); // "Огранка2"
        if (l.equals("\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u0442")) question(14); // "Градиент"
        if (l.equals("\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215")) question(1); // "Градиент15"
        if (l.equals("\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422")) question(6); // "Градиент2"
        if (l.equals("\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423")) { // "Градиент3"
            if (applyToAll) effect(4); else pickColor(1);
        }
        if (l.equals("\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04424")) effect(4); // "Градиент4"
        if (l.equals("\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c")) rgbSliders(2); // "Цветность"
        if (l.equals("\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c2")) effect(18); // "Цветность2"
        if (l.equals("\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u0442")) slider(2); // "Контраст"
        if (l.equals("\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422")) effect(15); // "Контраст2"
        if (l.equals("\u042f\u0440\u043a\u043e\u0441\u0442\u044c")) slider(3); // "Яркость"
        if (l.equals("\u042f\u0440\u043a\u043e\u0441\u0442\u044c2")) effect(16); // "Яркость2"
        if (l.equals("\u0426\u0432\u0435\u0442")) rgbSliders(1); // "Цвет"
        if (l.equals("\u0426\u0432\u0435\u04422")) effect(17); // "Цвет2"
        if (l.equals("\u0413\u0430\u043c\u043c\u0430")) slider(4); // "Гамма"
        if (l.equals("\u0413\u0430\u043c\u043c\u04302")) effect(19); // "Гамма2"
        if (l.equals("\u042d\u0444\u0444\u0435\u043a\u0442\u044b")) menu(4); // "Эффекты"
        if (l.equals("\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d")) { // "Сканлайн"
            // The scanline effect needs twice the picture to fit the canvas. A picture 130 wide on
            // a 240-wide canvas shows the error box instead.
            if (gridCols * 2 > canvasWidth | gridCols2 * 2 > canvasHeight) {
                done();
                MessageBox.setLabels(titleIcon, MessageBox.MODE_ERROR, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), Strings.get(374) + canvasWidth + "\u0445" + canvasHeight, Strings.get(375));
            } else {
                question(4);
            }
        }
        if (l.equals("\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2")) effect(7); // "Сканлайн2"
        if (l.equals("3D")) question(3);
        if (l.equals("3D2")) effect(8);
        if (l.equals("\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u0430")) slider(13); // "Обрисовка"
        if (l.equals("\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u04302")) effect(9); // "Обрисовка2"
        if (l.equals("\u0422\u0435\u043d\u044c")) { // "Тень"
            done();
            showDisplayable(new OffsetCanvas());
        }
        if (l.equals("\u0422\u0435\u043d\u044c2")) effect(10); // "Тень2"
        if (l.equals("\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u0435")) question(2); // "Свечение"
        if (l.equals("\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352")) effect(11); // "Свечение2"
        if (l.equals("\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d")) { // "Широкий экран"
            done();
            nextLayout();
        }
        // the extra effects (ListMenuCanvas screen 4)
        if (l.equals("\u0417\u0432\u0435\u0437\u0434\u044b")) slider(6); // "Звезды"
        if (l.equals("\u0417\u0432\u0435\u0437\u0434\u044b2")) question(12); // "Звезды2"
        if (l.equals("\u0417\u0432\u0435\u0437\u0434\u044b25")) { // "Звезды25"
            if (applyToAll) effect(6); else pickColor(3);
        }
        if (l.equals("\u0417\u0432\u0435\u0437\u0434\u044b3")) effect(6); // "Звезды3"
        if (l.equals("\u0416\u0430\u0440\u0430")) slider(1); // "Жара"
        if (l.equals("\u0416\u0430\u0440\u04302")) effect(5); // "Жара2"
        if (l.equals("\u0421\u043d\u0435\u0433")) question(13); // "Снег"
        if (l.equals("\u0421\u043d\u0435\u043318")) slider(9); // "Снег18"
        if (l.equals("\u0421\u043d\u0435\u04332")) { // "Снег2"
            if (applyToAll) effect(13); else pickColor(4);
        }
        if (l.equals("\u0421\u043d\u0435\u04333")) effect(13); // "Снег3"
        if (l.equals("\u041f\u043b\u0430\u043c\u044f")) slider(10); // "Пламя"
        if (l.equals("\u041f\u043b\u0430\u043c\u044f2")) effect(14); // "Пламя2"
        if (l.equals("\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c")) slider(14); // "Адский огонь"
        if (l.equals("\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c2")) effect(33); // "Адский огонь2"
        if (l.equals("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u0435")) pickColor(5); // "Возгорание"
        if (l.equals("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04352")) slider(15); // "Возгорание2"
        if (l.equals("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04353")) { // "Возгорание3"
            // The slider's value is stored as shadowLength before the next question opens, because
            // the following slider reuses SettingSliderCanvas.value.
            shadowLength = SettingSliderCanvas.value;
            question(16);
        }
        if (l.equals("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04354")) slider(16); // "Возгорание4"
        if (l.equals("\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04355")) { // "Возгорание5"
            // The second slider's value becomes shadowSpread before effect 35 runs.
            shadowSpread = SettingSliderCanvas.value;
            effect(35);
        }
        if (l.equals("\u0421\u0435\u043f\u0438\u044f")) effect(20); // "Сепия"
        if (l.equals("\u0421\u0435\u0440\u043e\u0441\u0442\u044c")) effect(21); // "Серость"
        if (l.equals("\u0420\u0435\u043b\u044c\u0435\u0444")) slider(11); // "Рельеф"
        if (l.equals("\u0420\u0435\u043b\u044c\u0435\u04442")) effect(31); // "Рельеф2"
        if (l.equals("\u0420\u0435\u0437\u043a\u043e\u0441\u0442\u044c")) slider(12); // "Резкость"
        if (l.equals("\u0413\u043b\u044e\u043a\u04382")) effect(32); // "Глюки2"
        if (l.equals("\u0421\u043f\u0440\u0435\u0439")) slider(7); // "Спрей"
        if (l.equals("\u0421\u043f\u0440\u0435\u04392")) { // "Спрей2"
            done();
            // The spray runs here directly, without a CanvasRenderer screen, after its own
            // snapshot.
            saveState();
            CanvasRenderer.spray();
        }
        if (l.equals("\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430")) effect(12); // "Цветозамена"
    }

    static void dispatchEdit(String l) {
        // Labels for selection, the clipboard and picture-wide edits.
        if (l.equals("\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c")) { // "Выделить"
            done();
            SelectionCanvas.firstPaint = true;
            showDisplayable(new SelectionCanvas());
        }
        if (l.equals("C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435")) { // "Cнять выд-е"
            done();
            selectAll();
        }
        if (l.equals("\u0412\u044b\u0440\u0435\u0437\u0430\u0442\u044c")) { // "Вырезать"
            done();
            // The selection is copied first, then cleared to colour B; overSelection's snapshot
            // lets undo bring the cut area back.
            copySelection();
            overSelection(0);
        }
        if (l.equals("\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c")) { // "Копировать"
            done();
            copySelection();
        }
        if (l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c")) paste(0); // "Вставить"
        if (l.equals("\u0421\u043f\u0435\u0446\u0432\u0441\u0442\u0430\u0432\u043a\u0430")) paste(1); // "Спецвставка"
        if (l.equals("\u0421\u0434\u0432\u0438\u0433") | l.equals("\u0414\u0443\u0431\u043b\u0438\u043a\u0430\u0442")) { // "Сдвиг", "Дубликат"
            // The selection goes into the clipboard and placement opens in paste mode 2.
            copySelection();
            paste(2);
        }
        if (l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2") | l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3")) { // "Вставить2", "Вставить3"
            // a plain paste: no opacity, no transparent colour; a move (edit grid cell 10) clears
            // its source once it is placed, after the undo snapshot
            SettingSliderCanvas.value = 0;
            DrawCanvas.pickedColor = 300;
            effect(1);
            if (l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3") & lastEdit == 10) { // "Вставить3"
                overSelection(0);
            }
        }
        if (l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c4")) slider(5); // "Вставить4"
        if (l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c5")) pickClipColor(1); // "Вставить5"
        if (l.equals("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c6")) effect(1); // "Вставить6"
        if (l.equals("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c")) { // "Очистить"
            done();
            saveState();
            CanvasRenderer.clearCanvas();
        }
        if (l.equals("\u0417\u0430\u043a\u0440\u0430\u0441\u0438\u0442\u044c")) { // "Закрасить"
            done();
            saveState();
            // The black selection image is made once and kept for later fills.
            if (selectionImage == null) {
                selectionImage = Image.createImage(canvasWidth, canvasHeight);
                Graphics g = selectionImage.getGraphics();
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            if (drawEnabled) {
                CanvasRenderer.fillSelection();
            } else {
                CanvasRenderer.blendSelection(colorA);
            }
        }
        if (l.equals("\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c \u0432\u0441\u0451")) { // "Обратить всё"
            done();
            saveState();
            // The whole picture is inverted and, in palette mode, drawn again.
            CanvasRenderer.loadState();
            CanvasRenderer.invertImage();
            renderPalette();
        }
        if (l.equals("\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c")) { // "Обратить"
            done();
            overSelection(1);
        }
        if (l.equals("\u041c\u043e\u0437\u0430\u0438\u043a\u0430")) { // "Мозаика"
            // DrawCanvas shows the clipboard; with none there is nothing to tile
            done();
            if (imageWidth > 0) {
                pickClipColor(2);
            }
        }
        if (l.equals("\u041c\u043e\u0437\u0430\u0438\u043a\u043015")) question(9); // "Мозаика15"
        if (l.equals("\u041c\u043e\u0437\u0430\u0438\u043a\u04302")) { // "Мозаика2"
            // With applyToAll, the label is rewritten so the next test runs the tiling in this
            // same call, with no colour pick.
            if (applyToAll) {
                l = "\u041c\u043e\u0437\u0430\u0438\u043a\u04303"; // "Мозаика3"
            } else {
                pickColor(2);
            }
        }
        if (l.equals("\u041c\u043e\u0437\u0430\u0438\u043a\u04303")) { // "Мозаика3"
            done();
            if (imageWidth > 0) {
                overSelection(2);
            }
        }
        if (l.equals("\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c")) question(7); // "Отразить"
        if (l.equals("\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f")) effect(24); // "Отразить Л-П"
        if (l.equals("\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d")) effect(25); // "Отразить В-Н"
        if (l.equals("\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c")) question(8); // "Повернуть"
        if (l.equals("\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2")) effect(23); // "Повернуть2"
        if (l.equals("\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430") | l.equals("\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u04302")) { // "Центровка", "Центровка2"
            // the cursor to the middle of the picture, the view around it
            done();
            // The cursor is placed at the picture's middle as an offset from (0, 0), and
            // centerView then moves the view around it.
            anchorX = 0;
            anchorY = 0;
            nudgeX = gridCols / 2;
            nudgeY = gridCols2 / 2;
            centerView();
        }
    }

    static void dispatchOptions(String l) {
        // Message titles come from the main menu items of the current language.
        String[] items = Strings.language == 0 ? ListMenuCanvas.mainMenuItems : ListMenuCanvas.mainMenuItemsZh;
        if (l.equals("\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438")) { // "Выход из проги"
            done();
            saveSettings();
            // The settings are saved before the application exits.
            TallaVex.exit();
        }
        if (l.equals("\u041d\u043e\u0432\u044b\u0439 BMP/BMX")) { // "Новый BMP/BMX"
            done();
            SizeCanvas.mode = 1;
            showDisplayable(new SizeCanvas());
        }
        if (l.equals("\u041e\u0442\u043a\u0440\u044b\u0442\u044c...")) menu(5); // "Открыть..."
        if (l.equals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...")) menu(6); // "Сохранить..."
        if (l.equals("\u0412\u0438\u0434\u0435\u043e-GIF")) browse(10); // "Видео-GIF"
        if (l.equals("\u0420\u0430\u0437\u0431\u043e\u0440 GIF")) browse(12); // "Разбор GIF"
        if (l.equals("BMPs->GIFs")) {
            done();
            BmpsToGifsCanvas.state = 0;
            showDisplayable(new BmpsToGifsCanvas());
        }
        if (l.equals("???->BMP24")) browse(16);
        if (l.equals("\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440")) browse(17); // "Снять 3GP/MP4 кадр"
        if (l.equals("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")) { // "Обновление"
            done();
            showDisplayable(new UpdateCheckCanvas());
        }
        if (l.equals("\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430")) { // "Поддержка"
            done();
            SupportScreen.mode = 0;
            showDisplayable(new SupportScreen());
        }
        if (l.equals("\u041f\u043e\u043c\u043e\u0449\u044c")) { // "Помощь"
            done();
            HelpCanvas.counter = 0;
            HelpCanvas.needRepaint = true;
            showDisplayable(new HelpCanvas());
        }
        if (l.equals("\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC")) { // "Галерея PC"
            done();
            GalleryScreen.page = 0;
            showDisplayable(new GalleryScreen());
        }
        if (l.equals("\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430")) { // "Тип рисунка"
            done();
            showDisplayable(new MenuCanvas());
        }
        if (l.equals("\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438")) { // "Чистка памяти"
            done();
            System.gc();
            message(items[14], Long.toString(Runtime.getRuntime().freeMemory()) + "/" + Long.toString(Runtime.getRuntime().totalMemory()));
        }
        if (l.equals("\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430")) { // "Авточистка"
            done();
            autoClear = !autoClear;
            saveSettings();
            message(items[15], onOff(autoClear));
        }
        if (l.equals("\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u044b")) { // "Индикаторы"
            done();
            showProgress = !showProgress;
            saveSettings();
            message(items[16], onOff(showProgress));
        }
        if (l.equals("\u041d\u0430\u0447\u0430\u043b\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442")) { // "Начало координат"
            done();
            // Toggles between 0 and 1; paint adds it to the shown coordinates, so 1 makes them
            // count from 1.
            coordMode = 1 - coordMode;
            loading = coordMode == 1;
            saveSettings();
            message(items[17], Integer.toString(coordMode));
        }
        if (l.equals("\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...")) { // "Чем рисуем..."
            done();
            nextKeySet();
            message(items[18], MainCanvas.vendorName);
        }
        if (l.equals("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442")) browse(13); // "Открыть шрифт"
        if (l.equals("\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442")) { // "Закрыть шрифт"
            done();
            BitmapFont.loaded = false;
            BitmapFont.fontData = null;
        }
        // Through setting(), the first pass opens the root list screen and the pass after it saves
        // the settings.
        if (l.equals("\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0434\u0438\u0441\u043a") && setting()) { // "Базовый диск"
            ListMenuCanvas.screen = 7;
            showDisplayable(new ListMenuCanvas());
        }
        if (l.equals("\u0428\u0440\u0438\u0444\u0442 \u043e\u043a\u043e\u043d")) { // "Шрифт окон"
            done();
            windowFont(!MainCanvas.windowFontOn);
            saveSettings();
        }
        if (l.equals("To English")) {
            done();
            // Flips the language between 0 and 1.
            Strings.language = 1 - Strings.language;
            saveSettings();
        }
        if (l.equals("\u0412\u043b\u0435\u0432\u043e (MC60)") | l.equals("\u0412\u043f\u0440\u0430\u0432\u043e (MC60)")) { // "Влево (MC60)", "Вправо (MC60)"
            // a photo turned a quarter left comes into the picture turned back
            done();
            // rotated is on for the left-turn label and off for the right-turn one.
            rotated = l.equals("\u0412\u043b\u0435\u0432\u043e (MC60)"); // "Влево (MC60)"
            message(l, onOff(rotated));
        }
    }

    static void dispatchCommands(String l) {
        // Labels for tool settings, the picture's size, the players, marks and the text and colour
        // sub-screens.
        if (l.equals("\u041b\u0443\u043f\u0430")) { // "Лупа"
            done();
            ZoomCanvas.brushSize = cellSize;
            showDisplayable(new ZoomCanvas());
        }
        if (l.equals("\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c")) slider(17); // "Прозрачность"
        if (l.equals("\u0421\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u0435")) slider(18); // "Скругление"
        // The option screen opens showing the setting's current value.
        if (l.equals("\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f") && setting()) { // "Адаптация"
            ModeMenuCanvas.mode = 10;
            ModeMenuCanvas.optionOn = enabledB;
            showDisplayable(new ModeMenuCanvas());
        }
        if (l.equals("\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430") && setting()) { // "Подбор цвета"
            ModeMenuCanvas.mode = 5;
            ModeMenuCanvas.optionOn = enabledA;
            showDisplayable(new ModeMenuCanvas());
        }
        if (l.equals("\u041c\u0435\u0442\u043a\u0438")) menu(8); // "Метки"
        if (l.equals("\u0423\u0431\u0440\u0430\u0442\u044c \u0446\u0432\u0435\u0442")) effect(29); // "Убрать цвет"
        if (l.equals("\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c \u0411/\u0422")) effect(30); // "Уменьшить Б/Т"
        if (l.equals("\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439")) slider(8); // "Толщина линий"
        if (l.equals("\u0422\u043e\u043b\u0449\u0438\u043d\u04302")) { // "Толщина2"
            done();
            // The slider's halved value, but never below 1.
            lineWidth = Math.max(1, sliderHalf);
        }
        if (l.equals("\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438") && setting()) { // "Тип линии"
            showDisplayable(new ToggleCanvas());
        }
        if (l.equals("\u041f\u043b\u0435\u0435\u0440 BMX")) { // "Плеер BMX"
            done();
            // The player shows the current picture at its current size.
            paletteImage = canvasImage;
            paletteWidth = gridCols;
            paletteHeight = gridCols2;
            BmxPlayerCanvas.firstPaint = true;
            showDisplayable(new BmxPlayerCanvas());
        }
        if (l.equals("\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430")) { // "Размер холста"
            done();
            SizeCanvas.mode = 2;
            showDisplayable(new SizeCanvas());
        }
        if (l.equals("\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430")) { // "Размер растра"
            done();
            SizeCanvas.mode = 3;
            showDisplayable(new SizeCanvas());
        }
        if (l.equals("\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430")) { // "Обзор шрифта"
            done();
            if (BitmapFont.loaded) {
                showDisplayable(new CharPickerCanvas());
            }
        }
        if (l.equals("\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u04302")) { // "Обзор шрифта2"
            done();
            textScreen = new TextToolCanvas();
            showDisplayable(textScreen);
        }
        if (l.equals("\u0424\u043e\u0442\u043e")) { // "Фото"
            done();
            SizeCanvas.mode = 6;
            showDisplayable(new SizeCanvas());
        }
        if (l.equals("\u0424\u043e\u0442\u043e(MIDP2)2")) { // "Фото(MIDP2)2"
            done();
            showDisplayable(new VideoCaptureCanvas());
        }
        if (l.equals("\u0424\u043e\u0442\u043e(MIDP2)5")) fileJob(12); // "Фото(MIDP2)5"
        if (l.equals("\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430")) { // "Блокировка"
            done();
            locked = true;
        }
        if (l.equals("\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440")) { // "Предпросмотр"
            done();
            // Preview turns on only when the clipboard holds something, and the clipboard image is
            // redrawn as it turns on.
            hasPreview = !hasPreview & imageWidth > 0;
            if (hasPreview) {
                renderPreview();
            }
        }
        // 32x32=>16x64 (ListMenuCanvas screen 3)
        if (l.equals("\u041f\u043b\u0435\u0435\u0440 16x64")) { // "Плеер 16x64"
            done();
            QuadrantPlayerCanvas.firstPaint = true;
            showDisplayable(new QuadrantPlayerCanvas());
        }
        // marks (ListMenuCanvas screen 8)
        for (int i = 0; i < 3; i++) {
            // The first three mark items add a horizontal, vertical or cross mark at the cursor.
            if (l.equals(ListMenuCanvas.marksItems[i])) {
                done();
                if (markCount < 100) {
                    markType[markCount] = i;
                    markX[markCount] = anchorX + nudgeX;
                    markY[markCount] = anchorY + nudgeY;
                    markCount++;
                }
            }
        }
        if (l.equals(ListMenuCanvas.marksItems[3])) {
            done();
            // Removes the newest mark, and never goes below zero.
            markCount = Math.max(0, markCount - 1);
        }
        if (l.equals(ListMenuCanvas.marksItems[4])) {
            done();
            markCount = 0;
        }
        // the text tool's text (TextToolCanvas, TextToolBox)
        if (l.equals("tt")) {
            done();
            showDisplayable(new TextToolBox());
        }
        if (l.equals("rett")) {
            done();
            showDisplayable(textScreen);
        }
        // a palette entry (ColorPicker, ColorPickerCanvas)
        if (l.equals("ced")) {
            done();
            ColorPickerCanvas.firstRun = true;
            showDisplayable(new ColorPickerCanvas());
        }
        if (l.equals("cedcomp")) {
            done();
            ColorPicker.needsRedraw = true;
            showDisplayable(ColorPicker.previousScreen);
        }
    }

    // A path box: shown first (the label stays, mode counts the steps); back with OK (result 1)
    // the job runs, after a colour pick (mode 2) where the job takes one
    static boolean pathBox(Displayable box, int result) {
        // After the first pass the box argument is null and is not used. The colour-pick flags are
        // cleared on every return pass, and any result other than 1 cancels.
        if (mode == 0) {
            mode = 1;
            showDisplayable(box);
            return false;
        }
        pickPngColor = false;
        pickGifColor = false;
        pickIcoColor = false;
        if (result != 1) {
            done();
        }
        return result == 1;
    }

    static void dispatchFiles(String l) {
        // Each simple box reads its result from its own static field, and a result of 1 runs the
        // numbered file job.
        if (l.equals("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM") && pathBox(mode == 0 ? new BmOpenBox() : null, lastX)) fileJob(1); // "Открыть BM"
        if (l.equals("\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564") && pathBox(mode == 0 ? new Bmp16x64ImportBox() : null, lastY)) fileJob(3); // "Импорт 16х64"
        if (l.equals("\u0418\u043c\u043f\u043e\u0440\u0442 GIF") && pathBox(mode == 0 ? new GifImportBox() : null, startY)) fileJob(8); // "Импорт GIF"
        if (l.equals("\u0418\u043c\u043f\u043e\u0440\u0442 WBMP") && pathBox(mode == 0 ? new WbmpImportBox() : null, startX)) fileJob(2); // "Импорт WBMP"
        if (l.equals("\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437") && pathBox(mode == 0 ? new ImageImportBox() : null, paramDialogResult)) fileJob(11); // "Импорт хз"
        if (l.equals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM") && pathBox(mode == 0 ? new BmSaveBox() : null, mouseX)) fileJob(4); // "Сохранить BM"
        if (l.equals("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP") && pathBox(mode == 0 ? new WbmpExportBox() : null, viewY)) fileJob(7); // "Экспорт WBMP"
        if (l.equals("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24") && pathBox(mode == 0 ? new Bmp24InputBox() : null, mouseY)) fileJob(5); // "Экспорт BMP24"
        if (l.equals("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF") && pathBox(mode == 0 ? new GifTextBox() : null, mode == 2 | viewW == 3 ? 1 : mode == 3 ? 0 : viewW)) { // "Экспорт GIF"
            // then the transparent colour; without one when none is picked (EditCanvas leaves 300)
            if (mode == 1) {
                // Step 1: the box returned OK, so EditCanvas opens to pick the transparent colour.
                mode = 2;
                pickGifColor = true;
                EditCanvas.needsInit = true;
                EditCanvas.messageMode = false;
                showDisplayable(new EditCanvas());
            } else if (mode == 2) {
                // Step 2: transparency is kept only when the option chose it and a colour was
                // actually picked.
                BmSaveBox.gifTransparent = viewW == 2 & ImageFileCanvas.transparentIndex != 300;
                mode = 3;
                ModeMenuCanvas.mode = 11;
                showDisplayable(new ModeMenuCanvas());
            } else {
                // the colour depth chosen: the fewest bits that hold every index used, or paletteBits bits
                int most = BmSaveBox.gifTransparent ? ImageFileCanvas.transparentIndex : 1;
                // The loop runs only in palette mode; in true colour most stays at 1 or the
                // transparent index.
                for (int x = 0; drawEnabled & x < gridCols; x++) {
                    for (int y = 0; y < gridCols2; y++) {
                        most = Math.max(most, toUnsigned(pixelGrid[x][y]));
                    }
                }
                // The depth grows from the starting bits until 1 << bits exceeds the highest
                // index. With a largest index of 200 and a start of 1, it stops at 8, since 128 <=
                // 200 < 256.
                ImageFileCanvas.colorBits = ModeMenuCanvas.optionOn ? 1 : ModeMenuCanvas.paletteBits;
                while (1 << ImageFileCanvas.colorBits <= most) ImageFileCanvas.colorBits++;
                // viewW is cleared so the next export starts without an earlier choice.
                viewW = 0;
                fileJob(9);
            }
        }
        if (l.equals("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG") && pathBox(mode == 0 ? new PngPathBox() : null, mode == 2 ? 1 : bufferWidth)) { // "Экспорт PNG"
            if (mode == 1) {
                mode = 2;
                pickPngColor = true;
                EditCanvas.needsInit = true;
                EditCanvas.messageMode = false;
                showDisplayable(new EditCanvas());
            } else {
                done();
                // Alpha is written only when the box returned 3.
                PngExportCanvas.withAlpha = bufferWidth == 3;
                PngExportCanvas.pendingAction = 1;
                PngExportCanvas.initPending = true;
                showDisplayable(new PngExportCanvas());
            }
        }
        if (l.equals("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO") && pathBox(mode == 0 ? new IcoExportBox() : null, mode == 2 ? viewH - 1 : iconDialogResult)) { // "Экспорт ICO"
            if (mode == 1) {
                mode = 2;
                // viewH is cleared before the pick; after the pick the job's result is viewH - 1.
                viewH = 0;
                pickIcoColor = true;
                EditCanvas.needsInit = true;
                EditCanvas.messageMode = false;
                showDisplayable(new EditCanvas());
            } else {
                fileJob(10);
            }
        }
        if (l.equals("\u042d\u043a\u0441\u043f\u043e\u0440\u0442") && pathBox(mode == 0 ? new Bmp16x64ExportBox() : null, viewX)) fileJob(6); // "Экспорт"
        // returns from the file browser
        if (l.equals("\u0412\u0438\u0434\u0435\u043e-GIF3")) { // "Видео-GIF3"
            done();
            showDisplayable(new GifFileNameBox());
        }
        if (l.equals("\u0412\u0438\u0434\u0435\u043e-GIF4")) { // "Видео-GIF4"
            done();
            GifAssemblyCanvas.state = 1;
            showDisplayable(new GifAssemblyCanvas());
        }
        if (l.equals("\u0420\u0430\u0437\u0431\u043e\u0440 GIF3")) { // "Разбор GIF3"
            done();
            GifSplitCanvas.state = 1;
            showDisplayable(new GifSplitCanvas());
        }
        if (l.equals("\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0448\u0440\u0438\u0444\u0442")) { // "Выбрали шрифт"
            done();
            BitmapFont.load(FileBrowser.targetPath);
            message("PCF", FileBrowser.targetPath);
        }
        if (l.equals("??? -> BMP3")) {
            done();
            try {
                // The file is read only to learn its pixel size for the size screen. Any failure
                // leaves 0 x 0.
                int fd = FileAccess.openConnection(FileBrowser.targetPath);
                byte[] data = new byte[FileAccess.size(fd)];
                FileAccess.readBytes(fd, data, 0, data.length);
                FileAccess.closeConnection(fd);
                Image source = Image.createImage(data, 0, data.length);
                loadedWidth = source.getWidth();
                loadedHeight = source.getHeight();
            } catch (Exception e) {
                loadedWidth = 0;
                loadedHeight = 0;
            }
            SizeCanvas.mode = 4;
            showDisplayable(new SizeCanvas());
        }
        if (l.equals("??? -> BMP4")) fileJob(13);
        if (l.equals("3GP -> BMP3")) {
            done();
            VideoFrameCanvas.first = true;
            showDisplayable(new VideoFrameCanvas());
        }
        if (l.equals("BatchCreate")) {
            // BMPs->GIFs: each numbered BMP of the folder is opened, then written as a GIF
            String frame = BmpsToGifsCanvas.currentPath + BmpsToGifsCanvas.separator + (BmpsToGifsCanvas.batchIndex + 1);
            // A message shown by a job stops the batch, and the summary is shown only when no
            // message is already up.
            if (messageShown | BmpsToGifsCanvas.batchIndex >= BmpsToGifsCanvas.frameCount) {
                done();
                busy = false;
                batchLoaded = false;
                if (!messageShown) {
                    message("BMPs->GIFs", BmpsToGifsCanvas.frameCount + " GIF");
                }
            } else if (!batchLoaded) {
                batchLoaded = true;
                errorText = frame + ".bmp";
                fileJob(1);
            } else {
                batchLoaded = false;
                BmpsToGifsCanvas.batchIndex++;
                errorText = frame + ".gif";
                BmSaveBox.gifTransparent = false;
                ImageFileCanvas.colorBits = 8;
                fileJob(9);
            }
        }
    }

    // ---------------------------------------------------------------- the screen

    static int viewTop() {
        // In compact layout the view starts at the margin, otherwise just under the title bar.
        return compactLayout ? canvasLeft : UiPainter.getLineHeight() + 6;
    }

    protected void paint(Graphics g) {
        // The hand-over is handled before drawing. When it shows another screen, this frame is not
        // drawn.
        if (dispatch()) {
            return;
        }
        dirty = false;
        int cs = cellSize;
        int left = canvasLeft;
        int top = viewTop();
        String tool = ToolPanelCanvas.labels[Strings.language][0][currentTool];
        if (!compactLayout) {
            UiPainter.drawTitleBarIcon(g, gridCols + "x" + gridCols2 + (cs > 1 ? " (x" + cs + ")" : ""), titleIcon);
        } else {
            g.setColor(196, 196, 196);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        // Drawing is clipped to the view so shapes, marks and the cursor stay inside it.
        g.clipRect(left, top, boundW * cs, boundH * cs);
        if (cs == 1) {
            g.drawImage(canvasImage, left - anchorX, top - anchorY, Graphics.TOP | Graphics.LEFT);
        } else {
            CanvasRenderer.drawPreviewScaled(g, left, top, boundW, boundH, anchorX, anchorY);
        }
        paintMarks(g, left, top, boundW * cs, boundH * cs, anchorX, anchorY, cs);
        // the points a tool has taken so far, and the cursor
        g.setColor(0, 0, 255);
        // The points a tool has taken are marked only for the shape tools, 5 and up.
        for (int i = 0; i < pointCount & currentTool >= 5; i++) {
            g.drawRect(left + (pointX[i] - anchorX) * cs - 1, top + (pointY[i] - anchorY) * cs - 1, cs + 1, cs + 1);
        }
        // The cursor is outlined in a colour that shows against the pixel under it.
        g.setColor(contrastColor(getPixel(anchorX + nudgeX, anchorY + nudgeY)));
        g.drawRect(left + nudgeX * cs - 1, top + nudgeY * cs - 1, cs + 1, cs + 1);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (hasPreview & clipImage != null) {
            g.setColor(0);
            g.drawRect(screenWidth - imageWidth - 2, top, imageWidth + 1, imageHeight + 1);
            g.drawImage(clipImage, screenWidth - imageWidth - 1, top + 1, Graphics.TOP | Graphics.LEFT);
        }
        // Framed layouts show the status row unless it is hidden; the whole-screen layout shows it
        // only when toggled on.
        if ((buttonHeight > 0) != hideStatus) {
            int lineHeight = UiPainter.getLineHeight();
            // The left side shows the cursor position, shifted by coordMode; the right side shows
            // the tool's name, or the locked item while the keypad is locked.
            UiPainter.drawSoftKeys(g, (anchorX + nudgeX + coordMode) + ";" + (anchorY + nudgeY + coordMode), true,
                    locked ? (Strings.language == 0 ? ListMenuCanvas.editMenuItems : ListMenuCanvas.editMenuItemsZh)[20] : tool, true);
            int y = screenHeight - lineHeight + 1;
            g.setColor(toRgb(colorA));
            // Two swatches for colours A and B sit side by side at the screen's middle, each
            // outlined in black.
            g.fillRect(screenWidth / 2 - lineHeight + 1, y, lineHeight - 4, lineHeight - 4);
            g.setColor(toRgb(colorB));
            g.fillRect(screenWidth / 2 + 1, y, lineHeight - 4, lineHeight - 4);
            g.setColor(0);
            g.drawRect(screenWidth / 2 - lineHeight + 1, y, lineHeight - 4, lineHeight - 4);
            g.drawRect(screenWidth / 2 + 1, y, lineHeight - 4, lineHeight - 4);
        }
        if (messageShown) {
            MessageBox.drawScreen(g);
        }
    }

    public void keyRepeated(int keyCode) {
        // Only the first platform repeat starts the timer; from then on the timer replays the key
        // until release.
        if (!repeating) {
            repeating = true;
            repeatKey = keyCode;
            repeatCount = 0;
            repeatTimer = new Timer();
            repeatTimer.schedule(new RepeatTask(this), 100L, 100L);
        }
    }

    public void keyReleased(int keyCode) {
        // Cancels the timer started by keyRepeated so the replays stop.
        if (repeating) {
            repeatTimer.cancel();
            repeating = false;
        }
    }

    public void keyPressed(int keyCode) {
        if (messageShown) {
            // the next key closes the message box
            messageShown = false;
        } else if (locked) {
            // the left soft key, then '*', unlocks the keypad
            locked = !(unlocking & keyCode == KEY_STAR);
            // Unlocking needs the left soft key and then '*'. Any other key in between clears
            // unlocking, so the keypad stays locked.
            unlocking = keyCode == keySoftLeft;
        } else {
            // The step grows with the repeat count: counts 0 to 2 give 1, counts 3 to 5 give 2,
            // and the step reaches its cap of 20 at count 57.
            int step = repeating ? Math.min(20, repeatCount / 3 + 1) : 1;
            if (keyCode == keyUp | keyCode == KEY_NUM2) moveCursor(0, -step);
            if (keyCode == keyDown | keyCode == KEY_NUM8) moveCursor(0, step);
            if (keyCode == keyLeft | keyCode == KEY_NUM4) moveCursor(-step, 0);
            if (keyCode == keyRight | keyCode == KEY_NUM6) moveCursor(step, 0);
            if (keyCode == KEY_NUM1) moveCursor(-step, -step);
            if (keyCode == KEY_NUM3) moveCursor(step, -step);
            if (keyCode == KEY_NUM7) moveCursor(-step, step);
            if (keyCode == KEY_NUM9) moveCursor(step, step);
            if (keyCode == keyFire) useTool();
            if (keyCode == keyClear) undo();
            if (keyCode == keyCall) hideStatus = !hideStatus;
            if (keyCode == keySoftRight | keyCode == KEY_STAR | keyCode == KEY_POUND) {
                // The right soft key, '*' and '#' open the tool panel in modes 0, 1 and 2.
                ToolPanelCanvas.mode = keyCode == keySoftRight ? 0 : keyCode == KEY_STAR ? 1 : 2;
                showDisplayable(new ToolPanelCanvas());
            }
            if (keyCode == keySoftLeft) menu(1);
            if (keyCode == KEY_NUM5) menu(2);
            if (keyCode == KEY_NUM0) {
                // File type 2 opens menu 3 instead of the colour chooser.
                if (fileType == 2) {
                    menu(3);
                } else {
                    // The chooser works in palette indices, so true-colour A and B go through the
                    // nearest standard index.
                    ColorPicker.cursorA = drawEnabled ? colorA : standardIndex(colorA);
                    ColorPicker.cursorB = drawEnabled ? toUnsigned(colorB) : standardIndex(colorB);
                    ColorPicker.needsRedraw = true;
                    showDisplayable(new ColorPicker());
                }
            }
        }
        // serviceRepaints makes paint, and the dispatch inside it, run before the key handler
        // returns.
        repaint();
        serviceRepaints();
    }
}
