/*
 * Edits the GIF output path, prefilled from FileBrowser.targetPath and limited to 255 characters,
 * and reports the outcome to the editor through PaintCanvas.viewW.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class GifTextBox extends TextBox implements CommandListener {
   public GifTextBox() {
      super("GIF =>", FileBrowser.targetPath, 255, TextField.ANY);
      try {
         this.setupCommands();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void setupCommands() throws Exception {
      this.setCommandListener(this);
      this.addCommand(new Command(Strings.get(196), Command.HELP, 3));
      this.addCommand(new Command(Strings.get(14), Command.BACK, 2));
      this.addCommand(new Command(Strings.get(15), Command.OK, 1));
   }

   /**
    * OK stores 1 and Back stores 0 in viewW. Both then resolve the typed text, store it in
    * errorText and targetPath and return to the editor, so even Back keeps the edited path.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command.getCommandType() == Command.BACK) {
         PaintCanvas.viewW = 0;
      }

      if (command.getCommandType() == Command.OK) {
         PaintCanvas.viewW = 1;
      }

      if (command.getCommandType() == Command.OK | command.getCommandType() == Command.BACK) {
         PaintCanvas.dirty = true;
         PaintCanvas.errorText = PaintCanvas.resolvePath(this.getString());
         FileBrowser.targetPath = PaintCanvas.errorText;
         TallaVex.display.setCurrent(TallaVex.editorCanvas);
      }

      if (command.getCommandType() == Command.HELP) {
         // actionId is set before the FileBrowser is built, so the new browser sees the value 9.
         FileBrowser.actionId = 9;
         PaintCanvas.showDisplayable(new FileBrowser());
      }

   }
}
