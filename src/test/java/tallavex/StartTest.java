package tallavex;

import static org.junit.Assert.*;

import org.junit.Test;

import harness.MicroEmuHarness;

public class StartTest {
    @Test
    public void startsIntoTheEditorWithANewPicture() throws Exception {
        Emu.launch();
        assertTrue(Emu.current() instanceof MainCanvas);
        Emu.startEditor(true);
        assertSame(TallaVex.pCanvas1, Emu.current());
        assertEquals(32, PaintCanvas.gridCols);
        assertEquals(32, PaintCanvas.gridCols2);
        assertTrue(PaintCanvas.drawEnabled);
        // the picture is white (colour B), drawn at the view's corner below the title bar
        int top = PaintCanvas.viewTop();
        assertEquals(0xFFFFFF, Emu.screen(PaintCanvas.canvasLeft + 20, top + 20));
        javax.imageio.ImageIO.write(MicroEmuHarness.screenImage(), "png", new java.io.File("target/editor.png"));
    }
}
