/*
 * Lets the user edit TextToolCanvas.text in a text box of at most 256 characters, then returns to
 * the editor canvas. OK stores the typed string and sets PaintCanvas.menuLabel to "rett", while
 * Cancel clears both.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextToolBox extends TextBox implements CommandListener {

	public TextToolBox() {
		super(Strings.get(291), TextToolCanvas.text, 256, TextField.ANY);
		try {
			initCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCommands() throws Exception {
		setCommandListener(this);

		addCommand(new Command(Strings.get(15), Command.OK, 1));
		addCommand(new Command(Strings.get(14), Command.CANCEL, 2));
	}

	public void commandAction(Command cmd, Displayable displayable) {
		// Commands are told apart only by type, so these branches depend on OK and CANCEL being
		// the types given in initCommands.
		if (cmd.getCommandType() == Command.OK) {
			TextToolCanvas.text = getString();
			PaintCanvas.dirty = true;
			PaintCanvas.menuLabel = "rett";
			PaintCanvas.showDisplayable(TallaVex.editorCanvas);

		}
		if (cmd.getCommandType() == Command.CANCEL) {
			TextToolCanvas.text = "";
			PaintCanvas.menuLabel = "";
			PaintCanvas.dirty = true;
			PaintCanvas.showDisplayable(TallaVex.editorCanvas);

		}
	}

}

/* TextToolBox.java */
