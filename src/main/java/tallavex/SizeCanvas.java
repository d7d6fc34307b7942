/*
 * Full-screen dialog for setting a width and a height with the keypad before one of six editor
 * actions goes ahead. The static mode must be set before construction. It picks the title, the
 * starting size and the upper limits. keyPressed edits the selected field and keeps both values
 * within 1..max. On confirm it writes the values back into PaintCanvas and switches the display.
 * paint redraws both fields from the shared statics. All state is static, so values such as the
 * ratio lock carry over from one instance to the next.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SizeCanvas extends Canvas {

    static boolean ready = true;
    static int width;
    static int height;
    /**
     * Index of the field being edited: 0 for width, 1 for height. Up and down toggle it.
     */
    static int selected;
    /**
     * Grey level that paint reuses for both fields: 0 for the selected one, 128 for the other.
     */
    static int color;
    /**
     * Set by the caller before construction. Values 1 to 6 each choose a setup in the constructor,
     * a confirm path in keyPressed and the soft-key labels in paint.
     */
    static int mode;
    static int tick;
    static int spare;
    /**
     * Upper bounds for width and height. They are 9999 in modes 4 and 5, otherwise the current
     * PaintCanvas canvas size.
     */
    static int maxWidth;
    static int maxHeight;
    static String title = "";
    /**
     * Size captured when the star key toggles the lock. While locked, the other axis is recomputed
     * as value * lockHeight / lockWidth or the inverse.
     */
    static int lockWidth = 0;
    static int lockHeight = 0;
    static boolean ratioLocked = false;
    /**
     * Set when the mode 5 setup throws. paint shows an alternate title once and then clears it.
     */
    static boolean failed = false;
    
    public SizeCanvas() {
        try {
            // Any exception is ignored, so construction continues without full-screen mode.
            setFullScreenMode(true);
        } catch (Exception exception) {}

        try {
            init();
            failed = false;
            // Starting sizes: mode 1 is always 32x32, modes 2 and 3 use the PaintCanvas grid size,
            // mode 4 uses the loaded size, and modes 5 and 6 use this canvas's own dimensions. In
            // mode 6 the start size can exceed the limits until an edit or confirm clamps it.
            if(mode == 1) {
                title = Strings.get(16);
                maxWidth = PaintCanvas.canvasWidth;
                maxHeight = PaintCanvas.canvasHeight;
                width = 32;
                height = 32;
            }
            if(mode == 2) {
                title = Strings.get(17);
                maxWidth = PaintCanvas.canvasWidth;
                maxHeight = PaintCanvas.canvasHeight;
                width = PaintCanvas.gridCols;
                height = PaintCanvas.gridCols2;
            }
            if(mode == 3) {
                title = Strings.get(18);
                maxWidth = PaintCanvas.canvasWidth;
                maxHeight = PaintCanvas.canvasHeight;
                width = PaintCanvas.gridCols;
                height = PaintCanvas.gridCols2;
            }
            if(mode == 4) {
                title = Strings.get(18);
                maxWidth = 9999;
                maxHeight = 9999;
                width = PaintCanvas.loadedWidth;
                height = PaintCanvas.loadedHeight;
            }
            if(mode == 5) {
                title = Strings.get(566);
                maxWidth = 9999;
                maxHeight = 9999;
                width = getWidth();
                height = getHeight();
            }
            if(mode == 6) {
                title = Strings.get(576);
                maxWidth = PaintCanvas.canvasWidth;
                maxHeight = PaintCanvas.canvasHeight;
                width = getWidth();
                height = getHeight();
            }
            // The width field is always selected first. ratioLocked and the lock sizes are not
            // reset here, so a lock from an earlier dialog stays active.
            selected = 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void init() throws Exception {}

    /**
     * Held keys repeat the single-press behaviour, so arrows step continuously and digits keep
     * being entered.
     */
    public void keyRepeated(int i) {
        keyPressed(i);
    }

    /**
     * Every key runs through independent if-blocks, so one key can match several of them. The
     * PaintCanvas.keyFire key first sets the size to the screen and then also enters the confirm
     * block. Digits (codes 48 to 57) type into the selected field. Any other key goes to the
     * game-action and star handling.
     */
    public void keyPressed(int i) {
        // Fills to the screen size within the limits. For example, a 240x320 screen with limits
        // 128x128 gives 128x128.
        if(i == PaintCanvas.keyFire) {
            width = PaintCanvas.screenWidth;
            height = PaintCanvas.screenHeight;
            if(width > maxWidth) {
                width = maxWidth;
            }
            if(height > maxHeight) {
                height = maxHeight;
            }
            repaint();
            serviceRepaints();
        }
        // Cancel returns to the editor without storing the size. Mode 5 has no cancel, which
        // matches its blank left soft key in paint.
        if((i == PaintCanvas.keySoftLeft | i == PaintCanvas.keyClear) & mode != 5) {
            // Mode 6 sets PaintCanvas.paused on cancel. Its confirm path clears paused and sets
            // the same menuLabel.
            if(mode == 6) {
                PaintCanvas.paused = true;
                PaintCanvas.menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)2";
            }
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        // Confirm first clamps both values to 1..max, so every mode receives a size within its
        // limits.
        if(i == PaintCanvas.keySoftRight | i == PaintCanvas.keyFire) {
            if(width < 1) {
                width = 1;
            }
            if(height < 1) {
                height = 1;
            }
            if(width > maxWidth) {
                width = maxWidth;
            }
            if(height > maxHeight) {
                height = maxHeight;
            }
            if(mode == 1) {
		PaintCanvas.truncated = true;
                if(PaintCanvas.drawEnabled) {
                    PaintCanvas.showDisplayable(new MenuCanvas());
                } else {
                    PaintCanvas.dirty = true;
                    PaintCanvas.fileType = 0;
                    PaintCanvas.confirmed = false;
                    TallaVex.display.setCurrent(TallaVex.editorCanvas);
                }
            }
            if(mode == 2) {
		PaintCanvas.truncated = true;
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
            if(mode == 3) {
		PaintCanvas.truncated = true;
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
            // Modes 4 and 5 are the only confirm paths here that store the chosen size. Mode 4
            // stores it into loadedWidth and loadedHeight.
            if(mode == 4) {
                PaintCanvas.loadedWidth = width;
                PaintCanvas.loadedHeight = height;
                PaintCanvas.menuLabel = "??? -> BMP4";
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
            // Mode 5 resizes the drawing. The new canvas size must be stored before initialize()
            // runs. The row and column buffers, one int per column and per row, are allocated only
            // when drawing is disabled.
            if(mode == 5) {
                PaintCanvas.canvasWidth = width;
                PaintCanvas.canvasHeight = height;
                try {
                    PaintCanvas.initialize();
                    if(!PaintCanvas.drawEnabled) {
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
                } catch (Throwable exception1) {
                    // If any step throws, running out of memory included, the dialog stays open.
                    // failed plus the repaint show the error title so the user can choose another size.
                    System.gc();
                    failed = true;
                    repaint();
                    serviceRepaints();
                }
            }
            if(mode == 6) {
                PaintCanvas.paused = false;
                PaintCanvas.menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)2";
                TallaVex.display.setCurrent(TallaVex.editorCanvas);
            }
        }
        // Digits append to the current value until its digit count equals that of the limit; after
        // that the next digit restarts the field. With maxWidth 240 and width 32, pressing 5 gives
        // 325, which is clamped to 240. Pressing 7 then gives 7, because 240 already has three
        // digits.
        if(i > 47 & i < 58) {
            if(selected == 0) {
                if(Integer.toString(width).length() == Integer.toString(maxWidth).length()) {
                    width = i - 48;
                } else {
                    width = Integer.parseInt(String.valueOf(String.valueOf(Integer.toString(width))).concat(String.valueOf(String.valueOf(Integer.toString(i - 48)))));
                }
                // With the lock on, the other axis follows in integer arithmetic. For example,
                // lock 32x16 and width 50 give height 50*16/32 = 25.
                if(ratioLocked) {
                    height = (width * lockHeight) / lockWidth;
                }
            } else {
                if(Integer.toString(height).length() == Integer.toString(maxHeight).length()) {
                    height = i - 48;
                } else {
                    height = Integer.parseInt(String.valueOf(String.valueOf(Integer.toString(height))).concat(String.valueOf(String.valueOf(Integer.toString(i - 48)))));
                }
                if(ratioLocked) {
                    width = (height * lockWidth) / lockHeight;
                }
            }
            // Clamping runs after the ratio step, so it also catches a derived value that
            // overshoots.
            if(width < 1) {
                width = 1;
            }
            if(height < 1) {
                height = 1;
            }
            if(width > maxWidth) {
                width = maxWidth;
            }
            if(height > maxHeight) {
                height = maxHeight;
            }
            repaint();
            serviceRepaints();
        } else {
            // Game actions UP (1) and DOWN (6) both flip selected between 0 and 1, since there are
            // only two fields.
            if(getGameAction(i) == 1 | getGameAction(i) == 6) {
                selected = Math.abs(selected - 1);
                repaint();
                serviceRepaints();
            }
            // RIGHT (5) increments and wraps to 1 past the limit. The locked axis is recomputed
            // and clamped, because the ratio can push it beyond its own limit.
            if(getGameAction(i) == 5) {
                if(selected == 0) {
                    width++;
                    if(width > maxWidth) {
                        width = 1;
                    }
                    if(ratioLocked) {
                        height = (width * lockHeight) / lockWidth;
                        if(height > maxHeight) {
                            height = maxHeight;
                        }
                        if(height < 1) {
                            height = 1;
                        }
                    }
                    repaint();
                    serviceRepaints();
                } else {
                    height++;
                    if(height > maxHeight) {
                        height = 1;
                    }
                    if(ratioLocked) {
                        width = (height * lockWidth) / lockHeight;
                        if(width > maxWidth) {
                            width = maxWidth;
                        }
                        if(width < 1) {
                            width = 1;
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
            }
            // LEFT (2) decrements and wraps to the limit below 1. For example, width 1 with
            // maxWidth 128 becomes 128.
            if(getGameAction(i) == 2) {
                if(selected == 0) {
                    width--;
                    if(width < 1) {
                        width = maxWidth;
                    }
                    if(ratioLocked) {
                        height = (width * lockHeight) / lockWidth;
                        if(height > maxHeight) {
                            height = maxHeight;
                        }
                        if(height < 1) {
                            height = 1;
                        }
                    }
                    repaint();
                    serviceRepaints();
                } else {
                    height--;
                    if(height < 1) {
                        height = maxHeight;
                    }
                    if(ratioLocked) {
                        width = (height * lockWidth) / lockHeight;
                        if(width > maxWidth) {
                            width = maxWidth;
                        }
                        if(width < 1) {
                            width = 1;
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
            }
            // Star (42) copies the current size into the lock before toggling. The ratio in force
            // is therefore always the size shown when the lock was switched on.
            if(i == 42) {
                lockWidth = width;
                lockHeight = height;
                ratioLocked = !ratioLocked;
                repaint();
                serviceRepaints();
            }
        }
    }

    /**
     * Rows are laid out in multiples of the line height i: width label on row 1, its value on row
     * 2, height label on row 4, its value on row 5. All are right-aligned 15 px from the edge, and
     * the unselected field is drawn in grey.
     */
    protected void paint(Graphics graphics) {
        int i = UiPainter.getLineHeight();
        if(!failed) {
            UiPainter.drawTitleBarIcon(graphics, title, PaintCanvas.titleIcon);
        } else {
            // The error title lasts exactly one paint. Clearing failed here lets the next repaint
            // restore the mode's title.
            UiPainter.drawTitleBarIcon(graphics, Strings.get(569), PaintCanvas.titleIcon);
            failed = false;
        }
        graphics.drawImage(CreateModeCanvas.ic[0], 5, i + 5, Graphics.LEFT|Graphics.TOP);
        if(selected == 0) {
            color = 0;
        } else {
            color = 128;
        }
        UiPainter.drawSmallBoldText(graphics, Strings.get(19), PaintCanvas.screenWidth - 15, i + 5, Graphics.RIGHT|Graphics.TOP, color, color, color, selected == 0);
        // Each value is followed by its limit in parentheses, e.g. 64(240).
        UiPainter.drawSmallText(graphics, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(width)))).append('(').append(Integer.toString(maxWidth)).append(')'))), PaintCanvas.screenWidth - 15, i * 2 + 5, Graphics.RIGHT|Graphics.TOP, color, color, color, selected == 0);
        if(selected == 1) {
            color = 0;
        } else {
            color = 128;
        }
        UiPainter.drawSmallBoldText(graphics, Strings.get(20), PaintCanvas.screenWidth - 15, i * 4 + 5, Graphics.RIGHT|Graphics.TOP, color, color, color, selected == 1);
        UiPainter.drawSmallText(graphics, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(height)))).append('(').append(Integer.toString(maxHeight)).append(')'))), PaintCanvas.screenWidth - 15, i * 5 + 5, Graphics.RIGHT|Graphics.TOP, color, color, color, selected == 1);
        // The lock indicator uses the 15 px margin. Two horizontal ticks at the value rows are
        // joined by two pairs of vertical lines, forming a bracket that links width and height.
        if(ratioLocked) {
            graphics.setColor(0, 0, 0);
            graphics.drawLine(PaintCanvas.screenWidth - 14, i * 2 + 8, PaintCanvas.screenWidth - 4, i * 2 + 8);
            graphics.drawLine(PaintCanvas.screenWidth - 14, i * 5 + 8, PaintCanvas.screenWidth - 4, i * 5 + 8);
            graphics.drawLine(PaintCanvas.screenWidth - 4, i * 2 + 8, PaintCanvas.screenWidth - 4, i * 5 + 8);
            graphics.drawLine(PaintCanvas.screenWidth - 5, i * 2 + 8, PaintCanvas.screenWidth - 5, i * 5 + 8);
            graphics.drawLine(PaintCanvas.screenWidth - 8, i * 2 + 8, PaintCanvas.screenWidth - 8, i * 5 + 8);
            graphics.drawLine(PaintCanvas.screenWidth - 9, i * 2 + 8, PaintCanvas.screenWidth - 9, i * 5 + 8);
        }
        // Mode 5 leaves the left label empty because cancel does nothing in that mode. Mode 6 has
        // its own left and right labels.
        if(mode == 5) {
            UiPainter.drawSoftKeysThree(graphics, "", true, Strings.get(461), true, Strings.get(15), true);
        } else if(mode == 6) {
            UiPainter.drawSoftKeysThree(graphics, Strings.get(577), true, Strings.get(461), true, Strings.get(578), true);
        } else {
            UiPainter.drawSoftKeysThree(graphics, Strings.get(14), true, Strings.get(461), true, Strings.get(15), true);
        }
    }
}
