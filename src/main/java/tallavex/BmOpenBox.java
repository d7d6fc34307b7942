/*
 * Text box for editing a path, filled with FileBrowser.targetPath. OK and Back both resolve the
 * typed text into targetPath and return to the editor, leaving 1 or 0 in PaintCanvas.lastX to say
 * which was chosen. Help opens a FileBrowser with actionId 1 to pick the path instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class BmOpenBox extends TextBox implements CommandListener {

public BmOpenBox() {
		super("<== BM", FileBrowser.targetPath, 255, TextField.ANY);
		try {
			setupCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupCommands() throws Exception {
		this.addCommand(new Command(Strings.get(196), Command.HELP, 3));
		this.addCommand(new Command(Strings.get(14), Command.BACK, 2));
		this.addCommand(new Command(Strings.get(15), Command.OK, 1));
		this.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable d) {
		if (command.getCommandType() == Command.BACK) {
			PaintCanvas.lastX=0;
		}
		
		if (command.getCommandType() == Command.OK) {
			PaintCanvas.lastX=1;
		}

	// Both commands store the resolved path in errorText and targetPath before the editor is
	// shown, so Back keeps the edit too.
	if (command.getCommandType() == Command.OK | command.getCommandType() == Command.BACK) {
		PaintCanvas.errorText=PaintCanvas.resolvePath(this.getString());
		FileBrowser.targetPath=PaintCanvas.errorText;
		PaintCanvas.dirty=true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
	
	if (command.getCommandType() == Command.HELP) {
		FileBrowser.actionId=1;
		PaintCanvas.showDisplayable(new FileBrowser());
	}
	
	}
}
