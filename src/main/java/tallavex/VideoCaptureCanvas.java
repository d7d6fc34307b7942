/*
 * Full-screen camera viewfinder that captures one still image into snapshot and then returns to
 * the editor canvas. The constructor opens the camera player and binds its video to this canvas,
 * paint shows the video and starts the player, and keyPressed either takes the picture or cancels.
 * Both key paths hide the video and close the player.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoCaptureCanvas
  extends Canvas
  implements CommandListener
{
  static boolean enabled = true;
  
  static VideoControl videoControl;
  
  static Player player;
  
  /**
   * Image bytes from the last capture, in whatever format getSnapshot returns; a failed capture
   * leaves the previous value in place.
   */
  static byte[] snapshot;
  
  
  public VideoCaptureCanvas()
  {
    try
    {
      setFullScreenMode(true);
    } catch (Exception e)
    { }
    
    try
    {
      // Camera and media failures are swallowed here, leaving videoControl and player unset; keys
      // and paint then fail inside their own try blocks.
      try
      {
        player = Manager.createPlayer("capture://video");
        player.realize();
        videoControl = (VideoControl)player.getControl("VideoControl");
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      } catch (MediaException e) 
        { }
      catch (IOException e) 
        { }
      
      setupCommands();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  

  private void setupCommands()
    throws Exception 
  {
    setCommandListener(this);
  }
  

  public void commandAction(Command cmd, Displayable disp) 
  { }
  
  
  public void keyPressed(int keyCode)
  {
    boolean flag = false;
    flag |= (keyCode == Canvas.KEY_NUM5);
    flag |= (keyCode == PaintCanvas.keyFire);

    if (flag) 
    {
      // Any failure in this block, such as a snapshot error, is caught by the outer catch, and the
      // viewfinder stays on screen.
      try 
      {
        // When paused is set, the platform's default snapshot size is used; otherwise the size
        // from SizeCanvas is requested through width and height parameters.
        if (PaintCanvas.paused) 
        {
          snapshot = videoControl.getSnapshot(null);
        } 
        else 
        {
          snapshot = videoControl.getSnapshot("width=" + Integer.toString(SizeCanvas.width) + "&height=" + Integer.toString(SizeCanvas.height));
        }
        
        try
        {
          videoControl.setVisible(false);
        } catch (Exception e) 
          { }
        
        try
        {
          // A closed Player cannot be restarted, so another capture needs a new instance of this
          // canvas.
          player.close();
        } catch (Exception e) 
          { }
        
        PaintCanvas.menuLabel = "Фото(MIDP2)5";
        PaintCanvas.dirty = false;
        TallaVex.display.setCurrent(TallaVex.editorCanvas);
      } catch (Exception e) 
        { }
    }
    
    flag = false;
    flag |= (keyCode == PaintCanvas.keySoftLeft);
    flag |= (keyCode == PaintCanvas.keyClear);
    if (flag)
    {
      try 
      {
        videoControl.setVisible(false);
      } catch (Exception e) 
        { }
      
      try 
      {
        player.close();
      } catch (Exception e) 
        { }
      
      PaintCanvas.dirty = true;
      TallaVex.display.setCurrent(TallaVex.editorCanvas);
    }
  }

  
  protected void paint(Graphics g)
  {
    // Each call has its own try: when the camera could not be opened videoControl is unset,
    // and the back key still leaves.
    try 
    {
      videoControl.setDisplayFullScreen(true);
    } catch (Exception e) 
      { }
    try
    {
      videoControl.setVisible(true);
    } catch (Exception e) 
      { }
    try
    {
      player.start();
    } catch (Exception e) 
      { }
  }
}
