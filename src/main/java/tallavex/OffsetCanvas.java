/*
 * Lets the user set a shadow offset by preview: number keys move a grey square relative to a white
 * one drawn on top at screen centre, and the offsets stay in static fields for other code to read.
 * Held keys repeat through keyPressed, and each change repaints at once. Two keys return to the
 * editor, one of them also setting PaintCanvas.menuLabel.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class OffsetCanvas extends Canvas implements CommandListener {
  /**
   * The offset starts at (1,1) on the first paint only; later visits keep the last values because
   * the fields are static.
   */
  static boolean first = true;
  
  static boolean visible;
  
  static int offsetX;
  
  static int offsetY;
  
  public OffsetCanvas() {
    try {
      setFullScreenMode(true);
    } catch (Exception exception) {}
    try {
      initListener();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  private void initListener() throws Exception {
    setCommandListener(this);
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable) {}
  
  public void keyRepeated(int paramInt) {
    keyPressed(paramInt);
  }
  
  public void keyPressed(int paramInt) {
    // Key codes 49-57 are the keypad digits 1-9: 2, 4, 6 and 8 move one axis, 1, 3, 7 and 9 move
    // diagonally, e.g. 7 gives x-1, y+1; the offset has no bound.
    if (paramInt == 49) {
      offsetX--;
      offsetY--;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 50) {
      offsetY--;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 51) {
      offsetX++;
      offsetY--;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 52) {
      offsetX--;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 54) {
      offsetX++;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 55) {
      offsetX--;
      offsetY++;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 56) {
      offsetY++;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == 57) {
      offsetX++;
      offsetY++;
      repaint();
      serviceRepaints();
    } 
    // Toggles whether paint draws the labels and soft keys.
    if (paramInt == PaintCanvas.keyCall) {
      visible = !visible;
      repaint();
      serviceRepaints();
    } 
    if (paramInt == PaintCanvas.keySoftLeft) {
      PaintCanvas.dirty = true;
      TallaVex.display.setCurrent(TallaVex.editorCanvas);
    } 
    if (paramInt == PaintCanvas.keySoftRight) {
      PaintCanvas.menuLabel = "Тень2";
      PaintCanvas.dirty = true;
      Display.getDisplay(TallaVex.midlet).setCurrent(TallaVex.editorCanvas);
    } 
  }
  
  protected void paint(Graphics paramGraphics) {
    if (first) {
      offsetX = 1;
      offsetY = 1;
      visible = true;
      first = false;
    } 
    // Draw order matters: grey fill, shadow square shifted by the offset, then the white square
    // over it, so only the offset part of the shadow shows; on a 240×320 screen with offset (1,1)
    // the shadow starts at (91,131) and the white square at (90,130).
    paramGraphics.setColor(196, 196, 196);
    paramGraphics.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
    paramGraphics.setColor(128, 128, 128);
    paramGraphics.fillRect(offsetX + PaintCanvas.screenWidth / 2 - 30, offsetY + PaintCanvas.screenHeight / 2 - 30, 60, 60);
    paramGraphics.setColor(255, 255, 255);
    paramGraphics.fillRect(PaintCanvas.screenWidth / 2 - 30, PaintCanvas.screenHeight / 2 - 30, 60, 60);
    if (visible) {
      UiPainter.drawSoftKeysSmall(paramGraphics, Strings.get(190), true, Strings.get(15), true);
      UiPainter.drawSmallText(paramGraphics, Strings.get(233), PaintCanvas.screenWidth / 2, 2, 17, 0, 0, 0, true);
      // Anchor 24 right-aligns the X and Y values 4 pixels from the right edge.
      UiPainter.drawSmallText(paramGraphics, String.valueOf(String.valueOf(Strings.get(192))).concat(String.valueOf(String.valueOf(Integer.toString(offsetX)))), PaintCanvas.screenWidth - 4, 20, 24, 0, 0, 0, true);
      UiPainter.drawSmallText(paramGraphics, String.valueOf(String.valueOf(Strings.get(193))).concat(String.valueOf(String.valueOf(Integer.toString(offsetY)))), PaintCanvas.screenWidth - 4, PaintCanvas.lastIndex + 20, 24, 0, 0, 0, true);
    } 
  }
}
