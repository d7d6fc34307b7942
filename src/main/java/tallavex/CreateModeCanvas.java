/*
 * Full-screen chooser for a creation or import mode. Left and right step createMode through the
 * modes. The right soft key sets the PaintCanvas file type, menu label and selected type for that
 * mode and returns to the editor, or opens a SizeCanvas for mode 0. paint draws the title, two
 * arrows, the icon picked through modeCodes, and a caption taken from Strings by mode.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CreateModeCanvas extends Canvas {

//Icons and file extensions
static int modeCodes[]= {0,1,1,1,1,1,3,3,3}; 
static String menuItems[]={"FILE","BMP/BMX","???","GIF","WBMP","16x64","GIFs->ANIM","ANIM->GIFs","BMPs->GIFs"};

static int createMode=0;
/**
 * Highest createMode value; cycling wraps between 0 and it.
 */
static int lastItem=8;

/**
 * Icons indexed by modeCodes entries, which use 0, 1 and 3.
 */
static Image ic[]=new Image[4];


static Image right;
static Image left;

static boolean modeMenu=true;



	public CreateModeCanvas() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		
		try {
			initMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
			
	}

		


	private void initMenu() throws Exception {

	}

	public void keyPressed(int keyCode) {
			// With drawing enabled the mode wraps, so left from 0 gives 8; otherwise left and
			// right only toggle between modes 0 and 2.
			if (this.getGameAction(keyCode)==Canvas.LEFT) {if (PaintCanvas.drawEnabled) {createMode--; if (createMode<0) createMode=lastItem; repaint(); serviceRepaints();} else {if (createMode==0) {createMode=2;} else {createMode=0;}; repaint(); serviceRepaints();}}
			if (this.getGameAction(keyCode)==Canvas.RIGHT) {if (PaintCanvas.drawEnabled) {createMode++; if (createMode>lastItem) createMode=0; repaint(); serviceRepaints();} else {if (createMode==0) {createMode=2;} else {createMode=0;}; repaint(); serviceRepaints();}}
			

		// Back resets the file type, label, target path and selected type to BMP before returning.
		if (keyCode == PaintCanvas.keySoftLeft || keyCode == PaintCanvas.keyClear) {
			//Back to the editor
			PaintCanvas.fileType=0; PaintCanvas.menuLabel="";
			FileBrowser.targetPath="";
			   ListMenuCanvas.selectedType="BMP";
			  TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}

		if (keyCode == PaintCanvas.keySoftRight || keyCode == PaintCanvas.keyFire) {
			//Select mode from menu
			if (createMode==0) {SizeCanvas.mode=1; TallaVex.display.setCurrent(new SizeCanvas());}
			// targetPath is cleared for every mode, after the mode 0 batch screen has been shown.
			FileBrowser.targetPath="";
			if (createMode==1) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="Открыть BM";  ListMenuCanvas.selectedType="BMP"; TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			if (createMode==2) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="Импорт хз";  TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			if (createMode==4) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="Импорт WBMP";  TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			// Only mode 5 sets fileType 2; all other modes use 0.
			if (createMode==5) {PaintCanvas.fileType=2; PaintCanvas.menuLabel="Импорт 16х64";  TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			if (createMode==6) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="Видео-GIF";  TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			if (createMode==7) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="Разбор GIF";  TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			if (createMode==8) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="BMPs->GIFs";  TallaVex.display.setCurrent(TallaVex.editorCanvas);}
			if (createMode==3) {PaintCanvas.fileType=0; PaintCanvas.menuLabel="Импорт GIF"; TallaVex.display.setCurrent(TallaVex.editorCanvas);}
		}
		
	}

	protected void paint(Graphics g) {
		 UiPainter.drawTitleBarIcon(g, Strings.get(13), PaintCanvas.titleIcon);
        g.drawImage(left, 5, PaintCanvas.screenHeight/2-5, Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(right, PaintCanvas.screenWidth-5, PaintCanvas.screenHeight/2-5, Graphics.RIGHT | Graphics.VCENTER);
        
        g.drawImage(ic[modeCodes[createMode]],PaintCanvas.screenWidth/2, PaintCanvas.screenHeight/2-5, Graphics.HCENTER | Graphics.VCENTER);
				
		// The caption is the Strings entry at 4 plus the mode, so modes 0-8 use entries 4-12.
		UiPainter.drawSmallBoldOutlined(g, Strings.get(4+createMode), PaintCanvas.screenWidth/2, PaintCanvas.screenHeight/2+10, Graphics.HCENTER | Graphics.TOP, 0x30, 0x6f, 0xa0, 0x60, 0xDE, 0xff);

		UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
		
	}

}
