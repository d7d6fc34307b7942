/*
 * Full-screen picker that steps selectedIndex through 0 to 3 with the # and * keys and shows a
 * quarter-height slice of PaintCanvas.paletteImage for the chosen index. A key press only marks
 * the key as held and draws its button pressed. The release changes the index, wrapping 3 to 0 and
 * 0 to 3, and clears the flag. Releasing the right soft key returns to the editor. The title bar
 * is drawn only while the static firstPaint is true, and the first paint clears it.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class BmxPlayerCanvas
  extends Canvas
  implements CommandListener
{
  /**
   * Static, and reset to 0 by each constructor.
   */
  static int selectedIndex;
  
  static int screenWidth;
  
  static int screenHeight;
  
  static boolean firstPaint = true;
  
  boolean starHeld;
  
  boolean hashHeld;
  

  public BmxPlayerCanvas()
  {
    try
    {
      setFullScreenMode(true);
    } catch (Exception e)
    { }
    
    selectedIndex = 0;
    
    try
    {
      setupCommands();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  protected void paint(Graphics g)
  {
    if (firstPaint)
    {
      UiPainter.drawTitleBarIcon(g, Strings.get(289), PaintCanvas.titleIcon);
      firstPaint = false;
    }
    
    if (starHeld)
    { UiPainter.drawCenteredButton(g, "*", 4, UiPainter.getLineHeight() + 10, 4 + UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() * 3 + 10, true, false); }
    

    if (hashHeld)
    { UiPainter.drawCenteredButton(g, "#", screenWidth - 4 - UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() + 10, screenWidth - 4, UiPainter.getLineHeight() * 3 + 10, true, false); }
    

    // The full view (buttons, palette slice, frame and caption) is drawn only while neither key is
    // held. While a key is held, only its pressed button, the arrows and the soft keys are drawn.
    if ((!starHeld) & (!hashHeld)) {
      UiPainter.drawCenteredButton(g, "#", screenWidth - 4 - UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() + 10, screenWidth - 4, UiPainter.getLineHeight() * 3 + 10, false, false);
      UiPainter.drawCenteredButton(g, "*", 4, UiPainter.getLineHeight() + 10, 4 + UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() * 3 + 10, false, false);
      int i = PaintCanvas.canvasHeight / 2 - PaintCanvas.paletteHeight / 8;
      int j = screenWidth / 2 - PaintCanvas.paletteWidth / 2;
      
      // The clip is one quarter of the palette height plus one row, centred on the screen.
      g.clipRect(j, i, PaintCanvas.paletteWidth, 1 + PaintCanvas.paletteHeight / 4);
      // Shifting the image up by selectedIndex quarters brings that quarter into the clip; for
      // example, paletteHeight 64 with index 2 shifts it 32 rows, showing rows 32 to 47. Anchor 20
      // is TOP|LEFT.
      g.drawImage(PaintCanvas.paletteImage, j, i + 1 - selectedIndex * PaintCanvas.paletteHeight / 4, 20);
      // The clip is restored to the whole screen so later drawing is not cut to the slice.
      g.setClip(0, 0, screenWidth, screenHeight);
      
      g.setColor(160, 255, 160);
      g.drawRoundRect(j - 1, i, PaintCanvas.paletteWidth + 1, PaintCanvas.paletteHeight / 4 + 1, 5, 5);
      
      g.setColor(196, 196, 196);
      

      // The grey box is the caption's width plus 2, centred, and sits behind the caption built
      // from Strings entry 34 and selectedIndex+1, so it reads 1 to 4.
      g.fillRect((screenWidth - 
        UiPainter.textWidth(String.valueOf(String.valueOf(Strings.get(34))).concat(String.valueOf(String.valueOf(selectedIndex + 1))))) / 2 - 1, UiPainter.getLineHeight() + 10, UiPainter.textWidth(String.valueOf(String.valueOf(Strings.get(34))).concat(String.valueOf(String.valueOf(selectedIndex + 1)))) + 2, UiPainter.getLineHeight() * 2 + 10);
      












      // Anchor 17 is TOP|HCENTER.
      UiPainter.drawSmallBoldText(g, String.valueOf(String.valueOf(Strings.get(34))).concat(String.valueOf(String.valueOf(selectedIndex + 1))), screenWidth / 2, UiPainter.getLineHeight() + 10, 17, 0, 0, 0, true);
      

      UiPainter.drawCenteredButton(g, "#", screenWidth - 4 - UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() + 10, screenWidth - 4, UiPainter.getLineHeight() * 3 + 10, false, false);
      UiPainter.drawCenteredButton(g, "*", 4, UiPainter.getLineHeight() + 10, 4 + UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() * 3 + 10, false, false);
    }
      

    // Anchor 20 is TOP|LEFT here and 24 (TOP|RIGHT) on the next line, pinning the arrows to the
    // two screen edges.
    UiPainter.drawSmallBoldText(g, "<<", 5, UiPainter.getLineHeight() * 3 + 15, 20, 0, 0, 0, true);
    UiPainter.drawSmallBoldText(g, ">>", screenWidth - 5, UiPainter.getLineHeight() * 3 + 15, 24, 0, 0, 0, true);
    UiPainter.drawSoftKeysSmall(g, "", true, Strings.get(2), true);
  }

  
  private void setupCommands()
    throws Exception 
  {
    setCommandListener(this);
  }
  

  public void commandAction(Command cmd, Displayable disp)
  { }
  

  public void keyPressed(int i)
  {
    // 35 and 42 are the key codes for # and * (Canvas.KEY_POUND and KEY_STAR).
    if (i == 35) 
    {
      hashHeld = true;
      repaint();
      serviceRepaints();
    }
    
    if (i == 42) 
    {
      starHeld = true;
      repaint();
      serviceRepaints();
    }
  }
  


  public void keyReleased(int i)
  {
    if (i == PaintCanvas.keySoftRight) 
    {
      PaintCanvas.dirty = true;
      TallaVex.display.setCurrent(TallaVex.editorCanvas);
    }
    
    if (i == 35) 
    {
      selectedIndex += 1;
      hashHeld = false;
      // Wraps forward from 3 to 0; the * branch below wraps back from 0 to 3.
      if (selectedIndex > 3) 
      {
        selectedIndex = 0;
      }
      repaint();
      serviceRepaints();
    }
    
    if (i == 42) 
    {
      selectedIndex -= 1;
      starHeld = false;
      if (selectedIndex < 0) 
      {
        selectedIndex = 3;
      }
      repaint();
      serviceRepaints();
    }
  }
}
