/*
 * Edits FileBrowser.targetPath as free text (constraint 0, up to 255 characters) and reacts to
 * three commands. BACK and OK both resolve the text through PaintCanvas.resolvePath, store it in
 * targetPath and PaintCanvas.errorText and return to the editor, differing only in the
 * PaintCanvas.startX value they leave; HELP opens a FileBrowser with action 5 instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class WbmpImportBox extends TextBox implements CommandListener {
  public WbmpImportBox() {
    super("<= WBMP", FileBrowser.targetPath, 255, 0);
    try {
      initListener();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  private void initListener() throws Exception {
    setCommandListener(this);
    addCommand(new Command(Strings.get(196), 5, 3));
    addCommand(new Command(Strings.get(14), 2, 2));
    addCommand(new Command(Strings.get(15), 4, 1));
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable) {
    // Types 2 and 4 are Command.BACK and Command.OK; startX is set before the shared branch below
    // runs.
    if (paramCommand.getCommandType() == 2)
      PaintCanvas.startX = 0; 
    if (paramCommand.getCommandType() == 4)
      PaintCanvas.startX = 1; 
    if (((paramCommand.getCommandType() == 4) ? true : false) | ((paramCommand.getCommandType() == 2) ? true : false)) {
      PaintCanvas.dirty = true;
      PaintCanvas.errorText = PaintCanvas.resolvePath(getString());
      FileBrowser.targetPath = PaintCanvas.errorText;
      TallaVex.display.setCurrent(TallaVex.editorCanvas);
    } 
    if (paramCommand.getCommandType() == 5) {
      FileBrowser.actionId = 5;
      PaintCanvas.showDisplayable(new FileBrowser());
    } 
  }
}
