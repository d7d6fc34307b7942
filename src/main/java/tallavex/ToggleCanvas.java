/*
 * Shows a fixed full-screen screen with two choices, kept in the static lineOn. Up or down flips
 * the choice, and the right soft key or fire marks PaintCanvas dirty and shows
 * TallaVex.editorCanvas.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ToggleCanvas extends Canvas implements CommandListener {

    /**
     * Static, so the choice persists between instances; true highlights the upper row.
     */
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

    /**
     * No cancel key is handled and the left soft-key label is empty, so confirming is the only way
     * to leave this screen.
     */
    public void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == UP | getGameAction(keyCode) == DOWN) {
            lineOn = lineOn == false;
            repaint();
            serviceRepaints();
        }

        if (keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.keyFire) {
            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }
    }

    protected void paint(Graphics g) {
        int labelX = 20;

        UiPainter.drawTitleBarIcon(g, Strings.get(25), PaintCanvas.titleIcon);

        g.drawImage(MessageBox.icons[1], 3, UiPainter.getLineHeight() + 6, Graphics.LEFT | Graphics.TOP);

        UiPainter.drawSmallBoldText(g, Strings.get(26), PaintCanvas.screenWidth - 2, UiPainter.getLineHeight() + 6, (Graphics.TOP | Graphics.RIGHT), 0, 0, 0, true);

        UiPainter.drawOrbLabel(g, Strings.get(27), labelX, 30 + PaintCanvas.lastIndex, lineOn);
        // Rows sit at 30 + lastIndex and 35 + 2 * lastIndex, so they are lastIndex + 5 apart, e.g.
        // 25 pixels for a lastIndex of 20.
        UiPainter.drawOrbLabel(g, Strings.get(28), labelX, 35 + PaintCanvas.lastIndex * 2, !lineOn);

        UiPainter.drawSoftKeys(g, "", true, Strings.get(15), true);
    }
}
