/*
 * Lets the user set three values, each kept in 0..100, on R, G and B sliders, with one channel
 * selected at a time. Key presses change the selected entry of the static values array, cycle the
 * channel or jump it to a multiple of ten, and each change repaints at once. Either exit key marks
 * PaintCanvas.dirty and shows TallaVex.editorCanvas. Held keys go through keyRepeated, which
 * raises the step from 2 to 10 for that one call. All state is static, so it lasts across
 * instances and visits, and mode must be set before the canvas is shown.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class RgbSliderCanvas extends Canvas implements
		CommandListener {
	
	/**
	 * Percent values for R, G and B, indexed by channel. keyPressed clamps them to 0..100, and
	 * paint halves them for a 50-unit bar.
	 */
	static int[] values = { 50,50,50 };
	/**
	 * Set by keyRepeated just before it forwards a key and cleared at the end of keyPressed, so it
	 * covers only one repeated press.
	 */
	static boolean repeating = false;
	/**
	 * Index of the selected entry in values, 0 to 2, wrapping in both directions.
	 */
	static int channel = 0;
	/**
	 * Picks the title and the menu label. Only 1 and 2 are handled; any other value draws an empty
	 * title and leaves menuLabel unchanged.
	 */
	static int mode;
	static int step = 2;

	public RgbSliderCanvas() {
		try {
			// Any exception is ignored, so construction goes on even if full-screen mode cannot be
			// set.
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
		
		// Only the four adjust keys are forwarded, so channel, exit and digit keys do nothing
		// while held.
		repeating = true;
		
		if (keyCode == PaintCanvas.keyLeft ||
				keyCode == 42 ||
				keyCode == PaintCanvas.keyRight ||
				keyCode == 35
				) keyPressed(keyCode);
		else repeating = false;
		
	}
	public void keyPressed(int key) {
	
		if (repeating) {
			// Example: holding the increase key from 50 gives 60, 70, 80, 90, then 100. A single
			// press moves by 2.
			step = 10;
		}else{
			step = 2;
		}
		//******************* DECREASE *******************
		if (
			key == PaintCanvas.keyLeft ||
			key == 42
			) {
			values[channel] = values[channel] - step;
			// Clamp after the subtraction: a value of 1 minus a step of 2 gives -1, which becomes
			// 0.
			if (values[channel] < 0) values[channel] = 0; 
			this.repaint();
			// serviceRepaints blocks until the paint has finished, so the bar is current before
			// the next key is handled.
			this.serviceRepaints();
		}
		//******************* INCREASE *******************	
		if (
			key == PaintCanvas.keyRight ||
			key == 35
			) {
			values[channel] = values[channel] + step;
			if (values[channel] > 100) values[channel] = 100; 
			this.repaint();
			this.serviceRepaints();
		}
		
		//****************** CHANNEL **************************
		if (key == PaintCanvas.keyUp) {
			// This key moves to the previous channel, with 0 wrapping to 2. The key below moves
			// forward, with 2 wrapping to 0.
			channel -= 1;
			if (channel < 0) channel = 2;
			this.repaint();
			this.serviceRepaints();
		}
		if (key == PaintCanvas.keyDown) {
			channel += 1;
			if (channel > 2) channel = 0;
			this.repaint();
			this.serviceRepaints();
		}
				
		//******************* GO TO EDITOR ********************
		if (
				key == PaintCanvas.keySoftLeft ||
				key == PaintCanvas.keyClear
				) {
				// Leaves with the values as they stand; only the editor's redraw flag is set.
				PaintCanvas.dirty = true;
				TallaVex.display.setCurrent(TallaVex.editorCanvas);
			}
				
		
		//******************* OPTIONS *******************
			if (
					key == PaintCanvas.keySoftRight ||
					key == PaintCanvas.keyFire
							
					) {
				PaintCanvas.dirty = true;
				// The label written depends on mode. For any mode other than 1 or 2, menuLabel
				// keeps its previous value.
				if (mode == 1)
					PaintCanvas.menuLabel = "\u0426\u0432\u0435\u04422";
				if (mode == 2)
					PaintCanvas.menuLabel = "\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c2";
				TallaVex.display.setCurrent(TallaVex.editorCanvas);
			}
				
		//******************* ZERO - NINE *******************
				if (key > 47 && key < 58) {
					// Digit keys 48..57 set the value to ten times the digit: key 55 gives
					// (55-48)*10 = 70. The result is always within 0..90, so no clamp is needed.
					values[channel] = (key-48)*10 ;
					
					this.repaint();
					this.serviceRepaints();
				}
				
		// Reset here so the next plain press steps by 2 again.
		repeating = false;
		
	}
	

	
	protected void paint(Graphics graphics) {
		
		// ************ title *************
		String value = "";
		if (mode == 1) value = Strings.get(53);
		if (mode == 2) value = Strings.get(458);
		UiPainter.drawTitleBarIcon(graphics , value , PaintCanvas.titleIcon );
		// ************ sliders *************
		
		graphics.drawImage(CreateModeCanvas.ic[ 3 ] , 5, UiPainter.getLineHeight() + 6, Graphics.TOP|Graphics.LEFT);
		
		// Label grey level: the selected channel's label is drawn black (0) and the others mid
		// grey (127).
		int shadeR=  127;
		int shadeG = 127;
		int shadeB = 127;
		
		if (channel == 0) shadeR = 0;
		if (channel == 1) shadeG = 0;
		if (channel == 2) shadeB = 0;
		
		// The three rows are centred vertically, one line height apart: R starts 1.5 lines above
		// the middle, G 0.5 lines above and B 0.5 lines below.
		UiPainter.drawSmallBoldText(graphics , "R:" , 5 , PaintCanvas.screenHeight / 2 - ( 3 * ( UiPainter.getLineHeight() )  / 2), 20 , shadeR , shadeR , shadeR , true);
		UiPainter.drawSmallBoldText(graphics , "G:" , 5 , PaintCanvas.screenHeight / 2 - ( UiPainter.getLineHeight() ) / 2 , 20 , shadeG , shadeG , shadeG  , true);
		UiPainter.drawSmallBoldText(graphics , "B:" , 5 , PaintCanvas.screenHeight / 2 + ( UiPainter.getLineHeight() ) / 2 , 20 , shadeB , shadeB  , shadeB  , true);
		
		// Each bar starts 2 pixels after the width of "G:", so all three line up and span the same
		// band as their labels. Values are halved for a 50-unit scale, so 100 fills the bar at 50.
		UiPainter.drawBarDelta(graphics,  5 + 2 + UiPainter.textWidth("G:") , PaintCanvas.screenHeight / 2 - ( 3 * UiPainter.getLineHeight() ) / 2 ,
				PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 - ( UiPainter.getLineHeight() ) / 2  , 50, values[ 0 ] / 2 );
		
		UiPainter.drawBarDelta(graphics,  5 + 2 + UiPainter.textWidth("G:") , PaintCanvas.screenHeight / 2 - ( UiPainter.getLineHeight() ) / 2,
				PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + ( UiPainter.getLineHeight() ) / 2  , 50 , values[ 1 ] / 2 );
		
		UiPainter.drawBarDelta(graphics,  5 + 2 + UiPainter.textWidth("G:") , PaintCanvas.screenHeight / 2 +  ( UiPainter.getLineHeight() ) / 2,
				PaintCanvas.screenWidth - 5 , PaintCanvas.screenHeight / 2 + ( 3 * UiPainter.getLineHeight() ) / 2  , 50, values[ 2 ] / 2 );
	
		UiPainter.drawSoftKeys(graphics , Strings.get(14), true, Strings.get(15), true);
		
	}
	
} // EOF
