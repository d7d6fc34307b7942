/*
 * Holds a message box's content in static fields and draws it over the editor. setLabels stores
 * the title, icon, mode and five text lines, and it sets PaintCanvas.messageShown. While that flag
 * is set, the editor's paint calls drawScreen, which lays the lines out one line height apart
 * below the title bar, puts the mode's icon at the left and picks the soft keys by mode. The
 * Canvas instance paints nothing, and its command handler does nothing.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageBox extends Canvas implements CommandListener{

	static int MODE_IDLE = 0;
	static int MODE_HIDDEN = 0;
	static int MODE_ONE = 1;
	/**
	 * MODE_INFO has the same value 0 as MODE_IDLE and MODE_HIDDEN, so a mode of 0 shows icons[0]
	 * and only the right soft key.
	 */
	static int MODE_INFO = 0;
	static int MODE_QUESTION = 1;
	static int MODE_ERROR = 2;
	static int MODE_DONE = 3;
	static String line1,line2,line3,line4,line5,title;
	static int line1Y,line2Y,line3Y,line4Y,line5Y;
	/**
	 * Indexed by modeSel, so it needs an image for each mode value from 0 to 3 that setLabels may
	 * receive.
	 */
	static Image[] icons = new Image[4];
	static Image titleIcon;
	static int textSel = 0;
	static int modeSel = 0;
	static Displayable displayable;

	protected void paint(Graphics g) {

	}


	public MessageBox() {
		try {
			initCommands();
		} catch (Exception e) {e.printStackTrace();}
	}

	private void initCommands() throws Exception {

		this.setCommandListener(this);
	}

	static void setLabels(Image pic, int mode, String label, String a, String b,
			String c, String d, String e){

		line1 = a;
		line2 = b;
		line3 = c;
		line4 = d;
		line5 = e;
		title = label;
		titleIcon = pic;
		modeSel = mode;
		PaintCanvas.messageShown = true;
	}

	static void drawScreen(Graphics g) {
		int lineHeight = UiPainter.getLineHeight();
		// Line n sits at 6 + n * lineHeight. With lineHeight 12 the five lines fall at y 18, 30,
		// 42, 54 and 66, just under the title bar.
		line1Y = lineHeight + 6;
		line2Y = 6 + lineHeight * 2;
		line3Y = 6 + lineHeight * 3;
		line4Y = 6 + lineHeight * 4;
		line5Y = 6 + lineHeight * 5;

		UiPainter.drawTitleBarIcon(g,title, titleIcon);
		// The mode icon's top is one pixel above the first text line's top.
		g.drawImage(icons[modeSel],4,lineHeight+5,Graphics.TOP | Graphics.LEFT);
		// Each line is right-aligned 4 pixels from the screen's right edge and drawn in black.
		UiPainter.drawSmallText(g, line1, PaintCanvas.screenWidth-4, line1Y, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, line2, PaintCanvas.screenWidth-4, line2Y, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, line3, PaintCanvas.screenWidth-4, line3Y, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, line4, PaintCanvas.screenWidth-4, line4Y, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, line5, PaintCanvas.screenWidth-4, line5Y, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		if (modeSel == MODE_ERROR){
			UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
		}
		if (modeSel == MODE_DONE){
			UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
		}
		// Only the question mode gets a left soft key next to the right one.
		if (modeSel == MODE_QUESTION){
			UiPainter.drawSoftKeys(g, Strings.get(195), true, Strings.get(194), true);
		}
 		if (modeSel == MODE_INFO){
			UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
		}
	}


	public void commandAction(Command c, Displayable d) {

	}


 }
