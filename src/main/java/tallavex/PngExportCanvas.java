/*
 * Encodes the editor's bitmap as a PNG file and shows a progress screen while doing so. On its
 * first paint the canvas runs dispatchAction, either at once or from a one-second TimerTask.
 * dispatchAction snapshots PaintCanvas statics with loadState. When pendingAction is 1, saveImage
 * frees editor buffers, builds the signature and the IHDR, IDAT and IEND chunks in a growing byte
 * buffer, and writes the result through FileAccess. The freed editor buffers are then rebuilt, the
 * snapshot is copied back and the display returns to the editor; the static progress fields drive
 * paint throughout.
 */
package tallavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PngExportCanvas extends Canvas implements CommandListener {
	Timer timer = new Timer();
	InitTask initTask;
	/**
	 * Defers dispatchAction onto the timer thread so the progress screen can be painted before the
	 * long export starts.
	 */
	static class InitTask extends TimerTask {
		private final PngExportCanvas owner;
		InitTask(PngExportCanvas canvas) { owner = canvas; }
		/**
		 * The initPending check makes a firing after dispatchAction has already run do nothing,
		 * and cancelling the timer stops any further scheduled tasks.
		 */
		public void run() { if (owner.initPending) { try { owner.timer.cancel(); } catch (Exception e) {} owner.dispatchAction(); } }
	}
	private void setupCommands() throws Exception {
		setCommandListener(this);
	}
	public void commandAction(Command command, Displayable displayable) {}
	/**
	 * Copies PaintCanvas statics into this class's statics so they survive the buffers being
	 * nulled during export; the palette and grid references are taken only when drawing is
	 * enabled.
	 */
	static void loadState() {
		stateX = PaintCanvas.panX; stateY = PaintCanvas.panY; stateZoom = PaintCanvas.prevCols; stateTool = PaintCanvas.prevRows; bufferCount = PaintCanvas.colorA;
		rowCount = PaintCanvas.colorB; stateColor = PaintCanvas.sliderInverse;
		if (PaintCanvas.drawEnabled) {
			ramBuffer = PaintCanvas.palette; pixels = PaintCanvas.pixelGrid; paletteRows = PaintCanvas.backGrid; alphaRows = PaintCanvas.altIndices;
		}
		canvasWidth = PaintCanvas.canvasWidth; canvasHeight = PaintCanvas.canvasHeight; bitmapWidth = PaintCanvas.gridCols; bitmapHeight = PaintCanvas.gridCols2;
		selectionRow = PaintCanvas.anchorX; selectionCol = PaintCanvas.nudgeX; offsetX = PaintCanvas.anchorY; offsetY = PaintCanvas.nudgeY;
		canvasImage = PaintCanvas.canvasImage; clipImage = PaintCanvas.clipImage; clipHeight = PaintCanvas.imageHeight; clipWidth = PaintCanvas.imageWidth;
		iconImage = PaintCanvas.titleIcon; fileType = PaintCanvas.fileType; fileName = PaintCanvas.errorText; filePath = PaintCanvas.subtitleText;
	}
	/**
	 * Builds the whole PNG in memory, then writes it to path; the grid argument is not read,
	 * because pixels come from PaintCanvas.getPixel.
	 */
	public void saveImage(int transparentColor, byte[][] grid, int width, int height, String path) {
		// With drawing enabled the transparent colour is converted by PaintCanvas.toUnsigned, so
		// it can be compared with values returned by getPixel.
		int transparent = PaintCanvas.drawEnabled ? PaintCanvas.toUnsigned(transparentColor) : transparentColor; System.gc();
		PaintCanvas.backGrid = null;
		if (PaintCanvas.drawEnabled) PaintCanvas.canvasImage = null;
		// Drops editor buffers and images before allocating the encode buffer, so the garbage
		// collector can reclaim that memory first; dispatchAction recreates them afterwards.
		PaintCanvas.blankImage = null; PaintCanvas.greenPlane = null; PaintCanvas.savedBytes = null; PaintCanvas.altIndices = null; PaintCanvas.clipImage = null; PaintCanvas.bufferImage = null; System.gc();
		if (PngExportCanvas.withAlpha) alpha = true; else alpha = false;
		level = 9;
		byte[] signature = { -119, 80, 78, 71, 13, 10, 26, 10 };
		pixelWidth = width; pixelHeight = height;
		// Initial capacity is three bytes per pixel plus one per row, plus 200 spare. For 100 by
		// 50 pixels that is 101*50*3+200 = 15350 bytes; writeBytes grows it if the compressed data
		// does not fit.
		buffer = new byte[(pixelWidth + 1) * pixelHeight * 3 + 200];
		// maxLength tracks the furthest byte written, so the buffer can later be trimmed to the
		// real file length.
		maxLength = 0; writePos = writeBytes(signature, 0);
		writeHeader(width, height);
		// The buffer is cut to maxLength only when the IDAT chunk was built; otherwise it is
		// dropped.
		if (encodeRows(grid, transparent)) { writeEndChunk(); buffer = resizeBuffer(buffer, maxLength); } else { buffer = null; }
		fileAccess = new FileAccess(); recordId = 0; progressStage = Strings.get(420);
		repaint(); serviceRepaints();
		// An existing file under fileName is deleted when FileAccess reports a size of zero or
		// more, and the bytes are then written to path. The connection is closed again in the
		// catch block, before the error box is shown.
		try { if (FileAccess.getFileSize(fileName) >= 0) FileAccess.deleteFile(fileName); recordId = FileAccess.openConnection(path); FileAccess.writeBytes(recordId, buffer, 0, buffer.length); FileAccess.closeConnection(recordId); }
		catch (IOException e) {
			try { FileAccess.closeConnection(recordId); } catch (Exception e1) {}
			MessageBox.setLabels(iconImage, MessageBox.MODE_ERROR, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
		}
		buffer = null; System.gc();
	}
	/**
	 * Repaints canvasImage from the pixels grid, one 1x1 rectangle per pixel through
	 * PaintCanvas.toRgb, and updates progress after each row.
	 */
	public void renderBitmap(String title, String stage) {
		if (!PaintCanvas.drawEnabled) return;
		exporting = true; progressTitle = title; progressStage = stage;
		progressValue = 0; progressMax = bitmapHeight - 1;
		refreshIfChanged();
		Graphics graphics = PaintCanvas.canvasImage.getGraphics();
		for (pixelY = 0; pixelY < bitmapHeight; pixelY++) {
			for (pixelX = 0; pixelX < bitmapWidth; pixelX++) {
				graphics.setColor(PaintCanvas.toRgb(pixels[pixelX][pixelY])); graphics.fillRect(pixelX, pixelY, 1, 1);
			}
			progressValue = pixelY; refreshIfChanged();
		}
		exporting = false;
	}
	public void setAlpha(boolean enabled) { alpha = enabled; }
	public boolean getAlpha() { return alpha; }
	/**
	 * Mode falls back to 0 unless the new value is at most 2.
	 */
	public void setMode(int newMode) { mode = 0; if (newMode <= 2) mode = newMode; }
	public int getMode() { return mode; }
	/**
	 * Values outside 0 to 9, the Deflater level range, are ignored and the old level is kept.
	 */
	public void setLevel(int newLevel) { if ((newLevel >= 0) && (newLevel <= 9)) level = newLevel; }
	public int getLevel() { return level; }
	public static final boolean USE_ALPHA_CHANNEL = true;
	public static final boolean INVERT_ALPHA = false;
	public static final int MODE_RGB = 0, MODE_INDEXED = 1, MODE_RGBA = 2, MODE_RLE = 2;
	/**
	 * Copies min(source.length, size) bytes, so a smaller size truncates and a larger one leaves
	 * zero bytes at the end.
	 */
	protected byte[] resizeBuffer(byte[] source, int size) { byte[] resized = new byte[size]; System.arraycopy(source, 0, resized, 0, Math.min(source.length, size)); return resized; }
	/**
	 * Appends data at offset and returns the end offset. When the buffer is too small it grows by
	 * at least 1000 bytes; since offset never passes buffer.length, that growth always covers the
	 * write.
	 */
	protected int writeBytes(byte[] data, int offset) {
		maxLength = Math.max(maxLength, offset + data.length);
		if (data.length + offset > buffer.length) buffer = resizeBuffer(buffer, buffer.length + Math.max(1000, data.length));
		System.arraycopy(data, 0, buffer, offset, data.length);
		return offset + data.length;
	}
	/**
	 * Same as writeBytes, but copies only the first length bytes of data.
	 */
	protected int writeBytesAt(byte[] data, int length, int offset) {
		maxLength = Math.max(maxLength, offset + length);
		if (length + offset > buffer.length) buffer = resizeBuffer(buffer, buffer.length + Math.max(1000, length));
		System.arraycopy(data, 0, buffer, offset, length);
		return offset + length;
	}
	protected int writeEmptyBlock(int value, int offset) { return writeInt(value, offset); }
	/**
	 * Writes the value big-endian: 13 becomes the bytes 0, 0, 0, 13.
	 */
	protected int writeInt(int value, int offset) { byte[] data = { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }; return writeBytes(data, offset); }
	protected int writeByte(int value, int offset) { byte[] data = { (byte) value }; return writeBytes(data, offset); }
	// Header: length tag, width, height, bit depth 8, colour type, three zero bytes, then the checksum
	protected void writeHeader(int width, int height) {
		// chunkStart points past the length field, so the CRC covers the chunk type and the 13
		// data bytes but not the length, as PNG requires.
		int chunkStart = writePos = writeInt(13, writePos); writePos = writeBytes(IHDR, writePos);
		pixelWidth = width; pixelHeight = height;
		writePos = writeInt(pixelWidth, writePos); writePos = writeInt(pixelHeight, writePos);
		// Bit depth 8 with colour type 6 (RGBA) or 2 (RGB), depending on alpha.
		writePos = writeByte(8, writePos); writePos = writeByte(alpha ? 6 : 2, writePos);
		writePos = writeByte(0, writePos); writePos = writeByte(0, writePos); writePos = writeByte(0, writePos);
		crc.reset(); crc.update(buffer, chunkStart, writePos - chunkStart); checksum = crc.getValue(); writePos = writeInt((int) checksum, writePos);
	}
	/**
	 * Repaints only when PaintCanvas.shouldUpdateProgress approves, which limits the cost of
	 * progress redraws inside the loops.
	 */
	public void refreshIfChanged() { if (PaintCanvas.shouldUpdateProgress(progressValue, progressMax)) { repaint(); serviceRepaints(); } }
	// Compresses the pixel rows in blocks; each row starts with a zero filter byte
	protected boolean encodeRows(byte[][] grid, int transparent) {
		// channelCount is 4 with alpha and 3 without. It sets how many bytes each pixel takes in
		// the raw scanlines.
		int rowsLeft = pixelHeight; int row = 0; channelCount = alpha ? 4 : 3;
		Deflater compressor = new Deflater(level);
		ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
		// DeflaterOutputStream writes a zlib-wrapped stream, which is the form IDAT data takes.
		DeflaterOutputStream output = new DeflaterOutputStream(stream, compressor);
		exporting = true; progressTitle = Strings.get(543); progressStage = Strings.get(430);
		progressValue = 0; progressMax = bitmapHeight - 1;
		refreshIfChanged();
		try {
			PaintCanvas.setRowCache(true);
			while (rowsLeft > 0) {
				progressStage = Strings.get(430);
				// Keeps each block near 32767 bytes and never under one row. For width 100 without
				// alpha: 32767/400 = 81 rows, capped by rowsLeft. A row wider than the limit gives
				// 0, raised to 1.
				int blockRows = Math.max(Math.min(32767 / (pixelWidth * (channelCount + 1)), rowsLeft), 1);
				// Each row needs one filter byte plus width*channelCount sample bytes.
				byte[] rowData = new byte[blockRows * (pixelWidth * channelCount + 1)]; int pos = 0; int rowStart = 1;
				for (int index = 0; index < pixelWidth * blockRows; index++) {
					try {
						// At the first pixel of each row a 0 filter byte (None) is written, and
						// every fifth row forces a repaint.
						if (index % pixelWidth == 0) { rowData[(pos++)] = 0; rowStart = pos; progressValue = row + index / pixelWidth; if (progressValue % 5 == 0) { repaint(); serviceRepaints(); } }
						rowData[(pos++)] = (byte) PaintCanvas.redOf(PaintCanvas.getPixel(index % pixelWidth, row + index / pixelWidth));
						rowData[(pos++)] = (byte) PaintCanvas.greenOf(PaintCanvas.getPixel(index % pixelWidth, row + index / pixelWidth));
						rowData[(pos++)] = (byte) PaintCanvas.blueOf(PaintCanvas.getPixel(index % pixelWidth, row + index / pixelWidth));
						if (alpha) {
							// Alpha is 0 where the pixel equals the transparent colour and 255
							// (byte -1) everywhere else.
							if (PaintCanvas.getPixel(index % pixelWidth, row + index / pixelWidth) == transparent) { rowData[(pos++)] = 0; }
							else { rowData[(pos++)] = -1; }
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
				progressStage = Strings.get(550); repaint(); serviceRepaints();
				// A whole block is fed to the compressor at once; the output stays buffered in
				// stream until close.
				try { output.write(rowData, 0, pos); } catch (Exception e) { e.printStackTrace(); }
				row += blockRows; rowsLeft -= blockRows;
			}
			// Closing the output finishes the deflate stream, so the compressed bytes are complete
			// only after this call.
			PaintCanvas.setRowCache(false); output.close();
			byte[] compressed = stream.toByteArray();
			int length = compressed.length;
			// The CRC is reset before the chunk, then updated with the type and the compressed
			// bytes only, matching the IHDR layout.
			crc.reset(); writePos = writeInt(length, writePos);
			writePos = writeBytes(IDAT, writePos); crc.update(IDAT);
			writePos = writeBytesAt(compressed, length, writePos); crc.update(compressed, 0, length);
			checksum = crc.getValue(); writePos = writeInt((int) checksum, writePos);
			// Releases the Deflater's native memory once its output has been copied into the
			// buffer.
			compressor.end();
			return true;
		} catch (IOException e) { return false; }
	}
	/**
	 * Writes a zero length, the IEND type and a CRC taken over the type alone.
	 */
	protected void writeEndChunk() { writePos = writeInt(0, writePos); writePos = writeBytes(IEND, writePos); crc.reset(); crc.update(IEND); checksum = crc.getValue(); writePos = writeInt((int) checksum, writePos); }
	protected static final byte[] IHDR = { 73, 72, 68, 82 }, IDAT = { 73, 68, 65, 84 },
		IEND = { 73, 69, 78, 68 };
	protected byte[] buffer; protected byte[] pendingData;
	protected byte[] extraBytes; protected int pixelWidth, pixelHeight, writePos, maxLength;
	protected CRC32 crc = new CRC32(); protected long checksum;
	protected boolean alpha; protected int mode, channelCount, level;
	public PngExportCanvas() {
		try { setFullScreenMode(true); } catch (Exception e) {}
		try { setupCommands(); } catch (Exception e) { e.printStackTrace(); }
	}
	public void savePng() { saveImage(transparentColor, pixels, bitmapWidth, bitmapHeight, FileBrowser.targetPath); }
	/**
	 * Runs the pending work once. Clearing initPending and cancelling the timer stop both paint
	 * and InitTask from starting it again.
	 */
	public void dispatchAction() {
		if (initPending) {
			initPending = false; timer.cancel(); loadState();
			try {
				if (pendingAction == 1) {
					savePng(); System.gc();
					// Recreates the planes that saveImage nulled, at the current canvas size;
					// savedBytes gets 768 bytes.
					if (PaintCanvas.drawEnabled) { PaintCanvas.savedBytes = new byte[768]; PaintCanvas.greenPlane = new byte[canvasWidth][canvasHeight]; PaintCanvas.altIndices = new byte[canvasWidth][canvasHeight]; }
					// the clipboard was freed for the encoder: it comes back empty
					PaintCanvas.hasPreview = false; clipWidth = 0; clipHeight = 0; PaintCanvas.saveState();
					// The buffer image comes back filled white, and canvasImage is rebuilt from
					// pixels by renderBitmap.
					PaintCanvas.bufferImage = Image.createImage(PaintCanvas.canvasWidth, PaintCanvas.canvasHeight);
					Graphics graphics = PaintCanvas.bufferImage.getGraphics();
					graphics.setColor(255, 255, 255); graphics.fillRect(0, 0, canvasWidth, canvasHeight);
					PaintCanvas.blankImage = Image.createImage(1, 1);
					if (PaintCanvas.drawEnabled) { PaintCanvas.canvasImage = Image.createImage(canvasWidth, canvasHeight); renderBitmap(Strings.get(543), Strings.get(51)); }
					PaintCanvas.busy2 = true;
				}
				// Restores sizes, clip extents and file fields from the snapshot, whether or not a
				// save ran.
				PaintCanvas.gridCols = bitmapWidth; PaintCanvas.gridCols2 = bitmapHeight;
				PaintCanvas.imageWidth = clipWidth; PaintCanvas.imageHeight = clipHeight;
				PaintCanvas.fileType = fileType; PaintCanvas.errorText = fileName;
				PaintCanvas.subtitleText = filePath;
			} catch (Exception e) {
				MessageBox.setLabels(iconImage, MessageBox.MODE_ERROR, Strings.get(424), Strings.get(425), Strings.get(426), Strings.get(429), "", "");
				e.printStackTrace();
			}
			exporting = false; PaintCanvas.dirty = true;
			if (PaintCanvas.autoClear) System.gc();
			// Control always returns to the editor canvas, including after an error box.
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
	}
	public void keyReleased(int keyCode) {}
	static int stateX, stateY, stateZoom;
	static int stateTool;
	static int jumpTarget, hiddenCount, pixelY;
	static int pixelX;
	static int stateColor;
	static FileAccess fileAccess;
	static int recordId;
	byte[] scratch = new byte[350];
	static int canvasWidth, canvasHeight, bitmapWidth, bitmapHeight;
	static int selectionRow, selectionCol, offsetX, offsetY;
	static int clipHeight, clipWidth;
	static int fontSize;
	static int exportDepth;
	static int fileType;
	static Image canvasImage, clipImage, iconImage;
	static String fileName, filePath;
	/**
	 * True until dispatchAction first runs; paint reads it to start the export.
	 */
	static boolean initPending = true;
	static int pendingAction;
	static int zoomLevel = 8;
	static int phase, transparentColor;
	static boolean withAlpha, dirty;
	static boolean busy = false;
	static String statusText = "";
	static int bufferCount;
	static int rowCount;
	static byte[] oneByte = new byte[1], intBuffer = new byte[4];
	static byte[] palette = new byte[256];
	static byte[][] pixels, paletteRows, alphaRows;
	static byte[] ramBuffer;
	static boolean exporting = false;
	static String progressTitle = "", progressStage = "";
	static int progressValue = 0, progressMax = 0;
	/**
	 * The first paint starts the export, synchronously when PaintCanvas.showProgress is false,
	 * otherwise through a one-second InitTask, so that frame appears first.
	 */
	protected void paint(Graphics graphics) {
		if (initPending)
			if (!PaintCanvas.showProgress) dispatchAction(); else { initTask = new InitTask(this); timer.schedule(initTask, 1000L); }
		if (exporting) {
			UiPainter.drawTitleBarIcon(graphics, progressTitle + " " + statusText, iconImage);
			// Icons are chosen by identity comparison, so progressStage must hold the same object
			// that Strings.get returned.
			if (progressStage == Strings.get(420)) graphics.drawImage(CreateModeCanvas.ic[2], 5, UiPainter.getLineHeight() + 6, 20);
			else if (progressStage == Strings.get(369)) graphics.drawImage(CreateModeCanvas.ic[1], 5, UiPainter.getLineHeight() + 6, 20);
			else graphics.drawImage(CreateModeCanvas.ic[3], 5, UiPainter.getLineHeight() + 6, 20);
			UiPainter.drawSmallBoldText(graphics, progressStage, PaintCanvas.screenWidth - 3, 35, 24, 0, 0, 0, true);
			// The bar sits two text lines above the screen bottom and spans nearly the full width,
			// scaled from progressValue over progressMax.
			UiPainter.drawBarPercentText(graphics, 10, PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 7, PaintCanvas.screenWidth - 11, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 5, progressMax, progressValue);
		}
	}
}
