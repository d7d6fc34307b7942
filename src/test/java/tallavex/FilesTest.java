/*
 * Runs the editor's open and save commands on files in the emulator's root "c/", then checks the
 * picture's size and pixels or the bytes of the written file. Inputs are made with ImageIO or
 * built byte by byte under file(name). open and save pick a main menu entry, then a file type,
 * then type the path in the TextBox through box(), so they need the editor to be the current
 * screen; every test first starts the editor, directly or through OptionsTest.menu16x64. The
 * palette from colours() makes expected values computable: a pixel of index i should read as
 * colour(i).
 */
package tallavex;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import harness.MicroEmuHarness;

/** Open and save, through Options and the path boxes, on files in the emulator's root "c/". */
public class FilesTest extends DriveFiles {
    /**
     * ImageIO.read returns null when no reader accepts the file, so a bad save shows up as a
     * NullPointerException at the next getWidth or getRGB rather than as a failed assertion.
     */
    static BufferedImage read(String name) throws Exception {
        return ImageIO.read(file(name));
    }

    /** Types the path into the path box on screen and chooses its command of this type and text. */
    static void box(final String path, final int type, final int text) throws Exception {
        // The cast fails with ClassCastException unless a menu step has just opened the path box,
        // so box must follow Emu.choose.
        final TextBox box = (TextBox) Emu.current();
        // setString and commandAction are queued with callSerially so they run on the display's
        // event thread, the way a real key press reaches the listener, and not on the test thread.
        MicroEmuHarness.display().callSerially(new Runnable() {
            public void run() {
                box.setString(path);
                ((CommandListener) box).commandAction(new Command(Strings.get(text), type, 1), box);
            }
        });
        // Lets the queued runnable and the work it starts finish before the caller reads editor
        // state.
        Emu.settle();
    }

    /**
     * The common case: the OK command labelled with string 15. The Back test passes Command.BACK
     * with string 14 instead.
     */
    static void box(String path) throws Exception {
        box(path, Command.OK, 15);
    }

    static void open(String type, String path) throws Exception {
        // mainMenuItems[2] is the open entry and mainMenuItems[3], in save, is the save entry; a
        // change in the order of that array breaks both helpers.
        Emu.option(ListMenuCanvas.mainMenuItems[2]);
        Emu.choose(ListMenuCanvas.openTypes, type);
        box(path);
    }

    static void save(String type, String path) throws Exception {
        Emu.option(ListMenuCanvas.mainMenuItems[3]);
        Emu.choose(ListMenuCanvas.saveTypes, type);
        box(path);
    }

    /** A 256-colour palette: index i is (i, 255 - i, 3i). */
    static IndexColorModel colours(int transparent) {
        // Each channel is cast to a byte, so the blue value wraps: index 100 gives 300, stored as
        // 300 & 0xFF = 44.
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        for (int i = 0; i < 256; i++) {
            r[i] = (byte) i;
            g[i] = (byte) (255 - i);
            b[i] = (byte) (3 * i);
        }
        // A transparent index of -1 lies outside 0..255, and IndexColorModel then marks no entry
        // transparent.
        return new IndexColorModel(8, 256, r, g, b, transparent);
    }

    static int colour(int i) {
        // Packs the same RGB as palette entry i, for i in 0..255; colour(42) = 0x2AD57E (red 42,
        // green 213, blue 126). Larger i would spill into the high bits.
        return i << 16 | (255 - i) << 8 | (3 * i & 0xFF);
    }

