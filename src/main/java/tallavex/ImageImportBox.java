/*
 * Lets the user edit a file path as text, starting from FileBrowser.targetPath. OK and Back both
 * resolve the text with PaintCanvas.resolvePath, store it in PaintCanvas.errorText and
 * FileBrowser.targetPath, and return to the editor, with PaintCanvas.paramDialogResult telling
 * them apart. The help-type command opens a FileBrowser with actionId 15 instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class ImageImportBox
  extends TextBox
  implements CommandListener
{
  public ImageImportBox()
  {
    // Limit of 255 characters with constraint 0 (TextField.ANY); a longer starting path makes the
    // TextBox constructor throw.
    super("<= ???", FileBrowser.targetPath, 255, 0);
    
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
    addCommand(new Command(Strings.get(196), 5, 3));
    addCommand(new Command(Strings.get(14), 2, 2));
    addCommand(new Command(Strings.get(15), 4, 1));
  }
  

  public void commandAction(Command cmd, Displayable disp)
  {
    // Types are the Command constants: 2 is BACK (result 0) and 4 is OK (result 1).
    if (cmd.getCommandType() == 2) 
      { PaintCanvas.paramDialogResult = 0; }
    
    if (cmd.getCommandType() == 4) 
      { PaintCanvas.paramDialogResult = 1; }
    
    boolean flag = false;
    flag |= cmd.getCommandType() == 4;
    flag |= cmd.getCommandType() == 2;
    if (flag)
    {
      PaintCanvas.dirty = true;
      PaintCanvas.errorText = PaintCanvas.resolvePath(getString());
      FileBrowser.targetPath = PaintCanvas.errorText;
      TallaVex.display.setCurrent(TallaVex.editorCanvas);
    }
    
    if (cmd.getCommandType() == 5) 
    {
      FileBrowser.actionId = 15;
      PaintCanvas.showDisplayable(new FileBrowser());
    }
  }
}
