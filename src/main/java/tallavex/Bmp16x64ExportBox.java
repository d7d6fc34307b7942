/*
 * Text box for editing a path, starting from FileBrowser.targetPath. OK or Back resolves the
 * entered text, stores it and returns to the editor. The help command opens a FileBrowser
 * instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class Bmp16x64ExportBox extends TextBox implements CommandListener {

    public Bmp16x64ExportBox() {
        super("16x64 =>", FileBrowser.targetPath, 255, 0);
        try {
            addCommands();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void addCommands() throws Exception {
        setCommandListener(this);
        addCommand(new Command(Strings.get(196), 5, 3));
        addCommand(new Command(Strings.get(14), 2, 2));
        addCommand(new Command(Strings.get(15), 4, 1));
    }

    /**
     * Command types: BACK (2) sets viewX to 0 and OK (4) sets it to 1. Both then pass the text
     * through PaintCanvas.resolvePath into errorText and targetPath. HELP (5) opens FileBrowser
     * with actionId 4.
     */
    public void commandAction(Command command, Displayable screen) {
        if(command.getCommandType() == 2) {
            PaintCanvas.viewX = 0;
        }
        if(command.getCommandType() == 4) {
            PaintCanvas.viewX = 1;
        }
        if((command.getCommandType() == 4) | (command.getCommandType() == 2)) {
            PaintCanvas.dirty = true;
            PaintCanvas.errorText = PaintCanvas.resolvePath(getString());
            FileBrowser.targetPath = PaintCanvas.errorText;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        if(command.getCommandType() == 5) {
            FileBrowser.actionId = 4;
            PaintCanvas.showDisplayable(new FileBrowser());
        }
    }
}
