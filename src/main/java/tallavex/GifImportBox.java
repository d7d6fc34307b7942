/*
 * Lets the user type or browse to a GIF path in a text box prefilled with FileBrowser.targetPath.
 * OK and BACK both store the resolved path and return to the editor, recording which one was
 * chosen in PaintCanvas.startY; the screen command opens a FileBrowser with action 8 instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class GifImportBox extends TextBox implements CommandListener {
   public GifImportBox() {
      // Accepts up to 255 characters with constraint 0 (ANY), so any text can be entered.
      super("<= GIF", FileBrowser.targetPath, 255, 0);

      try {
         this.init();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void init() throws Exception {
      this.setCommandListener(this);
      this.addCommand(new Command(Strings.get(196), 5, 3));
      this.addCommand(new Command(Strings.get(14), 2, 2));
      this.addCommand(new Command(Strings.get(15), 4, 1));
   }

   public void commandAction(Command command, Displayable disp) {
      if(command.getCommandType() == 2) {
         PaintCanvas.startY = 0;
      }

      if(command.getCommandType() == 4) {
         PaintCanvas.startY = 1;
      }

      // OK (4) and BACK (2) share this path handling, so startY is the only thing that tells them
      // apart.
      if((command.getCommandType() == 4) | (command.getCommandType() == 2)) {
         PaintCanvas.dirty = true;
         PaintCanvas.errorText = PaintCanvas.resolvePath(this.getString());
         FileBrowser.targetPath = PaintCanvas.errorText;
         TallaVex.display.setCurrent(TallaVex.editorCanvas);
      }

      if(command.getCommandType() == 5) {
         FileBrowser.actionId = 8;
         PaintCanvas.showDisplayable(new FileBrowser());
      }

   }
}
