/*
 * Shows a full-screen info page over a titled image, with one of two four-line text layouts
 * chosen by the static mode field, and returns to the editor canvas when a matching key is
 * pressed. The static screenWidth and screenHeight fields are read by paint but not assigned here,
 * so they need setting before the screen is shown.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SupportScreen extends Canvas implements CommandListener {

	public SupportScreen() {
		// A failure to switch to full-screen mode is ignored, so construction still completes.
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		try {
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() throws Exception {
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable displayable) {
	}

	protected void paint(Graphics g) {
		UiPainter.drawTitleBarIcon(g, Strings.get(234), UpdateCheckCanvas.updateIcon);
		// Rows sit at fixed fractions of the height; with screenHeight 320 they land at 80, 130,
		// 180 and 230. Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centres each line on
		// screenWidth / 2.
		row1Y = screenHeight * 8 / 32;
		row2Y = screenHeight * 13 / 32;
		row3Y = screenHeight * 18 / 32;
		row4Y = screenHeight * 23 / 32;
		if (mode == 0) {
			UiPainter.drawSoftKeys(g, "", false, Strings.get(235), true);
			UiPainter.drawSmallBoldText(g, Strings.get(236), screenWidth / 2, row1Y, 17, 48,
					111, 160, true);
			UiPainter.drawSmallText(g, Strings.get(237), screenWidth / 2, row2Y, 17, 48,
					111, 160, true);
			UiPainter.drawSmallBoldOutlined(g,
					"R" + Integer.toString(100000) + Integer.toString(200000),
					screenWidth / 2, row3Y, 17, 0, 0, 0, 255, 0, 0);
			UiPainter.drawSmallBoldOutlined(g,
					"Z" + Integer.toString(300000) + Integer.toString(400000),
					screenWidth / 2, row4Y, 17, 0, 0, 0, 0, 255, 0);
		} else {
			UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
			UiPainter.drawSmallBoldText(g, Strings.get(238), screenWidth / 2, row1Y, 17, 48,
					111, 160, true);
			UiPainter.drawSmallText(g, Strings.get(239), screenWidth / 2, row2Y, 17, 48,
					111, 160, true);
			UiPainter.drawSmallBoldOutlined(g, "maker.example", screenWidth / 2, row3Y, 17, 0, 0, 0, 255,
					255, 0);
			UiPainter.drawSmallBoldOutlined(g, "/tallavex.htm", screenWidth / 2, row4Y, 17, 0, 0, 0, 255,
					255, 0);
		}

	}

	protected void keyPressed(int keyCode) {
		if ((keyCode == PaintCanvas.keySoftRight)
				| (keyCode == PaintCanvas.keyFire)) {
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
	}

	static int screenWidth, screenHeight, row1Y, row2Y, row3Y, row4Y, mode;
}

/* SupportScreen.java */
