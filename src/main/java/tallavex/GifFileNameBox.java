package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class GifFileNameBox
  extends TextBox
  implements CommandListener
{
  public GifFileNameBox()
  {
    super(Strings.get(551), FileNames.fileName, 256, 0);
    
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
    addCommand(new Command(Strings.get(15), 4, 1));
    addCommand(new Command(Strings.get(14), 3, 2));
  }
  

  public void commandAction(Command cmd, Displayable disp)
  {
    if (cmd.getCommandType() == 4) 
    {
      PaintCanvas.dirty = true;
      FileNames.fileName = getString();
      PaintCanvas.menuLabel = "Видео-GIF4";
      PaintCanvas.showDisplayable(TallaVex.editorCanvas);
    }
    
    if (cmd.getCommandType() == 3) 
    {
      PaintCanvas.menuLabel = "";
      PaintCanvas.dirty = true;
      PaintCanvas.showDisplayable(TallaVex.editorCanvas);
    }
  }
}
