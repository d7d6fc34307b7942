/*
 * Text box with an empty title for editing a path, prefilled from FileBrowser.targetPath. Back
 * (type 2) sets PaintCanvas.lastY to 0 and OK (type 4) sets it to 1. Both then resolve the text
 * into errorText and targetPath and return to the editor. Help (type 5) opens a FileBrowser with
 * actionId 3.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class Bmp16x64ImportBox extends TextBox implements CommandListener {
	private void setupCommands() throws Exception { setCommandListener(this); addCommand(new Command(Strings.get(196), 5, 3)); addCommand(new Command(Strings.get(14), 2, 2)); addCommand(new Command(Strings.get(15), 4, 1)); }
	public void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == 2) PaintCanvas.lastY = 0;
		if (command.getCommandType() == 4) PaintCanvas.lastY = 1;
		// Both keys keep the edit, so only lastY tells them apart.
		if ((command.getCommandType() == 4) | (command.getCommandType() == 2)) {
			PaintCanvas.dirty = true; PaintCanvas.errorText = PaintCanvas.resolvePath(getString()); FileBrowser.targetPath = PaintCanvas.errorText; TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
		if (command.getCommandType() == 5) { FileBrowser.actionId = 3; PaintCanvas.showDisplayable(new FileBrowser()); }
	}
	public Bmp16x64ImportBox() { super("", FileBrowser.targetPath, 255, 0); try { setupCommands(); } catch (Exception e) { e.printStackTrace(); } }
}
