package tallavex;

import javax.microedition.lcdui.Image;

/** The fill mask on plain MIDP 2: one value per pixel of the prepared image, 0 where it is white. */
class GenericPlatform {
	static int width;
	static int[] mask;

	static void prepareImage(Image m) {
		width = m.getWidth();
		mask = new int[width * m.getHeight()];
		m.getRGB(mask, 0, width, 0, 0, width, m.getHeight());
		for (int i = 0; i < mask.length; i++)
			mask[i] = (mask[i] & 0xFFFFFF) == 0xFFFFFF ? 0 : 1;
	}

	static int getValue(int x, int y) {
		return mask[y * width + x];
	}

	static void setValue(int x, int y, int value) {
		mask[y * width + x] = value;
	}
}