    /** A 256-colour picture w x h, pixel (x, y) of index (10 * x + y) mod 256. */
    static BufferedImage indexed(int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, colours(-1));
        // Shift and addition bind tighter than &, so the index is (10x + y) mod 256: (4, 2) gets
        // 42 and (0, 3) gets 3, which the open tests check.
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                im.getRaster().setSample(x, y, 0, 10 * x + y & 0xFF);
        return im;
    }

    /** A black picture w x h with one white pixel. */
    static BufferedImage bw(int w, int h, int x, int y) {
        // A TYPE_BYTE_BINARY image starts all zero, which is black, and setRGB with white picks
        // its second entry.
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        im.setRGB(x, y, 0xFFFFFF);
        return im;
    }

    @Test
    public void opensBmpOf8And1And24Bits() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(indexed(7, 5), "bmp", file("pic8.bmp"));
        open("BMP", "c/pic8.bmp");
        assertFalse(PaintCanvas.messageShown);
        // gridCols and gridCols2 are checked as the opened picture's width and height.
        assertEquals(7, PaintCanvas.gridCols);
        assertEquals(5, PaintCanvas.gridCols2);
        assertEquals(colour(42), Emu.pixel(4, 2));
        assertEquals(colour(3), Emu.pixel(0, 3));

        // The same kind of 1-bit BMP, opened through the "BMX" type choice.
        ImageIO.write(bw(10, 3, 2, 1), "bmp", file("bw.bmp"));
        open("BMX", "c/bw.bmp");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(10, PaintCanvas.gridCols);
        assertEquals(0xFFFFFF, Emu.pixel(2, 1));
        assertEquals(0, Emu.pixel(3, 1));
        assertEquals(0, Emu.pixel(2, 2));

        // 400 colours: the palette is fitted in passes over the file
        BufferedImage rgb = new BufferedImage(20, 20, BufferedImage.TYPE_3BYTE_BGR);
        // Red 12x and green 12y give 20 * 20 = 400 different colours, more than a 256-entry
        // palette holds.
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++)
                rgb.setRGB(x, y, x * 12 << 16 | y * 12 << 8);
        ImageIO.write(rgb, "bmp", file("rgb.bmp"));
        open("BMP", "c/rgb.bmp");
        assertEquals(20, PaintCanvas.gridCols);
        // The delta of 12 allows for the palette fitting moving a colour; column 19 has red 19 *
        // 12 = 228 and green 0.
        assertEquals(228, Emu.pixel(19, 0) >> 16, 12);
        assertEquals(0, Emu.pixel(19, 0) >> 8 & 0xFF, 12);
        assertEquals(228, Emu.pixel(0, 19) >> 8 & 0xFF, 12);
    }

    @Test
    public void aMissingFileOrBackLeavesThePicture() throws Exception {
        Emu.startEditor(true);
        open("BMP", "c/none.bmp");
        // A missing file brings up an error message box and leaves the 32-wide blank picture in
        // place.
        assertTrue(PaintCanvas.messageShown);
        assertEquals(MessageBox.MODE_ERROR, MessageBox.modeSel);
        assertEquals(32, PaintCanvas.gridCols);
        Emu.press(Emu.FIRE); // closes the message
        assertFalse(PaintCanvas.messageShown);

        ImageIO.write(indexed(7, 5), "bmp", file("back.bmp"));
        Emu.option(ListMenuCanvas.mainMenuItems[2]);
        Emu.choose(ListMenuCanvas.openTypes, "BMP");
        // The Back command (string 14) instead of OK must return to the editor with no file read:
        // the size stays 32 and the menu label is cleared.
        box("c/back.bmp", Command.BACK, 14);
        assertSame(TallaVex.editorCanvas, Emu.current());
        assertEquals("", PaintCanvas.menuLabel);
        assertEquals(32, PaintCanvas.gridCols);
    }

    @Test
    public void openingAFileThatIsNotAPictureSaysSo() throws Exception {
        Emu.startEditor(true);
        // A .png holding plain text, opened through the generic "???" type, must end in an error
        // box, not an exception.
        Files.write(file("t.png").toPath(), "text".getBytes());
        open("???", "c/t.png");
        assertTrue(PaintCanvas.messageShown);
        assertEquals(MessageBox.MODE_ERROR, MessageBox.modeSel);
    }

    @Test
    public void opens16x64BmpAs32x32() throws Exception {
        Emu.startEditor(true);
        // A 32x32 colour picture is loaded first, so the 1-bit file that follows replaces a colour
        // picture.
        ImageIO.write(indexed(32, 32), "bmp", file("c.bmp"));
        open("BMP", "c/c.bmp"); // over a colour picture
        BufferedImage bw = new BufferedImage(16, 64, BufferedImage.TYPE_BYTE_BINARY);
        java.awt.Graphics g = bw.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 16, 64);
        // The 16x64 strip maps onto 32x32 as two halves: rows 0..31 become columns 0..15, and rows
        // 32..63 become columns 16..31, moved up by 32.
        bw.setRGB(3, 5, 0);  // upper half: the left of the picture
        bw.setRGB(7, 40, 0); // lower half: the right
        ImageIO.write(bw, "bmp", file("b.bmp"));
        open("BM 16x64", "c/b.bmp");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(32, PaintCanvas.gridCols);
        assertEquals(0, Emu.pixel(3, 5));
        // The pixel at (7, 40) lands at (16 + 7, 40 - 32 = 8).
        assertEquals(0, Emu.pixel(16 + 7, 8));
        assertEquals(0xFFFFFF, Emu.pixel(16 + 3, 5));
        assertEquals(0xFFFFFF, Emu.pixel(7, 8));
        // The second file has no black at (3, 5), so opening it must overwrite the pixel the first
        // file left there.
        bw.setRGB(3, 5, 0xFFFFFF); // a second file without it
        ImageIO.write(bw, "bmp", file("b2.bmp"));
        open("BM 16x64", "c/b2.bmp");
        assertEquals(0xFFFFFF, Emu.pixel(3, 5));
    }

    /**
     * The timeout fails the test after 60 s instead of blocking the run if a GIF decode does not
     * return.
     */
    @Test(timeout = 60000)
    public void opensGifAndWbmp() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(indexed(9, 8), "gif", file("p.gif")); // interlaced
        open("GIF", "c/p.gif");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(9, PaintCanvas.gridCols);
        assertEquals(8, PaintCanvas.gridCols2);
        // (8, 3) has index 83 and (2, 5) has index 25, so both pixels check row order after
        // interlacing.
        assertEquals(colour(83), Emu.pixel(8, 3));
        assertEquals(colour(25), Emu.pixel(2, 5));
        // Drops only the last byte, the GIF trailer, and expects the same picture with no error.
        byte[] b = Files.readAllBytes(file("p.gif").toPath()); // cut before its trailer
        Files.write(file("cut.gif").toPath(), java.util.Arrays.copyOf(b, b.length - 1));
        open("GIF", "c/cut.gif");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(colour(83), Emu.pixel(8, 3));

        // A 12x3 WBMP, black with one white pixel at (10, 2); its two neighbours must stay black.
        ImageIO.write(bw(12, 3, 10, 2), "wbmp", file("p.wbmp"));
        open("WBMP", "c/p.wbmp");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(12, PaintCanvas.gridCols);
        assertEquals(0xFFFFFF, Emu.pixel(10, 2));
        assertEquals(0, Emu.pixel(9, 2));
        assertEquals(0, Emu.pixel(10, 1));
    }

    @Test
    public void opensAGifFrameAtItsPlaceOnTheScreen() throws Exception {
        Emu.startEditor(true);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(indexed(4, 3), "gif", out); // interlaced
        byte[] b = out.toByteArray();
        // 13 bytes of header and logical screen descriptor plus a 256-entry global colour table of
        // 768 bytes; the scan then looks for the image separator 0x2C whose width low byte (at +
        // 5) is 4 and height low byte (at + 7) is 3.
        int at = 13 + 768;
        while (!(b[at] == 0x2C && b[at + 5] == 4 && b[at + 7] == 3)) at++;
        // Bytes 6 and 8 are the low bytes of the logical screen width and height; at + 1 and at +
        // 3 are the low bytes of the frame's left and top.
        b[6] = 8; // the screen 8x6, the frame at (2, 1)
        b[8] = 6;
        b[at + 1] = 2;
        b[at + 3] = 1;
        Files.write(file("f.gif").toPath(), b);
        open("GIF", "c/f.gif");
        assertEquals(8, PaintCanvas.gridCols);
        assertEquals(6, PaintCanvas.gridCols2);
        // Frame pixel (0, 0) of index 0 lands at (2, 1); screen (3, 3) is frame (1, 2) of index
        // 12; screen (5, 2) is frame (3, 1) of index 31.
        assertEquals(colour(0), Emu.pixel(2, 1));
        assertEquals(colour(12), Emu.pixel(3, 3));
        assertEquals(colour(31), Emu.pixel(5, 2));
    }

    @Test
    public void opensAndSavesAWbmp150Wide() throws Exception {
        Emu.startEditor(true);
        // A width of 150 with a white pixel near the far corner, opened and then saved back, so
        // both the WBMP reader and the writer handle wide rows.
        ImageIO.write(bw(150, 10, 140, 9), "wbmp", file("w.wbmp"));
        open("WBMP", "c/w.wbmp");
        assertEquals(150, PaintCanvas.gridCols);
        assertEquals(10, PaintCanvas.gridCols2);
        assertEquals(0xFFFFFF, Emu.pixel(140, 9));
        save("WBMP", "c/o.wbmp");
        BufferedImage back = read("o.wbmp");
        assertEquals(150, back.getWidth());
        assertEquals(0xFFFFFF, back.getRGB(140, 9) & 0xFFFFFF);
        assertEquals(0, back.getRGB(139, 9) & 0xFFFFFF);
    }

    @Test
    public void opens8BitBmpOf16Colours() throws Exception {
        Emu.startEditor(true);
        // 14-byte file header + 40-byte info header = 54, then 16 palette entries of 4 bytes = 64,
        // then 2 rows of 4 one-byte indices, which need no row padding.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(54 + 64 + 8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The fields in order: "BM", file size 126, reserved 0, pixel offset 118 = 54 + 64, header
        // size 40, width 4, height 2 (positive, so bottom-up), 1 plane, 8 bits, no compression,
        // image size 8, two resolutions of 0, 16 colours used, 0 important.
        b.put((byte) 'B').put((byte) 'M').putInt(126).putInt(0).putInt(118).putInt(40).putInt(4).putInt(2)
                .putShort((short) 1).putShort((short) 8).putInt(0).putInt(8).putInt(0).putInt(0).putInt(16).putInt(0);
        // A little-endian putInt of 0x00RRGGBB writes B, G, R, 0, the byte order of a BMP palette
        // entry.
        for (int i = 0; i < 16; i++)
            b.putInt(colour(16 * i));
        b.put(new byte[] {1, 2, 3, 4, 5, 6, 7, 15}); // 4x2, the bottom row first
        Files.write(file("p16.bmp").toPath(), b.array());
        // An 8-bit file that lists only 16 colours; the top row holds 5, 6, 7, 15 and the bottom
        // row 1, 2, 3, 4, which the asserts read back.
        open("BMP", "c/p16.bmp");
        assertEquals(4, PaintCanvas.gridCols);
        assertEquals(colour(16 * 5), Emu.pixel(0, 0));
        assertEquals(colour(16 * 15), Emu.pixel(3, 0));
        assertEquals(colour(16 * 2), Emu.pixel(1, 1));
    }

    @Test
    public void importsAnImageIntoThePictureAndTheClipboard() throws Exception {
        Emu.startEditor(true);
        BufferedImage rgb = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(5, 3, 0x336699);
        rgb.setRGB(1, 0, 0xFF0000);
        ImageIO.write(rgb, "png", file("a.png"));
        open("???", "c/a.png");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(6, PaintCanvas.gridCols);
        assertEquals(0x336699, Emu.pixel(5, 3));
        assertEquals(0xFF0000, Emu.pixel(1, 0));

        rgb = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(2, 1, 0xFF0000);
        ImageIO.write(rgb, "png", file("b.png"));
        // The clipboard variant of the generic open: the picture stays 6 wide while imageWidth and
        // imageHeight take the 3x2 file, and getAltPixel reads that image.
        open("???(ClipBoard)", "c/b.png");
        assertFalse(PaintCanvas.messageShown);
        assertEquals(6, PaintCanvas.gridCols);
        assertEquals(3, PaintCanvas.imageWidth);
        assertEquals(2, PaintCanvas.imageHeight);
        assertEquals(0xFF0000, PaintCanvas.toRgb(PaintCanvas.getAltPixel(2, 1)));
        assertEquals(0, PaintCanvas.toRgb(PaintCanvas.getAltPixel(1, 1)));
    }

    @Test
    public void savesBmpOf8And1BitsAndBmx() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(indexed(8, 5), "bmp", file("in.bmp"));
        open("BMP", "c/in.bmp");
        save("BMP", "c/out8.bmp");
        // The second save writes over the existing file and must not bring up a message.
        save("BMP", "c/out8.bmp"); // over the file
        assertFalse(PaintCanvas.messageShown);
        byte[] bytes = Files.readAllBytes(file("out8.bmp").toPath());
        // Bytes 2..3 hold the low 16 bits of the BMP file size, little-endian, and must equal the
        // real length.
        assertEquals(bytes.length, bytes[2] & 0xFF | (bytes[3] & 0xFF) << 8);
        // Bytes 34..35 hold the image size: the length minus 1078, which is 54 bytes of headers
        // plus 256 * 4 bytes of palette.
        assertEquals(bytes.length - 1078, bytes[34] & 0xFF | (bytes[35] & 0xFF) << 8);
        BufferedImage back = read("out8.bmp");
        assertEquals(8, back.getWidth());
        assertEquals(5, back.getHeight());
        assertEquals(colour(42), back.getRGB(4, 2) & 0xFFFFFF);
        // (6, 0) has index 60.
        assertEquals(colour(60), back.getRGB(6, 0) & 0xFFFFFF);

        ImageIO.write(bw(10, 3, 2, 1), "bmp", file("bw.bmp"));
        open("BMP", "c/bw.bmp");
        save("BMP", "c/out1.bmp");
        save("BMX", "c/out.bmx");
        for (String name : new String[] {"out1.bmp", "out.bmx"}) {
            // Byte 28 is the bits-per-pixel field; the black-and-white picture must be written
            // with 1 bit both as BMP and as BMX.
            assertEquals(1, Files.readAllBytes(file(name).toPath())[28]);
            back = read(name);
            assertEquals(10, back.getWidth());
            assertEquals(0xFFFFFF, back.getRGB(2, 1) & 0xFFFFFF);
            assertEquals(0, back.getRGB(3, 1) & 0xFFFFFF);
        }
    }

    @Test
    public void aBmxSaveLeavesThePictureItsType() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(indexed(7, 5), "bmp", file("in.bmp"));
        open("BMP", "c/in.bmp");
        save("BMX", "c/o.bmx");
        save("BMP", "c/o.bmp");
        // After a BMX save the next BMP save still writes 8 bits per pixel, and key 0 still opens
        // the ColorPicker; on a picture of type 2 the same key opens the 16x64 menu instead (see
        // OptionsTest.menu16x64).
        assertEquals(8, Files.readAllBytes(file("o.bmp").toPath())[28]);
        Emu.press(Canvas.KEY_NUM0);
        assertTrue(Emu.current() instanceof ColorPicker);
    }

    @Test
    public void exports16x64() throws Exception {
        // The export reverses the open mapping: the pixel at (20, 3) lies in columns 16..31, so it
        // goes to the lower half at (20 - 16, 32 + 3) = (4, 35), which the loop below checks.
        OptionsTest.menu16x64(); // a pixel at (20, 3)
        Emu.choose(ListMenuCanvas.resizeItems, "Экспорт");
        box("c/e.bmp");
        BufferedImage back = read("e.bmp");
        assertEquals(16, back.getWidth());
        assertEquals(64, back.getHeight());
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 64; y++)
                assertEquals(x == 4 && y == 32 + 3 ? 0 : 0xFFFFFF, back.getRGB(x, y) & 0xFFFFFF);
    }

    @Test
    public void savesWbmpAndBmp24() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(bw(10, 3, 9, 2), "bmp", file("bw.bmp"));
        open("BMP", "c/bw.bmp");
        save("WBMP", "c/o.wbmp");
        assertFalse(PaintCanvas.messageShown);
        BufferedImage back = read("o.wbmp");
        assertEquals(10, back.getWidth());
        assertEquals(0xFFFFFF, back.getRGB(9, 2) & 0xFFFFFF);
        assertEquals(0, back.getRGB(8, 2) & 0xFFFFFF);

        // At 24 bits a 150-pixel row is 450 bytes, padded to 452, so 150 rows plus 54 header bytes
        // give 67854 bytes.
        ImageIO.write(indexed(150, 150), "bmp", file("in.bmp"));
        open("BMP", "c/in.bmp");
        save("BMP24", "c/o24.bmp"); // over 64 KB
        assertFalse(PaintCanvas.messageShown);
        assertEquals(24, Files.readAllBytes(file("o24.bmp").toPath())[28]);
        back = read("o24.bmp");
        assertEquals(150, back.getWidth());
        assertEquals(colour(42), back.getRGB(4, 2) & 0xFFFFFF);
        // (149, 149) has index 10 * 149 + 149 = 1639, which wraps to 1639 & 0xFF = 103.
        assertEquals(colour(1639 & 0xFF), back.getRGB(149, 149) & 0xFFFFFF);
    }

    @Test
    public void savesGifWithAndWithoutATransparentColour() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(indexed(7, 5), "bmp", file("in.bmp"));
        open("BMP", "c/in.bmp");
        save("GIF", "c/o.gif");
        // Choosing GIF first opens an EditCanvas in which a transparent colour may be picked.
        assertTrue(Emu.current() instanceof EditCanvas);
        Emu.press(Emu.SOFT_RIGHT); // no colour picked
        Emu.answer(true);          // the fewest bits: indices up to 64 take 7
        Emu.settle();
        assertFalse(PaintCanvas.messageShown);
        // The low three bits n of byte 10 give a global table of 2^(n+1) entries. The largest
        // index in a 7x5 picture is 10 * 6 + 4 = 64, which needs 7 bits, so n = 6 and the table
        // has 128 entries.
        assertEquals(6, Files.readAllBytes(file("o.gif").toPath())[10] & 7);
        BufferedImage back = read("o.gif");
        assertEquals(7, back.getWidth());
        // getRGB reports full alpha for an opaque pixel, so the expected value carries 0xFF000000.
        assertEquals(0xFF000000 | colour(42), back.getRGB(4, 2));
        assertEquals(0xFF000000 | colour(44), back.getRGB(4, 4));
        open("GIF", "c/o.gif");    // and in the program
        assertEquals(colour(42), Emu.pixel(4, 2));

        save("GIF", "c/t.gif");
        // The colour under the cursor at (0, 0) is index 0, so every pixel of index 0 becomes
        // transparent, while (1, 0), of index 10, stays opaque.
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // the colour at (0, 0)
        Emu.answer(false);                          // 8 bits
        Emu.settle();
        // n = 7: a full table of 256 entries for the 8-bit choice.
        assertEquals(7, Files.readAllBytes(file("t.gif").toPath())[10] & 7);
        back = read("t.gif");
        assertEquals(0, back.getRGB(0, 0) >>> 24);
        assertEquals(0xFF000000 | colour(10), back.getRGB(1, 0));
    }

    @Test
    public void savesPngWithAndWithoutTransparency() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(indexed(7, 5), "bmp", file("in.bmp"));
        open("BMP", "c/in.bmp");
        save("PNG", "c/o.png");
        // SOFT_RIGHT with no colour picked writes a PNG with no transparency.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.settle();
        assertFalse(PaintCanvas.messageShown);
        BufferedImage back = read("o.png");
        assertEquals(7, back.getWidth());
        assertEquals(0xFF000000 | colour(42), back.getRGB(4, 2));
        assertEquals(0xFF000000 | colour(0), back.getRGB(0, 0));
        assertEquals(colour(42), Emu.pixel(4, 2)); // the picture stays

        // A save into a folder that does not exist must end in an error box and not leave the
        // program broken for the next save.
        save("PNG", "c/none/o.png"); // a folder that is not there
        Emu.press(Emu.SOFT_RIGHT);
        Emu.settle();
        assertTrue(PaintCanvas.messageShown);
        assertEquals(MessageBox.MODE_ERROR, MessageBox.modeSel);
        Emu.press(Emu.FIRE); // closes the message

        save("PNG", "c/t.png");
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT);
        Emu.settle();
        back = read("t.png");
        assertEquals(0, back.getRGB(0, 0) >>> 24);
        assertEquals(0xFF000000 | colour(10), back.getRGB(1, 0));

        // The same checks in true-colour mode: the 6x4 picture is copied to the clipboard first,
        // then saved with black at (0, 0) as the transparent colour.
        Emu.startEditor(false); // true colour
        BufferedImage rgb = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(5, 3, 0x336699);
        ImageIO.write(rgb, "png", file("a.png"));
        open("???", "c/a.png");
        Emu.grid(Canvas.KEY_POUND, 3); // copy
        save("PNG", "c/tc.png");
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // black at (0, 0)
        Emu.settle();
        back = read("tc.png");
        assertEquals(0, back.getRGB(0, 0) >>> 24);
        assertEquals(0xFF336699, back.getRGB(5, 3));
        // Only checks that the paste leaves the editor current.
        Emu.grid(Canvas.KEY_POUND, 4); // paste: the writer freed the clipboard
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test
    public void savesA16x16IconWithATransparentColour() throws Exception {
        Emu.startEditor(true);
        // Index 200 is set at two places; 10x + y never exceeds 165 in a 16x16 picture, so no
        // other pixel has it.
        BufferedImage in = indexed(16, 16);
        in.getRaster().setSample(0, 0, 0, 200);
        in.getRaster().setSample(5, 7, 0, 200);
        ImageIO.write(in, "bmp", file("in.bmp"));
        open("BMP", "c/in.bmp");
        save("ICO", "c/o.ico");
        Emu.press(Canvas.KEY_NUM5, Emu.SOFT_RIGHT); // index 200 at (0, 0)
        Emu.settle();
        assertFalse(PaintCanvas.messageShown);
        byte[] ico = Files.readAllBytes(file("o.ico").toPath());
        // 22 = 6-byte icon directory + 16-byte entry; then the 40-byte header, 256 * 4 palette
        // bytes, 16 * 16 one-byte XOR pixels, and an AND mask of 16 rows of 4 bytes (16 bits
        // padded to 32).
        assertEquals(22 + 40 + 1024 + 256 + 64, ico.length);
        // Byte 6 is the width in the first directory entry.
        assertEquals(16, ico[6]);
        // The palette starts after the directory and header at 22 + 40 = 62, entry 200 sits 800
        // bytes further on, and the XOR and AND blocks follow the palette.
        int pal = 62 + 4 * 200, xor = 62 + 1024, and = xor + 256;
        // Palette entries are stored blue, green, red.
        assertEquals(colour(200), (ico[pal + 2] & 0xFF) << 16 | (ico[pal + 1] & 0xFF) << 8 | ico[pal] & 0xFF);
        // rows bottom-up: picture row y is row 15 - y
        assertEquals(10 * 3 + 7, ico[xor + (15 - 7) * 16 + 3] & 0xFF);
        // Picture row 0 is the last stored row; its first byte is 0, although the picture holds
        // index 200 there, because that pixel is transparent.
        assertEquals(0, ico[xor + 15 * 16]);
        // Bit 7 of a mask byte is column 0, so column 5 is 0x80 >> 5 = 0x04, in row 15 - 7 = 8;
        // picture row 8 has no transparent pixel in its first eight columns.
        assertEquals(0x80, ico[and + 15 * 4] & 0xFF);       // (0, 0) transparent
        assertEquals(0x04, ico[and + (15 - 7) * 4] & 0xFF); // (5, 7)
        assertEquals(0, ico[and + (15 - 8) * 4] & 0xFF);
    }
}
