/*
 * Edits FileBrowser.targetPath as free text, up to 255 characters, for a WBMP export. BACK and OK
 * both resolve the text through PaintCanvas.resolvePath, store it in targetPath and
 * PaintCanvas.errorText, and return to the editor, leaving PaintCanvas.viewY at 0 or 1. HELP opens
 * a FileBrowser with action 6 instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class WbmpExportBox extends TextBox implements CommandListener {
   public WbmpExportBox() {
      super("WBMP =>", FileBrowser.targetPath, 255, 0);
      try {
         this.setupCommands();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void setupCommands() throws Exception {
      this.setCommandListener(this);
      this.addCommand(new Command(Strings.get(196), 5, 3));
      this.addCommand(new Command(Strings.get(14), 2, 2));
      this.addCommand(new Command(Strings.get(15), 4, 1));
   }

   public void commandAction(Command command, Displayable displayable) {
      if (command.getCommandType() == 2) {
         PaintCanvas.viewY = 0;
      }

      if (command.getCommandType() == 4) {
         PaintCanvas.viewY = 1;
      }

      // Types 2 and 4 are Command.BACK and Command.OK, and viewY has already been set by the two
      // checks above when this branch runs.
      if (command.getCommandType() == 4 | command.getCommandType() == 2) {
         PaintCanvas.dirty = true;
         PaintCanvas.errorText = PaintCanvas.resolvePath(this.getString());
         FileBrowser.targetPath = PaintCanvas.errorText;
         TallaVex.display.setCurrent(TallaVex.editorCanvas);
      }

      if (command.getCommandType() == 5) {
         FileBrowser.actionId = 6;
         PaintCanvas.showDisplayable(new FileBrowser());
      }

   }
}
