/*
 * Carries out one file operation on the paint editor's picture and then gives the display back to
 * the editor. It loads BMP, WBMP, a 16 x 64 one-bit BMP laid out as 32 x 32, GIF or
 * platform-decoded images, and saves BMP, WBMP, GIF and ICO. The first paint calls dispatchAction,
 * directly or through a timer; it copies PaintCanvas state in with loadState, runs the method
 * chosen by pendingAction and copies size, type and paths back. Static fields hold the shared
 * state. The grids and palette alias PaintCanvas arrays when drawing is enabled, busy and the
 * progress fields drive the progress screen, and the GIF encoder keeps its LZW state across its
 * methods.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same object does the work and shows the progress screen. dispatchAction runs on whichever
 * thread calls it, the paint call or the Timer thread, and updateProgress asks for repaints of
 * this canvas while the work loops.
 */
public class ImageFileCanvas
extends Canvas
implements CommandListener {
    /**
     * Bits per colour index used by saveGif. The static block sets 8, so a GIF gets 2^8 = 256
     * global palette entries and the screen descriptor's packed byte is 240 | 7.
     */
    static int colorBits;
    /**
     * Set for each GIF image descriptor from bit 0x80 of its packed byte. When true, the frame's
     * own colour table is read over paletteBytes before decoding.
     */
    static boolean localColorTable;
    /**
     * Set from bit 0x40 of each GIF image descriptor. lzwDecode checks it after filling a frame
     * and then reorders that frame's rows with deinterlaceRows.
     */
    static boolean interlaced;
    static int scrollX;
    static int scrollY;
    static int lastWidth;
    static int lastHeight;
    static int zoomLevel;
    static int gridSize;
    /**
     * Static loop counters shared by the import loops and several loaders. Every loop resets them
     * on entry, so a value means something only inside the loop that set it.
     */
    static int colIndex;
    static int rowIndex;
    static int sliderInverse;
    /**
     * Largest picture width and height the editor allows, copied from PaintCanvas.canvasWidth and
     * canvasHeight by loadState. Each loader and import compares the file's size with these before
     * it touches the grid.
     */
    static int maxWidth;
    static int maxHeight;
    /**
     * Size of the picture in the main grid. Loaders set it from the file, savers read it, and
     * dispatchAction copies it back to PaintCanvas.gridCols and gridCols2.
     */
    static int imageWidth;
    static int imageHeight;
    static int brushSize;
    static int penColor;
    static int brushShape;
    static int undoDepth;
    /**
     * Size of the second layer held in canvasPixels and PaintCanvas.clipImage. importImage fills
     * this layer instead of the main grid while PaintCanvas.editing is set.
     */
    static int canvasHeight;
    static int canvasWidth;
    /**
     * When a one-bit BMP is loaded, this is the padded length of one row. The savers reuse it for
     * the total length of pixel data that goes into the header.
     */
    static int rowBytes;
    static int fileSize;
    /**
     * Picture type carried to and from PaintCanvas.fileType. saveBitmap writes a one-bit file when
     * it is above zero and an 8-bit file when it is zero. The 4-, 8- and 24-bit loaders and the
     * camera import set it to 0, and the one-bit loaders raise 0 to 1.
     */
    static int saveMode;
    static Image canvasImage;
    static Image alertIcon;
    static String filePath;
    static String lastFilePath;
    /**
     * One-byte scratch buffer. The palette loops read the fourth, reserved byte of each four-byte
     * BMP palette entry into it, so the file position moves on.
     */
    static byte[] singleByte;
    /**
     * Scratch space for the padding bytes that end each BMP row. The 4- and 8-bit loaders read
     * padding into it only to skip it.
     */
    static byte[] padBytes;
    /**
     * 350-byte buffer reused in several roles: BMP headers, the row buffer for one-bit and WBMP
     * saving, and in save16x64 the 62-byte header plus 256 bytes of pixel data, written as 318
     * bytes in one call.
     */
    byte[] headerBuffer = new byte[350];
    /**
     * True until dispatchAction starts. Clearing it there keeps the paint call and the timer task
     * from running the same operation twice.
     */
    static boolean needsInit;
    /**
     * Operation code read by dispatchAction. Codes 1, 2, 3, 8, 11 and 12 load a picture; 4, 5, 6,
     * 7, 9, 10 and 13 save or export one.
     */
    static int pendingAction;
    /**
     * Holds one GIF data sub-block. A sub-block length is a single byte, so at most 255 bytes,
     * which the 256 bytes cover.
     */
    static byte[] lzwBuffer;
    /**
     * Length of the last GIF sub-block read by readDataBlock. 0 means the block terminator, which
     * ends readAllBlocks.
     */
    static int blockSize;
    /**
     * Palette index that saveGif writes as the transparent colour and that saveIcon marks in the
     * AND mask.
     */
    static int transparentIndex;
    static boolean batchMode;
    static String batchLabel;
    static byte colorMinByte;
    static byte colorMaxByte;
    /**
     * The main picture as palette indices, indexed [x][y]. With PaintCanvas.drawEnabled it is the
     * same array as PaintCanvas.pixelGrid after loadState, so every loader writes straight into
     * the editor.
     */
    static byte[][] pixels;
    /**
     * Copy of the grid that deinterlaceRows makes as the source for moving rows. loadState also
     * points it at PaintCanvas.backGrid.
     */
    static byte[][] pixelsBackup;
    /**
     * Second indexed layer [x][y], aliasing PaintCanvas.altIndices when drawing is enabled.
     * importImage writes it in editing mode and renderPixelsToImage draws it.
     */
    static byte[][] canvasPixels;
    /**
     * 256 colours as red, green, blue byte triples, so entry i sits at i*3, i*3+1 and i*3+2. BMP
     * and ICO files store blue first, so every reader and writer for them swaps bytes 0 and 2 of
     * each entry.
     */
    static byte[] paletteBytes;
    /**
     * True while a long loop runs. paint draws the progress screen only while it is set, and the
     * operations clear it on their way out.
     */
    static boolean busy;
    /**
     * Title and subtitle of the progress screen. paint picks one of three images by whether
     * statusKind is the object returned by Strings.get(420) or by Strings.get(369).
     */
    static String statusTitle;
    static String statusKind;
    /**
     * Bar position and end value for UiPainter.drawBarPercentText. Most loops use row numbers,
     * with progressMax set to the height minus one.
     */
    static int progressValue;
    static int progressMax;
    static final int NONE = -1;
    /**
     * Inputs that saveGif sets for encodeGifData: frame size, the grid to read and the LZW minimum
     * code size.
     */
    static int frameWidth;
    static int frameHeight;
    static byte[][] frameData;
    static int lzwMinCodeSize;
    /**
     * Cursor of nextPixelIndex. pixelsRemaining counts down to 0, which ends the pixel stream, and
     * pixelsRead counts the pixels already handed out.
     */
    static int pixelsRemaining;
    static int pixelsRead;
    static final int MAX_CODE_BITS_LIMIT = 12;
    static final int SIZE_ROWS = 100;
    static final int SIZE_CAPACITY = 5100;
    static final int ROW_LIMIT = 100;
    static final int CAPACITY = 5100;
    static final int ROW_COUNT = 100;
    static final int MAX_CAPACITY = 5100;
    /**
     * The LZW hash table is kept as hashRows rows of hashCapacity / hashRows = 5100 / 100 = 51
     * columns. Slot i lives at [i % 100][i / 100], so slots 0 to 5099 exist and tableSize 5003
     * fits.
     */
    static int hashRows;
    static int hashCapacity;
    /**
     * Width in bits of the next code that writeCode emits. It starts at initCodeBits and grows up
     * to maxCodeBits.
     */
    static int codeBits;
    static int maxCodeBits;
    /**
     * Largest code that fits in codeBits; writeCode widens the codes once nextFreeCode passes it.
     * At 12 bits it is set to maxCodes, so it no longer triggers.
     */
    static int nextCodeLimit;
    static int maxCodes;
    /**
     * Parallel hash arrays used by lzwCompress. hashCodes holds the key (pixel << 12) + prefix
     * code of a stored string, or -1 when the slot is free; hashValues holds the code given to
     * that string. Both exist only during encodeGifData.
     */
    public int[][] hashCodes;
    public int[][] hashValues;
    /**
     * Number of hash slots probed: 5003 while encoding, and 0 after encodeGifData has released the
     * arrays.
     */
    static int tableSize;
    /**
     * Next code that lzwCompress will assign. Once it reaches maxCodes the table is cleared.
     */
    static int nextFreeCode;
    /**
     * Set by resetLzwEncoder so that writeCode, right after it emits the clear code, sets the code
     * width back to initCodeBits.
     */
    static boolean clearPending;
    static int initCodeBits;
    static int clearCode;
    static int endCode;
    /**
     * Bits not yet written. bitBuffer holds bitCount of them in its low bits, filled least
     * significant bit first as GIF requires.
     */
    static int bitBuffer;
    static int bitCount;
    /**
     * bitMasks[k] = 2^k - 1, for k from 0 to 16. writeCode uses it to keep only the bitCount bits
     * still pending.
     */
    static int[] bitMasks;
    /**
     * Number of bytes in outputBuffer waiting to be written as one GIF sub-block.
     */
    static int pendingCount;
    static byte[] outputBuffer;
    /**
     * Timer used once to delay dispatchAction so the progress screen can appear first.
     * dispatchAction cancels it.
     */
    Timer timer = new Timer();
    StartupTask startupTask;

    /**
     * TimerTask that runs the pending operation from the Timer's thread. It does nothing if
     * dispatchAction has already cleared needsInit.
     */
    static class StartupTask extends TimerTask {
        private final ImageFileCanvas owner;

        StartupTask(ImageFileCanvas canvas) {
            this.owner = canvas;
        }

        /**
         * Cancels the timer before the work so it cannot fire again. A failure to cancel is
         * ignored because dispatchAction cancels the timer too.
         */
        public void run() {
            if (needsInit) {
                try {
                    this.owner.timer.cancel();
                }
                catch (Exception exception) {}
                this.owner.dispatchAction();
            }
        }
    }

    /**
     * A failure to switch to full screen is ignored, and a failure to register the command
     * listener is only printed, so construction always completes.
     */
    public ImageFileCanvas() {
        try {
            this.setFullScreenMode(true);
        }
        catch (Exception exception) {
        }
        try {
            this.initCommands();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        this.setCommandListener(this);
    }

    /**
     * Commands reach this listener but have no effect.
     */
    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Turns a grid value into 0xRRGGBB. With drawing enabled the value is a palette index whose
     * signed byte form is first made 0 to 255: index -1 becomes 255, reads paletteBytes[765..767]
     * and gives red * 65536 + green * 256 + blue. Otherwise the value already is a colour and
     * comes back unchanged.
     */
    static int paletteColor(int index) {
        if (PaintCanvas.drawEnabled) {
            return ImageFileCanvas.unsignedByte(paletteBytes[ImageFileCanvas.unsignedByte(index) * 3 + 2]) + ImageFileCanvas.unsignedByte(paletteBytes[ImageFileCanvas.unsignedByte(index) * 3 + 1]) * 256 + ImageFileCanvas.unsignedByte(paletteBytes[ImageFileCanvas.unsignedByte(index) * 3]) * 65536;
        }
        return index;
    }

    /**
     * Red part of a grid value: the first byte of the palette entry with drawing enabled,
     * otherwise bits 16 to 23 of the colour. The green and blue helpers below work the same way on
     * the second and third bytes and on bits 8 to 15 and 0 to 7.
     */
    static int redComponent(int index) {
        if (PaintCanvas.drawEnabled) {
            return ImageFileCanvas.unsignedByte(paletteBytes[ImageFileCanvas.unsignedByte(index) * 3]);
        }
        return index >> 16 & 0xFF;
    }

    static int greenComponent(int index) {
        if (PaintCanvas.drawEnabled) {
            return ImageFileCanvas.unsignedByte(paletteBytes[ImageFileCanvas.unsignedByte(index) * 3 + 1]);
        }
        return index >> 8 & 0xFF;
    }

    static int blueComponent(int index) {
        if (PaintCanvas.drawEnabled) {
            return ImageFileCanvas.unsignedByte(paletteBytes[ImageFileCanvas.unsignedByte(index) * 3 + 2]);
        }
        return index & 0xFF;
    }

    /**
     * Instance wrappers over PaintCanvas's static setPixel and getPixel and its setAltPixel and
     * getAltPixel; the casts to int change nothing.
     */
    public void setPixel(int x, int y, int color) {
        PaintCanvas.setPixel((int)x, (int)y, (int)color);
    }

    public int getPixel(int x, int y) {
        return PaintCanvas.getPixel((int)x, (int)y);
    }

    public void setPixelAt(int x, int y, int color) {
        PaintCanvas.setAltPixel((int)x, (int)y, (int)color);
    }

    public int readPixelIndex(int x, int y) {
        return PaintCanvas.getAltPixel((int)x, (int)y);
    }

    /**
     * Pulls the editor's fields into this class before any operation; dispatchAction calls it
     * first. The grid and palette arrays are shared by reference only with drawing enabled, so
     * loaders then write into the editor's own arrays. Without drawing, pixels, canvasPixels and
     * paletteBytes keep whatever they already held.
     */
    static void loadState() {
        ImageFileCanvas.scrollX = PaintCanvas.panX;
        ImageFileCanvas.scrollY = PaintCanvas.panY;
        ImageFileCanvas.lastWidth = PaintCanvas.prevCols;
        ImageFileCanvas.lastHeight = PaintCanvas.prevRows;
        // colorA and colorB are kept as bytes, so values above 127 turn negative.
        colorMinByte = (byte)PaintCanvas.colorA;
        colorMaxByte = (byte)PaintCanvas.colorB;
        ImageFileCanvas.sliderInverse = PaintCanvas.sliderInverse;
        if (PaintCanvas.drawEnabled) {
            paletteBytes = PaintCanvas.palette;
            pixels = PaintCanvas.pixelGrid;
            canvasPixels = PaintCanvas.altIndices;
        }
        pixelsBackup = PaintCanvas.backGrid;
        ImageFileCanvas.maxWidth = PaintCanvas.canvasWidth;
        ImageFileCanvas.maxHeight = PaintCanvas.canvasHeight;
        ImageFileCanvas.imageWidth = PaintCanvas.gridCols;
        ImageFileCanvas.imageHeight = PaintCanvas.gridCols2;
        ImageFileCanvas.brushSize = PaintCanvas.anchorX;
        ImageFileCanvas.penColor = PaintCanvas.nudgeX;
        ImageFileCanvas.brushShape = PaintCanvas.anchorY;
        ImageFileCanvas.undoDepth = PaintCanvas.nudgeY;
        canvasImage = PaintCanvas.canvasImage;
        ImageFileCanvas.canvasHeight = PaintCanvas.imageHeight;
        ImageFileCanvas.canvasWidth = PaintCanvas.imageWidth;
        alertIcon = PaintCanvas.titleIcon;
        saveMode = PaintCanvas.fileType;
        filePath = PaintCanvas.filePath;
        lastFilePath = PaintCanvas.imagePath;
    }

    /**
     * Moves the view to the top-left and records the new picture size as the previous size in
     * PaintCanvas.
     */
    static void resetView() {
        PaintCanvas.panX = 0;
        PaintCanvas.panY = 0;
        PaintCanvas.prevCols = imageWidth;
        PaintCanvas.prevRows = imageHeight;
    }

    /**
     * Maps a signed byte value to 0..255: -1 becomes 255 and -128 becomes 128. Values of 0 or
     * more, including ints above 255, pass through unchanged.
     */
    static int unsignedByte(int b) {
        if (b < 0) {
            b += 256;
        }
        return b;
    }

    /**
     * Limits the visible area to the picture. With cellWidth 32, a picture 20 wide gives boundW 20
     * and one 40 wide gives 32; the test "< cellWidth + 1" means "at most cellWidth". Many methods
     * below repeat this same clamp inline.
     */
    static void clampViewSize() {
        if (imageWidth < PaintCanvas.cellWidth + 1) {
            PaintCanvas.boundW = imageWidth;
        } else {
            PaintCanvas.boundW = PaintCanvas.cellWidth;
        }
        if (imageHeight < PaintCanvas.mapHeight + 1) {
            PaintCanvas.boundH = imageHeight;
        } else {
            PaintCanvas.boundH = PaintCanvas.mapHeight;
        }
        ImageFileCanvas.resetView();
    }

    /**
     * Returns the editor to a neutral state after a new picture arrives. Tool, drag and dialog
     * fields go to zero, false or empty, colorMaxByte -1 stands for 0xFF, and the view is clamped
     * and reset. The preview layer is redrawn if one exists, and PaintCanvas.saveState records the
     * result. Callers must set imageWidth and imageHeight first, because the grid sizes are copied
     * from them.
     */
    static void resetEditorState() {
        colorMinByte = 0;
        colorMaxByte = -1;
        PaintCanvas.mode = 0;
        PaintCanvas.confirmed = false;
        PaintCanvas.pointCount = 0;
        PaintCanvas.menuLabel = "";
        PaintCanvas.lastY = 0;
        PaintCanvas.startX = 0;
        PaintCanvas.currentTool = 0;
        PaintCanvas.mouseY = 0;
        PaintCanvas.viewX = 0;
        PaintCanvas.viewY = 0;
        PaintCanvas.stepCount = 0;
        PaintCanvas.dragging = false;
        PaintCanvas.clipped = false;
        PaintCanvas.filled = false;
        PaintCanvas.cursorX2 = 0;
        PaintCanvas.cursorY2 = 0;
        PaintCanvas.anchorX = 0;
        PaintCanvas.anchorY = 0;
        PaintCanvas.nudgeX = 0;
        PaintCanvas.nudgeY = 0;
        PaintCanvas.mouseX = 0;
        PaintCanvas.lastEffect = 0;
        PaintCanvas.lastEdit = 0;
        PaintCanvas.modalOpen = false;
        PaintCanvas.filled = false;
        if (imageWidth < PaintCanvas.cellWidth + 1) {
            PaintCanvas.boundW = imageWidth;
        } else {
            PaintCanvas.boundW = PaintCanvas.cellWidth;
        }
        if (imageHeight < PaintCanvas.mapHeight + 1) {
            PaintCanvas.boundH = imageHeight;
        } else {
            PaintCanvas.boundH = PaintCanvas.mapHeight;
        }
        PaintCanvas.gridCols = imageWidth;
        PaintCanvas.gridCols2 = imageHeight;
        ImageFileCanvas.resetView();
        if (PaintCanvas.hasPreview) {
            ImageFileCanvas.renderPixelsToImage();
        }
        PaintCanvas.saveState();
    }

    /**
     * Draws the second layer into a new PaintCanvas.clipImage of canvasWidth by canvasHeight, one
     * 1 x 1 rectangle per pixel, looking each palette index up through paletteColor. A 100 x 80
     * layer costs 8000 fillRect calls. Nothing is drawn when drawing is disabled, and busy is
     * cleared at the end.
     */
    static void renderPixelsToImage() {
        if (!PaintCanvas.drawEnabled) {
            return;
        }
        PaintCanvas.clipImage = Image.createImage((int)canvasWidth, (int)canvasHeight);
        Graphics graphics = PaintCanvas.clipImage.getGraphics();
        PlatformSupport.drawPlatformImage(PaintCanvas.iconImages[0], PaintCanvas.screenWidth - 23, PaintCanvas.screenHeight - 29);
        for (int i = 0; i < canvasHeight; ++i) {
            for (int j = 0; j < canvasWidth; ++j) {
                graphics.setColor(ImageFileCanvas.paletteColor(canvasPixels[j][i]));
                graphics.fillRect(j, i, 1, 1);
            }
        }
        busy = false;
    }

    /**
     * Redraws only when PaintCanvas.shouldUpdateProgress approves the current value and maximum.
     * serviceRepaints makes the paint happen before returning, so the bar moves while the caller's
     * loop goes on.
     */
    public void updateProgress() {
        if (PaintCanvas.shouldUpdateProgress(progressValue, progressMax)) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Raises base to exponent by repeated multiplication, for exponents of 0 or more. intPower(2,
     * 5) multiplies 2 four more times to get 32, and exponent 0 gives 1. It is used for single-bit
     * masks such as 2^(7 - col % 8).
     */
    static int intPower(int base, int exponent) {
        int result = base;
        if (exponent == 0) {
            result = 1;
        } else {
            for (int i = 0; i < exponent - 1; ++i) {
                result *= base;
            }
        }
        return result;
    }

    /**
     * Loads a BMP with up to four reads of the same file. The first read checks the header and
     * decodes one-bit files; the later blocks reopen the file for 4-, 8- or 24-bit data when the
     * first read found that depth. Each path that succeeds turns the file's bottom-up rows into
     * top-down grid rows, clamps the view, sets saveMode and resets the editor. A failure sets a
     * message box instead.
     */
    public void loadBitmap() {
        new FileAccess();
        // 62 bytes cover the 54-byte header and the first two four-byte palette entries, which is
        // all a one-bit file needs.
        byte[] header = new byte[62];
        for (int i = 0; i < 62; ++i) {
            header[i] = 0;
        }
        // Stays -1 unless the file is opened. The 4-, 8- and 24-bit blocks below test fd >= 0, so
        // they run only after this first open worked.
        int fd = -1;
        boolean exists = false;
        try {
            exists = FileAccess.getFileSize(filePath) >= 0;
        } catch (Exception exception) {
        }
        int bitWidth = 0;
        int bitHeight = 0;
        if (!exists) {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else {
            try {
                fd = FileAccess.openConnection(filePath);
                FileAccess.seek((int)fd, (int)0);
                FileAccess.readBytes((int)fd, (byte[])header, (int)0, (int)62);
                // 66 and 77 are the characters 'B' and 'M' that start a BMP.
                if (header[0] == 66 & header[1] == 77) {
                    // Width and height are little-endian at offsets 18 and 22, and only their low
                    // two bytes are read. Bytes 0x40, 0x01 give 64 + 1 * 256 = 320.
                    bitHeight = ImageFileCanvas.unsignedByte(header[22]) + ImageFileCanvas.unsignedByte(header[23]) * 256;
                    bitWidth = ImageFileCanvas.unsignedByte(header[18]) + ImageFileCanvas.unsignedByte(header[19]) * 256;
                    // Offset 28 holds the bits per pixel. This block accepts only 1, with both
                    // sizes inside the editor's limits and above zero.
                    if (header[28] == 1 & bitWidth <= maxWidth & bitHeight <= maxHeight & bitWidth != 0 & bitHeight != 0) {
                        imageHeight = bitHeight;
                        imageWidth = bitWidth;
                        // Bytes per row: one per eight pixels rounded up, then rounded up to a
                        // multiple of 4. Width 100 gives 1 + 99 / 8 = 13, rounded to 16.
                        rowBytes = 1 + (imageWidth - 1) / 8;
                        if (rowBytes % 4 != 0) {
                            rowBytes = rowBytes + 4 - rowBytes % 4;
                        }
                        byte[] buffer = new byte[32];
                        CanvasRenderer.clearCanvas();
                        PaintCanvas.initPalette();
                        // Pixel data is read from offset 62, straight after the two palette
                        // entries.
                        FileAccess.seek((int)fd, (int)62);
                        busy = true;
                        statusTitle = Strings.get(368);
                        statusKind = Strings.get(369);
                        progressValue = 0;
                        progressMax = imageHeight - 1;
                        this.updateProgress();
                        int backgroundIndex = 0;
                        int foregroundIndex = 0;
                        // palette entry 0 is white: clear bits become -1
                        if (header[54] == -1 & header[55] == -1 & header[56] == -1 & header[57] == 0) {
                            backgroundIndex = -1;
                            foregroundIndex = 0;
                        } else {
                            backgroundIndex = 0;
                            foregroundIndex = -1;
                        }
                        // BMP rows run bottom-up, so file row r lands in grid row imageHeight - r
                        // - 1. In a 50-row picture the first row read becomes y = 49.
                        for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                            FileAccess.readBytes((int)fd, (byte[])buffer, (int)0, (int)rowBytes);
                            for (int col = 0; col < imageWidth; ++col) {
                                // Bits are taken most significant first. Column 10 is in byte 10 /
                                // 8 = 1 under mask 2^(7 - 2) = 32.
                                if ((buffer[col / 8] & ImageFileCanvas.intPower(2, 7 - col % 8)) == 0) {
                                    pixels[col][imageHeight - rowIndex - 1] = (byte)backgroundIndex;
                                    continue;
                                }
                                pixels[col][imageHeight - rowIndex - 1] = (byte)foregroundIndex;
                            }
                            progressValue = rowIndex;
                            this.updateProgress();
                        }
                        busy = false;
                        if (imageWidth < PaintCanvas.cellWidth + 1) {
                            PaintCanvas.boundW = imageWidth;
                        } else {
                            PaintCanvas.boundW = PaintCanvas.cellWidth;
                        }
                        if (imageHeight < PaintCanvas.mapHeight + 1) {
                            PaintCanvas.boundH = imageHeight;
                        } else {
                            PaintCanvas.boundH = PaintCanvas.mapHeight;
                        }
                        // A one-bit load keeps a nonzero type and turns 0 into 1, so saveBitmap
                        // later writes a one-bit file again.
                        if (saveMode == 0) {
                            saveMode = 1;
                        }
                        PaintCanvas.imagePath = filePath;
                        // clearRequested is set before resetEditorState runs. saveState is called
                        // once inside resetEditorState and once more here.
                        PaintCanvas.clearRequested = true;
                        ImageFileCanvas.resetEditorState();
                        PaintCanvas.saveState();
                    } else {
                        // Each failed check below sets its own message in turn. Depths 4, 8 and 24
                        // are not reported as errors because the blocks after this one load them.
                        if (bitWidth > maxWidth | bitHeight > maxHeight) {
                            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(374)))).append(Integer.toString(maxWidth)).append("\u0445").append(Integer.toString(maxHeight)))), Strings.get(375));
                        }
                        if (bitWidth == 0 | bitHeight == 0) {
                            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(376), Strings.get(377), Strings.get(378), Strings.get(379), Strings.get(380), Strings.get(381));
                        }
                        if (header[28] != 1 & header[28] != 8 & header[28] != 24 & header[28] != 4) {
                            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(382), Strings.get(383), Strings.get(384), Strings.get(385), Strings.get(386), Strings.get(387));
                        }
                    }
                } else {
                    MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(388), Strings.get(389), Strings.get(390), Strings.get(391), Strings.get(392), Strings.get(393));
                }
                // This handle is closed on every path of the header check; the later blocks open
                // their own.
                FileAccess.closeConnection((int)fd);
                busy = false;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        // Second read, for 4-bit files. The size tests repeat the first block's, so a header that
        // failed there does not reach this block.
        if (fd >= 0 & header[28] == 4 & bitWidth <= maxWidth & bitHeight <= maxHeight & bitWidth != 0 & bitHeight != 0) {
            singleByte[0] = 0;
            for (int i = 0; i < 4; ++i) {
                padBytes[i] = 0;
            }
            try {
                int handle = FileAccess.openConnection(filePath);
                // Reading 54 bytes leaves the handle at the palette, which is assumed to follow
                // the header directly.
                FileAccess.readBytes((int)handle, (byte[])this.headerBuffer, (int)0, (int)54);
                imageHeight = bitHeight;
                imageWidth = bitWidth;
                if (imageWidth <= maxWidth & imageHeight <= maxHeight & this.headerBuffer[28] == 4) {
                    CanvasRenderer.clearCanvas();
                    PaintCanvas.clearPalette();
                    // The file holds 16 palette entries of four bytes each, stored blue, green,
                    // red, reserved. Each colour byte is read into its place in paletteBytes and
                    // the reserved one into singleByte.
                    for (int i = 0; i < 16; ++i) {
                        FileAccess.readBytes((int)handle, (byte[])paletteBytes, (int)(2 + i * 3), (int)1);
                        FileAccess.readBytes((int)handle, (byte[])paletteBytes, (int)(1 + i * 3), (int)1);
                        FileAccess.readBytes((int)handle, (byte[])paletteBytes, (int)(i * 3), (int)1);
                        FileAccess.readBytes((int)handle, (byte[])singleByte, (int)0, (int)1);
                    }
                    byte[] buffer = new byte[imageWidth];
                    busy = true;
                    statusTitle = Strings.get(518);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    this.updateProgress();
                    for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                        // Two pixels share a byte, so a row holds (width + 1) / 2 data bytes. For
                        // width 10 that is 5 bytes, and 10 % 8 = 2 gives 4 - (2 + 1) / 2 = 3
                        // padding bytes, making an 8-byte row.
                        FileAccess.readBytes((int)handle, (byte[])buffer, (int)0, (int)((imageWidth + 1) / 2));
                        if (imageWidth % 8 != 0) {
                            FileAccess.readBytes((int)handle, (byte[])padBytes, (int)0, (int)(4 - (imageWidth % 8 + 1) / 2));
                        }
                        for (int col = 0; col < imageWidth; ++col) {
                            // The high nibble comes first: byte 0xA3 gives 10 for the even column
                            // and 3 for the next. The ++col inside the index makes each iteration
                            // fill two columns.
                            pixels[col][imageHeight - rowIndex - 1] = (byte)(ImageFileCanvas.unsignedByte(buffer[col / 2]) / 16);
                            pixels[++col][imageHeight - rowIndex - 1] = (byte)(ImageFileCanvas.unsignedByte(buffer[col / 2]) % 16);
                        }
                        progressValue = rowIndex;
                        this.updateProgress();
                    }
                    if (imageWidth < PaintCanvas.cellWidth + 1) {
                        PaintCanvas.boundW = imageWidth;
                    } else {
                        PaintCanvas.boundW = PaintCanvas.cellWidth;
                    }
                    if (imageHeight < PaintCanvas.mapHeight + 1) {
                        PaintCanvas.boundH = imageHeight;
                    } else {
                        PaintCanvas.boundH = PaintCanvas.mapHeight;
                    }
                }
                FileAccess.closeConnection((int)handle);
                busy = false;
                PaintCanvas.imagePath = filePath;
                PaintCanvas.clearRequested = true;
                ImageFileCanvas.resetEditorState();
                PaintCanvas.saveState();
                // After a 4-bit load the type is 0, so the next saveBitmap writes an 8-bit file.
                saveMode = 0;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        // Third read, for 8-bit files with one palette index per byte.
        if (fd >= 0 & header[28] == 8 & bitWidth <= maxWidth & bitHeight <= maxHeight & bitWidth != 0 & bitHeight != 0) {
            singleByte[0] = 0;
            for (int i = 0; i < 4; ++i) {
                padBytes[i] = 0;
            }
            try {
                int handle = FileAccess.openConnection(filePath);
                FileAccess.readBytes((int)handle, (byte[])this.headerBuffer, (int)0, (int)54);
                imageHeight = bitHeight;
                imageWidth = bitWidth;
                if (imageWidth <= maxWidth & imageHeight <= maxHeight & this.headerBuffer[28] == 8) {
                    CanvasRenderer.clearCanvas();
                    PaintCanvas.initPalette();
                    // biClrUsed entries, 0 meaning 256; the pixels start at bfOffBits
                    int colours = ImageFileCanvas.unsignedByte(this.headerBuffer[46]) + ImageFileCanvas.unsignedByte(this.headerBuffer[47]) * 256;
                    for (int i = 0; i < (colours == 0 ? 256 : colours); ++i) {
                        FileAccess.readBytes((int)handle, (byte[])paletteBytes, (int)(2 + i * 3), (int)1);
                        FileAccess.readBytes((int)handle, (byte[])paletteBytes, (int)(1 + i * 3), (int)1);
                        FileAccess.readBytes((int)handle, (byte[])paletteBytes, (int)(i * 3), (int)1);
                        FileAccess.readBytes((int)handle, (byte[])singleByte, (int)0, (int)1);
                    }
                    // bfOffBits, at offsets 10 and 11, gives where the pixel data starts, so any
                    // gap after the palette is skipped.
                    FileAccess.seek((int)handle, (int)(ImageFileCanvas.unsignedByte(this.headerBuffer[10]) + ImageFileCanvas.unsignedByte(this.headerBuffer[11]) * 256));
                    byte[] buffer = new byte[imageWidth];
                    busy = true;
                    statusTitle = Strings.get(400);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    this.updateProgress();
                    for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                        FileAccess.readBytes((int)handle, (byte[])buffer, (int)0, (int)imageWidth);
                        // Rows are padded to a multiple of 4 bytes. Width 10 reads 10 bytes and
                        // then 4 - 10 % 4 = 2 padding bytes.
                        if (imageWidth % 4 != 0) {
                            FileAccess.readBytes((int)handle, (byte[])padBytes, (int)0, (int)(4 - imageWidth % 4));
                        }
                        for (int col = 0; col < imageWidth; ++col) {
                            // The file byte is stored as it is, so index 200 is kept as the byte
                            // -56, which unsignedByte turns back into 200 wherever the index is
                            // used.
                            pixels[col][imageHeight - rowIndex - 1] = buffer[col];
                        }
                        progressValue = rowIndex;
                        this.updateProgress();
                    }
                    if (imageWidth < PaintCanvas.cellWidth + 1) {
                        PaintCanvas.boundW = imageWidth;
                    } else {
                        PaintCanvas.boundW = PaintCanvas.cellWidth;
                    }
                    if (imageHeight < PaintCanvas.mapHeight + 1) {
                        PaintCanvas.boundH = imageHeight;
                    } else {
                        PaintCanvas.boundH = PaintCanvas.mapHeight;
                    }
                }
                FileAccess.closeConnection((int)handle);
                busy = false;
                PaintCanvas.imagePath = filePath;
                PaintCanvas.clearRequested = true;
                ImageFileCanvas.resetEditorState();
                PaintCanvas.saveState();
                saveMode = 0;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        // Fourth read, for 24-bit files with three bytes per pixel in blue, green, red order.
        if (fd >= 0 & header[28] == 24 & bitWidth <= maxWidth & bitHeight <= maxHeight & bitWidth != 0 & bitHeight != 0) {
            singleByte[0] = 0;
            for (int i = 0; i < 4; ++i) {
                padBytes[i] = 0;
            }
            try {
                int handle = FileAccess.openConnection(filePath);
                FileAccess.readBytes((int)handle, (byte[])this.headerBuffer, (int)0, (int)54);
                imageHeight = bitHeight;
                imageWidth = bitWidth;
                if (imageWidth <= maxWidth & imageHeight <= maxHeight & this.headerBuffer[28] == 24) {
                    // Row length in bytes, padded to a multiple of 4. Width 10 gives 30, and (1 +
                    // 30 / 4) * 4 = 32.
                    int rowLength = imageWidth * 3;
                    if (rowLength % 4 != 0) {
                        rowLength = (1 + imageWidth * 3 / 4) * 4;
                    }
                    byte[] buffer = new byte[rowLength];
                    busy = true;
                    // With PaintCanvas.enabledB off, the method builds a palette from the picture
                    // itself. With it on, every pixel is matched to the existing palette by
                    // PaintCanvas.findColorIndex.
                    if (!PaintCanvas.enabledB) {
                        statusTitle = Strings.get(401);
                        statusKind = Strings.get(402);
                        progressValue = 0;
                        progressMax = imageHeight - 1;
                        this.updateProgress();
                        CanvasRenderer.clearCanvas();
                        int colorCount = 0;
                        boolean refined = false;
                        boolean done = false;
                        // coarsen the quantization step until all colours fit into 256 palette entries
                        for (int n = 1; n < 300; n += 2) {
                            colorCount = 0;
                            int minIndex = 0;
                            boolean overflow = false;
                            // Step schedule: odd steps 1, 3, 5 and so on are tried until one read
                            // fits, then one more read tries the first fitting step s minus one.
                            // If that fits it is kept; otherwise done is set and the next n gives
                            // s again. Example: step 5 overflows, 7 fits, 6 overflows, then 7 is
                            // read again and kept.
                            int quantStep = done ? n - 4 : (!refined ? n : n - 3);
                            // Each attempt reads every row from the file again, because an attempt
                            // can be abandoned halfway.
                            for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                                FileAccess.readBytes((int)handle, (byte[])buffer, (int)0, (int)rowLength);
                                for (int col = 0; col < imageWidth; ++col) {
                                    int quantStep2 = ImageFileCanvas.unsignedByte(buffer[2 + col * 3]) / quantStep;
                                    int quantStep1 = ImageFileCanvas.unsignedByte(buffer[1 + col * 3]) / quantStep;
                                    // Each channel is rounded down to a multiple of the step: with
                                    // step 7, 200 / 7 = 28 and 28 * 7 = 196. quantStep0 comes from
                                    // the file's first byte, blue, and is compared with the
                                    // palette's third byte.
                                    int quantStep0 = ImageFileCanvas.unsignedByte(buffer[0 + col * 3]) / quantStep * quantStep;
                                    quantStep1 *= quantStep;
                                    quantStep2 *= quantStep;
                                    boolean colorFound = false;
                                    // Linear search over the colours found so far in this attempt,
                                    // so each pixel costs up to 256 comparisons.
                                    for (int j = 0; j < colorCount; ++j) {
                                        if ((byte)quantStep0 == paletteBytes[2 + j * 3] & (byte)quantStep1 == paletteBytes[1 + j * 3] & (byte)quantStep2 == paletteBytes[0 + j * 3]) {
                                            colorFound = true;
                                            minIndex = j;
                                            break;
                                        }
                                    }
                                    if (!colorFound) {
                                        // A new colour takes the next free entry until 256 are
                                        // used; the 257th distinct colour sets overflow.
                                        if (colorCount < 256) {
                                            paletteBytes[2 + colorCount * 3] = (byte)quantStep0;
                                            paletteBytes[1 + colorCount * 3] = (byte)quantStep1;
                                            paletteBytes[0 + colorCount * 3] = (byte)quantStep2;
                                            minIndex = colorCount;
                                            ++colorCount;
                                        } else {
                                            overflow = true;
                                        }
                                    }
                                    // Overflow abandons the whole attempt: first the column loop,
                                    // then the row loop, and the step loop then picks the next
                                    // step.
                                    if (overflow) break;
                                    pixels[col][imageHeight - rowIndex - 1] = (byte)minIndex;
                                }
                                if (overflow) break;
                                // The subtitle shows the current step minus one, out of 255.
                                statusKind = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(403)))).append(Integer.toString(quantStep - 1)).append("/255")));
                                progressValue = rowIndex;
                                this.updateProgress();
                            }
                            // Rewinds to byte 54 for the next attempt; the pixel data is assumed
                            // to start right after the 54-byte header.
                            FileAccess.seek((int)handle, (int)54);
                            if (!overflow) {
                                // An attempt that fits ends the search if it was the refining
                                // attempt or the step was already 1. Otherwise it records that a
                                // step has fitted.
                                if (refined | quantStep == 1) break;
                                refined = true;
                            } else if (refined) {
                                done = true;
                            }
                        }
                        // Palette entries beyond the colours found are set to black.
                        for (int n = colorCount; n < 256; ++n) {
                            paletteBytes[2 + n * 3] = 0;
                            paletteBytes[1 + n * 3] = 0;
                            paletteBytes[0 + n * 3] = 0;
                        }
                    } else {
                        statusTitle = Strings.get(401);
                        statusKind = Strings.get(369);
                        progressValue = 0;
                        progressMax = imageHeight - 1;
                        this.updateProgress();
                        CanvasRenderer.clearCanvas();
                        PaintCanvas.initPalette();
                        for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                            FileAccess.readBytes((int)handle, (byte[])buffer, (int)0, (int)rowLength);
                            for (int col = 0; col < imageWidth; ++col) {
                                // The file's bytes are passed as red, green, blue, that is offsets
                                // 2, 1 and 0 of each pixel.
                                pixels[col][imageHeight - rowIndex - 1] = (byte)PaintCanvas.findColorIndex(buffer[2 + col * 3], buffer[1 + col * 3], buffer[0 + col * 3]);
                            }
                            progressValue = rowIndex;
                            this.updateProgress();
                        }
                    }
                    if (imageWidth < PaintCanvas.cellWidth + 1) {
                        PaintCanvas.boundW = imageWidth;
                    } else {
                        PaintCanvas.boundW = PaintCanvas.cellWidth;
                    }
                    if (imageHeight < PaintCanvas.mapHeight + 1) {
                        PaintCanvas.boundH = imageHeight;
                    } else {
                        PaintCanvas.boundH = PaintCanvas.mapHeight;
                    }
                }
                FileAccess.closeConnection((int)handle);
                busy = false;
                PaintCanvas.imagePath = filePath;
                PaintCanvas.clearRequested = true;
                ImageFileCanvas.resetEditorState();
                PaintCanvas.saveState();
                saveMode = 0;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        // Clears busy on every path, including the ones that only set a message box.
        busy = false;
    }

    /**
     * Loads a WBMP: two zero bytes, then width and height as multi-byte integers, then unpadded
     * one-bit rows from the top down.
     */
    public void loadWbmp() {
        new FileAccess();
        byte[] header = new byte[62];
        for (int i = 0; i < 62; ++i) {
            header[i] = 0;
        }
        boolean exists = false;
        try {
            exists = FileAccess.getFileSize(filePath) >= 0;
        } catch (Exception exception) {
        }
        if (!exists) {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else {
            try {
                int fd = FileAccess.openConnection(filePath);
                FileAccess.seek((int)fd, (int)0);
                // 12 bytes are enough for the two type bytes plus a width and a height of up to
                // five bytes each.
                FileAccess.readBytes((int)fd, (byte[])header, (int)0, (int)12);
                // width and height: 7 bits a byte, the high bit set on every byte but the last
                int at = 2;
                int wbmpWidth = 0;
                do {
                    // Bytes 0x81, 0x48 give (1 << 7) | 72 = 200. The loop stops after the first
                    // byte whose high bit is clear, and at then points past it.
                    wbmpWidth = wbmpWidth << 7 | header[at] & 127;
                } while (header[at++] < 0);
                int wbmpHeight = 0;
                do {
                    wbmpHeight = wbmpHeight << 7 | header[at] & 127;
                } while (header[at++] < 0);
                // header[0] and header[1] must both be zero, and the size must be nonzero and
                // within the limits.
                if (header[0] == 0 & header[1] == 0 & wbmpWidth != 0 & wbmpHeight != 0 & wbmpWidth <= maxWidth & wbmpHeight <= maxHeight) {
                    imageWidth = wbmpWidth;
                    imageHeight = wbmpHeight;
                    // One bit per pixel with no row padding: width 20 needs (20 - 1) / 8 + 1 = 3
                    // bytes per row.
                    byte[] buffer = new byte[(imageWidth - 1) / 8 + 1];
                    CanvasRenderer.clearCanvas();
                    PaintCanvas.initPalette();
                    busy = true;
                    statusTitle = Strings.get(404);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    this.updateProgress();
                    // Moves to the first byte after the height, wherever the variable-length
                    // fields ended.
                    FileAccess.seek((int)fd, (int)at);
                    for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                        FileAccess.readBytes((int)fd, (byte[])buffer, (int)0, (int)((imageWidth - 1) / 8 + 1));
                        for (int col = 0; col < imageWidth; ++col) {
                            // Only clear bits are written, as index 0; pixels with a set bit keep
                            // what CanvasRenderer.clearCanvas left. Rows go top-down here, unlike
                            // BMP.
                            if ((buffer[col / 8] & ImageFileCanvas.intPower(2, 7 - col % 8)) != 0) continue;
                            pixels[col][rowIndex] = 0;
                        }
                        progressValue = rowIndex;
                        this.updateProgress();
                    }
                    if (imageWidth < PaintCanvas.cellWidth + 1) {
                        PaintCanvas.boundW = imageWidth;
                    } else {
                        PaintCanvas.boundW = PaintCanvas.cellWidth;
                    }
                    if (imageHeight < PaintCanvas.mapHeight + 1) {
                        PaintCanvas.boundH = imageHeight;
                    } else {
                        PaintCanvas.boundH = PaintCanvas.mapHeight;
                    }
                    busy = false;
                    if (saveMode == 0) {
                        saveMode = 1;
                    }
                    // The WBMP path records the file in PaintCanvas.previewName rather than in
                    // imagePath.
                    PaintCanvas.previewName = filePath;
                    PaintCanvas.clearRequested = true;
                    ImageFileCanvas.resetEditorState();
                    PaintCanvas.saveState();
                } else {
                    if (wbmpWidth > maxWidth | wbmpHeight > maxHeight) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(374)))).append(Integer.toString(maxWidth)).append("\u0445").append(Integer.toString(maxHeight)))), Strings.get(375));
                    }
                    if (header[0] != 0 | header[1] != 0) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(388), Strings.get(389), Strings.get(390), Strings.get(405), Strings.get(392), Strings.get(393));
                    }
                    if (wbmpWidth == 0 | wbmpHeight == 0) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(376), Strings.get(377), Strings.get(378), Strings.get(379), Strings.get(380), Strings.get(381));
                    }
                }
                FileAccess.closeConnection((int)fd);
                busy = false;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Loads a one-bit BMP that must be 16 wide and 64 high and lays it out as a 32 x 32 picture.
     * The image's top 32 rows become the left half and its bottom 32 rows the right half. The bits
     * pass through PaintCanvas.brushMask as a 2048-entry stream, and only marked pixels are
     * written, as index 0.
     */
    public void load16x64() {
        new FileAccess();
        boolean exists = false;
        try {
            exists = FileAccess.getFileSize(filePath) >= 0;
        } catch (Exception exception) {
        }
        if (!exists) {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else {
            try {
                int fd = FileAccess.openConnection(filePath);
                byte[] header = new byte[62];
                FileAccess.seek((int)fd, (int)0);
                FileAccess.readBytes((int)fd, (byte[])header, (int)0, (int)62);
                // Only the low bytes of width and height are compared, with 16 and 64.
                if (header[0] == 66 & header[1] == 77 & header[28] == 1 & header[18] == 16 & header[22] == 64) {
                    CanvasRenderer.clearCanvas();
                    PaintCanvas.initPalette();
                    // Clears brushMask indexes 0 to 2048; the mapping below uses 0 to 2047.
                    for (int i = 0; i < 2049; ++i) {
                        PaintCanvas.brushMask[i] = false;
                    }
                    byte[] palBuffer = new byte[256];
                    // A 16-pixel row is 2 bytes padded to 4, so 64 rows take 256 bytes, read in
                    // one call from offset 62.
                    FileAccess.seek((int)fd, (int)62);
                    FileAccess.readBytes((int)fd, (byte[])palBuffer, (int)0, (int)256);
                    // Here rowBytes is the whole data length. Bit b of byte i goes to
                    // brushMask[2047 - (i * 8 + b)], so the file's last bit lands at index 0. A
                    // clear bit marks its entry true.
                    rowBytes = 256;
                    for (int i = 0; i <= 255; ++i) {
                        if ((palBuffer[i] & 128) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 0)] = true;
                        }
                        if ((palBuffer[i] & 64) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 1)] = true;
                        }
                        if ((palBuffer[i] & 32) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 2)] = true;
                        }
                        if ((palBuffer[i] & 16) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 3)] = true;
                        }
                        if ((palBuffer[i] & 8) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 4)] = true;
                        }
                        if ((palBuffer[i] & 4) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 5)] = true;
                        }
                        if ((palBuffer[i] & 2) == 0) {
                            PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 6)] = true;
                        }
                        if ((palBuffer[i] & 1) != 0) continue;
                        PaintCanvas.brushMask[rowBytes * 8 - 1 - (i * 8 + 7)] = true;
                    }
                    FileAccess.closeConnection((int)fd);
                    // When palette entry 0 is white and entry 1 black, the marks are flipped, so
                    // true then stands for the set bits that select black.
                    if (header[54] == -1 & header[55] == -1 & header[56] == -1 & header[57] == 0 & header[58] == 0 & header[59] == 0 & header[60] == 0 & header[61] == 0) {
                        for (int i = 0; i < 2049; ++i) {
                            PaintCanvas.brushMask[i] = !PaintCanvas.brushMask[i];
                        }
                    }
                    // Unpacking the reversed stream, mask[r * 32 + 31 - c] is bit c of file row 63
                    // - r. Left-half pixel (c, row) reads file row 63 - row and right-half pixel
                    // (16 + c, row) reads file row 31 - row. Since BMP rows run bottom-up, pixel
                    // (0, 0) comes from the image's top row.
                    for (int i = 16; i < 32; ++i) {
                        for (rowIndex = 0; rowIndex < 32; ++rowIndex) {
                            if (PaintCanvas.brushMask[rowIndex * 32 + 31 - (i - 16)]) {
                                pixels[i - 16][rowIndex] = 0;
                            }
                            if (!PaintCanvas.brushMask[(rowIndex + 32) * 32 + 31 - (i - 16)]) continue;
                            pixels[i][rowIndex] = 0;
                        }
                    }
                    if (saveMode == 0) {
                        saveMode = 1;
                    }
                    PaintCanvas.hintText = filePath;
                    // The picture becomes 32 x 32 whatever the file's own layout was.
                    imageHeight = 32;
                    imageWidth = 32;
                    PaintCanvas.clearRequested = true;
                    ImageFileCanvas.resetEditorState();
                    PaintCanvas.saveState();
                } else {
                    FileAccess.closeConnection((int)fd);
                    if (header[0] != 66 | header[1] != 77) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(388), Strings.get(389), Strings.get(390), Strings.get(391), Strings.get(392), Strings.get(393));
                    }
                    if (ImageFileCanvas.unsignedByte(header[18]) != 16 | ImageFileCanvas.unsignedByte(header[22]) != 64) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(406), Strings.get(407), Strings.get(408), Strings.get(409), Strings.get(410), Strings.get(411));
                    }
                    if (header[18] == 0 | header[22] == 0) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(376), Strings.get(377), Strings.get(378), Strings.get(379), Strings.get(380), Strings.get(381));
                    }
                    if (header[28] != 1) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(412), Strings.get(413), Strings.get(414), Strings.get(415), Strings.get(416), Strings.get(417));
                    }
                }
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
    }

    /**
     * Writes the picture as a BMP. It writes a one-bit file when saveMode is above 0 or the chosen
     * type is "BMX", and an 8-bit file with the full palette when saveMode is 0 and the type is
     * not "BMX". An existing file of the same name is deleted first, and lastFilePath changes only
     * after a successful write.
     */
    public void saveBitmap() {
        new FileAccess();
        for (int i = 0; i < 350; ++i) {
            this.headerBuffer[i] = 0;
        }
        // BMX: a 1-bit file, the picture's type left as it is
        if (saveMode > 0 | ListMenuCanvas.selectedType == "BMX") {
            // Row length is worked out as in loadBitmap, then multiplied by the height for the
            // data size. Width 100 and height 50 give 16 * 50 = 800 bytes and a file size of 800 +
            // 54 + 8 = 862.
            rowBytes = 1 + (imageWidth - 1) / 8;
            if (rowBytes % 4 != 0) {
                rowBytes = rowBytes + 4 - rowBytes % 4;
            }
            rowBytes *= imageHeight;
            fileSize = rowBytes + 54 + 8;
            this.headerBuffer[0] = 66;
            this.headerBuffer[1] = 77;
            // Only two bytes of the file size and of the image size are written, so values up to
            // 65535 are stored in full.
            this.headerBuffer[2] = (byte)(fileSize % 256);
            this.headerBuffer[3] = (byte)(fileSize / 256);
            // Header fields: pixel data at 62, a 40-byte info header, one plane and one bit per
            // pixel.
            this.headerBuffer[10] = 62;
            this.headerBuffer[14] = 40;
            this.headerBuffer[18] = (byte)(imageWidth % 256);
            this.headerBuffer[19] = (byte)(imageWidth / 256);
            this.headerBuffer[22] = (byte)(imageHeight % 256);
            this.headerBuffer[23] = (byte)(imageHeight / 256);
            this.headerBuffer[26] = 1;
            this.headerBuffer[28] = 1;
            this.headerBuffer[34] = (byte)(rowBytes % 256);
            this.headerBuffer[35] = (byte)(rowBytes / 256);
            // The second palette entry, bytes 58 to 60, is white and the first stays black, so a
            // set bit means white.
            this.headerBuffer[58] = -1;
            this.headerBuffer[59] = -1;
            this.headerBuffer[60] = -1;
            try {
                // An existing file is deleted before FileAccess.openConnection opens the path for
                // writing.
                if (FileAccess.getFileSize(filePath) >= 0) {
                    FileAccess.deleteFile(filePath);
                }
                int fd = FileAccess.openConnection(filePath);
                FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)62);
                int rowLength = 1 + (imageWidth - 1) / 8;
                int paddedRowLength = rowLength;
                if (rowLength % 4 != 0) {
                    paddedRowLength = paddedRowLength + 4 - rowLength % 4;
                }
                busy = true;
                if (saveMode == 1) {
                    statusTitle = Strings.get(418);
                }
                if (saveMode == 2 | ListMenuCanvas.selectedType == "BMX") {
                    statusTitle = Strings.get(419);
                }
                statusKind = Strings.get(420);
                progressValue = 0;
                progressMax = imageHeight - 1;
                this.updateProgress();
                // Rows are written bottom-up. The header buffer doubles as the row buffer and is
                // cleared for each row, so the padding bytes are zero.
                for (int row = 0; row < imageHeight; ++row) {
                    int bits = 0;
                    for (int i = 0; i < 350; ++i) {
                        this.headerBuffer[i] = 0;
                    }
                    for (int col = 0; col < imageWidth; ++col) {
                        // Any pixel whose palette colour is not pure black becomes a set bit, that
                        // is white.
                        if (ImageFileCanvas.paletteColor(pixels[col][imageHeight - row - 1]) != 0) {
                            bits += ImageFileCanvas.intPower(2, 7 - col % 8);
                        }
                        // A byte is stored after every eighth column and after the last one. Width
                        // 10 stores byte 0 after column 7, and stores byte 1, holding columns 8
                        // and 9 in its top two bits, after column 9.
                        if ((col + 1) % 8 == 0 | col == imageWidth - 1) {
                            this.headerBuffer[col / 8] = (byte)bits;
                            bits = 0;
                        }
                    }
                    FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)paddedRowLength);
                    progressValue = row;
                    this.updateProgress();
                }
                busy = false;
                FileAccess.closeConnection((int)fd);
                lastFilePath = filePath;
            }
            catch (Exception exception) {
                // After an error the method tries to close handle 0, ignoring any failure, and
                // shows the write-error message.
                try { FileAccess.closeConnection(0); } catch (Exception e) {}
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
            }
        }
        if (saveMode == 0 & ListMenuCanvas.selectedType != "BMX") {
            // Width padded to a multiple of 4, times the height: width 10 and height 20 give 12 *
            // 20 = 240 bytes. The file adds 54 header bytes and 1024 palette bytes.
            rowBytes = (imageWidth + (4 - imageWidth % 4) % 4) * imageHeight;
            fileSize = rowBytes + 54 + 1024;
            this.headerBuffer[0] = 66;
            this.headerBuffer[1] = 77;
            this.headerBuffer[2] = (byte)(fileSize % 256);
            this.headerBuffer[3] = (byte)(fileSize / 256);
            // Data offset 54 + 4 * 256 = 1078, written as the bytes 54 and 4.
            this.headerBuffer[10] = 54;
            this.headerBuffer[11] = 4;
            this.headerBuffer[14] = 40;
            this.headerBuffer[18] = (byte)(imageWidth % 256);
            this.headerBuffer[19] = (byte)(imageWidth / 256);
            this.headerBuffer[22] = (byte)(imageHeight % 256);
            this.headerBuffer[23] = (byte)(imageHeight / 256);
            this.headerBuffer[26] = 1;
            // 8 bits per pixel, one palette index per byte.
            this.headerBuffer[28] = 8;
            this.headerBuffer[34] = (byte)(rowBytes % 256);
            this.headerBuffer[35] = (byte)(rowBytes / 256);
            singleByte[0] = 0;
            for (int i = 0; i < 4; ++i) {
                padBytes[i] = 0;
            }
            try {
                if (FileAccess.getFileSize(filePath) >= 0) {
                    FileAccess.deleteFile(filePath);
                }
                int fd = FileAccess.openConnection(filePath);
                FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)54);
                byte[] palBuffer = new byte[1024];
                // The full 256-entry palette is written in the file's blue, green, red, zero
                // order.
                for (int i = 0; i < 256; ++i) {
                    palBuffer[0 + i * 4] = paletteBytes[2 + i * 3];
                    palBuffer[1 + i * 4] = paletteBytes[1 + i * 3];
                    palBuffer[2 + i * 4] = paletteBytes[0 + i * 3];
                    palBuffer[3 + i * 4] = 0;
                }
                FileAccess.writeBytes((int)fd, (byte[])palBuffer, (int)0, (int)1024);
                int paddedWidth = imageWidth;
                if (imageWidth % 4 != 0) {
                    paddedWidth = paddedWidth + 4 - imageWidth % 4;
                }
                busy = true;
                statusTitle = Strings.get(400);
                statusKind = Strings.get(420);
                progressValue = 0;
                progressMax = imageHeight - 1;
                this.updateProgress();
                for (int row = 0; row < imageHeight; ++row) {
                    // palBuffer, no longer needed for the palette, becomes the row buffer. It is
                    // zeroed up to the padded width first so the pad bytes are 0.
                    for (int j = 0; j < paddedWidth; ++j) {
                        palBuffer[j] = 0;
                    }
                    for (int col = 0; col < imageWidth; ++col) {
                        // Rows go bottom-up, one index byte per pixel.
                        palBuffer[col] = pixels[col][imageHeight - row - 1];
                    }
                    FileAccess.writeBytes((int)fd, (byte[])palBuffer, (int)0, (int)paddedWidth);
                    progressValue = row;
                    this.updateProgress();
                }
                busy = false;
                FileAccess.closeConnection((int)fd);
                lastFilePath = filePath;
            }
            catch (Exception exception) {
                try { FileAccess.closeConnection(0); } catch (Exception e) {}
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Writes a 24-bit BMP with no palette. Each value from getPixel is split into red, green and
     * blue, read as a palette index when drawing is enabled and as a packed colour otherwise, and
     * stored blue first. Rows go bottom-up and are padded to 4 bytes.
     */
    public void save24BitBitmap() {
        new FileAccess();
        for (int i = 0; i < 350; ++i) {
            this.headerBuffer[i] = 0;
        }
        int rowLength = imageWidth * 3;
        if (rowLength % 4 != 0) {
            rowLength = (1 + imageWidth * 3 / 4) * 4;
        }
        rowBytes = rowLength * imageHeight;
        fileSize = rowBytes + 54;
        this.headerBuffer[0] = 66;
        this.headerBuffer[1] = 77;
        // The file size takes three bytes. A 100 x 100 picture has rows of 300 bytes, so 30000 +
        // 54 = 30054, stored as 102, 117, 0.
        this.headerBuffer[2] = (byte)(fileSize % 256);
        this.headerBuffer[3] = (byte)(fileSize / 256);
        this.headerBuffer[4] = (byte)(fileSize / 65536);
        this.headerBuffer[10] = 54;
        this.headerBuffer[14] = 40;
        this.headerBuffer[18] = (byte)(imageWidth % 256);
        this.headerBuffer[19] = (byte)(imageWidth / 256);
        this.headerBuffer[22] = (byte)(imageHeight % 256);
        this.headerBuffer[23] = (byte)(imageHeight / 256);
        this.headerBuffer[26] = 1;
        this.headerBuffer[28] = 24;
        this.headerBuffer[34] = (byte)(rowBytes % 256);
        this.headerBuffer[35] = (byte)(rowBytes / 256);
        // The image size also gets a third byte, so sizes up to 16777215 bytes are stored.
        this.headerBuffer[36] = (byte)(rowBytes / 65536);
        singleByte[0] = 0;
        for (int i = 0; i < 4; ++i) {
            padBytes[i] = 0;
        }
        try {
            if (FileAccess.getFileSize(filePath) >= 0) {
                FileAccess.deleteFile(filePath);
            }
            int fd = FileAccess.openConnection(filePath);
            FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)54);
            byte[] buffer = new byte[rowLength];
            busy = true;
            statusTitle = Strings.get(401);
            statusKind = Strings.get(420);
            progressValue = 0;
            progressMax = imageHeight - 1;
            this.updateProgress();
            for (int row = 0; row < imageHeight; ++row) {
                // The row buffer is cleared each time so the pad bytes are 0.
                for (int j = 0; j < rowLength; ++j) {
                    buffer[j] = 0;
                }
                for (int col = 0; col < imageWidth; ++col) {
                    buffer[2 + col * 3] = (byte)ImageFileCanvas.redComponent(this.getPixel(col, imageHeight - row - 1));
                    buffer[1 + col * 3] = (byte)ImageFileCanvas.greenComponent(this.getPixel(col, imageHeight - row - 1));
                    buffer[0 + col * 3] = (byte)ImageFileCanvas.blueComponent(this.getPixel(col, imageHeight - row - 1));
                }
                FileAccess.writeBytes((int)fd, (byte[])buffer, (int)0, (int)rowLength);
                progressValue = row;
                this.updateProgress();
            }
            busy = false;
            FileAccess.closeConnection((int)fd);
            lastFilePath = filePath;
        }
        catch (Exception exception) {
            try { FileAccess.closeConnection(0); } catch (Exception e) {}
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Writes the 32 x 32 picture as the 16 x 64 one-bit BMP that load16x64 reads: the left half
     * becomes the image's top 32 rows and the right half its bottom 32. The 2048 bits pass through
     * PaintCanvas.brushMask in the same reversed order as when loading. imageHeight is set to 64
     * while packing and back to 32 afterwards.
     */
    public void save16x64() {
        new FileAccess();
        this.headerBuffer[0] = 66;
        this.headerBuffer[1] = 77;
        // File size 62 + 256 = 318, stored as the bytes 62 and 1. Byte 35 = 1 gives an image size
        // of 256.
        this.headerBuffer[2] = 62;
        this.headerBuffer[3] = 1;
        this.headerBuffer[10] = 62;
        this.headerBuffer[14] = 40;
        this.headerBuffer[18] = 16;
        this.headerBuffer[22] = 64;
        this.headerBuffer[26] = 1;
        this.headerBuffer[28] = 1;
        this.headerBuffer[35] = 1;
        // Palette entry 1 is white, as in saveBitmap.
        this.headerBuffer[58] = -1;
        this.headerBuffer[59] = -1;
        this.headerBuffer[60] = -1;
        imageHeight = 64;
        for (int i = 0; i < 2049; ++i) {
            PaintCanvas.brushMask[i] = false;
        }
        for (int i = 16; i < 32; ++i) {
            for (int row = 0; row < 32; ++row) {
                // A mask entry is true where the pixel's colour is pure black, using the same
                // index mapping that load16x64 reads back.
                PaintCanvas.brushMask[row * 32 + 31 - (i - 16)] = ImageFileCanvas.paletteColor((int)pixels[i - 16][row]) == 0;
                PaintCanvas.brushMask[(row + 32) * 32 + 31 - (i - 16)] = ImageFileCanvas.paletteColor((int)pixels[i][row]) == 0;
            }
        }
        // With imageHeight 64 this packs 256 bytes. Byte i takes mask entries 2047 - 8i down to
        // 2040 - 8i, and a bit is set where the mask is false, that is where the pixel is not
        // black.
        for (int i = 0; i <= 4 * imageHeight - 1; ++i) {
            int bitValue = 0;
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - i * 8]) {
                bitValue += 128;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 1)]) {
                bitValue += 64;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 2)]) {
                bitValue += 32;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 3)]) {
                bitValue += 16;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 4)]) {
                bitValue += 8;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 5)]) {
                bitValue += 4;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 6)]) {
                bitValue += 2;
            }
            if (!PaintCanvas.brushMask[4 * imageHeight * 8 - 1 - (i * 8 + 7)]) {
                ++bitValue;
            }
            // Values above 127 are moved into -128..-1 so Byte.parseByte accepts them; 200 becomes
            // -56, the same bits.
            if (bitValue > 127) {
                bitValue -= 256;
            }
            byte b = Byte.parseByte(Integer.toString(bitValue));
            this.headerBuffer[62 + i] = b;
        }
        // The picture's height returns to 32 before writing.
        imageHeight = 32;
        try {
            if (FileAccess.getFileSize(filePath) >= 0) {
                FileAccess.deleteFile(filePath);
            }
            int fd = FileAccess.openConnection(filePath);
            // 318 bytes: the 62-byte header and the 256 bytes of pixel data packed at offset 62
            // above.
            FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)318);
            FileAccess.closeConnection((int)fd);
            PaintCanvas.hintText = filePath;
        }
        catch (Exception exception) {
            try { FileAccess.closeConnection(0); } catch (Exception e) {}
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
    }

    /**
     * Writes a WBMP: type 0, fixed header 0, width and height as multi-byte integers, then
     * unpadded one-bit rows from the top down. Every pixel that is not pure black gets a set bit.
     */
    public void saveWbmp() {
        new FileAccess();
        try {
            if (FileAccess.getFileSize(filePath) >= 0) {
                FileAccess.deleteFile(filePath);
            }
            int fd = FileAccess.openConnection(filePath);
            this.headerBuffer[0] = 0;
            this.headerBuffer[1] = 0;
            int at = 2;
            // Each size is written in one or two bytes. 200 becomes 0x81 (200 >> 7 = 1, plus the
            // continuation bit) followed by 0x48 (200 & 127 = 72), which loadWbmp decodes back to
            // 200.
            if (imageWidth > 127) {
                this.headerBuffer[at++] = (byte)(imageWidth >> 7 | 128);
            }
            this.headerBuffer[at++] = (byte)(imageWidth & 127);
            if (imageHeight > 127) {
                this.headerBuffer[at++] = (byte)(imageHeight >> 7 | 128);
            }
            this.headerBuffer[at++] = (byte)(imageHeight & 127);
            FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)at);
            // (width - 1) / 8 + 1 bytes per row, with no padding.
            int rowLength = 1 + (imageWidth - 1) / 8;
            busy = true;
            statusTitle = Strings.get(404);
            statusKind = Strings.get(420);
            progressValue = 0;
            progressMax = imageHeight - 1;
            this.updateProgress();
            for (int row = 0; row < imageHeight; ++row) {
                int bits = 0;
                // The header buffer is reused as the row buffer and cleared for each row.
                for (int i = 0; i < 350; ++i) {
                    this.headerBuffer[i] = 0;
                }
                for (int col = 0; col < imageWidth; ++col) {
                    if (ImageFileCanvas.paletteColor(pixels[col][row]) != 0) {
                        bits += ImageFileCanvas.intPower(2, 7 - col % 8);
                    }
                    if ((col + 1) % 8 == 0 | col == imageWidth - 1) {
                        this.headerBuffer[col / 8] = (byte)bits;
                        bits = 0;
                    }
                }
                FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)rowLength);
                progressValue = row;
                this.updateProgress();
            }
            FileAccess.closeConnection((int)fd);
            busy = false;
            PaintCanvas.previewName = filePath;
        }
        catch (Exception exception) {
            try { FileAccess.closeConnection(0); } catch (Exception e) {}
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Reads one GIF sub-block: a length byte, then that many bytes into lzwBuffer. It loops
     * because readBytes may return fewer bytes than asked, stops early on -1 or an exception, and
     * returns the count actually read. A length byte of 0 returns 0 without reading.
     */
    protected int readDataBlock(FileAccess file, int fd) {
        // readBlockSize already returns 0 to 255, so unsignedByte changes nothing here.
        ImageFileCanvas.blockSize = ImageFileCanvas.unsignedByte(this.readBlockSize(file, fd));
        int result = 0;
        if (ImageFileCanvas.blockSize > 0) {
            try {
                int readCount = 0;
                while (result < ImageFileCanvas.blockSize) {
                    readCount = FileAccess.readBytes((int)fd, (byte[])lzwBuffer, (int)result, (int)(ImageFileCanvas.blockSize - result));
                    if (readCount == -1) break;
                    result += readCount;
                }
            }
            catch (Exception exception) {
            }
        }
        return result;
    }

    // reorders the rows of an interlaced GIF frame (passes with steps 8, 8, 4, 2)
    static void deinterlaceRows(int left, int top, int width, int height) {
        // The whole grid is copied first, so rows can be moved without overwriting rows that have
        // not moved yet.
        pixelsBackup = new byte[pixels.length][pixels[0].length];
        for (int i = 0; i < pixels.length; ++i) {
            System.arraycopy(pixels[i], 0, pixelsBackup[i], 0, pixels[i].length);
        }
        // Decoded row k goes to the next target of the current pass: pass 1 rows 0, 8, 16, pass 2
        // rows 4, 12, pass 3 rows 2, 6, pass 4 rows 1, 3, 5. For 10 rows, decoded rows 0 to 9 go
        // to 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int pass = 1;
        int step = 8;
        int targetRow = 0;
        for (int sourceRow = 0; sourceRow < height; ++sourceRow) {
            // This is a while, not an if, so a pass whose start row is already past the height is
            // skipped. In a 3-row frame, pass 2 starts at 4 and is skipped, and the third decoded
            // row goes to row 2.
            while (targetRow >= height) {
                switch (++pass) {
                    case 2:
                        targetRow = 4;
                        break;
                    case 3:
                        targetRow = 2;
                        step = 4;
                        break;
                    case 4:
                        targetRow = 1;
                        step = 2;
                        break;
                    default:
                        break;
                }
            }
            // Only the frame's own columns, from left to left + width, are moved.
            for (int x = left; x < left + width; ++x) {
                pixels[x][top + targetRow] = pixelsBackup[x][top + sourceRow];
            }
            targetRow += step;
        }
    }

    /**
     * Reads one byte as 0 to 255. On a read error the zero-filled buffer makes it return 0, which
     * callers treat as the end of a block chain.
     */
    protected int readBlockSize(FileAccess file, int fd) {
        byte[] sizeBuffer = new byte[1];
        try {
            FileAccess.readBytes((int)fd, (byte[])sizeBuffer, (int)0, (int)1);
        }
        catch (Exception exception) {
        }
        return ImageFileCanvas.unsignedByte(sizeBuffer[0]);
    }

    /**
     * Decodes one GIF frame's LZW data into pixels at (frameX, frameY). Codes are read least
     * significant bit first from sub-blocks refilled through readDataBlock. Each code's string is
     * pushed in reverse on pixelStack and popped one pixel per loop pass. Decoding stops at the
     * end code, at a code beyond the table, at the end of the data or when the 4096-entry table is
     * full; pixels not reached are set to 0.
     */
    protected void lzwDecode(FileAccess file, int fd, int frameX, int frameY, int width, int height) {
        int MAX_TABLE_SIZE = 4096;
        int NO_PREV = -1;
        int pixelCount = width * height;
        short[] prefixTable = new short[MAX_TABLE_SIZE];
        byte[] suffixTable = new byte[MAX_TABLE_SIZE];
        byte[] pixelStack = new byte[MAX_TABLE_SIZE + 1];
        int minCodeSize = this.readBlockSize(file, fd);
        // For a minimum code size of 8: clear code 256, end code 257, first free code 258, 9-bit
        // codes and mask 511.
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        int avail = clearCode + 2;
        int oldCode = NO_PREV;
        int codeBits = minCodeSize + 1;
        int mask = (1 << codeBits) - 1;
        // The root codes stand for their own pixel values.
        for (int i = 0; i < clearCode; ++i) {
            prefixTable[i] = 0;
            suffixTable[i] = (byte)i;
        }
        int bi = 0;
        int top = 0;
        int first = 0;
        int count = 0;
        int bits = 0;
        int datum = 0;
        int pixelIndex = 0;
        while (pixelIndex < pixelCount) {
            // Progress is updated once per imageWidth pixels decoded, using the whole picture's
            // width rather than the frame's.
            if (pixelIndex % imageWidth == 0) {
                progressValue = pixelIndex;
                this.updateProgress();
            }
            // New codes are decoded only when the stack is empty; otherwise this pass just pops
            // the next stored pixel below.
            if (top == 0) {
                // With fewer bits held than a code needs, one more byte goes above the bits
                // already held and the loop goes round again.
                if (bits < codeBits) {
                    // An exhausted sub-block is refilled, and a zero-length block or a failed read
                    // ends the frame.
                    if (count == 0) {
                        count = this.readDataBlock(file, fd);
                        if (count <= 0) break;
                        bi = 0;
                    }
                    datum += (lzwBuffer[bi] & 0xFF) << bits;
                    bits += 8;
                    ++bi;
                    --count;
                    continue;
                }
                // Takes the low codeBits bits as the next code and drops them from datum.
                int code = datum & mask;
                datum >>= codeBits;
                bits -= codeBits;
                // A code above the next free code cannot be decoded, and the end code closes the
                // frame.
                if (code > avail || code == endCode) break;
                // A clear code resets the width and the table, and the next code is read as a
                // root.
                if (code == clearCode) {
                    codeBits = minCodeSize + 1;
                    mask = (1 << codeBits) - 1;
                    avail = clearCode + 2;
                    oldCode = NO_PREV;
                    continue;
                }
                // The first code after a clear is emitted alone and adds no table entry.
                if (oldCode == NO_PREV) {
                    pixelStack[top++] = suffixTable[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // This code is not in the table yet. Its string is the previous string plus that
                // string's first pixel, so the first pixel is pushed and decoding goes on from the
                // previous code.
                if (code == avail) {
                    pixelStack[top++] = (byte)first;
                    code = oldCode;
                }
                // Walks back through the prefixes, pushing each suffix, until a root is reached.
                // That root's pixel is the string's first pixel.
                while (code > clearCode) {
                    pixelStack[top++] = suffixTable[code];
                    code = prefixTable[code];
                }
                first = suffixTable[code] & 0xFF;
                // A full table ends the decoding, and the remaining pixels are zero-filled below.
                if (avail >= MAX_TABLE_SIZE) break;
                pixelStack[top++] = (byte)first;
                // The new entry is the previous string plus the first pixel of the current one.
                prefixTable[avail] = (short)oldCode;
                suffixTable[avail] = (byte)first;
                ++avail;
                // The width grows when the next free code reaches a power of two. At avail 512
                // with mask 511, codeBits becomes 10 and the mask 511 + 512 = 1023. The width
                // stays at 12 bits once avail reaches 4096.
                if ((avail & mask) == 0 && avail < MAX_TABLE_SIZE) {
                    ++codeBits;
                    mask += avail;
                }
                oldCode = inCode;
            }
            // Pops the last pushed pixel, which is the string's first, and places pixels in row
            // order inside the frame. Pixel 13 of a 10-wide frame goes to (frameX + 3, frameY +
            // 1).
            --top;
            pixels[frameX + pixelIndex % width][frameY + pixelIndex / width] = pixelStack[top];
            ++pixelIndex;
        }
        for (int i = pixelIndex; i < pixelCount; ++i) {
            pixels[frameX + i % width][frameY + i / width] = 0;
        }
        if (interlaced) {
            ImageFileCanvas.deinterlaceRows(frameX, frameY, width, height);
        }
    }

    /**
     * Skips a chain of sub-blocks up to and including the zero-length terminator.
     */
    protected void readAllBlocks(FileAccess file, int fd) {
        do {
            this.readDataBlock(file, fd);
        } while (ImageFileCanvas.blockSize > 0);
    }

    /**
     * Reads only one sub-block; it is used for the graphic control extension, whose data is a
     * single 4-byte sub-block. That extension's zero terminator is then read by loadGif's main
     * loop as an unknown byte and ignored.
     */
    protected void skipBlock(FileAccess file, int fd) {
        this.readDataBlock(file, fd);
    }

    /**
     * Loads a GIF. It checks the signature and size, reads the global colour table, then reads
     * blocks until the trailer or the end of the file. Every image descriptor is decoded in turn
     * into the same grid at its own position, so later frames overwrite earlier ones. Extensions
     * are skipped.
     */
    public void loadGif() {
        FileAccess file = new FileAccess();
        boolean exists = false;
        try {
            exists = FileAccess.getFileSize(filePath) >= 0;
        } catch (Exception exception) {
        }
        if (!exists) {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else {
            try {
                int fd = FileAccess.openConnection(filePath);
                byte[] gifHeadBuffer = new byte[13];
                FileAccess.seek((int)fd, (int)0);
                FileAccess.readBytes((int)fd, (byte[])gifHeadBuffer, (int)0, (int)13);
                int gifwidth = ImageFileCanvas.unsignedByte(gifHeadBuffer[6]) + ImageFileCanvas.unsignedByte(gifHeadBuffer[7]) * 256;
                int gifheight = ImageFileCanvas.unsignedByte(gifHeadBuffer[8]) + ImageFileCanvas.unsignedByte(gifHeadBuffer[9]) * 256;
                // + and - bind tighter than <<, so this is 2 << (size field), i.e. 2^(field + 1);
                // field 7 gives 256 colours.
                int gifglobalcolors = 2 << (gifHeadBuffer[10] & 7) + 1 - 1;
                int gifbkcolor = gifHeadBuffer[10] >> 4 & 7;
                // Bit 7 of the packed byte is the global colour table flag; the table is read only
                // when it is set.
                int gifgraydct = (gifHeadBuffer[10] & 128) >> 7;
                byte gifbkcolorcode = gifHeadBuffer[11];
                byte gifpigmentration = gifHeadBuffer[12];
                // Accepts "GIF8", then any byte, then 'a', which covers GIF87a and GIF89a.
                if (gifHeadBuffer[0] == 71 & gifHeadBuffer[1] == 73 & gifHeadBuffer[2] == 70 & gifHeadBuffer[3] == 56 & gifHeadBuffer[5] == 97 & gifwidth <= maxWidth & gifheight <= maxHeight) {
                    imageWidth = gifwidth;
                    imageHeight = gifheight;
                    CanvasRenderer.clearCanvas();
                    // The palette is cleared first, so colours beyond the table's size read as
                    // black.
                    for (int i = 0; i < 768; ++i) {
                        paletteBytes[i] = 0;
                    }
                    // Without a global table the palette stays all black until a local table
                    // replaces it.
                    if (gifgraydct != 0) {
                        // GIF stores red, green, blue, the same order as paletteBytes.
                        for (int i = 0; i < gifglobalcolors; ++i) {
                            FileAccess.readBytes((int)fd, (byte[])paletteBytes, (int)(i * 3), (int)1);
                            FileAccess.readBytes((int)fd, (byte[])paletteBytes, (int)(1 + i * 3), (int)1);
                            FileAccess.readBytes((int)fd, (byte[])paletteBytes, (int)(2 + i * 3), (int)1);
                        }
                    }
                    boolean stop = false;
                    byte[] gifBuffer = new byte[9];
                    byte[] gifcode = new byte[1];
                    while (!stop) {
                        // the end of the file ends the picture as the trailer does
                        if (FileAccess.readBytes((int)fd, (byte[])gifcode, (int)0, (int)1) < 0) break;
                        // 44 is ',' (image descriptor), 33 '!' (extension) and 59 ';' (trailer).
                        // Any other byte, such as a leftover block terminator, is skipped.
                        switch (gifcode[0] & 255) {
                            case 44: {
                                // Left, top, width and height as little-endian 16-bit values, then
                                // the packed byte.
                                FileAccess.readBytes((int)fd, (byte[])gifBuffer, (int)0, (int)9);
                                int imageLeftPosition = ImageFileCanvas.unsignedByte(gifBuffer[0]) + ImageFileCanvas.unsignedByte(gifBuffer[1]) * 256;
                                int imageTopPosition = ImageFileCanvas.unsignedByte(gifBuffer[2]) + ImageFileCanvas.unsignedByte(gifBuffer[3]) * 256;
                                int frameWidthValue = ImageFileCanvas.unsignedByte(gifBuffer[4]) + ImageFileCanvas.unsignedByte(gifBuffer[5]) * 256;
                                int frameHeightValue = ImageFileCanvas.unsignedByte(gifBuffer[6]) + ImageFileCanvas.unsignedByte(gifBuffer[7]) * 256;
                                localColorTable = (gifBuffer[8] & 128) != 0;
                                interlaced = (gifBuffer[8] & 64) != 0;
                                // The local table size is 2 << field; field 3 gives 16 colours.
                                int gifcolors = 2 << (gifBuffer[8] & 7);
                                if (localColorTable) {
                                    for (int i2 = 0; i2 < 768; ++i2) {
                                        paletteBytes[i2] = 0;
                                    }
                                    for (int i3 = 0; i3 < gifcolors; ++i3) {
                                        FileAccess.readBytes((int)fd, (byte[])paletteBytes, (int)(i3 * 3), (int)1);
                                        FileAccess.readBytes((int)fd, (byte[])paletteBytes, (int)(1 + i3 * 3), (int)1);
                                        FileAccess.readBytes((int)fd, (byte[])paletteBytes, (int)(2 + i3 * 3), (int)1);
                                    }
                                }
                                busy = true;
                                statusTitle = Strings.get(422);
                                statusKind = Strings.get(423);
                                progressValue = 0;
                                // Progress counts pixels here, matching lzwDecode's pixel index.
                                progressMax = imageHeight * imageWidth - 1;
                                this.updateProgress();
                                this.lzwDecode(file, fd, imageLeftPosition, imageTopPosition, frameWidthValue, frameHeightValue);
                                break;
                            }
                            default: {
                                break;
                            }
                            case 33: {
                                // Label 249 (0xF9) is the graphic control extension. Every other
                                // label has its whole block chain skipped.
                                switch (this.readBlockSize(file, fd)) {
                                    case 249: {
                                        this.skipBlock(file, fd);
                                        break;
                                    }
                                    default: {
                                        this.readAllBlocks(file, fd);
                                    }
                                }
                                break;
                            }
                            case 59: {
                                stop = true;
                            }
                        }
                    }
                    // After the trailer or the end of the file, the picture size from the screen
                    // descriptor bounds the view.
                    busy = false;
                    if (imageWidth < PaintCanvas.cellWidth + 1) {
                        PaintCanvas.boundW = imageWidth;
                    } else {
                        PaintCanvas.boundW = PaintCanvas.cellWidth;
                    }
                    if (imageHeight < PaintCanvas.mapHeight + 1) {
                        PaintCanvas.boundH = imageHeight;
                    } else {
                        PaintCanvas.boundH = PaintCanvas.mapHeight;
                    }
                    PaintCanvas.clearRequested = true;
                    ImageFileCanvas.resetEditorState();
                    PaintCanvas.saveState();
                } else {
                    if (!(gifwidth <= maxWidth & gifheight <= maxHeight)) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(374)))).append(Integer.toString(maxWidth)).append("\u0445").append(Integer.toString(maxHeight)))), Strings.get(375));
                    }
                    if (!(gifHeadBuffer[0] == 71 & gifHeadBuffer[1] == 73 & gifHeadBuffer[2] == 70 & gifHeadBuffer[3] == 56 & gifHeadBuffer[5] == 97)) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(388), Strings.get(389), Strings.get(390), Strings.get(422), Strings.get(392), Strings.get(393));
                    }
                    if (gifwidth == 0 | gifheight == 0) {
                        MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(376), Strings.get(377), Strings.get(378), Strings.get(379), Strings.get(380), Strings.get(381));
                    }
                }
                FileAccess.closeConnection((int)fd);
                busy = false;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
    }

    /**
     * Writes the main grid as a single-frame GIF89a. The parts in order are the header, the
     * logical screen descriptor and a global palette of 2^colorBits entries. Next comes an
     * optional graphic control extension naming the transparent index, then an image descriptor at
     * (0, 0), the LZW data from encodeGifData, and the trailer.
     */
    public void saveGif(boolean transparent, int transparentColor) {
        FileAccess file = new FileAccess();
        try {
            if (FileAccess.getFileSize(filePath) >= 0) {
                FileAccess.deleteFile(filePath);
            }
            int fd = FileAccess.openConnection(filePath);
            FileAccess.writeBytes((int)fd, (byte[])"GIF89a".getBytes(), (int)0, (int)6);
            byte[] buffer = new byte[8];
            buffer[0] = (byte)(imageWidth % 256);
            buffer[1] = (byte)(imageWidth / 256);
            buffer[2] = (byte)(imageHeight % 256);
            buffer[3] = (byte)(imageHeight / 256);
            // Packed byte 240 | (colorBits - 1). With 8 bits it is 0xF7: a global table, colour
            // resolution 8 and 256 entries.
            buffer[4] = (byte)(240 | colorBits - 1);
            if (transparent) {
                // The background colour index is set to the transparent index when transparency is
                // on.
                buffer[5] = (byte)transparentColor;
            } else {
                buffer[5] = 0;
            }
            buffer[6] = 0;
            // Only 7 of the 8 buffer bytes are written: width, height, packed byte, background
            // index and aspect ratio 0.
            FileAccess.writeBytes((int)fd, (byte[])buffer, (int)0, (int)7);
            int colors = ImageFileCanvas.intPower(2, colorBits);
            // 2^colorBits entries of three bytes each, written straight from paletteBytes because
            // GIF also stores red, green, blue.
            FileAccess.writeBytes((int)fd, (byte[])paletteBytes, (int)0, (int)(colors * 3));
            if (transparent) {
                // graphic control extension with the transparent colour index
                buffer[0] = 33;
                // The bytes are 0x21 0xF9, block length 4, packed byte 1 (the transparency flag),
                // delay 0, the index, then the terminating 0.
                buffer[1] = -7;
                buffer[2] = 4;
                buffer[3] = 1;
                buffer[4] = 0;
                buffer[5] = 0;
                buffer[6] = (byte)transparentColor;
                buffer[7] = 0;
                FileAccess.writeBytes((int)fd, (byte[])buffer, (int)0, (int)8);
            }
            byte[] imageblock = new byte[10];
            // Image descriptor: ',' at left 0 and top 0, the picture's size, and packed byte 0 for
            // no local table and no interlacing.
            imageblock[0] = 44;
            imageblock[1] = 0;
            imageblock[2] = 0;
            imageblock[3] = 0;
            imageblock[4] = 0;
            imageblock[5] = (byte)(imageWidth % 256);
            imageblock[6] = (byte)(imageWidth / 256);
            imageblock[7] = (byte)(imageHeight % 256);
            imageblock[8] = (byte)(imageHeight / 256);
            imageblock[9] = 0;
            FileAccess.writeBytes((int)fd, (byte[])imageblock, (int)0, (int)10);
            frameWidth = imageWidth;
            frameHeight = imageHeight;
            lzwMinCodeSize = colorBits;
            // GIF's smallest minimum code size is 2, so one-bit colour is raised to 2.
            if (lzwMinCodeSize == 1) {
                lzwMinCodeSize = 2;
            }
            frameData = pixels;
            this.encodeGifData(file, fd);
            // Trailer byte 59, ';'.
            imageblock[0] = 59;
            FileAccess.writeBytes((int)fd, (byte[])imageblock, (int)0, (int)1);
            FileAccess.closeConnection((int)fd);
            busy = false;
            PaintCanvas.imagePath = filePath;
        }
        catch (Exception exception) {
            try { FileAccess.closeConnection(0); } catch (Exception e) {}
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Buffers one code byte. At 254 bytes the buffer is written out as a sub-block, so sub-blocks
     * here hold at most 254 bytes.
     */
    public void writeGifByte(byte byteValue, FileAccess file, int fd) throws Exception {
        outputBuffer[pendingCount++] = byteValue;
        if (pendingCount >= 254) {
            this.flushOutputBuffer(file, fd);
        }
    }

    /**
     * Called when the code table is full. It frees every slot, restarts the codes after clear and
     * end, and emits the clear code. clearPending is set before writeCode, so the clear code goes
     * out at the current width and the width resets right after it.
     */
    public void resetLzwEncoder(FileAccess file, int fd) throws Exception {
        this.clearHashTable(tableSize);
        nextFreeCode = clearCode + 2;
        clearPending = true;
        this.writeCode(clearCode, file, fd);
    }

    /**
     * -1 marks a free slot; real keys are never negative, since they are (pixel << 12) + code.
     */
    public void clearHashTable(int size) {
        for (int i = 0; i < size; ++i) {
            this.setHashCode(i, -1);
        }
    }

    /**
     * Slot i is stored at [i % hashRows][i / hashRows], so slot 5002 is [2][50] with 100 rows. The
     * three accessors below use the same mapping.
     */
    public int getHashValue(int index) {
        return this.hashValues[index % hashRows][index / hashRows];
    }

    public int getHashCode(int index) {
        return this.hashCodes[index % hashRows][index / hashRows];
    }

    public void setHashValue(int index, int value) {
        this.hashValues[index % hashRows][index / hashRows] = value;
    }

    public void setHashCode(int index, int value) {
        this.hashCodes[index % hashRows][index / hashRows] = value;
    }

    /**
     * Writes one byte directly to the file, outside the sub-block buffer. It is used for the
     * minimum code size and the final terminator, and a write failure is ignored.
     */
    public void writeCodeByte(int value, FileAccess file, int fd) {
        byte[] byteBuffer = new byte[]{(byte)value};
        try {
            FileAccess.writeBytes((int)fd, (byte[])byteBuffer, (int)0, (int)1);
        }
        catch (Exception exception) {
        }
    }

    /**
     * Frees and reallocates the two 100 x 51 hash arrays, then writes the LZW minimum code size,
     * the compressed sub-blocks and a zero terminator. Afterwards the arrays are released and
     * tableSize set to 0, so the hash methods work only inside this call.
     */
    public void encodeGifData(FileAccess file, int fd) throws Exception {
        this.hashCodes = null;
        this.hashValues = null;
        System.gc();
        this.hashCodes = new int[hashRows][hashCapacity / hashRows];
        this.hashValues = new int[hashRows][hashCapacity / hashRows];
        tableSize = 5003;
        this.writeCodeByte(lzwMinCodeSize, file, fd);
        // All frameWidth x frameHeight pixels are queued for nextPixelIndex.
        pixelsRemaining = frameWidth * frameHeight;
        pixelsRead = 0;
        this.lzwCompress(lzwMinCodeSize + 1, file, fd);
        this.writeCodeByte(0, file, fd);
        this.hashCodes = null;
        this.hashValues = null;
        tableSize = 0;
        System.gc();
    }

    /**
     * Writes the buffered bytes as one sub-block: a length byte, then the bytes. Nothing is
     * written when the buffer is empty.
     */
    public void flushOutputBuffer(FileAccess file, int fd) throws Exception {
        if (pendingCount > 0) {
            this.writeCodeByte(pendingCount, file, fd);
            FileAccess.writeBytes((int)fd, (byte[])outputBuffer, (int)0, (int)pendingCount);
            pendingCount = 0;
        }
    }

    /**
     * Gives 2^nBits - 1; 9 gives 511.
     */
    public final int bitMask(int nBits) {
        return (1 << nBits) - 1;
    }

    /**
     * Hands out frameData in row order and returns -1 once none remain. Positions use imageWidth:
     * the 13th pixel of a 10-wide picture is index 12, column 2 of row 1. The & 0xFF turns index
     * bytes into 0 to 255.
     */
    public int nextPixelIndex() {
        if (pixelsRemaining == 0) {
            return -1;
        }
        --pixelsRemaining;
        ++pixelsRead;
        int result = frameData[(pixelsRead - 1) % imageWidth][(pixelsRead - 1) / imageWidth] & 0xFF;
        return result;
    }

    public void writeCode(int n, FileAccess file, int fd) throws Exception {
        // Keeps only the bitCount bits still pending in bitBuffer before new bits are added.
        bitBuffer &= bitMasks[bitCount];
        if (bitCount > 0) {
            // The code goes above the pending bits; with none pending it replaces the buffer.
            bitBuffer |= n << bitCount;
        } else {
            bitBuffer = n;
        }
        bitCount += codeBits;
        // Whole bytes go out low byte first, leaving 0 to 7 bits pending.
        while (bitCount >= 8) {
            this.writeGifByte((byte)(bitBuffer & 255), file, fd);
            bitBuffer >>= 8;
            bitCount -= 8;
        }
        // Width changes happen after the code is written, so the code that triggers them still
        // uses the old width. After a clear the width returns to initCodeBits. Otherwise it grows
        // by one bit, and at 12 bits the limit becomes maxCodes so it stops growing.
        if (nextFreeCode > nextCodeLimit || clearPending) {
            if (clearPending) {
                codeBits = initCodeBits;
                nextCodeLimit = this.bitMask(codeBits);
                clearPending = false;
            } else {
                ++codeBits;
                if (codeBits == maxCodeBits) {
                    nextCodeLimit = maxCodes;
                } else {
                    nextCodeLimit = this.bitMask(codeBits);
                }
            }
        }
        // The end code flushes the last partial byte and then the buffered sub-block.
        if (n == endCode) {
            while (bitCount > 0) {
                this.writeGifByte((byte)(bitBuffer & 255), file, fd);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            this.flushOutputBuffer(file, fd);
        }
    }

    /**
     * Compresses frameData with LZW using a hashed string table, keeping the current string as a
     * code. Each next pixel either extends that string, when (code, pixel) is in the table, or
     * ends it: its code is written and the longer string gets the next free code. When all 4096
     * codes are used the table is cleared and a clear code written. The last string and the end
     * code close the data.
     */
    public void lzwCompress(int nInitCodeBits, FileAccess file, int fd) throws Exception {
        bitBuffer = 0;
        bitCount = 0;
        maxCodeBits = 12;
        maxCodes = 4096;
        nextFreeCode = 0;
        busy = true;
        statusTitle = Strings.get(422);
        statusKind = Strings.get(430);
        progressValue = 0;
        progressMax = imageWidth * imageHeight;
        this.updateProgress();
        initCodeBits = nInitCodeBits;
        clearPending = false;
        codeBits = initCodeBits;
        nextCodeLimit = this.bitMask(codeBits);
        // - binds tighter than <<, so this is 1 << (initial width - 1). For 9-bit codes the clear
        // code is 256 and the end code 257.
        clearCode = 1 << nInitCodeBits - 1;
        endCode = clearCode + 1;
        nextFreeCode = clearCode + 2;
        pendingCount = 0;
        // The first pixel starts the current string before the clear code is written.
        int currentCode = this.nextPixelIndex();
        int n = 0;
        // n counts the doublings of 5003 up to 65536: 10006, 20012, 40024, 80048, so n = 4 and
        // hashShift is 4. A slot is then (pixel << 4) ^ code, which stays below 4096 for pixels
        // under 256 and codes under 4096.
        for (int i = tableSize; i < 65536; i *= 2) {
            ++n;
        }
        int hashShift = 8 - n;
        int hashSize = tableSize;
        this.clearHashTable(hashSize);
        this.writeCode(clearCode, file, fd);
        int pixel;
        pixelLoop: while ((pixel = this.nextPixelIndex()) != -1) {
            // Progress is shown once for each full row of pixels taken.
            if (pixelsRemaining % imageWidth == 0) {
                progressValue = imageWidth * imageHeight - pixelsRemaining;
                // In batch mode the subtitle shows the batch index followed by ".bmp".
                if (PaintCanvas.menuLabel == "BatchCreate") {
                    statusKind = String.valueOf(String.valueOf(Integer.toString(BmpsToGifsCanvas.batchIndex))).concat(".bmp");
                }
                this.updateProgress();
            }
            // The key joins pixel and prefix code: pixel 5 after code 300 gives (5 << 12) + 300 =
            // 20780.
            int fcode = (pixel << maxCodeBits) + currentCode;
            int index = pixel << hashShift ^ currentCode;
            // A hit in the first slot lengthens the string, and the loop reads the next pixel.
            if (this.getHashCode(index) == fcode) {
                currentCode = this.getHashValue(index);
                continue;
            }
            if (this.getHashCode(index) >= 0) {
                // open addressing: probe backwards until a match or a free slot
                int offset = hashSize - index;
                // The probe step is hashSize - index, or 1 at slot 0. From slot 4000 of 5003 the
                // step is 1003, visiting 2997, 1994 and 991, then 4991 after wrapping.
                if (index == 0) {
                    offset = 1;
                }
                do {
                    if ((index -= offset) < 0) {
                        index += hashSize;
                    }
                    // A match continues the outer pixel loop with the longer string. Probing stops
                    // at the first free slot, which the insert below then uses.
                    if (this.getHashCode(index) != fcode) continue;
                    currentCode = this.getHashValue(index);
                    continue pixelLoop;
                } while (this.getHashCode(index) >= 0);
            }
            // On a miss, the current string's code is written and the pixel starts a new string.
            this.writeCode(currentCode, file, fd);
            currentCode = pixel;
            // While codes remain, the new string goes into the free slot found above; otherwise
            // the table is cleared.
            if (nextFreeCode < maxCodes) {
                this.setHashValue(index, nextFreeCode++);
                this.setHashCode(index, fcode);
                continue;
            }
            this.resetLzwEncoder(file, fd);
        }
        // The pending string and then the end code finish the stream, and writeCode flushes on the
        // end code.
        this.writeCode(currentCode, file, fd);
        this.writeCode(endCode, file, fd);
    }

    /**
     * Writes the top-left 16 x 16 of the grid as a one-image ICO with 8-bit colour. The parts are
     * a 22-byte directory, a 40-byte info header, the 256-colour palette, 256 index bytes
     * bottom-up and a 64-byte AND mask. Pixels of transparentIndex are marked in the mask and
     * stored as index 0.
     */
    public void saveIcon() {
        new FileAccess();
        try {
            if (FileAccess.getFileSize(filePath) >= 0) {
                FileAccess.deleteFile(filePath);
            }
            int fd = FileAccess.openConnection(filePath);
            byte[] idbuffer = new byte[40];
            for (int i = 0; i < 40; ++i) {
                idbuffer[i] = 0;
            }
            // Directory: type 1, one image, 16 x 16, one plane and 8 bits. The image data is 104 +
            // 5 * 256 = 1384 bytes (40 + 1024 + 256 + 64) and starts at offset 22.
            idbuffer[2] = 1;
            idbuffer[4] = 1;
            idbuffer[6] = 16;
            idbuffer[7] = 16;
            idbuffer[10] = 1;
            idbuffer[12] = 8;
            idbuffer[14] = 104;
            idbuffer[15] = 5;
            idbuffer[18] = 22;
            FileAccess.writeBytes((int)fd, (byte[])idbuffer, (int)0, (int)22);
            for (int i = 0; i < 40; ++i) {
                idbuffer[i] = 0;
            }
            // Info header: size 40, width 16 and height 32, since the colour and mask bitmaps are
            // counted together. It also sets 8 bits per pixel and an image size of 64 + 256 = 320,
            // and byte 33 = 1 makes 256 colours used.
            idbuffer[0] = 40;
            idbuffer[4] = 16;
            idbuffer[8] = 32;
            idbuffer[12] = 1;
            idbuffer[14] = 8;
            idbuffer[20] = 64;
            idbuffer[21] = 1;
            idbuffer[33] = 1;
            FileAccess.writeBytes((int)fd, (byte[])idbuffer, (int)0, (int)40);
            byte[] buffer = new byte[1024];
            for (int i = 0; i < 256; ++i) {
                buffer[0 + i * 4] = paletteBytes[2 + i * 3];
                buffer[1 + i * 4] = paletteBytes[1 + i * 3];
                buffer[2 + i * 4] = paletteBytes[0 + i * 3];
                buffer[3 + i * 4] = 0;
            }
            FileAccess.writeBytes((int)fd, (byte[])buffer, (int)0, (int)1024);
            byte[] maskPixels = new byte[64];
            for (int i = 0; i < 64; ++i) {
                maskPixels[i] = 0;
            }
            for (int row = 0; row < 16; ++row) {
                for (int col = 0; col < 16; ++col) {
                    // File row r holds grid row 15 - r, since the bitmap runs bottom-up.
                    buffer[col + row * 16] = pixels[col][15 - row];
                    if ((pixels[col][15 - row] & 0xFF) != transparentIndex) continue;
                    // % binds tighter than <<, so the mask bit is 1 << ((15 - col) % 8). Column 0
                    // and column 8 both give 0x80, in bytes 0 and 1 of the row.
                    maskPixels[row * 4 + col / 8] = (byte)(maskPixels[row * 4 + col / 8] | 1 << (15 - col) % 8);
                    buffer[col + row * 16] = 0;
                }
            }
            for (int row = 0; row < 16; ++row) {
                // Each mask row is 4 bytes: 16 bits of data, then 2 padding bytes, which are set
                // to 0xFF.
                maskPixels[2 + row * 4] = -1;
                maskPixels[3 + row * 4] = -1;
            }
            FileAccess.writeBytes((int)fd, (byte[])buffer, (int)0, (int)256);
            FileAccess.writeBytes((int)fd, (byte[])maskPixels, (int)0, (int)64);
            FileAccess.closeConnection((int)fd);
            busy = false;
        }
        catch (Exception exception) {
            try { FileAccess.closeConnection(0); } catch (Exception e) {}
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(424), Strings.get(425), Strings.get(426), Strings.get(427), Strings.get(428), Strings.get(429));
        }
    }

    /**
     * Decodes image bytes with the platform and turns them into palette indices, in the main grid
     * normally or in the second layer when PaintCanvas.editing is set. With PaintCanvas.enabledB
     * on or drawing disabled, each pixel is matched through PaintCanvas.findColorIndex. Otherwise
     * a palette is built from the picture with the same step search as the 24-bit BMP loader. A
     * decode failure or an oversized image shows the size message.
     */
    public void importImage(byte[] fileBytes) {
        Image srcImage = null;
        try {
            srcImage = Image.createImage((byte[])fileBytes, (int)0, (int)fileBytes.length);
        }
        catch (Exception exception) {
        }
        int srcWidth = srcImage == null ? 0 : srcImage.getWidth();
        int srcHeight = srcImage == null ? 0 : srcImage.getHeight();
        // A failed decode leaves srcImage null with sizes 0, so this test fails and the size
        // message is shown.
        if (srcImage != null & srcWidth <= maxWidth & srcHeight <= maxHeight) {
            if (!PaintCanvas.editing) {
                imageWidth = srcWidth;
                imageHeight = srcHeight;
            } else {
                canvasWidth = srcWidth;
                canvasHeight = srcHeight;
                PaintCanvas.imageWidth = srcWidth;
                PaintCanvas.imageHeight = srcHeight;
                // In editing mode a new clipImage of the new size is made, and with drawing
                // disabled its Graphics becomes PaintCanvas.altGraphics.
                PaintCanvas.clipImage = Image.createImage((int)canvasWidth, (int)canvasHeight);
                if (!PaintCanvas.drawEnabled) {
                    PaintCanvas.altGraphics = PaintCanvas.clipImage.getGraphics();
                }
            }
            busy = true;
            System.gc();
            // One int per pixel; System.gc() runs first to free room for it.
            int[] rgbData = new int[srcWidth * srcHeight];
            if (!PaintCanvas.editing) {
                // getRGB fills rgbData row by row with a stride equal to the width, so pixel (x,
                // y) is at x + y * width.
                srcImage.getRGB(rgbData, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                CanvasRenderer.clearCanvas();
            } else {
                srcImage.getRGB(rgbData, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
                CanvasRenderer.clearClip();
            }
            if (PaintCanvas.enabledB | !PaintCanvas.drawEnabled) {
                statusTitle = Strings.get(401);
                statusKind = Strings.get(369);
                progressValue = 0;
                if (!PaintCanvas.editing) {
                    progressMax = imageHeight - 1;
                } else {
                    progressMax = canvasHeight - 1;
                }
                this.updateProgress();
                if (PaintCanvas.drawEnabled) {
                    PaintCanvas.initPalette();
                }
                // seenTransparent[i] is set for every index the matched pixels use; an index never
                // set can then carry transparency.
                boolean[] seenTransparent = new boolean[256];
                int transparentIdx = -1;
                boolean hasTransparent = false;
                colIndex = 0;
                do {
                    if (colIndex >= 256) break;
                    seenTransparent[colIndex] = false;
                    ++colIndex;
                } while (true);
                if (!PaintCanvas.editing) {
                    for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                        for (colIndex = 0; colIndex < imageWidth; ++colIndex) {
                            // Red, green and blue come from bits 16-23, 8-15 and 0-7 of each ARGB
                            // value.
                            PaintCanvas.setPixel((int)colIndex, (int)rowIndex, (int)PaintCanvas.findColorIndex((byte)((rgbData[colIndex + rowIndex * imageWidth] & 0xFF0000) / 65536), (byte)((rgbData[colIndex + rowIndex * imageWidth] & 0xFF00) / 256), (byte)(rgbData[colIndex + rowIndex * imageWidth] & 0xFF)));
                            if (!PaintCanvas.drawEnabled) continue;
                            seenTransparent[ImageFileCanvas.unsignedByte((byte)pixels[colIndex][rowIndex])] = true;
                            // An alpha of 0 marks the picture as having transparent pixels.
                            if ((rgbData[colIndex + rowIndex * imageWidth] & 0xFF000000) == 0) {
                                hasTransparent = true;
                            }
                        }
                        progressValue = rowIndex;
                        this.updateProgress();
                    }
                    if (hasTransparent) {
                        colIndex = 0;
                        // The loop keeps overwriting, so transparentIdx ends as the highest index
                        // no pixel uses; with indexes 0 to 9 in use it is 255. If all 256 indexes
                        // are used it stays -1 and transparency is dropped.
                        while (colIndex < 256) {
                            if (!seenTransparent[colIndex]) {
                                transparentIdx = colIndex;
                            }
                            ++colIndex;
                        }
                        if (transparentIdx >= 0) {
                            statusKind = Strings.get(539);
                            for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                                for (colIndex = 0; colIndex < imageWidth; ++colIndex) {
                                    // Only fully transparent pixels are moved to that index.
                                    if ((rgbData[colIndex + rowIndex * imageWidth] & 0xFF000000) != 0) continue;
                                    pixels[colIndex][rowIndex] = (byte)transparentIdx;
                                }
                                progressValue = rowIndex;
                                this.updateProgress();
                            }
                        }
                    }
                } else {
                    // The same steps run for the second layer, with canvasWidth as the row stride.
                    for (rowIndex = 0; rowIndex < canvasHeight; ++rowIndex) {
                        for (colIndex = 0; colIndex < canvasWidth; ++colIndex) {
                            PaintCanvas.setAltPixel((int)colIndex, (int)rowIndex, (int)PaintCanvas.findColorIndex((byte)((rgbData[colIndex + rowIndex * canvasWidth] & 0xFF0000) / 65536), (byte)((rgbData[colIndex + rowIndex * canvasWidth] & 0xFF00) / 256), (byte)(rgbData[colIndex + rowIndex * canvasWidth] & 0xFF)));
                            if (!PaintCanvas.drawEnabled) continue;
                            seenTransparent[ImageFileCanvas.unsignedByte((byte)canvasPixels[colIndex][rowIndex])] = true;
                            if ((rgbData[colIndex + rowIndex * canvasWidth] & 0xFF000000) == 0) {
                                hasTransparent = true;
                            }
                        }
                        progressValue = rowIndex;
                        this.updateProgress();
                    }
                    if (hasTransparent) {
                        colIndex = 0;
                        while (colIndex < 256) {
                            if (!seenTransparent[colIndex]) {
                                transparentIdx = colIndex;
                            }
                            ++colIndex;
                        }
                        if (transparentIdx >= 0) {
                            statusKind = Strings.get(539);
                            for (rowIndex = 0; rowIndex < canvasHeight; ++rowIndex) {
                                for (colIndex = 0; colIndex < canvasWidth; ++colIndex) {
                                    if ((rgbData[colIndex + rowIndex * canvasWidth] & 0xFF000000) != 0) continue;
                                    canvasPixels[colIndex][rowIndex] = (byte)transparentIdx;
                                }
                                progressValue = rowIndex;
                                this.updateProgress();
                            }
                        }
                    }
                }
            } else {
                statusTitle = Strings.get(401);
                statusKind = Strings.get(402);
                progressValue = 0;
                if (!PaintCanvas.editing) {
                    progressMax = imageHeight - 1;
                } else {
                    progressMax = canvasHeight - 1;
                }
                this.updateProgress();
                int colorCount = 0;
                boolean refined = false;
                boolean done = false;
                if (!PaintCanvas.editing) {
                    for (int n = 1; n < 300; n += 2) {
                        colorCount = 0;
                        int minIndex = 0;
                        boolean overflow = false;
                        // Same step schedule as the 24-bit BMP loader, but over the decoded pixel
                        // array, which needs no rewinding between attempts.
                        int quantStep = done ? n - 4 : (!refined ? n : n - 3);
                        for (rowIndex = 0; rowIndex < imageHeight; ++rowIndex) {
                            for (colIndex = 0; colIndex < imageWidth; ++colIndex) {
                                int quantStep2 = ImageFileCanvas.unsignedByte((byte)((rgbData[colIndex + rowIndex * imageWidth] & 0xFF0000) / 65536)) / quantStep;
                                int quantStep1 = ImageFileCanvas.unsignedByte((byte)((rgbData[colIndex + rowIndex * imageWidth] & 0xFF00) / 256)) / quantStep;
                                int quantStep0 = ImageFileCanvas.unsignedByte((byte)(rgbData[colIndex + rowIndex * imageWidth] & 0xFF)) / quantStep * quantStep;
                                quantStep1 *= quantStep;
                                quantStep2 *= quantStep;
                                // A transparent pixel's colour still takes a palette entry, but
                                // the pixel itself stores -1.
                                boolean isTransparent = (rgbData[colIndex + rowIndex * imageWidth] & 0xFF000000) == 0;
                                boolean colorFound = false;
                                for (int j = 0; j < colorCount; ++j) {
                                    if ((byte)quantStep0 == paletteBytes[2 + j * 3] & (byte)quantStep1 == paletteBytes[1 + j * 3] & (byte)quantStep2 == paletteBytes[0 + j * 3]) {
                                        colorFound = true;
                                        minIndex = j;
                                        break;
                                    }
                                }
                                if (!colorFound) {
                                    if (colorCount < 256) {
                                        paletteBytes[2 + colorCount * 3] = (byte)quantStep0;
                                        paletteBytes[1 + colorCount * 3] = (byte)quantStep1;
                                        paletteBytes[0 + colorCount * 3] = (byte)quantStep2;
                                        minIndex = colorCount;
                                        ++colorCount;
                                    } else {
                                        overflow = true;
                                    }
                                }
                                if (overflow) break;
                                if (!isTransparent) {
                                    pixels[colIndex][rowIndex] = (byte)minIndex;
                                    continue;
                                }
                                // -1 is index 255 once read unsigned.
                                pixels[colIndex][rowIndex] = -1;
                            }
                            if (overflow) break;
                            statusKind = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(403)))).append(Integer.toString(quantStep - 1)).append("/255")));
                            progressValue = rowIndex;
                            this.updateProgress();
                        }
                        if (!overflow) {
                            if (refined | quantStep == 1) break;
                            refined = true;
                        } else if (refined) {
                            done = true;
                        }
                    }
                } else {
                    for (int n = 1; n < 300; n += 2) {
                        colorCount = 0;
                        int minIndex = 0;
                        boolean overflow = false;
                        int quantStep = done ? n - 4 : (!refined ? n : n - 3);
                        for (rowIndex = 0; rowIndex < canvasHeight; ++rowIndex) {
                            for (colIndex = 0; colIndex < canvasWidth; ++colIndex) {
                                int quantStep2 = ImageFileCanvas.unsignedByte((byte)((rgbData[colIndex + rowIndex * canvasWidth] & 0xFF0000) / 65536)) / quantStep;
                                int quantStep1 = ImageFileCanvas.unsignedByte((byte)((rgbData[colIndex + rowIndex * canvasWidth] & 0xFF00) / 256)) / quantStep;
                                int quantStep0 = ImageFileCanvas.unsignedByte((byte)(rgbData[colIndex + rowIndex * canvasWidth] & 0xFF)) / quantStep * quantStep;
                                quantStep1 *= quantStep;
                                quantStep2 *= quantStep;
                                boolean isTransparent = (rgbData[colIndex + rowIndex * canvasWidth] & 0xFF000000) == 0;
                                boolean colorFound = false;
                                for (int j = 0; j < colorCount; ++j) {
                                    if ((byte)quantStep0 == paletteBytes[2 + j * 3] & (byte)quantStep1 == paletteBytes[1 + j * 3] & (byte)quantStep2 == paletteBytes[0 + j * 3]) {
                                        colorFound = true;
                                        minIndex = j;
                                        break;
                                    }
                                }
                                if (!colorFound) {
                                    if (colorCount < 256) {
                                        paletteBytes[2 + colorCount * 3] = (byte)quantStep0;
                                        paletteBytes[1 + colorCount * 3] = (byte)quantStep1;
                                        paletteBytes[0 + colorCount * 3] = (byte)quantStep2;
                                        minIndex = colorCount;
                                        ++colorCount;
                                    } else {
                                        overflow = true;
                                    }
                                }
                                if (overflow) break;
                                if (!isTransparent) {
                                    canvasPixels[colIndex][rowIndex] = (byte)minIndex;
                                    continue;
                                }
                                canvasPixels[colIndex][rowIndex] = -1;
                            }
                            if (overflow) break;
                            statusKind = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(403)))).append(Integer.toString(quantStep - 1)).append("/255")));
                            progressValue = rowIndex;
                            this.updateProgress();
                        }
                        if (!overflow) {
                            if (refined | quantStep == 1) break;
                            refined = true;
                        } else if (refined) {
                            done = true;
                        }
                    }
                }
                // Entries after the colours found are cleared to black.
                colIndex = colorCount;
                while (colIndex < 256) {
                    paletteBytes[2 + colIndex * 3] = 0;
                    paletteBytes[1 + colIndex * 3] = 0;
                    paletteBytes[0 + colIndex * 3] = 0;
                    ++colIndex;
                }
            }
            // A main-grid import clamps the view and resets the editor. A layer import only
            // records its size and turns the preview on.
            if (!PaintCanvas.editing) {
                if (imageWidth < PaintCanvas.cellWidth + 1) {
                    PaintCanvas.boundW = imageWidth;
                } else {
                    PaintCanvas.boundW = PaintCanvas.cellWidth;
                }
                if (imageHeight < PaintCanvas.mapHeight + 1) {
                    PaintCanvas.boundH = imageHeight;
                } else {
                    PaintCanvas.boundH = PaintCanvas.mapHeight;
                }
                PaintCanvas.imagePath = filePath;
                PaintCanvas.clearRequested = true;
                ImageFileCanvas.resetEditorState();
                PaintCanvas.saveState();
            } else {
                // PaintCanvas.renderPreview then draws the freshly filled layer.
                PaintCanvas.imagePath = filePath;
                PaintCanvas.clearRequested = true;
                PaintCanvas.imageWidth = canvasWidth;
                PaintCanvas.imageHeight = canvasHeight;
                PaintCanvas.hasPreview = true;
                PaintCanvas.renderPreview();
            }
        } else {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(374)))).append(Integer.toString(maxWidth)).append("\u0445").append(Integer.toString(maxHeight)))), Strings.get(375));
        }
    }

    /**
     * Loads image bytes into the main grid, fitting them to the editor's limits by cropping rather
     * than scaling; dispatchAction passes a snapshot from VideoCaptureCanvas. With
     * PaintCanvas.rotated the picture is turned 90 degrees clockwise and its top-left part kept.
     * Otherwise it is drawn centred on an image no larger than maxWidth by maxHeight. The result
     * is converted like importImage, but without transparency handling.
     */
    public void importScaledImage(byte[] fileBytes) {
        Image originalImage = null;
        try {
            originalImage = Image.createImage((byte[])fileBytes, (int)0, (int)fileBytes.length);
        }
        catch (Exception exception) {
        }
        Image scaledImage;
        if (PaintCanvas.rotated) {
            // copy the picture turned by 90 degrees
            int srcWidth = originalImage.getWidth();
            int srcHeight = originalImage.getHeight();
            // Drawn at (0, 0) with anchor 20, TOP | LEFT, into a new mutable image of the same
            // size.
            Image rotatedSrc = Image.createImage((int)srcWidth, (int)srcHeight);
            rotatedSrc.getGraphics().drawImage(originalImage, 0, 0, 20);
            int targetWidth = srcWidth;
            int targetHeight = srcHeight;
            // The turn swaps the sides, so the source width is limited by maxHeight and the source
            // height by maxWidth.
            if (targetWidth > maxHeight) {
                targetWidth = maxHeight;
            }
            if (targetHeight > maxWidth) {
                targetHeight = maxWidth;
            }
            scaledImage = Image.createImage((int)targetHeight, (int)targetWidth);
            Graphics offGraphics = scaledImage.getGraphics();
            int[] rowBuffer = new int[srcWidth];
            for (int row = 0; row < targetHeight; ++row) {
                rotatedSrc.getRGB(rowBuffer, 0, srcWidth, 0, row, srcWidth, 1);
                for (int col = 0; col < targetWidth; ++col) {
                    offGraphics.setColor(rowBuffer[col] & 0xFFFFFF);
                    // Source pixel (col, row) goes to (targetHeight - row - 1, col), a 90-degree
                    // clockwise turn that moves the source's top-left to the top-right. & 0xFFFFFF
                    // drops the alpha.
                    offGraphics.fillRect(targetHeight - row - 1, col, 1, 1);
                }
            }
        } else {
            int imgWidth = originalImage.getWidth();
            int imgHeight = originalImage.getHeight();
            if (imgWidth > maxWidth) {
                imgWidth = maxWidth;
            }
            if (imgHeight > maxHeight) {
                imgHeight = maxHeight;
            }
            scaledImage = Image.createImage((int)imgWidth, (int)imgHeight);
            Graphics scaleGraphics = scaledImage.getGraphics();
            // Anchor 3 is HCENTER | VCENTER, so a larger picture loses equal margins on each side.
            scaleGraphics.drawImage(originalImage, imgWidth / 2, imgHeight / 2, 3);
        }
        int width = scaledImage.getWidth();
        int height = scaledImage.getHeight();
        if (scaledImage != null & width <= maxWidth & height <= maxHeight) {
            imageWidth = width;
            imageHeight = height;
            busy = true;
            System.gc();
            int[] colorBuffer = new int[width * height];
            scaledImage.getRGB(colorBuffer, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            CanvasRenderer.clearCanvas();
            // Palette matching or palette building proceeds as in importImage.
            if (PaintCanvas.enabledB | !PaintCanvas.drawEnabled) {
                statusTitle = Strings.get(401);
                statusKind = Strings.get(369);
                progressValue = 0;
                progressMax = imageHeight - 1;
                CanvasRenderer.clearCanvas();
                this.updateProgress();
                if (PaintCanvas.drawEnabled) {
                    PaintCanvas.initPalette();
                }
                for (int row = 0; row < imageHeight; ++row) {
                    for (int col = 0; col < imageWidth; ++col) {
                        PaintCanvas.setPixel((int)col, (int)row, (int)PaintCanvas.findColorIndex((byte)((colorBuffer[col + row * imageWidth] & 0xFF0000) / 65536), (byte)((colorBuffer[col + row * imageWidth] & 0xFF00) / 256), (byte)(colorBuffer[col + row * imageWidth] & 0xFF)));
                    }
                    progressValue = row;
                    this.updateProgress();
                }
            } else {
                statusTitle = Strings.get(401);
                statusKind = Strings.get(402);
                progressValue = 0;
                progressMax = imageHeight - 1;
                this.updateProgress();
                CanvasRenderer.clearCanvas();
                int colorCount = 0;
                boolean refined = false;
                boolean done = false;
                for (int n = 1; n < 300; n += 2) {
                    colorCount = 0;
                    int minIndex = 0;
                    boolean overflow = false;
                    int quantStep = done ? n - 4 : (!refined ? n : n - 3);
                    for (int row = 0; row < imageHeight; ++row) {
                        for (int col = 0; col < imageWidth; ++col) {
                            int quantStep2 = ImageFileCanvas.unsignedByte((byte)((colorBuffer[col + row * imageWidth] & 0xFF0000) / 65536)) / quantStep;
                            int quantStep1 = ImageFileCanvas.unsignedByte((byte)((colorBuffer[col + row * imageWidth] & 0xFF00) / 256)) / quantStep;
                            int quantStep0 = ImageFileCanvas.unsignedByte((byte)(colorBuffer[col + row * imageWidth] & 0xFF)) / quantStep * quantStep;
                            quantStep1 *= quantStep;
                            quantStep2 *= quantStep;
                            boolean colorFound = false;
                            for (int n2 = 0; n2 < colorCount; ++n2) {
                                if ((byte)quantStep0 == paletteBytes[2 + n2 * 3] & (byte)quantStep1 == paletteBytes[1 + n2 * 3] & (byte)quantStep2 == paletteBytes[0 + n2 * 3]) {
                                    colorFound = true;
                                    minIndex = n2;
                                    break;
                                }
                            }
                            if (!colorFound) {
                                if (colorCount < 256) {
                                    paletteBytes[2 + colorCount * 3] = (byte)quantStep0;
                                    paletteBytes[1 + colorCount * 3] = (byte)quantStep1;
                                    paletteBytes[0 + colorCount * 3] = (byte)quantStep2;
                                    minIndex = colorCount;
                                    ++colorCount;
                                } else {
                                    overflow = true;
                                }
                            }
                            if (overflow) break;
                            // No transparency here: each pixel stores the index found for its
                            // colour.
                            pixels[col][row] = (byte)minIndex;
                        }
                        if (overflow) break;
                        statusKind = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(403)))).append(Integer.toString(quantStep - 1)).append("/255")));
                        progressValue = row;
                        this.updateProgress();
                    }
                    if (!overflow) {
                        if (refined | quantStep == 1) break;
                        refined = true;
                    } else if (refined) {
                        done = true;
                    }
                }
                for (int n = colorCount; n < 256; ++n) {
                    paletteBytes[2 + n * 3] = 0;
                    paletteBytes[1 + n * 3] = 0;
                    paletteBytes[0 + n * 3] = 0;
                }
            }
            if (imageWidth < PaintCanvas.cellWidth + 1) {
                PaintCanvas.boundW = imageWidth;
            } else {
                PaintCanvas.boundW = PaintCanvas.cellWidth;
            }
            if (imageHeight < PaintCanvas.mapHeight + 1) {
                PaintCanvas.boundH = imageHeight;
            } else {
                PaintCanvas.boundH = PaintCanvas.mapHeight;
            }
            PaintCanvas.imagePath = filePath;
            PaintCanvas.clearRequested = true;
            ImageFileCanvas.resetEditorState();
            PaintCanvas.saveState();
        } else {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.get(374)))).append(Integer.toString(maxWidth)).append("\u0445").append(Integer.toString(maxHeight)))), Strings.get(375));
        }
    }

    /**
     * Reads the whole file into one array sized by FileAccess.size and passes it to importImage. A
     * read failure shows the generic error.
     */
    public void importFileImage() {
        new FileAccess();
        boolean exists = false;
        try {
            exists = FileAccess.getFileSize(filePath) >= 0;
        } catch (Exception exception) {
        }
        if (!exists) {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else {
            try {
                int fd = FileAccess.openConnection(filePath);
                int n = FileAccess.size((int)fd);
                byte[] filebuffer = new byte[n];
                FileAccess.readBytes((int)fd, (byte[])filebuffer, (int)0, (int)n);
                FileAccess.closeConnection((int)fd);
                this.importImage(filebuffer);
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
    }

    /**
     * Runs the operation in pendingAction once. needsInit is cleared and the timer cancelled
     * before any work. loadState copies the editor's fields in, the method for the code runs, and
     * size, type and paths are copied back to PaintCanvas. An exception from the operation shows
     * an error; in every case the editor is then marked dirty and shown again.
     */
    public void dispatchAction() {
        if (needsInit) {
            batchMode = PaintCanvas.menuLabel == "BatchCreate";
            if (batchMode) {
                // In batch mode the label "index/count" from BmpsToGifsCanvas follows the progress
                // title.
                batchLabel = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(BmpsToGifsCanvas.batchIndex)))).append("/").append(Integer.toString(BmpsToGifsCanvas.frameCount))));
            } else {
                batchLabel = "";
            }
            needsInit = false;
            // Cancelling here covers both paths: the direct call from paint, where no task was
            // scheduled, and the timer task.
            this.timer.cancel();
            ImageFileCanvas.loadState();
            try {
                if (pendingAction == 1) {
                    this.loadBitmap();
                }
                if (pendingAction == 2) {
                    this.loadWbmp();
                }
                if (pendingAction == 3) {
                    this.load16x64();
                }
                if (pendingAction == 4) {
                    this.saveBitmap();
                }
                if (pendingAction == 5) {
                    this.save24BitBitmap();
                }
                if (pendingAction == 6) {
                    this.save16x64();
                }
                if (pendingAction == 7) {
                    this.saveWbmp();
                }
                if (pendingAction == 8) {
                    this.loadGif();
                }
                if (pendingAction == 10) {
                    this.saveIcon();
                }
                if (pendingAction == 11) {
                    this.importFileImage();
                }
                if (pendingAction == 9) {
                    if (!BmSaveBox.gifTransparent) {
                        this.saveGif(false, 0);
                    } else {
                        this.saveGif(true, transparentIndex);
                    }
                }
                // For a camera snapshot, the snapshot array is dropped after importing, the view
                // is clamped and reset, and saveMode is set to 0.
                if (pendingAction == 12) {
                    this.importScaledImage(VideoCaptureCanvas.snapshot);
                    VideoCaptureCanvas.snapshot = null;
                    PaintCanvas.saveState();
                    if (imageWidth < PaintCanvas.cellWidth + 1) {
                        PaintCanvas.boundW = imageWidth;
                    } else {
                        PaintCanvas.boundW = PaintCanvas.cellWidth;
                    }
                    if (imageHeight < PaintCanvas.mapHeight + 1) {
                        PaintCanvas.boundH = imageHeight;
                    } else {
                        PaintCanvas.boundH = PaintCanvas.mapHeight;
                    }
                    PaintCanvas.panX = 0;
                    PaintCanvas.panY = 0;
                    PaintCanvas.prevCols = imageWidth;
                    PaintCanvas.prevRows = imageHeight;
                    saveMode = 0;
                    System.gc();
                }
                if (pendingAction == 13) {
                    this.exportImageAsBmp();
                }
                // These copies run after save operations too, so PaintCanvas always ends with the
                // values this class holds.
                PaintCanvas.gridCols = imageWidth;
                PaintCanvas.gridCols2 = imageHeight;
                PaintCanvas.imageWidth = canvasWidth;
                PaintCanvas.imageHeight = canvasHeight;
                PaintCanvas.fileType = saveMode;
                PaintCanvas.filePath = filePath;
                PaintCanvas.imagePath = lastFilePath;
            }
            catch (Exception exception) {
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(424), Strings.get(425), Strings.get(426), Strings.get(429), "", "");
            }
            busy = false;
            PaintCanvas.dirty = true;
            // In batch mode the menu label is restored, since resetEditorState clears it to ""
            // during a load.
            if (batchMode) {
                PaintCanvas.menuLabel = "BatchCreate";
            }
            if (PaintCanvas.autoClear) {
                System.gc();
            }
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
    }

    /**
     * Replaces everything after the last '.' in FileBrowser.targetPath with "~." and ext:
     * "pic.png" becomes "pic~.bmp". A path with no dot gets "~.bmp" appended.
     */
    static void replaceExtension(String ext) {
        if (FileBrowser.targetPath.lastIndexOf(".".charAt(0)) != -1) {
            FileBrowser.targetPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileBrowser.targetPath.substring(0, FileBrowser.targetPath.lastIndexOf(".".charAt(0)))))).append("~.").append(ext)));
        } else {
            FileBrowser.targetPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileBrowser.targetPath))).append("~.").append(ext)));
        }
    }

    /**
     * Decodes the file at FileBrowser.targetPath with the platform and resamples it, nearest
     * neighbour, to PaintCanvas.loadedWidth by loadedHeight. It writes the result as a 24-bit BMP
     * under the name replaceExtension gives, and a completion message names the written file.
     */
    public void exportImageAsBmp() {
        new FileAccess();
        // A 1 x 1 placeholder; if reading or decoding fails, it stays in place and the source
        // sizes stay 0.
        Image sourceImage = Image.createImage(1, 1);
        int srcWidth = 0;
        int srcHeight = 0;
        int exportWidth = PaintCanvas.loadedWidth;
        int exportHeight = PaintCanvas.loadedHeight;
        try {
            int fd = FileAccess.openConnection(FileBrowser.targetPath);
            int size = FileAccess.size((int)fd);
            byte[] filebuffer = new byte[size];
            FileAccess.readBytes((int)fd, (byte[])filebuffer, (int)0, (int)size);
            FileAccess.closeConnection((int)fd);
            sourceImage = Image.createImage((byte[])filebuffer, (int)0, (int)size);
            srcWidth = sourceImage.getWidth();
            srcHeight = sourceImage.getHeight();
        }
        catch (Exception exception) {
        }
        for (int i = 0; i < 350; ++i) {
            this.headerBuffer[i] = 0;
        }
        // Padded row length, worked out as in save24BitBitmap.
        int rowLength = exportWidth * 3;
        if (rowLength % 4 != 0) {
            rowLength = (1 + exportWidth * 3 / 4) * 4;
        }
        rowBytes = rowLength * exportHeight;
        fileSize = rowBytes + 54;
        this.headerBuffer[0] = 66;
        this.headerBuffer[1] = 77;
        this.headerBuffer[2] = (byte)(fileSize % 256);
        this.headerBuffer[3] = (byte)(fileSize / 256);
        this.headerBuffer[4] = (byte)(fileSize / 65536);
        this.headerBuffer[10] = 54;
        this.headerBuffer[14] = 40;
        this.headerBuffer[18] = (byte)(exportWidth % 256);
        this.headerBuffer[19] = (byte)(exportWidth / 256);
        this.headerBuffer[22] = (byte)(exportHeight % 256);
        this.headerBuffer[23] = (byte)(exportHeight / 256);
        this.headerBuffer[26] = 1;
        this.headerBuffer[28] = 24;
        this.headerBuffer[34] = (byte)(rowBytes % 256);
        this.headerBuffer[35] = (byte)(rowBytes / 256);
        this.headerBuffer[36] = (byte)(rowBytes / 65536);
        ImageFileCanvas.replaceExtension("bmp");
        singleByte[0] = 0;
        for (int i = 0; i < 4; ++i) {
            padBytes[i] = 0;
        }
        // The export size must be above zero; otherwise the generic error is shown and nothing is
        // written.
        if (!(exportWidth > 0 & exportHeight > 0)) {
            MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
        } else {
            try {
                if (FileAccess.getFileSize(FileBrowser.targetPath) >= 0) {
                    FileAccess.deleteFile(FileBrowser.targetPath);
                }
                int fd = FileAccess.openConnection(FileBrowser.targetPath);
                FileAccess.writeBytes((int)fd, (byte[])this.headerBuffer, (int)0, (int)54);
                byte[] buffer = new byte[rowLength];
                int[] hPixArray = new int[1];
                busy = true;
                statusTitle = Strings.get(401);
                statusKind = Strings.get(420);
                progressValue = 0;
                progressMax = exportHeight - 1;
                this.updateProgress();
                // Last source position fetched, -1 before the first fetch.
                int rx = -1;
                int ry = -1;
                for (int row = 0; row < exportHeight; ++row) {
                    for (int col = 0; col < rowLength; ++col) {
                        buffer[col] = 0;
                    }
                    for (int col = 0; col < exportWidth; ++col) {
                        // nearest-neighbour sampling; a pixel is fetched only when the source position changes
                        if (rx != col * srcWidth / exportWidth | ry != srcHeight - row * srcHeight / exportHeight - 1) {
                            // Source x is col * srcWidth / exportWidth, and y counts from the
                            // bottom. With a 200 x 100 source and a 100 x 50 export, column 10 of
                            // row 0 samples (20, 99) and row 1 samples y = 97.
                            sourceImage.getRGB(hPixArray, 0, 1, col * srcWidth / exportWidth, srcHeight - row * srcHeight / exportHeight - 1, 1, 1);
                            rx = col * srcWidth / exportWidth;
                            ry = srcHeight - row * srcHeight / exportHeight - 1;
                        }
                        // The ARGB value is split low byte first into blue, green and red. % 256
                        // is negative for opaque pixels, but the byte cast keeps the same low
                        // eight bits.
                        buffer[0 + col * 3] = (byte)(hPixArray[0] % 256);
                        buffer[1 + col * 3] = (byte)((hPixArray[0] >> 8) % 256);
                        buffer[2 + col * 3] = (byte)((hPixArray[0] >> 16) % 256);
                    }
                    FileAccess.writeBytes((int)fd, (byte[])buffer, (int)0, (int)rowLength);
                    progressValue = row;
                    this.updateProgress();
                }
                busy = false;
                FileAccess.closeConnection((int)fd);
                lastFilePath = filePath;
                String name = FileBrowser.targetPath;
                // 47 is '/', so only the file name after the last slash is shown.
                if (name.lastIndexOf(47) > -1) {
                    name = name.substring(name.lastIndexOf(47) + 1, name.length());
                }
                MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_DONE, Strings.get(401), Strings.get(401), Strings.get(515), Strings.get(516), name, "");
            }
            catch (Exception exception) {
                try { FileAccess.closeConnection(0); } catch (Exception e) {}
                MessageBox.setLabels(alertIcon, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Key releases do nothing on this screen.
     */
    public void keyReleased(int keyCode) {
    }

    /**
     * The first paint starts the operation. With PaintCanvas.showProgress the timer runs it after
     * 1000 ms so this screen appears first; otherwise it runs inside this call. While busy, paint
     * draws the title with the batch label, an image chosen by statusKind, the subtitle and the
     * progress bar.
     */
    protected void paint(Graphics graphics) {
        if (needsInit) {
            if (PaintCanvas.showProgress) {
                this.startupTask = new StartupTask(this);
                this.timer.schedule(this.startupTask, 1000L);
            } else {
                this.dispatchAction();
            }
        }
        if (busy) {
            UiPainter.drawTitleBarIcon(graphics, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(statusTitle))).append(" ").append(batchLabel))), alertIcon);
            // statusKind is compared with == against the objects Strings.get returns for 420 and
            // 369, which select CreateModeCanvas.ic[2] and ic[1]; any other text gets ic[3].
            if (statusKind == Strings.get(420)) {
                graphics.drawImage(CreateModeCanvas.ic[2], 5, UiPainter.getLineHeight() + 6, 20);
            } else if (statusKind == Strings.get(369)) {
                graphics.drawImage(CreateModeCanvas.ic[1], 5, UiPainter.getLineHeight() + 6, 20);
            } else {
                graphics.drawImage(CreateModeCanvas.ic[3], 5, UiPainter.getLineHeight() + 6, 20);
            }
            UiPainter.drawSmallBoldText(graphics, statusKind, PaintCanvas.screenWidth - 3, 35, 24, 0, 0, 0, true);
            UiPainter.drawBarPercentText(graphics, 10, PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 7, PaintCanvas.screenWidth - 11, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 5, progressMax, progressValue);
        }
    }

    static {
        // colorBits 8 makes GIFs 256-colour. The hash shape of 100 rows over 5100 slots and
        // tableSize 5003 are the encoder's fixed sizes, and lzwBuffer and outputBuffer each hold
        // one sub-block.
        colorBits = 8;
        singleByte = new byte[1];
        padBytes = new byte[4];
        needsInit = true;
        busy = false;
        interlaced = false;
        imageWidth = 0;
        imageHeight = 0;
        rowBytes = 0;
        fileSize = 0;
        lzwBuffer = new byte[256];
        blockSize = 0;
        batchMode = false;
        batchLabel = "";
        colorMinByte = 0;
        statusTitle = "";
        statusKind = "";
        progressValue = 0;
        progressMax = 0;
        frameWidth = 0;
        frameHeight = 0;
        lzwMinCodeSize = 0;
        pixelsRemaining = 0;
        pixelsRead = 0;
        hashRows = 100;
        hashCapacity = 5100;
        codeBits = 0;
        maxCodeBits = 12;
        maxCodes = 4096;
        tableSize = 5003;
        nextFreeCode = 0;
        clearPending = false;
        initCodeBits = 0;
        clearCode = 0;
        endCode = 0;
        bitBuffer = 0;
        bitCount = 0;
        bitMasks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
        pendingCount = 0;
        outputBuffer = new byte[256];
    }
}
