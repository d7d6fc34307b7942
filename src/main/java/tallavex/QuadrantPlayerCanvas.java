/*
 * Shows one of four 16x16 cells of PaintCanvas.canvasImage at a time and steps between them with
 * the star and hash keys. The right soft key returns to the editor. Pressing a key only marks it
 * held and repaints that button as pressed. Releasing it moves the static cellIndex forward for
 * hash or back for star, wrapping within 0..3. paint draws the title, arrows and soft keys once,
 * gated by the static firstPaint flag, then draws either the pressed button or the preview with
 * the cell's number. screenWidth and screenHeight are read here but never assigned in this class.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class QuadrantPlayerCanvas extends Canvas implements CommandListener {

    /**
     * Each flag is set on press and cleared on release. While either one is true, paint skips the
     * preview.
     */
    boolean starHeld;
    boolean hashHeld;
    static int cellIndex;
    static int screenWidth;
    static int screenHeight;
    /**
     * Nothing in this class sets firstPaint back to true, so the static frame is drawn only on the
     * first paint across all instances.
     */
    static boolean firstPaint = true;

    public QuadrantPlayerCanvas() {
        try {
            setFullScreenMode(true);
        } catch (Exception ex) {
        }
        // cellIndex is static, so each new instance resets it here rather than keeping the
        // previous cell.
        cellIndex = 0;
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
        // MIDP key codes for the pound and star keys equal the character codes, 35 and 42, so a
        // char comparison matches them.
        if (keyCode == (int) '#') {
            hashHeld = true;
            repaint();
            serviceRepaints();
        }
        if (keyCode == (int) '*') {
            starHeld = true;
            repaint();
            serviceRepaints();
        }
    }

    public void keyReleased(int keyCode) {
        if (keyCode == PaintCanvas.keySoftRight) {
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        if (keyCode == (int) '#') {
            // Hash wraps forward: from 3, the step to 4 falls back to 0.
            cellIndex++;
            hashHeld = false;
            if (cellIndex > 3) {
                cellIndex = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == (int) '*') {
            // Star wraps backward: from 0, the step to -1 becomes 3.
            cellIndex--;
            starHeld = false;

            if (cellIndex < 0) {
                cellIndex = 3;
            }

            repaint();
            serviceRepaints();
        }
    }

    protected void paint(Graphics g) {

        if (firstPaint) {
            UiPainter.drawTitleBarIcon(g, Strings.get(290), PaintCanvas.titleIcon);

            UiPainter.drawCenteredButton(g, "#", screenWidth - 4 - UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() + 10, screenWidth - 4, UiPainter.getLineHeight() * 3 + 10, false, false);
            UiPainter.drawCenteredButton(g, "*", 4, UiPainter.getLineHeight() + 10, 4 + UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() * 3 + 10, false, false);

            UiPainter.drawSmallBoldText(g, "<<", 5, UiPainter.getLineHeight() * 3 + 15, (Graphics.TOP | Graphics.LEFT), 0, 0, 0, true);
            UiPainter.drawSmallBoldText(g, ">>", screenWidth - 5, UiPainter.getLineHeight() * 3 + 15, (Graphics.TOP | Graphics.RIGHT), 0, 0, 0, true);

            UiPainter.drawSoftKeys(g, "", true, Strings.get(2), true);

            firstPaint = false;
        }

        if (starHeld) {
            UiPainter.drawCenteredButton(g, "*", 4, UiPainter.getLineHeight() + 10, 4 + UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() * 3 + 10, true, false);
        }
        if (hashHeld) {
            UiPainter.drawCenteredButton(g, "#", screenWidth - 4 - UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() + 10, screenWidth - 4, UiPainter.getLineHeight() * 3 + 10, true, false);
        }



        // Both flags are evaluated by the non-short-circuit &, and the preview appears only when
        // neither key is held.
        if (!starHeld & !hashHeld) {
            UiPainter.drawCenteredButton(g, "#", screenWidth - 4 - UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() + 10, screenWidth - 4, UiPainter.getLineHeight() * 3 + 10, false, false);
            UiPainter.drawCenteredButton(g, "*", 4, UiPainter.getLineHeight() + 10, 4 + UiPainter.textWidth("*") * 2, UiPainter.getLineHeight() * 3 + 10, false, false);

            // This centres a 16 px cell. For example, a 176x208 screen gives top 96 and left 80.
            int top = (screenHeight - 16) / 2;
            int left = screenWidth / 2 - 8;

            // 16x16 cell of the canvas image selected by cellIndex
            int column = 0;
            int row = 0;

            // Cells go down the first column and then the second: index 1 is row 1, index 2 is
            // column 1 row 0.
            if (cellIndex == 0) {
                column = 0;
                row = 0;
            }
            if (cellIndex == 1) {
                column = 0;
                row = 1;
            }
            if (cellIndex == 2) {
                column = 1;
                row = 0;
            }
            if (cellIndex == 3) {
                column = 1;
                row = 1;
            }

            // The image is shifted by the cell offset so the clip shows only that cell. Index 2
            // draws at left-16, exposing image x 16..31. The clip is 17 tall because the image
            // starts at top+1.
            g.clipRect(left, top, 16, 17);
            g.drawImage(PaintCanvas.canvasImage, left - column * 16, top + 1 - row * 16, (Graphics.TOP | Graphics.LEFT));
            // The full-screen clip is restored so the frame and label below are not cut to the
            // cell.
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(160, 255, 160);
            g.drawRoundRect(left - 1, top, 17, 17, 5, 5);

            g.setColor(196, 196, 196);
            // A grey box two pixels wider than the label text is drawn behind the cell number.
            g.fillRect((screenWidth - UiPainter.textWidth(Strings.get(34) + String.valueOf(cellIndex + 1))) / 2 - 1, UiPainter.getLineHeight() + 10, UiPainter.textWidth(Strings.get(34) + String.valueOf(cellIndex + 1)) + 2, UiPainter.getLineHeight() * 2 + 10);

            UiPainter.drawSmallBoldText(g, Strings.get(34) + String.valueOf(cellIndex + 1), screenWidth / 2, UiPainter.getLineHeight() + 10, (Graphics.TOP | Graphics.HCENTER), 0, 0, 0, true);

        }

    }
}
