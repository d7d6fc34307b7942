/*
 * Finds the numbered BMP frames 1.bmp, 2.bmp, … in the directory picked through a FileBrowser,
 * lists them, and on confirmation hands control back to the editor with menuLabel set to
 * BatchCreate. The static state drives paint. State 0 opens the FileBrowser with actionId 14 and
 * moves to 1. State 1 checks targetPath and scans the directory. State 2 draws the title and soft
 * keys, 3 draws the list and 4 shows a busy message. Every failure sets MessageBox labels and
 * returns to the editor. keyPressed scrolls the list in state 3 and handles the soft keys in any
 * state.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class BmpsToGifsCanvas extends Canvas implements CommandListener {

    /**
     * Paint phase. paint tests the values in the order 1, 2, 3, 4, 0, so one call can go from 1
     * through 2 to 3. The value 6 marks a scan failure and matches no branch, so nothing more is
     * drawn.
     */
    static int state = 0;
    static String currentPath = "";
    static String[] fileNames = new String[1000];
    static String[] frameNames;
    static int frameCount = 0;
    static FileAccess fileOps = new FileAccess();
    static MenuState fileMenu = new MenuState();
    static Displayable previousDisplay;
    static TextBox textBox;
    /**
     * Put between currentPath and a file name: "/" only when the path ends with a colon, otherwise
     * empty.
     */
    static String separator;
    /**
     * Reset to 0 when the batch is confirmed with the right soft key or fire.
     */
    static int batchIndex;

    public BmpsToGifsCanvas() {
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

    protected void paint(Graphics g) {
        if (state == 1) {
            // With no target path, the error screen is shown and the directory is not scanned;
            // state stays 1.
            if (FileBrowser.targetPath.equals("")) {
                MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(241), Strings.get(242), Strings.get(243), Strings.get(244), Strings.get(245), Strings.get(246));
                PaintCanvas.dirty = true;
                PaintCanvas.showDisplayable(TallaVex.editorCanvas);
            } else {
                separator = "";
                currentPath = FileBrowser.currentPath;
                // A trailing double slash is cut to one, and a path ending in a colon gets "/"
                // through separator when names are joined.
                if (currentPath.endsWith("//")) {
                    currentPath = currentPath.substring(0, currentPath.length() - 1);
                }
                if (currentPath.endsWith(":")) {
                    separator = "/";
                }

                try {

                    // The list is first bound to an empty array, so it shows nothing if the scan
                    // throws.
                    fileNames = new String[0];

                    // Visible rows are screen height less two line heights and 3 pixels, divided
                    // by line height; for example, 240 high with 16-pixel lines gives (240-35)/16
                    // = 12.
                    int listItems = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 3) / UiPainter.getLineHeight();
                    UiPainter.initList(fileMenu, fileNames, listItems);

                    fileNames = FileAccess.listDirectory(currentPath);
                    if (fileNames != null) {
                        // frameCount starts at -1, and each pass raises it and looks for
                        // frameCount+1 with .BMP in any case, stopping at the first gap. Example:
                        // 1.bmp, 2.BMP and 4.bmp give frameCount 2; 2.BMP is renamed and 4.bmp is
                        // ignored.
                        frameCount = -1;

                        boolean found = true;

                        int index = 0;

                        // count the consecutive 1.bmp, 2.bmp, ... files, renaming them to lower case
                        while (found == true) {
                            frameCount++;
                            found = false;

                            for (index = 0; index < fileNames.length; index++) {
                                if (fileNames[index].toUpperCase().equals(Integer.toString(frameCount + 1) + ".BMP")) {
                                    try {
                                        // A rename happens only when the case differs; a failed
                                        // rename is ignored and the frame still counts.
                                        if (fileNames[index].equals(Integer.toString(frameCount + 1) + ".bmp") == false) {
                                            FileAccess.rename(currentPath + separator + fileNames[index], currentPath + separator + Integer.toString(frameCount + 1) + ".bmp");
                                        }
                                    } catch (IOException e) {
                                    }
                                    found = true;
                                    // The first match ends the scan of the names, and the while
                                    // loop then searches for the next number.
                                    break;
                                }
                            }
                        }
                        // frameNames is built from the numbers alone, so it holds lower-case names
                        // even where a rename failed.
                        if (frameCount > 0) {
                            frameNames = new String[frameCount];
                            for (index = 0; index < frameCount; index++) {
                                frameNames[index] = Integer.toString(index + 1) + ".bmp";
                            }
                            state = 2;
                            listItems = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 3) / UiPainter.getLineHeight();
                            UiPainter.initList(fileMenu, frameNames, listItems);
                        } else {
                            MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(247), Strings.get(248), Strings.get(249), Strings.get(250), Strings.get(251), Strings.get(252));
                            PaintCanvas.dirty = true;
                            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
                        }
                    } else {
                        MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(247), Strings.get(248), Strings.get(249), Strings.get(250), Strings.get(251), Strings.get(252));
                        PaintCanvas.dirty = true;
                        PaintCanvas.showDisplayable(TallaVex.editorCanvas);
                    }
                } catch (Exception e) {
                    // Any exception during the scan, a listing failure included, ends in state 6
                    // and the load-error message.
                    state = 6;
                    MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(253), Strings.get(254), Strings.get(255), Strings.get(256), Strings.get(257), Strings.get(258));
                    PaintCanvas.dirty = true;
                    PaintCanvas.showDisplayable(TallaVex.editorCanvas);
                }
            }
        }

        if (state == 2) {
            // The title puts the frame count between two Strings entries.
            UiPainter.drawTitleBarIcon(g, Strings.get(259) + Integer.toString(frameCount) + Strings.get(260), PaintCanvas.titleIcon);
            UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
            state = 3;
        }

        if (state == 3) {
            UiPainter.drawList(g, fileMenu);
        }

        if (state == 4) {
            // The busy message is drawn centred in red before the editor takes over.
            UiPainter.drawSmallBoldOutlined(g, Strings.get(261), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER, 255, 0, 0, 0, 0, 0);
        }
        if (state == 0) {
            state = 1;
            FileBrowser.actionId = 14;
            PaintCanvas.showDisplayable(new FileBrowser());
        }
    }

    public void keyPressed(int keyCode) {
        // List navigation works only in state 3; the soft-key checks below run in every state.
        if (state == 3) {
            if (UiPainter.handleListKey(fileMenu, getGameAction(keyCode))) {
                repaint();
                serviceRepaints();
            }
        }

        // Back or clear returns to the editor without changing state, so the next paint still
        // starts from the current phase.
        if (keyCode == PaintCanvas.keySoftLeft | keyCode == PaintCanvas.keyClear) {
            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }

        if (keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.keyFire) {
            // State 4 and an immediate repaint put the busy message on screen before the display
            // switches back.
            state = 4;

            repaint();
            serviceRepaints();
            // Keeps the displayable current at this moment, which is read elsewhere.
            previousDisplay = Display.getDisplay(TallaVex.midlet).getCurrent();
            PaintCanvas.busy = true;
            batchIndex = 0;

            PaintCanvas.menuLabel = "BatchCreate";

            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }
    }
}
