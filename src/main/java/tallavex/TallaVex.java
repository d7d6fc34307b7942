/*
 * MIDlet entry point that keeps the display and the two shared canvases in static fields, where
 * other classes reach them.
 */
package tallavex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TallaVex
  extends MIDlet
{
  static TallaVex midlet;
  static MainCanvas startCanvas;
  static PaintCanvas editorCanvas;
  static boolean initialized;
  static Display display;

  
  public TallaVex()
  {
    midlet = this;
  }

  
  /**
   * Builds the canvases only on the first call, since startApp also runs when the MIDlet resumes
   * from a pause.
   */
  public void startApp()
  {
    if(!initialized)
    {
      startCanvas = new MainCanvas();
      editorCanvas = new PaintCanvas();
      initialized = true;
      display = Display.getDisplay(this);
      display.setCurrent(startCanvas);
    }
  }


  public void pauseApp() 
    { }

  public void destroyApp(boolean unconditional) 
    { }

  public static void exit()
  {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
    midlet = null;
  }
}
