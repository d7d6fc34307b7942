/*
 * JUnit tests that drive the MIDlet in an emulator through the file browser and the jobs it
 * starts. Each test starts the editor, writes its input files through file(...), opens a main menu
 * entry, moves through the browser with select and pick, and sends commands through command. It
 * then checks the written files with ImageIO or the static fields of the canvases. The helpers
 * build the inputs: plain solid images, indexed frames that differ in one pixel, and a multi-frame
 * GIF spliced from single ImageIO GIFs.
 */
package tallavex;

import static org.junit.Assert.*;
import static tallavex.FilesTest.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.w3c.dom.Element;

import harness.MicroEmuHarness;

/** The file browser, and the jobs that start in it: conversions, video frames, fonts. */
public class BrowserTest extends DriveFiles {
    /** The base drive "c/", as Options "Базовый диск" sets it. */
    static void baseDrive() throws Exception {
        // After this, the tests pick folders such as m directly, without first choosing the c/
        // root.
        Emu.option(ListMenuCanvas.mainMenuItems[21]);
        Emu.choose(MainCanvas.rootPrefixes, "c/");
        Emu.settle();
    }

    static void select(String name) throws Exception {
        // Fails at once when the name is missing, before pressing DOWN until the highlighted label
        // is that name.
        assertTrue(name, Arrays.asList(FileBrowser.fileList.labels).contains(name));
        while (!FileBrowser.fileList.labels[UiPainter.imageListIndex(FileBrowser.fileList)].equals(name))
            Emu.press(Emu.DOWN);
    }

    static void pick(String name) throws Exception {
        select(name);
        Emu.press(Emu.FIRE);
        Emu.settle();
    }

    /** Gives the browser (or another listener) its command of this type and string table text, from the screen on show. */
    static void command(final CommandListener listener, int text, int type) throws Exception {
        final Command c = new Command(Strings.get(text), type, 1);
        final Displayable on = Emu.current();
        // callSerially runs the command on the display's event thread, the way a real command is
        // delivered. The current screen is read first, so it is the screen the command appears to
        // come from.
        MicroEmuHarness.display().callSerially(new Runnable() {
            public void run() {
                listener.commandAction(c, on);
            }
        });
        Emu.settle();
    }

    static void command(int text) throws Exception {
        // Valid only while a FileBrowser is current, because the current screen is cast to it.
        command((FileBrowser) Emu.current(), text, Command.SCREEN);
    }

