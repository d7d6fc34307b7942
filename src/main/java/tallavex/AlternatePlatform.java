package tallavex;

import javax.microedition.lcdui.Image;

/** Fill mask of platform mode 2; it keeps the mask as plain MIDP 2 does. */
class AlternatePlatform {
	static void prepareImage(Image m) {
		GenericPlatform.prepareImage(m);
	}

	static int getValue(int x, int y) {
		return GenericPlatform.getValue(x, y);
	}

	static void setValue(int x, int y, int value) {
		GenericPlatform.setValue(x, y, value);
	}
}
