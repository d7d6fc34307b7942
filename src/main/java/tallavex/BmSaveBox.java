/*
 * Text box for editing a path, prefilled from FileBrowser.targetPath and limited to 255
 * characters. OK sets PaintCanvas.mouseX to 1 and Back sets it to 0. Both then resolve the typed
 * text into errorText and targetPath, mark the editor dirty and return to it. Help opens a
 * FileBrowser with actionId 2 to pick the path instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class BmSaveBox extends TextBox implements CommandListener {
	// The GIF export writes a transparent colour (ImageFileCanvas.transparentIndex)
	static boolean gifTransparent;

	public BmSaveBox() {
		// Constraint 0 is TextField.ANY, so any characters may be typed.
		super("BM ==>", FileBrowser.targetPath, 255, 0);
		try {
			initCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCommands() throws Exception {

		{
			addCommand(new Command(Strings.get(196), Command.HELP, 3));
		}
		{
			addCommand(new Command(Strings.get(14), Command.BACK, 2));
		}
		{
			addCommand(new Command(Strings.get(15), Command.OK, 1));
		}
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {

		if (c.getCommandType() == Command.BACK) {
			PaintCanvas.mouseX = 0;
		}

		if (c.getCommandType() == Command.OK) {
			PaintCanvas.mouseX = 1;
		}

		// Back keeps the edited path just as OK does, so mouseX is the only value left that
		// differs between the two.
		if (c.getCommandType() == Command.OK | c.getCommandType() == Command.BACK) {
			PaintCanvas.dirty = true;
			PaintCanvas.errorText = PaintCanvas.resolvePath(getString());
			FileBrowser.targetPath = PaintCanvas.errorText;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		};

		// Opens the file browser to pick the path
		if (c.getCommandType() == Command.HELP) {
			FileBrowser.actionId = 2;
			PaintCanvas.showDisplayable(new FileBrowser());
		}
	}

}
