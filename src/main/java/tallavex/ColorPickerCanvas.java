package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ColorPickerCanvas extends Canvas implements CommandListener {

	static boolean firstRun = true;

	// temporary copy of the color of pixel 0,0 while a color is normalized there
	static int savedColor;
	// palette entry being edited
	static int selectedIndex;

	// current red, green, blue values (0-255)
	static int red, green, blue;
	// red, green, blue values when the picker was opened (for color change detection)
	static int originalRed, originalGreen, originalBlue;
	static String statusLabel = "";
	// set while a key is repeating, so values change in steps of 10
	static boolean shiftHeld = false;

	public ColorPickerCanvas() {
		try {
			super.setFullScreenMode(true);
		} catch (Exception e) {
			// ignore errors from fullscreen mode
		}
		try {
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() throws Exception {
		this.setCommandListener(this);
	}

	@Override
	public void commandAction(Command c, Displayable d) {
	}

	@Override
	public void keyRepeated(int keyCode) {
		shiftHeld = true;
		keyPressed(keyCode);
	}

	@Override
	public void keyPressed(int keyCode) {
		// BACK TO THE EDITOR WITHOUT SAVING
		if (keyCode == Editor.activeTool) {
			Editor.menuLabel = "cedcomp";
			Editor.showDisplayable(TallaVex.editorCanvas);
		}

		// CONFIRM: STORE THE COLOR IN THE PALETTE OR IN THE BACKGROUND/FOREGROUND COLOR
		if ((keyCode == Editor.keySoftRight)) {
			if (Editor.drawEnabled) {
				// copy red, green, blue
				Editor.palette[selectedIndex * 3] = (byte) red;
				Editor.palette[selectedIndex * 3 + 1] = (byte) green;
				Editor.palette[selectedIndex * 3 + 2] = (byte) blue;

				boolean pixelSelectionChanged = (originalRed != red) | (originalGreen != green)
						| (originalBlue != blue);

				// only re-render if the color actually changed
				if (pixelSelectionChanged) {
					if (Editor.hasPreview) {
						Editor.renderPreview();
					}

					Editor.renderPalette();
				}

				Editor.menuLabel = "cedcomp";
				Editor.showDisplayable(TallaVex.editorCanvas);
			} else {

				if (Settings.editingA) {
					// 1) pack the background color
					Editor.bgColor = Editor.packColor(255, red, green, blue);

					// 2) write it into pixel 0,0 and read it back, then restore the pixel
					savedColor = Editor.getPixel(0, 0);
					Editor.setPixel(0, 0, Editor.bgColor);
					Editor.bgColor = Editor.getPixel(0, 0);
					Editor.setPixel(0, 0, savedColor);
				} else {
					// 1) pack the foreground color
					Editor.blackColor = Editor.packColor(255, red, green, blue);

					// 2) write it into pixel 0,0 and read it back, then restore the pixel
					savedColor = Editor.getPixel(0, 0);
					Editor.setPixel(0, 0, Editor.blackColor);
					Editor.blackColor = Editor.getPixel(0, 0);
					Editor.setPixel(0, 0, savedColor);
				}

				Editor.dirty = true;
				Editor.showDisplayable(TallaVex.editorCanvas);
			}
		}

		// SWITCH BETWEEN BACKGROUND AND FOREGROUND COLOR, KEEPING THE CURRENT EDIT
		if ((!Editor.drawEnabled) & ((keyCode == Editor.colorGreen) | (keyCode == Editor.colorRed))) {
			if (Settings.editingA) {
				// 1) pack the background color
				Editor.bgColor = Editor.packColor(255, red, green, blue);

				// 2) write it into pixel 0,0 and read it back, then restore the pixel
				savedColor = Editor.getPixel(0, 0);
				Editor.setPixel(0, 0, Editor.bgColor);
				Editor.bgColor = Editor.getPixel(0, 0);
				Editor.setPixel(0, 0, savedColor);
			} else {
				// 1) pack the foreground color
				Editor.blackColor = Editor.packColor(255, red, green, blue);

				// 2) write it into pixel 0,0 and read it back, then restore the pixel
				savedColor = Editor.getPixel(0, 0);
				Editor.setPixel(0, 0, Editor.blackColor);
				Editor.blackColor = Editor.getPixel(0, 0);
				Editor.setPixel(0, 0, savedColor);
			}

			// FLIP (TOGGLE)
			Settings.editingA = !Settings.editingA;

			// load the RGB values of the newly selected color
			if (Settings.editingA == true) {
				red = Editor.redOf(Editor.bgColor);
				green = Editor.greenOf(Editor.bgColor);
				blue = Editor.blueOf(Editor.bgColor);
			} else {
				red = Editor.redOf(Editor.blackColor);
				green = Editor.greenOf(Editor.blackColor);
				blue = Editor.blueOf(Editor.blackColor);
			}

			repaint();
			serviceRepaints();
		}

		// KEY 2: RESET RED
		if (keyCode == 50) {
			red = 0;
			repaint();
			serviceRepaints();
		}
		// KEY 5: RESET GREEN
		if (keyCode == 53) {
			green = 0;
			repaint();
			serviceRepaints();
		}
		// KEY 8: RESET BLUE
		if (keyCode == 56) {
			blue = 0;
			repaint();
			serviceRepaints();
		}

		// KEY 3: INCREASE RED
		if (keyCode == 51) {
			if (shiftHeld) {
				red = red + 10;
			} else {
				red = red + 1;
			}
			if (red > 255) {
				red = 0;
			}
			repaint();
			serviceRepaints();
		}
		// KEY 1: DECREASE RED
		if (keyCode == 49) {
			if (shiftHeld) {
				red = red - 10;
			} else {
				red = red - 1;
			}
			if (red < 0) {
				red = 255;
			}
			repaint();
			serviceRepaints();
		}
		// KEY 6: INCREASE GREEN
		if (keyCode == 54) {
			if (shiftHeld) {
				green = green + 10;
			} else {
				green = green + 1;
			}
			if (green > 255) {
				green = 0;
			}
			repaint();
			serviceRepaints();
		}
		// KEY 4: DECREASE GREEN
		if (keyCode == 52) {
			if (shiftHeld) {
				green = green - 10;
			} else {
				green = green - 1;
			}
			if (green < 0) {
				green = 255;
			}
			repaint();
			serviceRepaints();
		}
		// KEY 9: INCREASE BLUE
		if (keyCode == 57) {
			if (shiftHeld) {
				blue = blue + 10;
			} else {
				blue = blue + 1;
			}
			if (blue > 255) {
				blue = 0;
			}
			repaint();
			serviceRepaints();
		}
		// KEY 7: DECREASE BLUE
		if (keyCode == 55) {
			if (shiftHeld) {
				blue = blue - 10;
			} else {
				blue = blue - 1;
			}
			if (blue < 0) {
				blue = 255;
			}
			repaint();
			serviceRepaints();
		}
		shiftHeld = false;
	}

	protected void paint(Graphics g) {

		if (firstRun) {
			firstRun = false;
			if (Editor.drawEnabled) {
				red = Editor.toUnsigned(Editor.palette[selectedIndex * 3]);
				green = Editor.toUnsigned(Editor.palette[selectedIndex * 3 + 1]);
				blue = Editor.toUnsigned(Editor.palette[selectedIndex * 3 + 2]);
			} else if (Settings.editingA) { // editing background
				red = Editor.redOf(Editor.bgColor);
				green = Editor.greenOf(Editor.bgColor);
				blue = Editor.blueOf(Editor.bgColor);
			} else {
				red = Editor.redOf(Editor.blackColor);
				green = Editor.greenOf(Editor.blackColor);
				blue = Editor.blueOf(Editor.blackColor);
			}
			originalRed = red;
			originalGreen = green;
			originalBlue = blue;
		}

		// title bar
		Ui.drawTitleBar(g, Strings.get(345), Settings.background);

		// DRAW COLOR
		g.setColor(red, green, blue);
		g.fillRect(5, (Ui.getLineHeight() + 7), (Editor.screenWidth / 2) - 5,
				(Editor.screenHeight - 11) - (2 * Ui.getLineHeight()));
		// red frame around the color preview
		g.setColor(255, 0, 0);
		g.drawRoundRect((4), (Ui.getLineHeight() + 6), 1 + (Editor.screenWidth / 2) - 5,
				(Editor.screenHeight - 10) - (2 * Ui.getLineHeight()), 5, 5);
		// red text, green text, blue text
		Ui.drawSmallText(g, "R: " + (Integer.toString(red)), 5 + (Editor.screenWidth / 2),
				(1 * Ui.getLineHeight()) + 6, 20, 0, 0, 0, true);
		Ui.drawSmallText(g, "G: " + (Integer.toString(green)), 5 + (Editor.screenWidth / 2),
				(2 * Ui.getLineHeight()) + 6, 20, 0, 0, 0, true);
		Ui.drawSmallText(g, "B: " + (Integer.toString(blue)), 5 + (Editor.screenWidth / 2),
				(3 * Ui.getLineHeight()) + 6, 20, 0, 0, 0, true);

		// Soft Keys:
		if (Editor.drawEnabled) {
			Ui.drawSoftKeys(g, Strings.get(190), true, Strings.get(15), true);
		} else {
			// background or foreground label
			if (Settings.editingA) {
				statusLabel = Strings.get(198);
			} else {
				statusLabel = Strings.get(199);
			}
			// Draw
			Ui.drawSoftKeysThree(g, Strings.get(190), true, statusLabel, true, Strings.get(15), true);
		}
	}
}
