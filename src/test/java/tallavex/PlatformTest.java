package tallavex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import harness.MicroEmuHarness;

/** The fill mask on plain MIDP 2 (PlatformSupport mode 3, GenericPlatform): what flood fill reads and sets. */
public class PlatformTest {
    @Test
    public void theMaskIsSetWhereTheImageIsNotWhiteAndHoldsWhatIsSet() throws Exception {
        MicroEmuHarness.start();
        Image image = Image.createImage(4, 3);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(3, 2, 1, 1);
        PlatformSupport.eMode = 3;
        PlatformSupport.prepareImage(image);
        assertEquals(0, PlatformSupport.platformValue(1, 1));
        assertEquals(1, PlatformSupport.platformValue(3, 2));
        PlatformSupport.platformSet(1, 1, 1);
        assertEquals(1, PlatformSupport.platformValue(1, 1));
        assertEquals(0, PlatformSupport.platformValue(2, 1));
    }
}
