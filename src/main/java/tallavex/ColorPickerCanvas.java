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
		if (keyCode == PaintCanvas.keySoftLeft) {
			PaintCanvas.menuLabel = "cedcomp";
			PaintCanvas.showDisplayable(TallaVex.editorCanvas);
		}

		// CONFIRM: STORE THE COLOR IN THE PALETTE OR IN THE BACKGROUND/FOREGROUND COLOR
		if ((keyCode == PaintCanvas.keySoftRight)) {
			if (PaintCanvas.drawEnabled) {
				// copy red, green, blue
				PaintCanvas.palette[selectedIndex * 3] = (byte) red;
				PaintCanvas.palette[selectedIndex * 3 + 1] = (byte) green;
				PaintCanvas.palette[selectedIndex * 3 + 2] = (byte) blue;

				boolean pixelSelectionChanged = (originalRed != red) | (originalGreen != green)
						| (originalBlue != blue);

				// only re-render if the color actually changed
				if (pixelSelectionChanged) {
					if (PaintCanvas.hasPreview) {
						PaintCanvas.renderPreview();
					}

					PaintCanvas.renderPalette();
				}

				PaintCanvas.menuLabel = "cedcomp";
				PaintCanvas.showDisplayable(TallaVex.editorCanvas);
			} else {

				if (ColorPicker.editingA) {
					// 1) pack colour A
					PaintCanvas.colorA = PaintCanvas.packColor(255, red, green, blue);

					// 2) write it into pixel 0,0 and read it back, then restore the pixel
					savedColor = PaintCanvas.getPixel(0, 0);
					PaintCanvas.setPixel(0, 0, PaintCanvas.colorA);
					PaintCanvas.colorA = PaintCanvas.getPixel(0, 0);
					PaintCanvas.setPixel(0, 0, savedColor);
				} else {
					// 1) pack colour B
					PaintCanvas.colorB = PaintCanvas.packColor(255, red, green, blue);

					// 2) write it into pixel 0,0 and read it back, then restore the pixel
					savedColor = PaintCanvas.getPixel(0, 0);
					PaintCanvas.setPixel(0, 0, PaintCanvas.colorB);
					PaintCanvas.colorB = PaintCanvas.getPixel(0, 0);
					PaintCanvas.setPixel(0, 0, savedColor);
				}

				PaintCanvas.dirty = true;
				PaintCanvas.showDisplayable(TallaVex.editorCanvas);
			}
		}

		// SWITCH BETWEEN BACKGROUND AND FOREGROUND COLOR, KEEPING THE CURRENT EDIT
		if ((!PaintCanvas.drawEnabled) & ((keyCode == PaintCanvas.keyUp) | (keyCode == PaintCanvas.keyFire))) {
			if (ColorPicker.editingA) {
				// 1) pack colour A
				PaintCanvas.colorA = PaintCanvas.packColor(255, red, green, blue);

				// 2) write it into pixel 0,0 and read it back, then restore the pixel
				savedColor = PaintCanvas.getPixel(0, 0);
				PaintCanvas.setPixel(0, 0, PaintCanvas.colorA);
				PaintCanvas.colorA = PaintCanvas.getPixel(0, 0);
				PaintCanvas.setPixel(0, 0, savedColor);
			} else {
				// 1) pack colour B
				PaintCanvas.colorB = PaintCanvas.packColor(255, red, green, blue);

				// 2) write it into pixel 0,0 and read it back, then restore the pixel
				savedColor = PaintCanvas.getPixel(0, 0);
				PaintCanvas.setPixel(0, 0, PaintCanvas.colorB);
				PaintCanvas.colorB = PaintCanvas.getPixel(0, 0);
				PaintCanvas.setPixel(0, 0, savedColor);
			}

			// FLIP (TOGGLE)
			ColorPicker.editingA = !ColorPicker.editingA;

			// load the RGB values of the newly selected color
			if (ColorPicker.editingA == true) {
				red = PaintCanvas.redOf(PaintCanvas.colorA);
				green = PaintCanvas.greenOf(PaintCanvas.colorA);
				blue = PaintCanvas.blueOf(PaintCanvas.colorA);
			} else {
				red = PaintCanvas.redOf(PaintCanvas.colorB);
				green = PaintCanvas.greenOf(PaintCanvas.colorB);
				blue = PaintCanvas.blueOf(PaintCanvas.colorB);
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
			if (PaintCanvas.drawEnabled) {
				red = PaintCanvas.toUnsigned(PaintCanvas.palette[selectedIndex * 3]);
				green = PaintCanvas.toUnsigned(PaintCanvas.palette[selectedIndex * 3 + 1]);
				blue = PaintCanvas.toUnsigned(PaintCanvas.palette[selectedIndex * 3 + 2]);
			} else if (ColorPicker.editingA) { // editing colour A
				red = PaintCanvas.redOf(PaintCanvas.colorA);
				green = PaintCanvas.greenOf(PaintCanvas.colorA);
				blue = PaintCanvas.blueOf(PaintCanvas.colorA);
			} else {
				red = PaintCanvas.redOf(PaintCanvas.colorB);
				green = PaintCanvas.greenOf(PaintCanvas.colorB);
				blue = PaintCanvas.blueOf(PaintCanvas.colorB);
			}
			originalRed = red;
			originalGreen = green;
			originalBlue = blue;
		}

		// title bar
		UiPainter.drawTitleBarIcon(g, Strings.get(345), ColorPicker.background);

		// DRAW COLOR
		g.setColor(red, green, blue);
		g.fillRect(5, (UiPainter.getLineHeight() + 7), (PaintCanvas.screenWidth / 2) - 5,
				(PaintCanvas.screenHeight - 11) - (2 * UiPainter.getLineHeight()));
		// red frame around the color preview
		g.setColor(255, 0, 0);
		g.drawRoundRect((4), (UiPainter.getLineHeight() + 6), 1 + (PaintCanvas.screenWidth / 2) - 5,
				(PaintCanvas.screenHeight - 10) - (2 * UiPainter.getLineHeight()), 5, 5);
		// red text, green text, blue text
		UiPainter.drawSmallText(g, "R: " + (Integer.toString(red)), 5 + (PaintCanvas.screenWidth / 2),
				(1 * UiPainter.getLineHeight()) + 6, 20, 0, 0, 0, true);
		UiPainter.drawSmallText(g, "G: " + (Integer.toString(green)), 5 + (PaintCanvas.screenWidth / 2),
				(2 * UiPainter.getLineHeight()) + 6, 20, 0, 0, 0, true);
		UiPainter.drawSmallText(g, "B: " + (Integer.toString(blue)), 5 + (PaintCanvas.screenWidth / 2),
				(3 * UiPainter.getLineHeight()) + 6, 20, 0, 0, 0, true);

		// Soft Keys:
		if (PaintCanvas.drawEnabled) {
			UiPainter.drawSoftKeys(g, Strings.get(190), true, Strings.get(15), true);
		} else {
			// background or foreground label
			if (ColorPicker.editingA) {
				statusLabel = Strings.get(198);
			} else {
				statusLabel = Strings.get(199);
			}
			// Draw
			UiPainter.drawSoftKeysThree(g, Strings.get(190), true, statusLabel, true, Strings.get(15), true);
		}
	}
}
