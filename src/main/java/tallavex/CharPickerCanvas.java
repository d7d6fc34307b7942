/*
 * Lets the user browse character codes 32 to 255 and pick one glyph from BitmapFont.asciiChars.
 * Left and right step the code by 1, or by 5 while held, wrapping at both ends. paint shows the
 * code in the title and the glyph in a white box framed in red. The right soft key stores the
 * chosen glyph as TextToolCanvas.text, clears TextToolCanvas.editing and returns to the editor; the other
 * exit key returns without choosing.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class CharPickerCanvas extends Canvas implements
		CommandListener {
	
	/**
	 * True only until the first paint, which resets charCode to 32 once; later visits keep the
	 * last code.
	 */
	static boolean first = true;
	
	/**
	 * Kept in 32..255. The index into asciiChars is charCode - 32, so asciiChars needs at least
	 * 224 characters.
	 */
	static int charCode = 32;
	static String currentChar;
	
	public CharPickerCanvas() {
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
		
		if (this.getGameAction(keyCode) == Canvas.RIGHT) 
		{
			// A held key jumps by 5 with wraparound: 254 + 5 = 259 wraps to 32, not 36. Going
			// left, 34 - 5 = 29 wraps to 255.
			charCode += 5;
			
			if (charCode > 255) {
				charCode = 32; 
			}
						
			this.repaint();
			this.serviceRepaints();
		}
		if (this.getGameAction(keyCode) == Canvas.LEFT) 
		{
			charCode -= 5;
			
			if (charCode < 32) {
				charCode = 255; 
			}
								
			this.repaint();
			this.serviceRepaints();
		}
		
	}
	public void keyPressed(int key) {
	
	      if (this.getGameAction(key) == Canvas.RIGHT) 
			{
				// A single step wraps 255 to 32 going right and 32 to 255 going left.
				charCode += 1;
				
				if (charCode > 255) {
					charCode = 32; 
				}
							
				this.repaint();
				this.serviceRepaints();
			}
			if (this.getGameAction(key) == Canvas.LEFT) 
			{
				charCode -= 1;
				
				if (charCode < 32) {
					charCode = 255; 
				}
									
				this.repaint();
				this.serviceRepaints();
			}
	      
			
			//******************* GO TO EDITOR ********************
			if (
					key == PaintCanvas.keySoftLeft 
					) {
					PaintCanvas.dirty = true;
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
				}
					
			
			//******************* OPTIONS *******************
				if (
						key == PaintCanvas.keySoftRight 
								
						) {
					PaintCanvas.dirty = true;
					PaintCanvas.menuLabel = "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u04302";
					TextToolCanvas.editing = false;
					// substring(charCode-32, charCode-31) takes exactly one character; code 65
					// reads index 33.
					TextToolCanvas.text = BitmapFont.asciiChars.substring(charCode-32, charCode-31);
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
					}
					
			
	}
	

	
	protected void paint(Graphics graphics) {
		
		// ************ text *************
		
		if (first) {
			first = false;
			
			charCode = 32;
		}
		
		// Recomputed on every paint so the glyph shown always matches charCode.
		currentChar = BitmapFont.asciiChars.substring(charCode-32, charCode-31);
		
		UiPainter.drawTitleBarIcon(graphics, "DOS ASCII " + Integer.toString(charCode),  PaintCanvas.titleIcon);
		
		// ************ softkeys *************
		
		UiPainter.drawSoftKeys(graphics , Strings.get(14), true, Strings.get(361), true);
		
		
		// **************** display *******************
		
		graphics.setColor(255, 255, 255);
		// The white box is sized to the glyph's width and the font's glyph height. The red rounded
		// frame below starts one pixel up and left and is one pixel larger, so it sits around the
		// box.
		graphics.fillRect(5, UiPainter.getLineHeight() + 7, BitmapFont.textWidth(currentChar, false, false) , BitmapFont.glyphHeight );
		
		graphics.setColor(255, 0, 0);
		graphics.drawRoundRect(4, UiPainter.getLineHeight() + 6, 1 + BitmapFont.textWidth(currentChar, false, false) , 1 + BitmapFont.glyphHeight , 5, 5);
		
		graphics.setColor(0,0,0);
		BitmapFont.drawText(graphics , currentChar, 5, UiPainter.getLineHeight() + 7,  false, 0, 0, false, false);
		
		
	}
	
} // EOF
