/*
 * Shows the help pages for the current language one page at a time on a full-screen canvas,
 * wrapped into a scrollable list. Left and right cycle the pages with wrap-around and set
 * needRepaint. The next paint then redraws the title and soft keys and rewraps the page into
 * textList, and every paint draws the list. Keys, including repeats, also go to
 * UiPainter.handleListKey, whose result decides whether to repaint. The left soft key or clear key
 * switches back to the editor canvas.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpCanvas extends Canvas implements CommandListener {
    MenuState textList = new MenuState();
    /**
     * Starts true so the first paint builds the list. Static, so it is shared by every instance.
     */
    static boolean needRepaint = true;
    /**
     * Zero-based page index, kept within the current language's page count by keyPressed. Static,
     * so the page shown persists across instances.
     */
    static int counter = 0;
    // The help pages, [language][page]
    static String[][] helpText = {Strings.load("/tallavex/help_ru.txt"), Strings.load("/tallavex/help_zh.txt")};

    public HelpCanvas() {
        try {
            // A failure here is ignored and the canvas keeps its normal screen mode.
            this.setFullScreenMode(true);
        } catch (Exception e) {
        }

        try {
            bindCommandListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Greedily splits str into lines narrower than maxWidth in the small system font, preferring
     * to break after the last space, comma, semicolon or period, then loads them into list.
     */
    public void wrapText(String str, MenuState list) {
        final String text = str;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String[] lines = new String[500];
        int lineCount = 0;
        int charCount = 0;
        int spareIndex = 0;
        int maxWidth = PaintCanvas.screenWidth - 17;
        String ch = "";
        String line = "";
        String rest = text;
        String carry = "";
        // number of list lines that fit below the title
        int visibleLines = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 3) / UiPainter.getLineHeight();
        while (rest.length() > 0) {
            // On exit, line is the longest prefix narrower than maxWidth and charCount is its
            // length plus one, or rest.length() plus one when all of rest fits.
            while (font.stringWidth(rest.substring(0, charCount)) < maxWidth) {
                line = rest.substring(0, charCount);
                charCount++;
                if (charCount > rest.length())
                    break;
            }
            carry = "";
            // Skipped for the final piece, which is taken whole. If "abc de" fits but "abc def"
            // does not, the space at index 3 splits it into line "abc " and carry "de". With no
            // separator the line is cut mid-word.
            if (charCount <= rest.length()) { /* break at the last separator */
                int pos = line.length() - 1;
                while (pos > -1) {
                    boolean isSpace = false;
                    boolean isComma = false;
                    boolean isSemicolon = false;
                    boolean isPeriod = false;
                    ch = line.substring(pos, pos + 1);
                    isSpace = ch.equals(" ");
                    isComma = ch.equals(",");
                    isSemicolon = ch.equals(";");
                    isPeriod = ch.equals(".");
                    boolean isBreak = isSpace | isComma | isSemicolon | isPeriod;
                    if (isBreak) {
                        carry = line.substring(pos + 1);
                        line = line.substring(0, pos + 1);
                        break;
                    } else
                        pos--;
                }
            }
            lines[lineCount] = line;
            lineCount++;
            // charCount minus one is the length of the prefix taken, so the carried tail goes back
            // in front of the rest. In the example, rest becomes "de" + "f" = "def".
            rest = carry + rest.substring(charCount - 1, rest.length());
            charCount = 0;
        }
        String[] result = new String[lineCount];
        int k = 0;
        while (k < lineCount) {
            result[k] = lines[k];
            k++;
        }

       // For example, a height of 320 and a line height of 20 give (320 - 40 - 3) / 20 = 13
       // visible rows.
       UiPainter.initList(list, result, visibleLines);
    }

    private void bindCommandListener() throws Exception {
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    public void keyRepeated(int keyCode) { //this handles a long key press
        // needRepaint stays false, so the page is only scrolled, never rewrapped.
        if (UiPainter.handleListKey(textList, this.getGameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
    }

    public void keyPressed(int keyCode) {
        if (this.getGameAction(keyCode) == Canvas.RIGHT) {
            counter++;
            // Strings.language selects the helpText row, so it must be 0 or 1.
            if (counter > helpText[Strings.language].length - 1)
                counter = 0;
            needRepaint = true;
            repaint();
            serviceRepaints();
        }
        if (this.getGameAction(keyCode) == Canvas.LEFT) {

            counter--;
            if (counter < 0)
                counter = helpText[Strings.language].length - 1;
            needRepaint = true;
            repaint();
            serviceRepaints();
        }
        if (keyCode == PaintCanvas.keySoftLeft | keyCode == PaintCanvas.keyClear) {
            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }

        // Runs for every key, so left and right also reach the list after paging.
        if (UiPainter.handleListKey(textList, this.getGameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
    }

    /* Paint method for the canvas */
    protected void paint(Graphics g) {
        if (needRepaint) {
            needRepaint = false;

            // For example, counter 2 of five pages gives the suffix "3/5".
            String title = Strings.get(504) + Integer.toString(counter + 1) + "/" + Integer.toString(helpText[Strings.language].length);
            UiPainter.drawTitleBarIcon(g, title, PaintCanvas.titleIcon);
            wrapText(helpText[Strings.language][counter], textList);
            UiPainter.drawSoftKeys(g, Strings.get(2), true, "", true);
        }
        UiPainter.drawList(g, textList);
    }
}
