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
	static int MODE_INFO = 0;
	static int MODE_QUESTION = 1;
	static int MODE_ERROR = 2;
	static int MODE_DONE = 3;
	static String A,B,C,D,E,F;
	static int yA,yB,yC,yD,yE;
	static Image[] xImages = new Image[4];
	static Image image;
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

		A = a;
		B = b;
		C = c;
		D = d;
		E = e;
		F = label;
		image = pic;
		modeSel = mode;
		PaintCanvas.menuMode = true;
	}

	static void drawScreen(Graphics g) {
		int lineHeight = UiPainter.getLineHeight();
		yA = lineHeight + 6;
		yB = 6 + lineHeight * 2;
		yC = 6 + lineHeight * 3;
		yD = 6 + lineHeight * 4;
		yE = 6 + lineHeight * 5;

		UiPainter.drawTitleBarIcon(g,F, image);
		g.drawImage(xImages[modeSel],4,lineHeight+5,Graphics.TOP | Graphics.LEFT);
		UiPainter.drawSmallText(g, A, PaintCanvas.screenWidth-4, yA, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, B, PaintCanvas.screenWidth-4, yB, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, C, PaintCanvas.screenWidth-4, yC, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, D, PaintCanvas.screenWidth-4, yD, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		UiPainter.drawSmallText(g, E, PaintCanvas.screenWidth-4, yE, Graphics.TOP | Graphics.RIGHT, 0,0,0, true);
		if (modeSel == MODE_ERROR){
			UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
		}
		if (modeSel == MODE_DONE){
			UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
		}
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
