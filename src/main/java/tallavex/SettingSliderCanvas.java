/*
 * Edits one static value in 0..100 on a single slider whose title, caption and bar style depend on
 * mode. The adjust keys change value by 1, or by 10 when forwarded from keyRepeated, and digit
 * keys jump it to tens; each change repaints at once. The options keys write a menu label chosen
 * by mode, or copy value into PaintCanvas.fillOpacity or cornerRadius for modes 17 and 18. For
 * every mode except 5 they then derive sliderHalf and sliderInverse from value, and in all cases they
 * return to TallaVex.editorCanvas. mode and value are static and must be set before the canvas is
 * shown.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SettingSliderCanvas extends Canvas implements
		CommandListener {
	
	/**
	 * Slider position, kept in 0..100 by keyPressed. Being static, it keeps its value between
	 * visits.
	 */
	static int value = 50;
	/**
	 * Raised by keyRepeated for one forwarded call and cleared at the end of keyPressed.
	 */
	static boolean repeating;
	/**
	 * Selects the title, caption, bar style and what the options keys do. Values 0 to 18 are
	 * handled, and 5 takes its own return path.
	 */
	static int mode;
	static int step = 2;

	public SettingSliderCanvas() {
		try {
			this.setFullScreenMode(true);
		} catch (Exception ex) {
		}
		try {
			initListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void initListener() throws Exception {

		setCommandListener(this);
	}
	public void commandAction(Command c, Displayable d) {

	}
	public void keyRepeated(int keyCode) {
		
		repeating = true;
		
		if (keyCode == PaintCanvas.keyLeft ||
				keyCode == 42 ||
				keyCode == PaintCanvas.keyRight ||
				keyCode == 35
				) 
			keyPressed(keyCode);
		else
			repeating = false;
		
	}
	public void keyPressed(int key) {
	
		if (repeating) {
			step = 10;
		}else{
			// Single presses move by 1, so every integer in 0..100 can be reached; held keys move
			// by 10.
			step = 1;
		}
		//******************* DECREASE *******************
		if (
			key == PaintCanvas.keyLeft ||
			key == 42
			) {
			value -= step;
			// Clamp at the floor: 5 minus a repeat step of 10 gives 0.
			if (value < 0) value = 0; 
			this.repaint();
			this.serviceRepaints();
		}
		//******************* INCREASE *******************	
		if (
			key == PaintCanvas.keyRight ||
			key == 35
			) {
			value += step;
			// Clamp at the ceiling: 95 plus 10 gives 100.
			if (value > 100) value = 100; 
			this.repaint();
			this.serviceRepaints();
		}
		

		//******************* GO TO EDITOR ********************
		if (
				key == PaintCanvas.keySoftLeft ||
				key == PaintCanvas.keyClear
				) {
				// Returns without applying value; only the redraw flag is set.
				PaintCanvas.dirty = true;
				TallaVex.display.setCurrent(TallaVex.editorCanvas);
			}
				
		
		//******************* OPTIONS *******************
			if (
					key == PaintCanvas.keySoftRight ||
					key == PaintCanvas.keyFire
							
					) {
				PaintCanvas.dirty = true; 
				// Each mode writes its own label. Mode 5 has no entry here and is labelled in the
				// else branch below, and modes 17 and 18 store a setting instead of a label.
				if (mode == 0)
					PaintCanvas.menuLabel = "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04353";
				if (mode == 1)
					PaintCanvas.menuLabel = "\u0416\u0430\u0440\u04302";
				if (mode == 2)
					PaintCanvas.menuLabel = "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422";
				if (mode == 3)
					PaintCanvas.menuLabel = "\u042f\u0440\u043a\u043e\u0441\u0442\u044c2";
				if (mode == 4)
					PaintCanvas.menuLabel = "\u0413\u0430\u043c\u043c\u04302";
				if (mode == 6)
					PaintCanvas.menuLabel = "\u0417\u0432\u0435\u0437\u0434\u044b2";
				if (mode == 7)
					PaintCanvas.menuLabel = "\u0421\u043f\u0440\u0435\u04392";
				if (mode == 8)
					PaintCanvas.menuLabel = "\u0422\u043e\u043b\u0449\u0438\u043d\u04302";
				if (mode == 9)
					PaintCanvas.menuLabel = "\u0421\u043d\u0435\u04332";
				if (mode == 10)
					PaintCanvas.menuLabel = "\u041f\u043b\u0430\u043c\u044f2";
				if (mode == 11)
					PaintCanvas.menuLabel = "\u0420\u0435\u043b\u044c\u0435\u04442";
				if (mode == 12)
					PaintCanvas.menuLabel = "\u0413\u043b\u044e\u043a\u04382";
				if (mode == 13)
					PaintCanvas.menuLabel = "\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u04302";	
				if (mode == 14)
					PaintCanvas.menuLabel = "\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c2";
				if (mode == 15)
					PaintCanvas.menuLabel = "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04353";
				if (mode == 16)
					PaintCanvas.menuLabel = "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04355";
				// Modes 17 and 18 copy the raw value and leave menuLabel as it was.
				if (mode == 17)
					PaintCanvas.fillOpacity = value;
				if (mode == 18)
					PaintCanvas.cornerRadius = value;
				// ***** Update ****
				if (mode != 5) {
					// Derived for every mode except 5. Value 50 gives sliderHalf 25 and sliderInverse
					// 1005 - 500 = 505; value 100 gives 50 and 5; value 0 gives 0 and 1005.
					PaintCanvas.sliderHalf = value / 2;
					PaintCanvas.sliderInverse = 1005 - (value * 10);
					TallaVex.display.setCurrent(TallaVex.editorCanvas);
				}
				else{
					// Mode 5 returns with only its label set, leaving sliderHalf and sliderInverse
					// untouched.
					PaintCanvas.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c5";
					TallaVex.display.setCurrent(TallaVex.editorCanvas);					
				}
			}
				
		//******************* ZERO - NINE *******************
				if (key > 47 && key < 58) {
					// Digit keys jump to ten times the digit, so 100 can only be reached with the
					// increase keys.
					value = (key-48)*10 ;
					
					this.repaint();
					this.serviceRepaints();
				}
				
		repeating = false;
		
	}
	

	
	protected void paint(Graphics graphics) {
		
		// ************ title *************
		String title = "";
		// Modes 15 and 16 share one title string. A mode outside 0..18 draws an empty title.
		if (mode == 0) title = Strings.get(224);
		if (mode == 1) title = Strings.get(217);
		if (mode == 2) title = Strings.get(49);
		if (mode == 3) title = Strings.get(52);
		if (mode == 4) title = Strings.get(54);
		if (mode == 5) title = Strings.get(335);
		if (mode == 6) title = Strings.get(219);
		if (mode == 7) title = Strings.get(336);
		if (mode == 8) title = Strings.get(337);
		if (mode == 9) title = Strings.get(459);
		if (mode == 10) title = Strings.get(460);
		if (mode == 11) title = Strings.get(505);
		if (mode == 12) title = Strings.get(506);
		if (mode == 13) title = Strings.get(221);
		if (mode == 14) title = Strings.get(553);
		if (mode == 15) title = Strings.get(556);
		if (mode == 16) title = Strings.get(556);
		if (mode == 17) title = Strings.get(570);
		if (mode == 18) title = Strings.get(572);
		
		UiPainter.drawTitleBarIcon(graphics , title , PaintCanvas.titleIcon );
		// ************ slider *************
		
		graphics.drawImage(CreateModeCanvas.ic[ 3 ] , 5, UiPainter.getLineHeight() + 6, Graphics.TOP|Graphics.LEFT);
		// Modes 2, 3, 4 and 11 get a 50-unit delta bar, with value halved to fit.
		if ((mode > 1 && mode < 5) | mode == 11) {
			UiPainter.drawBarDelta(graphics, 5 , PaintCanvas.screenHeight / 2, 
					PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + UiPainter.getLineHeight(), 50, value / 2);
			UiPainter.drawSmallBoldText(graphics , Strings.get(338), PaintCanvas.screenWidth / 2, 25, Graphics.TOP|Graphics.HCENTER, 0,0,0, true);
		}
		else if (mode == 8 | mode == 13){
			
			// Modes 8 and 13 show the halved value on a 50-unit scale with their own caption.
			UiPainter.drawBarValue(graphics, 5 , PaintCanvas.screenHeight / 2, 
					PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + UiPainter.getLineHeight(), 50, value / 2);
			UiPainter.drawSmallBoldText(graphics , Strings.get(339), PaintCanvas.screenWidth / 2, 25, Graphics.TOP|Graphics.HCENTER, 0,0,0, true);
		}
		else if (mode == 15){
			// Mode 15 uses the full 0..100 percent bar. Mode 16 falls to the final else, which
			// draws the same bar with the general caption.
			UiPainter.drawBarPercentText(graphics, 5 , PaintCanvas.screenHeight / 2, 
					PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + UiPainter.getLineHeight(), 100, value);
			UiPainter.drawSmallBoldText(graphics , Strings.get(557), PaintCanvas.screenWidth / 2, 25, Graphics.TOP|Graphics.HCENTER, 0,0,0, true);
		}
		else if (mode == 17){
			
			UiPainter.drawBarPercentText(graphics, 5 , PaintCanvas.screenHeight / 2, 
					PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + UiPainter.getLineHeight(), 100, value);
			UiPainter.drawSmallBoldText(graphics , Strings.get(571), PaintCanvas.screenWidth / 2, 25, Graphics.TOP|Graphics.HCENTER, 0,0,0, true);
		}
		else if (mode == 18){
			// Mode 18 shows the raw value on a 100-unit scale.
			UiPainter.drawBarValue(graphics, 5 , PaintCanvas.screenHeight / 2, 
					PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + UiPainter.getLineHeight(), 100, value);
			UiPainter.drawSmallBoldText(graphics , Strings.get(573), PaintCanvas.screenWidth / 2, 25, Graphics.TOP|Graphics.HCENTER, 0,0,0, true);
		}
		// ************* REST ************
		else{
			// All remaining modes, namely 0, 1, 5, 6, 7, 9, 10, 12, 14 and 16, draw value as a
			// percentage.
			UiPainter.drawBarPercentText(graphics, 5 , PaintCanvas.screenHeight / 2, 
					PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + UiPainter.getLineHeight(), 100, value);
			UiPainter.drawSmallBoldText(graphics , Strings.get(338), PaintCanvas.screenWidth / 2, 25, Graphics.TOP|Graphics.HCENTER, 0,0,0, true);	
		}
			
		// ************ softkeys *************
		
		UiPainter.drawSoftKeys(graphics , Strings.get(14), true, Strings.get(15), true);
		
	}
	
} // EOF
