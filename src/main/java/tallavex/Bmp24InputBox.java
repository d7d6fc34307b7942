/*
 * Edits the path in FileBrowser.targetPath under the title "BMP24 =>". Both OK and back resolve
 * the text into PaintCanvas.errorText and targetPath, mark the canvas dirty and show the editor,
 * and PaintCanvas.mouseY records which one fired. The third command opens a FileBrowser instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class Bmp24InputBox extends TextBox implements CommandListener {
	private void setupCommands() throws Exception { setCommandListener(this); addCommand(new Command(Strings.get(196), 5, 3)); addCommand(new Command(Strings.get(14), 2, 2)); addCommand(new Command(Strings.get(15), 4, 1)); }
	public void commandAction(Command command, Displayable displayable) {
		// Type 2 is Command.BACK (mouseY 0) and 4 is Command.OK (mouseY 1).
		if (command.getCommandType() == 2) PaintCanvas.mouseY = 0;
		if (command.getCommandType() == 4) PaintCanvas.mouseY = 1;
		if ((command.getCommandType() == 4) | (command.getCommandType() == 2)) {
			PaintCanvas.dirty = true; PaintCanvas.errorText = PaintCanvas.resolvePath(getString()); FileBrowser.targetPath = PaintCanvas.errorText; TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
		// Type 5 is Command.HELP, and actionId is set before the FileBrowser is built.
		if (command.getCommandType() == 5) { FileBrowser.actionId = 7; PaintCanvas.showDisplayable(new FileBrowser()); }
	}
	/**
	 * Allows up to 255 characters, and constraint 0 is TextBox.ANY. A failure while adding
	 * commands is only printed.
	 */
	public Bmp24InputBox() { super("BMP24 =>", FileBrowser.targetPath, 255, 0); try { setupCommands(); } catch (Exception e) { e.printStackTrace(); } }
}
