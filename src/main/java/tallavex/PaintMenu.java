/*
 * Lets the user edit PaintCanvas2.text in a text box of at most 256 characters, then returns to
 * the editor canvas. OK stores the typed string and sets PaintCanvas.menuLabel to "rett", while
 * Cancel clears both.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PaintMenu extends TextBox implements CommandListener {

	public PaintMenu() {
		super(Strings.get(291), PaintCanvas2.text, 256, TextField.ANY);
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
			PaintCanvas2.text = getString();
			PaintCanvas.dirty = true;
			PaintCanvas.menuLabel = "rett";
			PaintCanvas.showDisplayable(TallaVex.editorCanvas);

		}
		if (cmd.getCommandType() == Command.CANCEL) {
			PaintCanvas2.text = "";
			PaintCanvas.menuLabel = "";
			PaintCanvas.dirty = true;
			PaintCanvas.showDisplayable(TallaVex.editorCanvas);

		}
	}

}

/* PaintMenu.java */
