package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class ImageImportCanvas extends Canvas implements CommandListener {

    static int state = 0;
    static String currentPath = "";
    static String[] fileNames = new String[1000];
    static String[] frameNames;
    static int frameCount = 0;
    static FileDispatch fileOps = new FileDispatch();
    static MenuState fileMenu = new MenuState();
    static Displayable previousDisplay;
    static TextBox textBox;
    static String separator;
    static int batchIndex;

    public ImageImportCanvas() {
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
            if (FileBrowser.targetPath.equals("")) {
                MainCanvas2.setLabels(PaintCanvas.titleIcon, MainCanvas2.MODE_CHAR, Strings.a(241), Strings.a(242), Strings.a(243), Strings.a(244), Strings.a(245), Strings.a(246));
                PaintCanvas.dirty = true;
                PaintCanvas.showDisplayable(TallaVex.editorCanvas);
            } else {
                separator = "";
                currentPath = FileBrowser.currentPath;
                if (currentPath.endsWith("//")) {
                    currentPath = currentPath.substring(0, currentPath.length() - 1);
                }
                if (currentPath.endsWith(":")) {
                    separator = "/";
                }

                try {

                    fileNames = new String[0];

                    int listItems = (PaintCanvas.screenHeight - Gui.getLineHeight() * 2 - 3) / Gui.getLineHeight();
                    Gui.initList(fileMenu, fileNames, listItems);

                    fileNames = FileDispatch.listDirectory(currentPath);
                    if (fileNames != null) {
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
                                        if (fileNames[index].equals(Integer.toString(frameCount + 1) + ".bmp") == false) {
                                            FileDispatch.rename(currentPath + separator + fileNames[index], currentPath + separator + Integer.toString(frameCount + 1) + ".bmp");
                                        }
                                    } catch (IOException e) {
                                    }
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (frameCount > 0) {
                            frameNames = new String[frameCount];
                            for (index = 0; index < frameCount; index++) {
                                frameNames[index] = Integer.toString(index + 1) + ".bmp";
                            }
                            state = 2;
                            listItems = (PaintCanvas.screenHeight - Gui.getLineHeight() * 2 - 3) / Gui.getLineHeight();
                            Gui.initList(fileMenu, frameNames, listItems);
                        } else {
                            MainCanvas2.setLabels(PaintCanvas.titleIcon, MainCanvas2.MODE_CHAR, Strings.a(247), Strings.a(248), Strings.a(249), Strings.a(250), Strings.a(251), Strings.a(252));
                            PaintCanvas.dirty = true;
                            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
                        }
                    } else {
                        MainCanvas2.setLabels(PaintCanvas.titleIcon, MainCanvas2.MODE_CHAR, Strings.a(247), Strings.a(248), Strings.a(249), Strings.a(250), Strings.a(251), Strings.a(252));
                        PaintCanvas.dirty = true;
                        PaintCanvas.showDisplayable(TallaVex.editorCanvas);
                    }
                } catch (Exception e) {
                    state = 6;
                    MainCanvas2.setLabels(PaintCanvas.titleIcon, MainCanvas2.MODE_CHAR, Strings.a(253), Strings.a(254), Strings.a(255), Strings.a(256), Strings.a(257), Strings.a(258));
                    PaintCanvas.dirty = true;
                    PaintCanvas.showDisplayable(TallaVex.editorCanvas);
                }
            }
        }

        if (state == 2) {
            Gui.drawTitleBar(g, Strings.a(259) + Integer.toString(frameCount) + Strings.a(260), PaintCanvas.titleIcon);
            Gui.drawSoftKeys(g, Strings.a(14), true, Strings.a(15), true);
            state = 3;
        }

        if (state == 3) {
            Gui.drawList(g, fileMenu);
        }

        if (state == 4) {
            Gui.drawShadowedText(g, Strings.a(261), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER, 255, 0, 0, 0, 0, 0);
        }
        if (state == 0) {
            state = 1;
            FileBrowser.actionId = 14;
            PaintCanvas.showDisplayable(new FileBrowser());
        }
    }

    public void keyPressed(int keyCode) {
        if (state == 3) {
            if (Gui.handleListKey(fileMenu, getGameAction(keyCode))) {
                repaint();
                serviceRepaints();
            }
        }

        if (keyCode == PaintCanvas.activeTool | keyCode == PaintCanvas.cursorX3) {
            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }

        if (keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.colorRed) {
            state = 4;

            repaint();
            serviceRepaints();
            previousDisplay = Display.getDisplay(TallaVex.instance).getCurrent();
            PaintCanvas.busy = true;
            batchIndex = 0;

            PaintCanvas.menuLabel = "BatchCreate";

            PaintCanvas.dirty = true;
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
        }
    }
}
