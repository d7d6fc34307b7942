/*
 * Shows a full-screen screen with two choices, whose texts and effect depend on the static mode
 * that callers set before showing it. Up or down flips optionOn and repaints. The right soft key
 * or fire writes the choice into static fields of PaintCanvas, and for most modes also sets
 * PaintCanvas.menuLabel before returning to TallaVex.editorCanvas. Modes 17 and 18 form a chain:
 * confirming 17 sets colours and shows a fresh instance in mode 18, which then opens
 * CreateModeCanvas or SizeCanvas. All state is static, so a new instance keeps the earlier
 * selection.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ModeMenuCanvas extends Canvas implements CommandListener {

    /**
     * Selected row: true highlights the upper choice (onLabel) and false the lower one; it
     * persists across instances and is reset to true only when mode 17 hands over to mode 18.
     */
    static boolean optionOn = true;
    /**
     * When set, the next paint draws one message in place of the header and both choices, then
     * clears the flag, so the choice rows return on the following repaint.
     */
    static boolean messagePending = false;
    // which option screen is shown
    static int mode;
    /**
     * Read only in mode 11 to build the lower label, e.g. 8 and 256 give "8", a text, "(256", a
     * text and ")".
     */
    static int paletteBits = 8;
    static int paletteColors = 256;

    public ModeMenuCanvas() {
        try {
            // A failure to enter full-screen mode is swallowed, so construction still goes on to
            // register the listener.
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
        // commandAction is empty and no commands are added, so every action on this screen comes
        // through keyPressed.
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable display) {
    }

    public void keyPressed(int keyCode) {
        // With only two rows, either direction simply toggles the selection; serviceRepaints makes
        // the highlight change show before the method returns.
        if (getGameAction(keyCode) == UP | getGameAction(keyCode) == DOWN) {
            optionOn = optionOn == false;
            repaint();
            serviceRepaints();
        }

        if (keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.keyFire) {
            // Set for every confirmation, including modes 17 and 18, before the per-mode branch
            // runs.
            PaintCanvas.dirty = true;
            if (mode == 0) {
                PaintCanvas.menuLabel = "\u041e\u0433\u0440\u0430\u043d\u043a\u04302"; // "Огранка2"
            }
            if (mode == 1) {
                PaintCanvas.horizontalGradient = optionOn;
                PaintCanvas.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422"; // "Градиент2"
            }
            if (mode == 2) {
                PaintCanvas.menuLabel = "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352"; // "Свечение2"
            }
            if (mode == 3) {
                PaintCanvas.menuLabel = "3D2";
            }
            if (mode == 4) {
                PaintCanvas.menuLabel = "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2"; // "Сканлайн2"
            }
            if (mode == 5) {
                PaintCanvas.enabledA = optionOn;
            }
            if (mode == 10) {
                PaintCanvas.enabledB = optionOn;
            }
            if (mode == 11) {
                repaint();
                serviceRepaints();
                PaintCanvas.viewW = 3;
            }
            if (mode == 6) {
                PaintCanvas.applyToAll = optionOn;
                PaintCanvas.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423"; // "Градиент3"
            }
            if (mode == 7) {
                if (optionOn) {
                    PaintCanvas.menuLabel = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f"; // "Отразить Л-П"

                } else {
                    PaintCanvas.menuLabel = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d"; // "Отразить В-Н"

                }
            }
            if (mode == 8) {
                PaintCanvas.menuLabel = "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2"; // "Повернуть2"
            }
            if (mode == 9) {
                PaintCanvas.applyToAll = optionOn;
                PaintCanvas.menuLabel = "\u041c\u043e\u0437\u0430\u0438\u043a\u04302"; // "Мозаика2"
            }
            if (mode == 12) {
                PaintCanvas.applyToAll = optionOn;
                PaintCanvas.menuLabel = "\u0417\u0432\u0435\u0437\u0434\u044b25"; // "Звезды25"
            }
            if (mode == 13) {
                PaintCanvas.applyToAll = optionOn;
                PaintCanvas.menuLabel = "\u0421\u043d\u0435\u043318"; // "Снег18"
            }
            if (mode == 14) {
                PaintCanvas.smoothGradient = optionOn;
                PaintCanvas.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215"; // "Градиент15"
            }
            if (mode == 15) {
                PaintCanvas.showToolbar = optionOn;
                PaintCanvas.menuLabel = "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352"; // "Сглаживание2"
            }
            if (mode == 16) {
                PaintCanvas.applyToAll = optionOn;
                PaintCanvas.menuLabel = "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04354"; // "Возгорание4"
            }
            // Modes 17 and 18 lead on to another screen, so only the other modes return to the
            // editor once their field is written.
            if (mode == 17 | mode == 18) {

            } else {
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }

            if (mode == 17) {
                // The lower row stores packColor(255,0,0,0) and packColor(255,255,255,255) in
                // colorA and colorB; the upper row stores 0 and -1 instead. The same choice
                // becomes drawEnabled and MainCanvas.paletteOn.
                if (optionOn == false) {
                    PaintCanvas.colorA = PaintCanvas.packColor(255, 0, 0, 0);
                    PaintCanvas.colorB = PaintCanvas.packColor(255, 255, 255, 255);
                } else {
                    PaintCanvas.colorA = 0;
                    PaintCanvas.colorB = -1;
                }
                PaintCanvas.drawEnabled = optionOn;
                MainCanvas.paletteOn = optionOn;
                // Reset so mode 18 opens on its upper row; because mode 18 is tested by else-if,
                // changing mode here does not run that branch in the same key press.
                optionOn = true;
                mode = 18;
                PaintCanvas.showDisplayable(new ModeMenuCanvas());
            } else if (mode == 18) {
                if (optionOn) {
                    // The canvas size is set before PaintCanvas.initialize() is called, and the
                    // buffers below are sized from it, e.g. a 176 by 208 screen gives two 176-int
                    // row buffers and a 208-int column buffer.
                    PaintCanvas.canvasWidth = MainCanvas.screenWidth;
                    PaintCanvas.canvasHeight = MainCanvas.screenHeight;

                    PaintCanvas.initialize();

                    // Buffers are allocated only when the lower choice was taken in mode 17
                    // (drawEnabled false); otherwise they are dropped.
                    if (PaintCanvas.drawEnabled == false) {
                        PaintCanvas.rowBuffer = new int[PaintCanvas.canvasWidth];
                        PaintCanvas.altRowBuffer = new int[PaintCanvas.canvasWidth];
                        PaintCanvas.colBuffer = new int[PaintCanvas.canvasHeight];
                    } else {
                        PaintCanvas.rowBuffer = null;
                        PaintCanvas.altRowBuffer = null;
                        PaintCanvas.colBuffer = null;
                    }

                    PaintCanvas.fileType = 0;
                    TallaVex.display.setCurrent(new CreateModeCanvas());
                } else {
                    // The lower row sets SizeCanvas.mode to 5 before showing a new SizeCanvas,
                    // which opens the size screen in place of the screen-sized canvas.
                    SizeCanvas.mode = 5;
                    PaintCanvas.showDisplayable(new SizeCanvas());
                }
            }
        }

        // Cancel leaves without writing any option field, but it is ignored in modes 17 and 18,
        // whose left soft-key label is empty, so that chain can only be left by confirming.
        if ((keyCode == PaintCanvas.keySoftLeft | keyCode == PaintCanvas.keyClear) & mode != 17 & mode != 18) {
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
    }

    protected void paint(Graphics g) {
        // A mode with no branch below (outside 0 to 18) keeps these empty strings and a labelX of
        // 0.
        String title = "";
        String header = "";
        String onLabel = "";
        String offLabel = "";
        int labelX = 0;

        // Each mode picks a title, header, two choice labels and a left offset of 30 or 5; several
        // modes share texts, e.g. modes 0 and 3 differ only in title.
        if (mode == 0) {
            title = Strings.get(214);
            header = Strings.get(307);
            onLabel = Strings.get(308);
            offLabel = Strings.get(309);
            labelX = 30;
        }
        if (mode == 1) {
            title = Strings.get(216);
            header = Strings.get(310);
            onLabel = Strings.get(311);
            offLabel = Strings.get(312);
            labelX = 5;
        }
        if (mode == 2) {
            title = Strings.get(223);
            header = Strings.get(313);
            onLabel = Strings.get(314);
            offLabel = Strings.get(315);
            labelX = 30;
        }
        if (mode == 3) {
            title = Strings.get(220);
            header = Strings.get(307);
            onLabel = Strings.get(308);
            offLabel = Strings.get(309);
            labelX = 30;
        }
        if (mode == 4) {
            title = Strings.get(228);
            header = Strings.get(316);
            onLabel = Strings.get(317);
            offLabel = Strings.get(318);
            labelX = 30;
        }
        if (mode == 5) {
            title = Strings.get(319);
            header = Strings.get(316);
            onLabel = Strings.get(320);
            offLabel = Strings.get(321);
            labelX = 30;
        }
        if (mode == 6) {
            title = Strings.get(216);
            header = Strings.get(322);
            onLabel = Strings.get(323);
            offLabel = Strings.get(324);
            labelX = 5;
        }
        if (mode == 7) {
            title = Strings.get(325);
            header = Strings.get(326);
            onLabel = Strings.get(311);
            offLabel = Strings.get(312);
            labelX = 5;
        }
        if (mode == 8) {
            title = Strings.get(327);
            header = Strings.get(328);
            onLabel = Strings.get(329);
            offLabel = Strings.get(330);
            labelX = 30;
        }
        if (mode == 9) {
            title = Strings.get(47);
            header = Strings.get(322);
            onLabel = Strings.get(323);
            offLabel = Strings.get(324);
            labelX = 5;
        }
        if (mode == 10) {
            title = Strings.get(331);
            header = Strings.get(332);
            onLabel = Strings.get(333);
            offLabel = Strings.get(334);
            labelX = 5;
        }
        if (mode == 11) {
            title = Strings.get(473);
            header = Strings.get(474);
            onLabel = Strings.get(475);
            offLabel = "" + Integer.toString(paletteBits) + Strings.get(476) + ("(") + Integer.toString(paletteColors) + Strings.get(477) + (")");
            labelX = 5;
        }
        if (mode == 12) {
            title = Strings.get(219);
            header = Strings.get(322);
            onLabel = Strings.get(323);
            offLabel = Strings.get(324);
            labelX = 5;
        }
        if (mode == 13) {
            title = Strings.get(459);
            header = Strings.get(322);
            onLabel = Strings.get(323);
            offLabel = Strings.get(324);
            labelX = 5;
        }
        if (mode == 14) {
            title = Strings.get(216);
            header = Strings.get(540);
            onLabel = Strings.get(541);
            offLabel = Strings.get(542);
            labelX = 5;
        }
        if (mode == 15) {
            title = Strings.get(224);
            header = Strings.get(316);
            onLabel = Strings.get(554);
            offLabel = Strings.get(555);
            labelX = 5;
        }
        if (mode == 16) {
            title = Strings.get(556);
            header = Strings.get(558);
            onLabel = Strings.get(559);
            offLabel = Strings.get(560);
            labelX = 5;
        }
        if (mode == 17) {
            title = Strings.get(561);
            header = Strings.get(562);
            onLabel = Strings.get(563);
            offLabel = Strings.get(564);
            labelX = 30;
        }

        if (mode == 18) {
            title = Strings.get(561);
            header = Strings.get(566);
            onLabel = Strings.get(567);
            offLabel = Strings.get(568);
            labelX = 30;
        }

        UiPainter.drawTitleBarIcon(g, title, PaintCanvas.titleIcon);
        // The icon and header share the row below the title bar; with a line height of 12 and
        // lastIndex 20, the two choices sit at y 38 and 58.
        g.drawImage(CreateModeCanvas.ic[3], 5, UiPainter.getLineHeight() + 6, Graphics.LEFT | Graphics.TOP);

        if (messagePending) {
            UiPainter.drawSmallBoldText(g, Strings.get(479), PaintCanvas.screenWidth - 2, UiPainter.getLineHeight() + 6, (Graphics.TOP | Graphics.RIGHT), 0, 0, 0, true);
            messagePending = false;
        } else {
            UiPainter.drawSmallBoldText(g, header, PaintCanvas.screenWidth - 2, UiPainter.getLineHeight() + 6, (Graphics.TOP | Graphics.RIGHT), 0, 0, 0, true);
            UiPainter.drawOrbLabel(g, onLabel, labelX, UiPainter.getLineHeight() + 6 + PaintCanvas.lastIndex, optionOn);
            UiPainter.drawOrbLabel(g, offLabel, labelX, UiPainter.getLineHeight() + 6 + 2 * PaintCanvas.lastIndex, !optionOn);
            // Modes 17 and 18 get an empty left soft-key label, which matches keyPressed ignoring
            // cancel in those modes.
            if ((mode != 17) & (mode != 18)) {
                UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
            } else {
                UiPainter.drawSoftKeys(g, "", true, Strings.get(15), true);
            }
        }
    }
}
