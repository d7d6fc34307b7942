/*
 * Shows an editable text box, preset to FileBrowser.targetPath and up to 255 characters long, for
 * entering a PNG path. OK and back both resolve the text through PaintCanvas.resolvePath, store it
 * in PaintCanvas.errorText and FileBrowser.targetPath, and return to the editor. They differ only
 * in setting PaintCanvas.bufferWidth to 1 or 0. The help command opens a FileBrowser with actionId
 * 18 instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class PngPathBox extends TextBox implements CommandListener {

	// ******************** PATH BOX **************************
	public PngPathBox() {

		// Constraint 0 is TextField.ANY, so any text can be entered.
		super("PNG =>", FileBrowser.targetPath, 255, 0);
		try {
			initCommands();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void initCommands() throws Exception {
		this.setCommandListener(this);
		this.addCommand(new Command(Strings.get(196), Command.HELP, 3));
		this.addCommand(new Command(Strings.get(14), Command.BACK, 2));
		this.addCommand(new Command(Strings.get(15), Command.OK, 1));
	}

	public void commandAction(Command c, Displayable s) {

		// bufferWidth records which command closed the box, 0 for back and 1 for OK; the path is
		// stored either way.
		if (c.getCommandType() == Command.BACK)  { PaintCanvas.bufferWidth = 0; } 
		if (c.getCommandType() == Command.OK )   { PaintCanvas.bufferWidth = 1; }
		
		if (c.getCommandType() == Command.OK | c.getCommandType() == Command.BACK) {
			PaintCanvas.dirty = true;
					
			PaintCanvas.errorText = PaintCanvas.resolvePath(this.getString());
			FileBrowser.targetPath = PaintCanvas.errorText;
			
			
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
		
		if (c.getCommandType() == Command.HELP)
		{
			FileBrowser.actionId = 18;
			PaintCanvas.showDisplayable(new FileBrowser());
			
		}

	}
	// **********************************************************************
} // EOF