    static BufferedImage plain(int rgb) {
        // 40 by 40 pixels of one RGB colour.
        BufferedImage im = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = im.getGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 40, 40);
        return im;
    }

    static BufferedImage frame(int index) {
        BufferedImage im = indexed(4, 8); // ImageIO interlaces GIFs, and gets fewer rows wrong
        // Sets pixel (1, 1) to the palette index, so frames built with different indexes differ in
        // that pixel.
        im.getRaster().setSample(1, 1, 0, index);
        return im;
    }

    /** An animated GIF as other programs write it: a loop block and an XMP block, then a control block (delay 100 ms) before each frame. */
    static void gif(BufferedImage[] frames, File to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i++) {
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            ImageIO.write(frames[i], "gif", one);
            byte[] b = one.toByteArray(); // header, 256 colours, the frame, the trailer
            if (i == 0) {
                // The first 13 + 768 bytes are the GIF header and screen descriptor plus a
                // 256-entry global colour table of 3 bytes per entry; they are written once, from
                // the first frame.
                out.write(b, 0, 13 + 768);
                // NETSCAPE2.0 application extension: a 3-byte sub-block holding 1 and a loop count
                // of 0, then the terminator.
                out.write(new byte[] {0x21, -1, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0});
                // An XMP application extension whose first sub-block size byte is -56, which is
                // 200 when read unsigned.
                out.write(new byte[] {0x21, -1, 11, 'X', 'M', 'P', ' ', 'D', 'a', 't', 'a', 'X', 'M', 'P', -56});
                byte[] xmp = new byte[201]; // an XMP block: 200 bytes of data, then its end
                Arrays.fill(xmp, 0, 200, (byte) 'x');
                out.write(xmp);
            }
            // Graphic control extension: packed byte 4 means disposal method 1 with no
            // transparency flag, and the delay is 10 hundredths of a second.
            out.write(new byte[] {0x21, -7, 4, 4, 10, 0, 0, 0});
            // Copies each frame from after the colour table up to, but not including, its trailer
            // byte 0x3B, which is written only once at the end.
            out.write(b, 13 + 768, b.length - 13 - 768 - 1);
        }
        out.write(0x3B);
        Files.write(to.toPath(), out.toByteArray());
    }

    static ImageReader gifReader(String name) throws Exception {
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(ImageIO.createImageInputStream(file(name)));
        return r;
    }

    static Element control(ImageReader r, int i) throws Exception {
        // The GraphicControlExtension node from the standard GIF image metadata tree; the tests
        // read its delayTime and disposalMethod attributes.
        IIOMetadataNode m = (IIOMetadataNode) r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
        return (Element) m.getElementsByTagName("GraphicControlExtension").item(0);
    }

    @Test
    public void opensAFileChosenInTheBrowser() throws Exception {
        Emu.startEditor(true);
        file("pics/sub").mkdirs();
        ImageIO.write(indexed(7, 5), "bmp", file("pics/p.bmp"));
        ImageIO.write(indexed(7, 5), "gif", file("pics/a.gif"));
        Files.write(file("pics/x.txt").toPath(), new byte[1]);
        Emu.option(ListMenuCanvas.mainMenuItems[2]);
        Emu.choose(ListMenuCanvas.openTypes, "BMP");
        box("", Command.HELP, 196); // browse
        command(352); // the roots
        assertEquals("", FileBrowser.currentPath);
        assertTrue(Arrays.asList(FileBrowser.fileList.labels).containsAll(Arrays.asList("c/", "e/")));
        // Roots use icon 6; below the roots, folders use icon 0, BMP files 2, GIF files 5 and
        // other files 1.
        assertSame(FileBrowser.icons[6], FileBrowser.fileList.images[0]);
        pick("c/");
        pick("pics");
        assertEquals("c/pics/", FileBrowser.currentPath);
        String[] names = {"sub", "p.bmp", "a.gif", "x.txt"};
        int[] icons = {0, 2, 5, 1};
        for (int i = 0; i < names.length; i++) {
            int at = Arrays.asList(FileBrowser.fileList.labels).indexOf(names[i]);
            assertSame(names[i], FileBrowser.icons[icons[i]], FileBrowser.fileList.images[at]);
        }
        Emu.press(Emu.LEFT); // up to the parent
        assertEquals("c/", FileBrowser.currentPath);
        pick("pics");
        pick("p.bmp");
        // Picking a file fills the path box with the file's full path from the root.
        assertEquals("c/pics/p.bmp", ((TextBox) Emu.current()).getString());
        box("c/pics/p.bmp");
        assertEquals(7, PaintCanvas.gridCols);
        assertEquals(colour(42), Emu.pixel(4, 2));
    }

    @Test
    public void makesRenamesAndDeletesFiles() throws Exception {
        Emu.startEditor(true);
        file("m").mkdir();
        Files.write(file("m/old.bmp").toPath(), new byte[1]);
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[19]); // the font's browser
        pick("m");
        FileBrowser browser = (FileBrowser) Emu.current();

        command(349); // new folder
        ((TextBox) Emu.current()).setString("dir");
        // Sent to the browser itself while the name box is current, since the browser is the
        // listener that creates the folder.
        command(browser, 359, Command.OK);
        assertTrue(file("m/dir").isDirectory());
        assertTrue(Arrays.asList(FileBrowser.fileList.labels).contains("dir"));

        select("old.bmp");
        command(351); // rename
        assertEquals("old.bmp", ((TextBox) Emu.current()).getString());
        ((TextBox) Emu.current()).setString("new.bmp");
        command(browser, 357, Command.OK);
        assertFalse(file("m/old.bmp").exists());
        assertTrue(file("m/new.bmp").exists());

        select("new.bmp");
        command(350); // delete
        command(browser, 356, Command.OK); // yes
        assertFalse(file("m/new.bmp").exists());
        // After the delete, the browser is shown again with its list refreshed.
        assertSame(browser, Emu.current());
        assertFalse(Arrays.asList(FileBrowser.fileList.labels).contains("new.bmp"));
    }

    @Test
    public void previewsPicturesAndFontsAndShowsNumberedGifs() throws Exception {
        Emu.startEditor(true);
        file("v").mkdir();
        ImageIO.write(plain(0xFF0000), "png", file("v/a.png"));
        ImageIO.write(plain(0xFF0000), "gif", file("v/1.gif"));
        ImageIO.write(plain(0x0000FF), "gif", file("v/2.gif"));
        // a font 2 pixels high whose "A" is a 3-pixel bar
        Files.write(file("v/f.pcf").toPath(), new byte[] {2, 0, 65, 0, 4, 0, 1, 0, 7, 0, 7, 0});
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[2]);
        Emu.choose(ListMenuCanvas.openTypes, "GIF");
        box("", Command.HELP, 196);
        pick("v");
        int cx = PaintCanvas.screenWidth / 2, cy = PaintCanvas.screenHeight / 2;
        select("a.png");
        Emu.press(Canvas.KEY_NUM1); // preview
        assertEquals(0xFF0000, Emu.screen(cx, cy));
        select("f.pcf");
        // Selecting the font draws its glyph at the top left: column 2 of row 1 is black, and
        // column 3 is white.
        assertEquals(0, Emu.screen(2, 1));
        assertEquals(0xFFFFFF, Emu.screen(3, 1));
        Emu.press(Canvas.KEY_NUM1);

        Emu.press(Canvas.KEY_NUM3); // the numbered GIFs
        assertEquals(0xFF0000, Emu.screen(cx, cy));
        Emu.press(Emu.DOWN);
        assertEquals(0x0000FF, Emu.screen(cx, cy));
        Emu.press(Emu.FIRE); // the one shown goes to the path box
        assertEquals("c/v/2.gif", ((TextBox) Emu.current()).getString());
        box("", Command.HELP, 196);
        Emu.press(Canvas.KEY_NUM3); // back to the list
        pick("2.gif");
        box("c/v/2.gif");
        assertEquals(0x0000FF, Emu.pixel(3, 3));
    }

    @Test
    public void loadsABitmapFont() throws Exception {
        Emu.startEditor(true);
        // Read in the record layout WindowFont.loadFile uses, these bytes give height 2, code 65
        // with advance 4 and one word per row, then the rows 7 and 7; the expected width of 4 is
        // that advance.
        Files.write(file("f.pcf").toPath(), new byte[] {2, 0, 65, 0, 4, 0, 1, 0, 7, 0, 7, 0});
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[19]);
        pick("f.pcf");
        assertTrue(BitmapFont.loaded);
        assertEquals(4, BitmapFont.textWidth("A", false, false));
        Emu.press(Emu.FIRE); // closes the message
        Emu.option(ListMenuCanvas.mainMenuItems[20]);
        // Item 20 unloads the font, so the browse command that follows finds nothing and leaves
        // the editor on show.
        assertFalse(BitmapFont.loaded);
        Emu.command("Обзор шрифта");   // nothing to browse
        assertSame(TallaVex.editorCanvas, Emu.current());
    }

    @Test(timeout = 60000)
    public void assemblesNumberedGifsIntoAnAnimation() throws Exception {
        Emu.startEditor(true);
        file("anim").mkdir();
        for (int i = 1; i <= 3; i++)
            ImageIO.write(frame(100 + i), "gif", file("anim/" + i + ".gif"));
        // one with its own control block: index 0 transparent
        ImageIO.write(new BufferedImage(colours(0), frame(102).getRaster(), false, null), "gif", file("anim/2.gif"));
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[4]);
        pick("anim");
        command(348); // this folder
        box("out.gif");
        GifAssemblyCanvas names = (GifAssemblyCanvas) Emu.current();
        // Key 5 opens the first frame's delay. Clearing it gives that frame delay 0, while the
        // other frames keep 10.
        Emu.press(Canvas.KEY_NUM5); // the first frame's delay, cleared
        ((TextBox) Emu.current()).setString("");
        command(names, 15, Command.OK);
        // After OK, the names screen is shown again, and soft right runs the assembly.
        assertSame(names, Emu.current());
        Emu.press(Emu.SOFT_RIGHT);
        Emu.settle();
        assertEquals(MessageBox.MODE_DONE, MessageBox.modeSel);
        ImageReader r = gifReader("anim/out.gif");
        assertEquals(3, r.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            // Each output frame keeps its own index colour at (1, 1) and the shared colour at (2,
            // 1). Only the second frame, built from the file with the transparent index, has a
            // transparent (0, 0).
            assertEquals(colour(101 + i), r.read(i).getRGB(1, 1) & 0xFFFFFF);
            assertEquals(colour(21), r.read(i).getRGB(2, 1) & 0xFFFFFF);
            assertEquals(i == 0 ? "0" : "10", control(r, i).getAttribute("delayTime"));
            assertEquals("restoreToBackgroundColor", control(r, i).getAttribute("disposalMethod"));
            assertEquals(i == 1, r.read(i).getRGB(0, 0) >>> 24 == 0);
        }

        // Cuts 3.gif down to its header and colour table plus five bytes, then turns those five
        // bytes into a comment extension that claims 5 data bytes but holds only 2, so the file
        // ends inside the block.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(file("anim/3.gif").toPath()), 13 + 768 + 5);
        System.arraycopy(new byte[] {0x21, -2, 5, 'a', 'b'}, 0, cut, 13 + 768, 5); // ends in a comment
        Files.write(file("anim/3.gif").toPath(), cut);
        Emu.press(Emu.FIRE); // closes the message
        Emu.option(ListMenuCanvas.mainMenuItems[4]);
        command(348);
        box("out.gif");
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(MessageBox.MODE_ERROR, MessageBox.modeSel);
        // The error message names the file that failed in its fourth line.
        assertEquals("3.gif", MessageBox.line4);
    }

    @Test
    public void splitsAnAnimatedGifIntoNumberedGifs() throws Exception {
        Emu.startEditor(true);
        file("split").mkdir();
        gif(new BufferedImage[] {frame(201), frame(202), frame(203)}, file("split/a.gif"));
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[5]);
        pick("split");
        pick("a.gif");
        // A successful split shows no message, and the frames are written beside the source as
        // 1.gif, 2.gif and 3.gif.
        assertFalse(PaintCanvas.messageShown);
        for (int i = 1; i <= 3; i++) {
            ImageReader r = gifReader("split/" + i + ".gif");
            assertEquals(1, r.getNumImages(true));
            assertEquals(colour(200 + i), r.read(0).getRGB(1, 1) & 0xFFFFFF);
            assertEquals(colour(21), r.read(0).getRGB(2, 1) & 0xFFFFFF);
            // The delay of 10 comes from the control block that gif wrote before each frame.
            assertEquals("10", control(r, 0).getAttribute("delayTime"));
        }
        // Three frames give exactly three files, with nothing numbered past the last one.
        assertFalse(file("split/4.gif").exists());
    }

    @Test(timeout = 60000)
    public void splittingAFileThatIsNotAGifSaysSo() throws Exception {
        Emu.startEditor(true);
        ImageIO.write(plain(0xFF0000), "bmp", file("n.bmp"));
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[5]);
        pick("n.bmp");
        assertTrue(PaintCanvas.messageShown);
        assertEquals(MessageBox.MODE_ERROR, MessageBox.modeSel);
    }

    @Test
    public void convertsNumberedBmpsIntoGifs() throws Exception {
        Emu.startEditor(true);
        file("bmps").mkdir();
        for (int i = 1; i <= 2; i++)
            ImageIO.write(frame(50 + i), "bmp", file("bmps/" + i + ".bmp"));
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[6]);
        Emu.settle();
        pick("bmps");
        command(348);
        assertTrue(Emu.current() instanceof BmpsToGifsCanvas);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.settle();
        // Finishing clears menuLabel and shows an info message rather than a done message.
        assertEquals("", PaintCanvas.menuLabel);
        assertEquals(MessageBox.MODE_INFO, MessageBox.modeSel);
        for (int i = 1; i <= 2; i++) {
            BufferedImage back = read("bmps/" + i + ".gif");
            assertEquals(colour(50 + i), back.getRGB(1, 1) & 0xFFFFFF);
            assertEquals(colour(21), back.getRGB(2, 1) & 0xFFFFFF);
        }
    }

    @Test
    public void convertsAnImageIntoAResizedBmp24() throws Exception {
        Emu.startEditor(true);
        BufferedImage rgb = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(3, 1, 0x336699);
        rgb.setRGB(0, 0, 0xFF0000);
        ImageIO.write(rgb, "png", file("src.png"));
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[7]);
        pick("src.png");
        assertTrue(Emu.current() instanceof SizeCanvas);
        // The size grows from 4 by 2 to 400 by 200, a factor of 100. Pixel (0, 0) fills 0 to 99
        // and (1, 0) starts at 100, so (99, 99) is red and (100, 99) is black; (3, 1) covers (300,
        // 100) to (399, 199).
        Emu.press('0', '0', Emu.DOWN, '0', '0', Emu.SOFT_RIGHT); // 400x200, over 64 KB
        Emu.settle();
        // The output is written beside the source, with ~ added before .bmp.
        BufferedImage back = read("src~.bmp");
        assertEquals(400, back.getWidth());
        assertEquals(200, back.getHeight());
        assertEquals(0x336699, back.getRGB(399, 199) & 0xFFFFFF);
        assertEquals(0x336699, back.getRGB(300, 100) & 0xFFFFFF);
        assertEquals(0xFF0000, back.getRGB(99, 99) & 0xFFFFFF);
        assertEquals(0, back.getRGB(100, 99) & 0xFFFFFF);
    }

    @Test
    public void savesAFrameOfAVideo() throws Exception {
        Emu.startEditor(true);
        Files.write(file("clip.3gp").toPath(), new byte[100]);
        baseDrive();
        Emu.option(ListMenuCanvas.mainMenuItems[8]);
        pick("clip.3gp");
        assertTrue(Emu.current() instanceof VideoFrameCanvas);
        // Key 5 captures shot 0 under the name from VideoFrameCanvas.fileName, which is
        // clip-0.png, and then falls through to the exit that shows the editor.
        Emu.press(Canvas.KEY_NUM5);
        Emu.settle();
        assertSame(TallaVex.editorCanvas, Emu.current());
        BufferedImage shot = read("clip-0.png");
        // A 176 by 144 snapshot is expected even though the clip file holds only 100 zero bytes.
        assertEquals(176, shot.getWidth());
        assertEquals(144, shot.getHeight());
    }
}
