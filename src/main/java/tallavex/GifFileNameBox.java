/*
 * Text box for editing the GIF file name, prefilled from GifAssemblyCanvas.fileName and limited to
 * 256 characters; both of its commands return to the editor canvas.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class GifFileNameBox
  extends TextBox
  implements CommandListener
{
  public GifFileNameBox()
  {
    super(Strings.get(551), GifAssemblyCanvas.fileName, 256, TextField.ANY);
    
    try
    {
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
    addCommand(new Command(Strings.get(15), Command.OK, 1));
    addCommand(new Command(Strings.get(14), Command.CANCEL, 2));
  }
  

  /**
   * OK stores the typed name in GifAssemblyCanvas.fileName and sets a fixed menu label for the
   * editor, while Cancel clears the label and keeps the old name. Both mark the editor dirty.
   */
  public void commandAction(Command cmd, Displayable disp)
  {
    if (cmd.getCommandType() == Command.OK) 
    {
      PaintCanvas.dirty = true;
      GifAssemblyCanvas.fileName = getString();
      PaintCanvas.menuLabel = "Видео-GIF4";
      PaintCanvas.showDisplayable(TallaVex.editorCanvas);
    }
    
    if (cmd.getCommandType() == Command.CANCEL) 
    {
      PaintCanvas.menuLabel = "";
      PaintCanvas.dirty = true;
      PaintCanvas.showDisplayable(TallaVex.editorCanvas);
    }
  }
}
