package tallavex;

import javax.microedition.lcdui.Image;

import com.siemens.mp.game.ExtendedImage;

/** The fill mask and the direct screen blit on Siemens phones, through their ExtendedImage. */
class SiemensPlatform {
	static ExtendedImage mask;

	static void drawImage(Image m, int x, int y) {
		new ExtendedImage(m).blitToScreen(x, y);
	}

	static void prepareImage(Image m) {
		mask = new ExtendedImage(m);
	}

	static int getValue(int x, int y) {
		return mask.getPixel(x, y);
	}

	static void setValue(int x, int y, int value) {
		mask.setPixel(x, y, (byte) value);
	}
}
