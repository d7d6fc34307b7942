/*
 * Launches the emulated program, walks the start screens by key presses, and checks which screen
 * is current, the static fields of PaintCanvas and pixels of the screen. Every test begins with
 * Emu.launch, and two of them loop so that one run covers both colour models or both languages.
 */
package tallavex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.MicroEmuHarness;

/** The start: splash, key set, language, colour model, buffer size, the create/open chooser, a new picture. */
public class StartTest {
    @Test
    public void startsIntoTheEditorWithANewPaletteOrTrueColourPicture() throws Exception {
        // Pass 0 asks for a palette picture and pass 1 for true colour; drawEnabled must be true
        // only in the palette pass.
        for (int p = 0; p < 2; p++) {
            Emu.launch();
            assertTrue(Emu.current() instanceof MainCanvas);
            Emu.startEditor(p == 0);
            assertSame(TallaVex.editorCanvas, Emu.current());
            assertEquals(p == 0, PaintCanvas.drawEnabled);
            // A 176-wide buffer gives a new picture of 32 by 32. gridCols is its width and
            // gridCols2 its height, as the 100 by 80 case in the next test shows.
            assertEquals(176, PaintCanvas.canvasWidth);
            assertEquals(32, PaintCanvas.gridCols);
            assertEquals(32, PaintCanvas.gridCols2);
            // the white picture (colour B) at the view's corner, the grey around it
            int top = PaintCanvas.viewTop();
            assertEquals(0xFFFFFF, Emu.screen(PaintCanvas.canvasLeft + 20, top + 20));
            assertEquals(0xC4C4C4, Emu.screen(PaintCanvas.canvasLeft + 40, top + 20));
        }
    }

    @Test
    public void aBufferOfAChosenSizeAndAPictureOfTheScreenSize() throws Exception {
        Emu.launch();
        // The first three presses reach the mode menu in language 0, as the language test checks;
        // the last right soft key goes on from there.
        Emu.press(Emu.FIRE, Canvas.KEY_NUM4, Emu.SOFT_RIGHT, Emu.SOFT_RIGHT);
        Emu.press(Emu.DOWN, Emu.SOFT_RIGHT);                 // buffer: a size of one's own
        assertTrue(Emu.current() instanceof SizeCanvas);
        // 176 -> 1769 -> 1 -> 10 -> 100; 220 -> 2209 -> 8 -> 80
        Emu.press(Canvas.KEY_NUM9, Canvas.KEY_NUM1, Canvas.KEY_NUM0, Canvas.KEY_NUM0, Emu.DOWN, Canvas.KEY_NUM9, Canvas.KEY_NUM8, Canvas.KEY_NUM0, Emu.SOFT_RIGHT);
        assertEquals(100, PaintCanvas.canvasWidth);
        assertEquals(80, PaintCanvas.canvasHeight);
        assertTrue(Emu.current() instanceof CreateModeCanvas);
        Emu.press(Emu.SOFT_RIGHT, Emu.FIRE, Emu.SOFT_RIGHT);   // new picture as large as it can be
        assertSame(TallaVex.editorCanvas, Emu.current());
        // A picture as large as it can be takes the whole 100 by 80 buffer.
        assertEquals(100, PaintCanvas.gridCols);
        assertEquals(80, PaintCanvas.gridCols2);
    }

    @Test
    public void theStartScreenSoftKeysChooseTheLanguage() throws Exception {
        int[] pixels = new int[2];
        for (int language = 0; language < 2; language++) {
            Emu.launch();
            Emu.press(Emu.FIRE, Canvas.KEY_NUM4, language == 0 ? Emu.SOFT_RIGHT : Emu.SOFT_LEFT);
            assertEquals(language, Strings.language);
            assertTrue(Emu.current() instanceof ModeMenuCanvas);
            // A hash of all 176 by 220 screen pixels stands for what each language drew; the two
            // hashes must differ.
            pixels[language] = java.util.Arrays.hashCode(MicroEmuHarness.screenImage().getRGB(0, 0, 176, 220, null, 0, 176));
        }
        assertTrue(pixels[0] != pixels[1]);
    }
}
