/* Stand-in for the Siemens phone API (com.siemens.mp), which no registry serves: only the members
 * SiemensPlatform calls. Pixels are kept 1 bit deep: 0 where the image is white, 1 elsewhere. */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExtendedImage {
    private final Image image;
    private final int width;
    private final byte[] bits;

    public ExtendedImage(Image image) {
        this.image = image;
        width = image.getWidth();
        int[] rgb = new int[width * image.getHeight()];
        image.getRGB(rgb, 0, width, 0, 0, width, image.getHeight());
        bits = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++)
            bits[i] = (byte) ((rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 0 : 1);
    }

    public int getPixel(int x, int y) {
        return bits[y * width + x];
    }

    public void setPixel(int x, int y, byte color) {
        bits[y * width + x] = color;
        if (image.isMutable()) {
            Graphics g = image.getGraphics();
            g.setColor(color == 0 ? 0xFFFFFF : 0);
            g.fillRect(x, y, 1, 1);
        }
    }

    /** Draws straight to the phone's screen; there is no such screen here, so it does nothing. */
    public void blitToScreen(int x, int y) {
    }
}
