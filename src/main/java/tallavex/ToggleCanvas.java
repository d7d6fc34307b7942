package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ToggleCanvas extends Canvas implements CommandListener {

    static boolean lineOn = true;

    public ToggleCanvas() {
        try {
            setFullScreenMode(true);
        } catch (Exception ex) {
        }
        try {
            setupCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable display) {
    }

    public void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == UP | getGameAction(keyCode) == DOWN) {
            lineOn = lineOn == false;
            repaint();
            serviceRepaints();
        }

        if (keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.colorRed) {
            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }
    }

    protected void paint(Graphics g) {
        int labelX = 20;

        Gui.drawTitleBar(g, Strings.a(25), PaintCanvas.titleIcon);

        g.drawImage(MainCanvas2.images[1], 3, Gui.getLineHeight() + 6, Graphics.LEFT | Graphics.TOP);

        Gui.drawSmallBoldText(g, Strings.a(26), PaintCanvas.screenWidth - 2, Gui.getLineHeight() + 6, (Graphics.TOP | Graphics.RIGHT), 0, 0, 0, true);

        Gui.drawOrbLabel(g, Strings.a(27), labelX, 30 + PaintCanvas.lastIndex, lineOn);
        Gui.drawOrbLabel(g, Strings.a(28), labelX, 35 + PaintCanvas.lastIndex * 2, !lineOn);

        Gui.drawSoftKeys(g, "", true, Strings.a(15), true);
    }
}
