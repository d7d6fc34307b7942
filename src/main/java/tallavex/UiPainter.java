/*
 * Static drawing and input helpers for an LCDUI canvas, plus a small HTTP line reader. Text
 * routines pass through drawAlignedText, which uses the platform font or WindowFont depending on
 * MainCanvas.windowFontOn. The panel, bevel, bar and list painters build on each other and share
 * the static screen size and the scratch field barPercent. Lists keep their state in a MenuState
 * or ImageList as a scroll offset plus a cursor row. Fetching must run in order: openConnection,
 * then fetchResponse, then readLine or readChar, then closeConnection, with failures carried in
 * the HttpFetch instead of thrown.
 */
package tallavex;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiPainter {
    /**
     * Raw key codes kept as mutable statics; they are negative numbers, not the Canvas game-action
     * constants that handleListKey compares against.
     */
    static int keyFire = -26;
    static int keyUp = -59;
    static int keyDown = -60;
    static int keyLeft = -61;
    static int keyRight = -62;
    static int keyClear = -12;
    static int keyCall = -11;

    static int mode;
    static String unusedText;
    /**
     * Shared result buffer for readLine and readChar; each call resets it to an empty string
     * before reading.
     */
    static String lineBuffer;
    /**
     * MIME type reported by the last successful fetchResponse; it is overwritten on each fetch and
     * never cleared.
     */
    static String contentType;
    /**
     * Scratch value shared by the bar painters: the integer percentage in drawBarWithPercent and
     * the thumb length in the raw scroll bar painters.
     */
    static int barPercent;
    /**
     * Tenths digit of the percentage, taken as the remainder after removing barPercent * 10 from
     * the per-mille value.
     */
    static int tenths;
    /**
     * Screen size used for full-width layouts and to restore the clip after clipped drawing;
     * nothing in this class assigns it, so it must be set before any drawing.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Raw value of the byte that ended readLine: -1 at end of stream, 10 at a newline. Callers can
     * use it to tell an empty line apart from the end of the data.
     */
    static int lastByte;
    /**
     * Raw value of the byte read by readChar, kept because -1 and the newline byte both produce an
     * empty string.
     */
    static int lastChar;

    /**
     * Leading filler in the lookup string: lookupChar indexes padding + asciiTable + a second
     * table directly by byte value, so low codes land on spaces.
     */
    static String padding = "                                ";
    static String asciiTable = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
    /**
     * Upper-half tables; lookupChar picks the first for encoding 1 and the second for encoding 2.
     * Their order must match byte values exactly, because the byte is used as a raw index.
     */
    static String cp1251Table = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    static String koi8Table = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0451\u00a4\u0490\u00a6\u00a7-\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0401\u0491\u2561\u00b6\u00b7-\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a";
    /**
     * Most recent fetch made by openConnection; each call replaces it with a new object.
     */
    static HttpFetch currentFetch;

    /**
     * Row height used by every layout in this class: the small bold monospace font height plus 2
     * pixels of spacing, or the WindowFont glyph height when that font is active.
     */
    static int getLineHeight() {
        if (!MainCanvas.windowFontOn) {
            return (Font.getFont(32, 1, 8).getHeight() + 2);
        } else {
            return WindowFont.glyphHeight;
        }
    }

    /**
     * Always measures with the platform font, even when WindowFont is active for drawing.
     */
    static int textWidth(final String string) {
        return Font.getFont(32, 1, 8).stringWidth(string);
    }

    /**
     * Scales one colour channel by a percentage. Below 100 it scales proportionally; at 100 and
     * above it adds 4 per point over 100. The result is clamped to 0..255. For example, 196 at 50
     * gives 98, while 196 at 120 gives 276, which clamps to 255.
     */
    static int brightness(final int value, final int percent) {
        int brightened;
        if (percent < 100) {
            brightened = value * percent / 100;
        }
        else {
            brightened = value + (percent - 100) * 4;
        }
        if (brightened < 0) {
            brightened = 0;
        }
        if (brightened > 255) {
            brightened = 255;
        }
        return brightened;
    }

    /**
     * Fills a rounded panel at (n, n2) with width n3 and height n4 in the colour n5/n6/n7. When b
     * is true, three layered rectangles are drawn: a brightened copy offset down-right, a darkened
     * copy at the origin, and the base colour offset by (1, 2). When b is false, the panel is
     * either flat or, if b2 is true, a vertical gradient.
     */
    static void drawRaisedPanel(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b, final int n5, final int n6, final int n7, final boolean b2) {
        if (b) {
            graphics.setColor(brightness(n5, 120), brightness(n6, 120), brightness(n7, 120));
            graphics.fillRoundRect(n + 3, n2 + 4, n3 - 2, n4 - 1 - 2, 10, 10);
            graphics.setColor(brightness(n5, 50), brightness(n6, 50), brightness(n7, 50));
            graphics.fillRoundRect(n, n2, n3 - 1 - 2, n4 - 1 - 2, 10, 10);
            graphics.setColor(n5, n6, n7);
            graphics.fillRoundRect(n + 1, n2 + 2, n3 - 2, n4 - 1 - 2, 10, 10);
        }
        if (!b) {
            if (b2) {
                // The gradient paints 40 rectangles over one another, each shorter and brighter
                // than the last, so the top edge ends lightest. With n4 = 30, the first pass (i =
                // 100) covers all 30 pixels at 80% brightness, and the last pass (i = 61) covers
                // (30*20 + 30*1)/60 = 10 pixels at 119%.
                for (int i = 100; i > 60; --i) {
                    graphics.setColor(brightness(n5, 80 + (100 - i)), brightness(n6, 80 + (100 - i)), brightness(n7, 80 + (100 - i)));
                    graphics.fillRoundRect(n, n2, n3, (n4 * 20 + n4 * (i - 60)) / 60, 10, 10);
                }
            }
            else {
                graphics.setColor(n5, n6, n7);
                graphics.fillRoundRect(n, n2, n3, n4, 10, 10);
            }
        }
    }

    /**
     * Grey bevelled box; the arguments are corner coordinates, not a width and height.
     */
    static void drawBevelBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
        drawColoredBevel(graphics, n, n2, n3, n4, b, 196, 196, 196);
    }

    /**
     * Draws a box from corner (n, n2) to corner (n3, n4), filled with the colour n5/n6/n7. When b
     * is true, dark top-left edges and white bottom-right edges make it look sunken. When b is
     * false, the edges are reversed and an extra black outer edge on the bottom-right makes it
     * look raised.
     */
    static void drawColoredBevel(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b, final int n5, final int n6, final int n7) {
        if (b) {
            graphics.setColor(n5, n6, n7);
            graphics.fillRect(n, n2, n3 - n - 1, n4 - n2 - 1);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(n, n2, n3 - 1, n2);
            graphics.drawLine(n, n2, n, n4 - 1);
            graphics.setColor(64, 64, 64);
            graphics.drawLine(n + 1, n2 + 1, n3 - 1, n2 + 1);
            graphics.drawLine(n + 1, n2 + 1, n + 1, n4 - 1);
            graphics.setColor(255, 255, 255);
            graphics.drawLine(n3 - 1, n4 - 1, n + 1, n4 - 1);
            graphics.drawLine(n3 - 1, n4 - 1, n3 - 1, n2 + 1);
        }
        if (!b) {
            graphics.setColor(n5, n6, n7);
            graphics.fillRect(n, n2, n3 - n - 1, n4 - n2 - 1);
            graphics.setColor(255, 255, 255);
            graphics.drawLine(n + 1, n2 + 1, n3 - 1, n2 + 1);
            graphics.drawLine(n + 1, n2 + 1, n + 1, n4 - 1);
            graphics.setColor(64, 64, 64);
            graphics.drawLine(n3, n4 - 1, n + 1, n4 - 1);
            graphics.drawLine(n3 - 1, n4, n3 - 1, n2 + 1);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(n3, n4, n, n4);
            graphics.drawLine(n3, n4, n3, n2);
        }
    }

    /**
     * Draws text at an anchor point. With the platform font, the Graphics anchor is used as is.
     * With WindowFont, the offset is computed here: only the HCENTER, RIGHT and BOTTOM bits change
     * the position, and any other bits leave the text at the top-left. The result is then drawn 2
     * pixels higher.
     */
    static void drawAlignedText(final Graphics graphics, final String string, final int n, final int n2, final int n3) {
        if (!MainCanvas.windowFontOn) {
            graphics.drawString(string, n, n2, n3);
        }
        else {
            int n4 = 0;
            int n5 = 0;
            int n6 = 1;
            // WindowFont text is drawn at double size when the current Graphics font has
            // SIZE_LARGE, so every offset is scaled by n6. For a bold string 40 pixels wide in a
            // large font, HCENTER gives n4 = -2 * 20 = -40.
            if ((graphics.getFont().getSize() & Font.SIZE_LARGE) != 0) {
                n6 = 2;
            }
            if ((n3 & Graphics.HCENTER) != 0) {
                n4 = -1 * n6 * (WindowFont.textWidth(string, (graphics.getFont().getStyle() & Font.STYLE_BOLD) != 0, true) / 2);
            }
            if ((n3 & Graphics.RIGHT) != 0) {
                n4 = -1 * n6 * WindowFont.textWidth(string, (graphics.getFont().getStyle() & Font.STYLE_BOLD) != 0, true);
            }
            // For BOTTOM, the text is moved up by one scaled glyph height, less 2, so that the
            // common -2 shift below leaves the text's lower edge at the anchor.
            if ((n3 & Graphics.BOTTOM) != 0) {
                n5 = 2 + -1 * n6 * WindowFont.glyphHeight;
            }
            // Boldness and size are read back from the Graphics font, so callers select a style
            // with setFont before calling, even when WindowFont does the drawing.
            WindowFont.drawText(graphics, string, n + n4, n2 - 2 + n5, (graphics.getFont().getStyle() & Font.STYLE_BOLD) != 0, 0, 0, (graphics.getFont().getSize() & Font.SIZE_LARGE) != 0, true);
        }
    }

    /**
     * Full-screen frame with a title band across the top. The screen gets a raised bevel, then a
     * blue rounded band one line high with a gradient and an outline, then the text centred twice:
     * a grey copy offset by 1 pixel as a shadow, and a white copy over it.
     */
    static void drawTitleBar(final Graphics graphics, final String s) {
        final int n = 0;
        final int n2 = 0;
        final int n3 = 4 - getLineHeight() / 2;
        drawBevelBox(graphics, n, n2, screenWidth, screenHeight, false);
        graphics.setColor(0, 0, 196);
        graphics.fillRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        drawRaisedPanel(graphics, n + 3, n2 + 3, screenWidth - n - 5, getLineHeight(), false, 0, 0, 196, true);
        graphics.setColor(0, 0, 196);
        graphics.drawRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        graphics.setFont(Font.getFont(32, 1, 8));
        graphics.setColor(96, 96, 96);
        // The clip keeps a long title inside the band. Afterwards the clip is reset to the whole
        // screen rather than to any earlier clip.
        graphics.clipRect(n, n2 + 4, screenWidth - n - 4, getLineHeight() + 1);
        drawAlignedText(graphics, s, n + (screenWidth - n) / 2 + 1, n2 + 5, 0x1 | 0x10);
        graphics.setColor(255, 255, 255);
        drawAlignedText(graphics, s, n + (screenWidth - n) / 2, n2 + 4, 0x1 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same title band as drawTitleBar, but without the full-screen bevel, so it is painted over
     * whatever is already on the canvas.
     */
    static void drawTitleBarPlain(final Graphics graphics, final String s) {
        final int n = 0;
        final int n2 = 0;
        graphics.setColor(0, 0, 196);
        graphics.setColor(0, 0, 196);
        graphics.fillRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        drawRaisedPanel(graphics, n + 3, n2 + 3, screenWidth - n - 5, getLineHeight(), false, 0, 0, 196, true);
        graphics.setColor(0, 0, 196);
        graphics.drawRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        graphics.setFont(Font.getFont(32, 1, 8));
        graphics.setColor(96, 96, 96);
        graphics.clipRect(n, n2 + 4, screenWidth - n - 4, getLineHeight() + 1);
        drawAlignedText(graphics, s, n + (screenWidth - n) / 2 + 1, n2 + 5, 0x1 | 0x10);
        graphics.setColor(255, 255, 255);
        drawAlignedText(graphics, s, n + (screenWidth - n) / 2, n2 + 4, 0x1 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Title band with an icon. The text is left-aligned from x = 14, and the image is drawn after
     * the clip reset, vertically centred in the band at x = 4, so the clip never cuts it.
     */
    static void drawTitleBarIcon(final Graphics graphics, final String s, final Image image) {
        final int n = 0;
        final int n2 = 0;
        drawBevelBox(graphics, n, n2, screenWidth, screenHeight, false);
        graphics.setColor(0, 0, 196);
        graphics.fillRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        drawRaisedPanel(graphics, n + 3, n2 + 3, screenWidth - n - 5, getLineHeight(), false, 0, 0, 196, true);
        graphics.setColor(0, 0, 196);
        graphics.drawRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        graphics.setFont(Font.getFont(32, 1, 8));
        graphics.setColor(96, 96, 96);
        graphics.clipRect(n, n2 + 3, screenWidth - n - 6, getLineHeight() + 1);
        drawAlignedText(graphics, s, n + 15, n2 + 5, 0x4 | 0x10);
        graphics.setColor(255, 255, 255);
        drawAlignedText(graphics, s, n + 14, n2 + 4, 0x4 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(image, n + 4, n2 + getLineHeight() / 2 + 3, 0x2 | 0x4);
    }

    /**
     * Icon title band without the full-screen bevel, drawn over the existing content.
     */
    static void drawTitleBarIconPlain(final Graphics graphics, final String s, final Image image) {
        final int n = 0;
        final int n2 = 0;
        final int n3 = 4 - getLineHeight() / 2;
        graphics.setColor(0, 0, 196);
        graphics.fillRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        drawRaisedPanel(graphics, n + 3, n2 + 3, screenWidth - n - 5, getLineHeight(), false, 0, 0, 196, true);
        graphics.setColor(0, 0, 196);
        graphics.drawRoundRect(n + 3, n2 + 3, screenWidth - n - 6, getLineHeight() - 1, 10, 10);
        graphics.setFont(Font.getFont(32, 1, 8));
        graphics.clipRect(n, n2 + 3, screenWidth - n - 6, getLineHeight() + 1);
        graphics.setColor(96, 96, 96);
        drawAlignedText(graphics, s, n + 15, n2 + 5, 0x4 | 0x10);
        graphics.setColor(255, 255, 255);
        drawAlignedText(graphics, s, n + 14, n2 + 4, 0x4 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(image, n + 4, n2 + getLineHeight() / 2 + 3, 0x2 | 0x4);
    }

    /**
     * Title band inside a raised box whose corners are (n, n2) and (n3, n4). The band spans the
     * box width and the title is centred on it, while the horizontal clip limit is still taken
     * from screenWidth.
     */
    static void drawBoxedTitle(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        final int n5 = 4 - getLineHeight() / 2;
        drawBevelBox(graphics, n, n2, n3, n4, false);
        graphics.setColor(0, 0, 196);
        graphics.fillRoundRect(n + 3, n2 + 3, n3 - n - 6, getLineHeight() - 1, 10, 10);
        drawRaisedPanel(graphics, n + 3, n2 + 3, n3 - n - 5, getLineHeight(), false, 0, 0, 196, true);
        graphics.setColor(0, 0, 196);
        graphics.drawRoundRect(n + 3, n2 + 3, n3 - n - 6, getLineHeight() - 1, 10, 10);
        graphics.setFont(Font.getFont(32, 1, 8));
        graphics.clipRect(n, n2 + 3, screenWidth - n - 6, getLineHeight() + 1);
        graphics.setColor(96, 96, 96);
        drawAlignedText(graphics, s, n + (n3 - n) / 2 + 1, n2 + 5, 0x1 | 0x10);
        graphics.setColor(255, 255, 255);
        drawAlignedText(graphics, s, n + (n3 - n) / 2, n2 + 4, 0x1 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Boxed title with a left icon. No clip is set, so a long title can run past the band.
     */
    static void drawBoxedTitleIcon(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final Image image) {
        final int n5 = 4 - getLineHeight() / 2;
        drawBevelBox(graphics, n, n2, n3, n4, false);
        graphics.setColor(0, 0, 196);
        graphics.fillRoundRect(n + 3, n2 + 3, n3 - n - 6, getLineHeight() - 1, 10, 10);
        drawRaisedPanel(graphics, n + 3, n2 + 3, n3 - n - 5, getLineHeight(), false, 0, 0, 196, true);
        graphics.setColor(0, 0, 196);
        graphics.drawRoundRect(n + 3, n2 + 3, n3 - n - 6, getLineHeight() - 1, 10, 10);
        graphics.setFont(Font.getFont(32, 1, 8));
        graphics.setColor(96, 96, 96);
        drawAlignedText(graphics, s, n + 15, n2 + 5, 0x4 | 0x10);
        graphics.setColor(255, 255, 255);
        drawAlignedText(graphics, s, n + 14, n2 + 4, 0x4 | 0x10);
        graphics.drawImage(image, n + 4, n2 + getLineHeight() / 2 + 3, 0x2 | 0x4);
    }

    /**
     * Push button over the box from (n, n2) to (n3, n4). When b is true the bevel is sunken and
     * the label shifts 1 pixel right and down, which looks like a press. When b2 is true, a dotted
     * rectangle inset by 3 pixels marks focus.
     */
    static void drawCenteredButton(final Graphics graphics, final String string, final int n, final int n2, final int n3, final int n4, final boolean b, final boolean b2) {
        int n5;
        if (b) {
            n5 = 1;
        }
        else {
            n5 = 0;
        }
        drawBevelBox(graphics, n, n2, n3, n4, b);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(32, 0, 8));
        graphics.setColor(0, 0, 0);
        // The label is top-anchored 5 pixels above the vertical middle, which roughly centres one
        // line of small text.
        drawAlignedText(graphics, string, n + (n3 - n) / 2 + n5, n2 - 5 + (n4 - n2) / 2 + n5, 0x1 | 0x10);
        if (b2) {
            graphics.setStrokeStyle(1);
            graphics.drawRect(n + 3, n2 + 3, n3 - n - 6, n4 - n2 - 6);
            graphics.setStrokeStyle(0);
        }
    }

    /**
     * Small plain black text at any anchor; it changes the Graphics font and colour, and the
     * caller's settings are not restored.
     */
    static void drawPlainText(final Graphics graphics, final String string, final int n, final int n2, final int n3) {
        graphics.setFont(Font.getFont(32, 0, 8));
        graphics.setColor(0, 0, 0);
        drawAlignedText(graphics, string, n, n2, n3);
    }

    /**
     * Draws each character at a fixed pitch of n4 pixels, whatever the glyph widths, using the
     * platform font even when WindowFont is active. b selects bold, and b2 adds a light grey copy
     * 1 pixel down-right as a shadow.
     */
    static void drawSpacedText(final Graphics graphics, final String string, final int n, final int n2, final int n3, final int n4, final boolean b, final boolean b2) {
        if (b) {
            graphics.setFont(Font.getFont(32, 1, 8));
        }
        else {
            graphics.setFont(Font.getFont(32, 0, 8));
        }
        for (int i = 0; i < string.length(); ++i) {
            if (b2) {
                graphics.setColor(180, 180, 180);
                graphics.drawChar(string.charAt(i), n + i * n4 + 1, n2 + 1, n3);
            }
            graphics.setColor(0, 0, 0);
            graphics.drawChar(string.charAt(i), n + i * n4, n2, n3);
        }
    }

    /**
     * This and the three methods below only pick a font (small or large, plain or bold) before
     * calling drawShadowedText. Through drawAlignedText, the large ones double the WindowFont
     * size.
     */
    static void drawSmallText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        graphics.setFont(Font.getFont(32, 0, 8));
        drawShadowedText(graphics, s, n, n2, n3, n4, n5, n6, b);
    }

    static void drawSmallBoldText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        graphics.setFont(Font.getFont(32, 1, 8));
        drawShadowedText(graphics, s, n, n2, n3, n4, n5, n6, b);
    }

    static void drawLargeText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        graphics.setFont(Font.getFont(32, 0, 16));
        drawShadowedText(graphics, s, n, n2, n3, n4, n5, n6, b);
    }

    static void drawLargeBoldText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        graphics.setFont(Font.getFont(32, 1, 16));
        drawShadowedText(graphics, s, n, n2, n3, n4, n5, n6, b);
    }

    /**
     * When b is true, a light grey shadow is drawn 1 pixel down-right first, so the coloured text
     * n4/n5/n6 ends up on top.
     */
    static void drawShadowedText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        if (b) {
            graphics.setColor(180, 180, 180);
            drawAlignedText(graphics, s, n + 1, n2 + 1, n3);
        }
        graphics.setColor(n4, n5, n6);
        drawAlignedText(graphics, s, n, n2, n3);
    }

    /**
     * The small outlined variants go through drawAlignedText and so follow WindowFont. The large
     * variants use drawOutlinedRaw, which always uses the platform font.
     */
    static void drawSmallOutlined(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        graphics.setFont(Font.getFont(32, 0, 8));
        drawOutlinedImpl(graphics, s, n, n2, n3, n4, n5, n6, n7, n8, n9);
    }

    static void drawSmallBoldOutlined(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        graphics.setFont(Font.getFont(32, 1, 8));
        drawOutlinedImpl(graphics, s, n, n2, n3, n4, n5, n6, n7, n8, n9);
    }

    static void drawLargeOutlined(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        graphics.setFont(Font.getFont(32, 0, 16));
        drawOutlinedRaw(graphics, s, n, n2, n3, n4, n5, n6, n7, n8, n9);
    }

    static void drawLargeBoldOutlined(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        graphics.setFont(Font.getFont(32, 1, 16));
        drawOutlinedRaw(graphics, s, n, n2, n3, n4, n5, n6, n7, n8, n9);
    }

    /**
     * Outline effect: four copies in the outline colour n7/n8/n9, shifted one pixel left, right,
     * up and down, then the fill colour n4/n5/n6 drawn on top at the true position.
     */
    static void drawOutlinedRaw(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        graphics.setColor(n7, n8, n9);
        graphics.drawString(s, n + 1, n2, n3);
        graphics.drawString(s, n - 1, n2, n3);
        graphics.drawString(s, n, n2 - 1, n3);
        graphics.drawString(s, n, n2 + 1, n3);
        graphics.setColor(n4, n5, n6);
        graphics.drawString(s, n, n2, n3);
    }

    static void drawOutlinedImpl(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        graphics.setColor(n7, n8, n9);
        drawAlignedText(graphics, s, n + 1, n2, n3);
        drawAlignedText(graphics, s, n - 1, n2, n3);
        drawAlignedText(graphics, s, n, n2 - 1, n3);
        drawAlignedText(graphics, s, n, n2 + 1, n3);
        graphics.setColor(n4, n5, n6);
        drawAlignedText(graphics, s, n, n2, n3);
    }

    /**
     * Label box centred horizontally on n, 25 pixels below n2. Its width is estimated at 6 pixels
     * per character instead of being measured. For a 5-character label, the box starts at n - 16
     * and is 33 pixels wide by 12 high. When b is false it is a white box with black text; when b
     * is true it is a navy box with white text and a dotted border.
     */
    static void drawTooltip(final Graphics graphics, final String s, final int n, final int n2, final boolean b) {
        if (!b) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(n - s.length() * 3 - 1, n2 + 25, 3 + s.length() * 6, 12);
            drawPlainText(graphics, s, n, n2 + 27, 0x1 | 0x10);
        }
        else {
            graphics.setColor(0, 0, 128);
            final int n3 = n - s.length() * 3 - 1;
            final int n4 = 3 + s.length() * 6;
            graphics.fillRect(n3, n2 + 25, n4, 12);
            drawSmallText(graphics, s, n, n2 + 27, 0x1 | 0x10, 255, 255, 255, false);
            graphics.setColor(196, 196, 196);
            graphics.setStrokeStyle(1);
            graphics.drawRect(n3, n2 + 25, n4 - 1, 11);
            graphics.setStrokeStyle(0);
        }
    }

    /**
     * The image is top-centred at (n, n2) and its label box sits 25 pixels lower, so icons up to
     * that height do not overlap the label.
     */
    static void drawIconLabel(final Graphics graphics, final Image image, final String s, final int n, final int n2, final boolean b) {
        graphics.drawImage(image, n, n2, 0x1 | 0x10);
        drawTooltip(graphics, s, n, n2, b);
    }

    /**
     * Progress bar over the rectangle (n, n2) to (n3, n4), showing progress n6 out of n5. The fill
     * width is (n3 - n - 4) * n6 / n5, and the caption has one decimal place. When n5 is zero, the
     * fill is skipped and the caption reads 0.0%.
     */
    static void drawBarWithPercent(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        graphics.setColor(196, 196, 196);
        graphics.fillRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(64, 64, 64);
        graphics.drawRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(0, 0, 255);
        if (n5 != 0) {
            drawRaisedPanel(graphics, n + 2, n2 + 2, (n3 - n - 4) * n6 / n5, n4 - n2 - 3, false, 0, 0, 230, true);
        }
        graphics.setColor(60, 60, 60);
        graphics.setFont(Font.getFont(32, 1, 8));
        // The decimal is computed with integer arithmetic. For n6 = 1 and n5 = 3, barPercent = 33
        // and the per-mille value is 333, so tenths = 333 - 330 = 3 and the caption is "33.3%".
        // This stays exact only while n6 * 1000 fits in an int.
        barPercent = n5 == 0 ? 0 : n6 * 100 / n5;
        tenths = n5 == 0 ? 0 : n6 * 1000 / n5;
        tenths -= barPercent * 10;
        drawSmallBoldOutlined(graphics, barPercent + "." + tenths + "%", n + (n3 - n) / 2, n2 + 3, 0x1 | 0x10, 60, 60, 60, 255, 255, 255);
    }

    static void drawBarPercentText(final Graphics graphics, final int n, final int n2, final int n3, final int n4, int n5, final int n6) {
        graphics.setColor(196, 196, 196);
        graphics.fillRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(64, 64, 64);
        graphics.drawRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(0, 0, 255);
        // A zero total is replaced by 1 so that the divisions below cannot throw; with a value of
        // 0 the bar is empty and reads 0%.
        if (n5 == 0) {
            n5 = 1;
        }
        drawRaisedPanel(graphics, n + 2, n2 + 2, (n3 - n - 4) * n6 / n5, n4 - n2 - 3, false, 0, 0, 230, true);
        graphics.setColor(60, 60, 60);
        graphics.setFont(Font.getFont(32, 1, 8));
        drawSmallBoldOutlined(graphics, Integer.toString(n6 * 100 / n5) + "%", n + (n3 - n) / 2, n2 + 3, 0x1 | 0x10, 60, 60, 60, 255, 255, 255);
    }

    /**
     * Bar whose caption shows the value relative to the midpoint of the range, with a plus sign
     * when positive. With n5 = 10: n6 = 7 shows "+2", 5 shows "0", and 3 shows "-2". The caption
     * is centred vertically in the bar.
     */
    static void drawBarDelta(final Graphics graphics, final int n, final int n2, final int n3, final int n4, int n5, final int n6) {
        graphics.setColor(196, 196, 196);
        graphics.fillRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(64, 64, 64);
        graphics.drawRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(0, 0, 255);
        if (n5 == 0) {
            n5 = 1;
        }
        drawRaisedPanel(graphics, n + 2, n2 + 2, (n3 - n - 4) * n6 / n5, n4 - n2 - 3, false, 0, 0, 230, true);
        graphics.setColor(60, 60, 60);
        graphics.setFont(Font.getFont(32, 1, 8));
        String s = Integer.toString(n6 - n5 / 2);
        if (n6 - n5 / 2 > 0) {
            s = "+" + s;
        }
        drawSmallBoldOutlined(graphics, s, n + (n3 - n) / 2, n2 + (n4 - n2) / 2 - getLineHeight() / 2, 0x1 | 0x10, 60, 60, 60, 255, 255, 255);
    }

    /**
     * Bar captioned with the raw value n6 instead of a percentage. A zero total is treated as 1,
     * as in the other bars.
     */
    static void drawBarValue(final Graphics graphics, final int n, final int n2, final int n3, final int n4, int n5, final int n6) {
        graphics.setColor(196, 196, 196);
        graphics.fillRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(64, 64, 64);
        graphics.drawRoundRect(n, n2, n3 - n, n4 - n2, 10, 10);
        graphics.setColor(0, 0, 255);
        if (n5 == 0) {
            n5 = 1;
        }
        drawRaisedPanel(graphics, n + 2, n2 + 2, (n3 - n - 4) * n6 / n5, n4 - n2 - 3, false, 0, 0, 230, true);
        graphics.setColor(60, 60, 60);
        graphics.setFont(Font.getFont(32, 1, 8));
        drawSmallBoldOutlined(graphics, Integer.toString(n6), n + (n3 - n) / 2, n2 + (n4 - n2) / 2 - getLineHeight() / 2, 0x1 | 0x10, 60, 60, 60, 255, 255, 255);
    }

    /**
     * Scroll bar whose thumb length equals the track height, which gives a square thumb. n6 is the
     * position within 0..n5.
     */
    static void drawHorizontalBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawHorizontalBarRaw(graphics, n, n2, n3, n4, n5, n6, n4 - n2);
    }

    static void drawVerticalBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawVerticalBarRaw(graphics, n, n2, n3, n4, n5, n6, n3 - n);
    }

    /**
     * Scroll bar whose thumb length is the fraction n7/n8 of the track width. n8 must be non-zero,
     * because the division is done here before any check.
     */
    static void drawHorizontalBarFraction(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        drawHorizontalBarRaw(graphics, n, n2, n3, n4, n5, n6, (n3 - n) * n7 / n8);
    }

    static void drawVerticalBarFraction(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        drawVerticalBarRaw(graphics, n, n2, n3, n4, n5, n6, (n4 - n2) * n7 / n8);
    }

    /**
     * Draws a grey track from (n, n2) to (n3, n4), then a raised thumb of length n7. The thumb is
     * placed so that n6 = 0 puts it at the start and n6 = n5 puts it at the end. For a track 100
     * pixels wide with a 10-pixel thumb and n5 = 9, n6 = 9 puts the thumb at 90..100. When n5 is
     * zero no thumb is drawn.
     */
    static void drawHorizontalBarRaw(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        graphics.setColor(128, 128, 128);
        graphics.fillRect(n, n2, n3 - n + 1, n4 - n2 + 1);
        graphics.setColor(160, 160, 160);
        graphics.drawRect(n, n2, n3 - n, n4 - n2);
        barPercent = n7;
        if (n5 != 0) {
            drawCenteredButton(graphics, "", n + (n3 - n - barPercent) * n6 / n5, n2, n + barPercent + (n3 - n - barPercent) * n6 / n5, n4, false, false);
        }
    }

    /**
     * Vertical counterpart of drawHorizontalBarRaw. The track and thumb are drawn one pixel left
     * of n, and the thumb moves down the track as n6 goes from 0 to n5.
     */
    static void drawVerticalBarRaw(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        graphics.setColor(128, 128, 128);
        graphics.fillRect(n - 1, n2, n3 - n + 1, n4 - n2 + 1);
        graphics.setColor(160, 160, 160);
        graphics.drawRect(n - 1, n2, n3 - n, n4 - n2);
        barPercent = n7;
        if (n5 != 0) {
            drawCenteredButton(graphics, "", n - 1, n2 + (n4 - n2 - barPercent) * n6 / n5, n3 - 1, n2 + barPercent + (n4 - n2 - barPercent) * n6 / n5, false, false);
        }
    }

    /**
     * Soft-key bar across the bottom of the screen, one line plus 2 pixels high, with a green
     * gradient and a top rule. The left label is bottom-left and the right label is bottom-right.
     * An enabled label is black and sits 1 pixel above the bottom edge; a disabled one is grey and
     * sits on the edge.
     */
    static void drawSoftKeys(final Graphics graphics, final String s, final boolean b, final String s2, final boolean b2) {
        final int lineHeight = getLineHeight();
        drawRaisedPanel(graphics, 0, screenHeight - lineHeight - 1, screenWidth, lineHeight + 2, false, 156, 204, 156, true);
        graphics.setColor(128, 160, 128);
        graphics.drawLine(2, screenHeight - lineHeight - 1, screenWidth - 3, screenHeight - lineHeight - 1);
        if (b) {
            drawSmallText(graphics, s, 4, screenHeight - 1, 0x20 | 0x4, 0, 0, 0, false);
        }
        else {
            drawSmallText(graphics, s, 4, screenHeight, 0x20 | 0x4, 160, 160, 160, false);
        }
        if (b2) {
            drawSmallText(graphics, s2, screenWidth - 5, screenHeight - 1, 0x20 | 0x8, 0, 0, 0, false);
        }
        else {
            drawSmallText(graphics, s2, screenWidth - 5, screenHeight, 0x20 | 0x8, 160, 160, 160, false);
        }
    }

    /**
     * Soft-key labels only, with a shadow and no bar, drawn straight over the existing screen
     * content.
     */
    static void drawSoftKeysSmall(final Graphics graphics, final String s, final boolean b, final String s2, final boolean b2) {
        if (b) {
            drawSmallText(graphics, s, 4, screenHeight - 1, 0x20 | 0x4, 0, 0, 0, true);
        }
        else {
            drawSmallText(graphics, s, 4, screenHeight, 0x20 | 0x4, 160, 160, 160, true);
        }
        if (b2) {
            drawSmallText(graphics, s2, screenWidth - 5, screenHeight - 1, 0x20 | 0x8, 0, 0, 0, true);
        }
        else {
            drawSmallText(graphics, s2, screenWidth - 5, screenHeight, 0x20 | 0x8, 160, 160, 160, true);
        }
    }

    /**
     * Soft-key bar with a third label centred at the bottom, following the same enabled and
     * disabled rules as drawSoftKeys.
     */
    static void drawSoftKeysThree(final Graphics graphics, final String s, final boolean b, final String s2, final boolean b2, final String s3, final boolean b3) {
        final int lineHeight = getLineHeight();
        drawRaisedPanel(graphics, 0, screenHeight - lineHeight - 1, screenWidth, lineHeight + 2, false, 156, 204, 156, true);
        graphics.setColor(128, 160, 128);
        graphics.drawLine(2, screenHeight - lineHeight - 1, screenWidth - 3, screenHeight - lineHeight - 1);
        if (b) {
            drawSmallText(graphics, s, 4, screenHeight - 1, 0x20 | 0x4, 0, 0, 0, false);
        }
        else {
            drawSmallText(graphics, s, 4, screenHeight, 0x20 | 0x4, 160, 160, 160, false);
        }
        if (b2) {
            drawSmallText(graphics, s2, screenWidth / 2, screenHeight - 1, 0x20 | 0x1, 0, 0, 0, false);
        }
        else {
            drawSmallText(graphics, s2, screenWidth / 2, screenHeight, 0x20 | 0x1, 160, 160, 160, false);
        }
        if (b3) {
            drawSmallText(graphics, s3, screenWidth - 5, screenHeight - 1, 0x20 | 0x8, 0, 0, 0, false);
        }
        else {
            drawSmallText(graphics, s3, screenWidth - 5, screenHeight, 0x20 | 0x8, 160, 160, 160, false);
        }
    }

    /**
     * Light blue disc of diameter n3 with its top-left corner at (n, n2). When b is true, it adds
     * a black centre half the diameter and a white highlight a quarter of the diameter.
     */
    static void drawOrb(final Graphics graphics, final int n, final int n2, final boolean b, final int n3) {
        graphics.setColor(96, 222, 255);
        graphics.fillArc(n, n2, n3, n3, 0, 360);
        graphics.setColor(48, 111, 160);
        graphics.drawArc(n, n2, n3, n3, 0, 360);
        if (b) {
            graphics.setColor(0, 0, 0);
            graphics.fillArc(n + n3 / 4, n2 + n3 / 4, n3 / 2, n3 / 2, 0, 360);
            graphics.setColor(255, 255, 255);
            graphics.fillArc(n + n3 / 3, n2 + n3 / 3, n3 / 4, n3 / 4, 0, 360);
        }
    }

    /**
     * Radio-style mark sized to the row height, with its shadowed label starting one row height to
     * the right.
     */
    static void drawOrbLabel(final Graphics graphics, final String s, final int n, final int n2, final boolean b) {
        drawOrb(graphics, n, n2, b, getLineHeight() - 2);
        drawSmallText(graphics, s, n + getLineHeight() + 1, n2, 0x10 | 0x4, 0, 0, 0, true);
    }

    /**
     * Sunken 11-pixel box with a white interior. When b is true, a check mark is drawn from two
     * parallel strokes, each 2 pixels thick.
     */
    static void drawCheckbox(final Graphics graphics, final int n, final int n2, final boolean b) {
        drawBevelBox(graphics, n, n2, n + 11, n2 + 11, true);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(n + 2, n2 + 2, 7, 7);
        if (b) {
            graphics.setColor(0, 0, 0);
            graphics.drawLine(n + 3, n2 + 6, n + 4, n2 + 7);
            graphics.drawLine(n + 3, n2 + 5, n + 4, n2 + 6);
            graphics.drawLine(n + 4, n2 + 7, n + 7, n2 + 4);
            graphics.drawLine(n + 4, n2 + 6, n + 7, n2 + 3);
        }
    }

    /**
     * Checkbox followed by its shadowed label 12 pixels to the right, one pixel lower.
     */
    static void drawCheckboxLabel(final Graphics graphics, final String s, final int n, final int n2, final boolean b) {
        drawCheckbox(graphics, n, n2, b);
        drawSmallText(graphics, s, n + 12, n2 + 0x1, 0x10 | 0x4, 0, 0, 0, true);
    }

    /**
     * Moves the selection down one item. The selected item is scrollOffset + cursorPos. The cursor
     * moves until it reaches the last visible row, and after that the list scrolls. From the last
     * item it wraps to the top. With 5 items and 3 rows: cursor 2 at offset 1 (item 3) goes to
     * offset 2 (item 4), and the next step goes back to 0, 0.
     */
    static void advanceList(final MenuState list) {
        if (list.scrollOffset + list.cursorPos < list.itemCount - 1) {
            if (list.cursorPos == list.visibleRows - 1) {
                ++list.scrollOffset;
            }
            else {
                ++list.cursorPos;
            }
        }
        else {
            list.scrollOffset = 0;
            list.cursorPos = 0;
        }
    }

    /**
     * Moves the selection up one item: the cursor first, then the scroll offset. From the first
     * item it wraps to the last one, placing it on the bottom row when the list fills the view;
     * with 5 items and 3 rows, that gives cursor 2 at offset 2.
     */
    static void retreatList(final MenuState list) {
        if (list.scrollOffset + list.cursorPos > 0) {
            if (list.cursorPos == 0) {
                --list.scrollOffset;
            }
            else {
                --list.cursorPos;
            }
        }
        else if (list.itemCount > list.visibleRows - 1) {
            // This branch runs when itemCount >= visibleRows, so the offset itemCount -
            // visibleRows is never negative.
            list.cursorPos = list.visibleRows - 1;
            list.scrollOffset = list.itemCount - list.visibleRows;
        }
        else {
            list.cursorPos = list.itemCount - 1;
            list.scrollOffset = 0;
        }
    }

    /**
     * Absolute index of the selected item.
     */
    static int listIndex(final MenuState list) {
        return list.scrollOffset + list.cursorPos;
    }

    /**
     * Handles only the Canvas UP and DOWN game actions, with wrap-around. It returns true when one
     * of them moved the selection, so any other action is reported as unhandled.
     */
    static boolean handleListKey(final MenuState list, final int gameAction) {
        boolean b = false;
        if (gameAction == Canvas.UP) {
            retreatList(list);
            b = true;
        }
        if (gameAction == Canvas.DOWN) {
            advanceList(list);
            b = true;
        }
        return b;
    }

    /**
     * Same cursor-then-scroll movement and wrap rule as advanceList, applied to an ImageList.
     */
    static void advanceImageList(final ImageList list) {
        if (list.cursorPos + list.scrollOffset < list.itemCount - 1) {
            if (list.cursorPos == list.visibleRows - 1) {
                ++list.scrollOffset;
            }
            else {
                ++list.cursorPos;
            }
        }
        else {
            list.scrollOffset = 0;
            list.cursorPos = 0;
        }
    }

    static void retreatImageList(final ImageList list) {
        if (list.cursorPos + list.scrollOffset > 0) {
            if (list.cursorPos == 0) {
                --list.scrollOffset;
            }
            else {
                --list.cursorPos;
            }
        }
        else if (list.itemCount > list.visibleRows - 1) {
            list.cursorPos = list.visibleRows - 1;
            list.scrollOffset = list.itemCount - list.visibleRows;
        }
        else {
            list.cursorPos = list.itemCount - 1;
            list.scrollOffset = 0;
        }
    }

    /**
     * Absolute index of the selected image-list item.
     */
    static int imageListIndex(final ImageList list) {
        return list.scrollOffset + list.cursorPos;
    }

    /**
     * Resets the list to its first item and shows the third argument as the number of visible
     * rows. The labels are copied into a new array, so later changes to the caller's array do not
     * affect the list, and every item starts enabled.
     */
    static void initList(final MenuState list, final String[] array, final int selectedIndex) {
        list.itemCount = array.length;
        list.visibleRows = selectedIndex;
        list.scrollOffset = 0;
        list.cursorPos = 0;
        list.labels = new String[array.length];
        list.enabled = new boolean[array.length];
        for (int i = 0; i < list.itemCount; ++i) {
            list.labels[i] = array[i];
            list.enabled[i] = true;
        }
    }

    /**
     * Like initList, but each item's enabled flag comes from array2, which must be at least as
     * long as the label array or the copy throws.
     */
    static void initListWithFlags(final MenuState list, final String[] array, final int selectedIndex, final boolean[] array2) {
        list.itemCount = array.length;
        list.visibleRows = selectedIndex;
        list.scrollOffset = 0;
        list.cursorPos = 0;
        list.labels = new String[array.length];
        list.enabled = new boolean[array.length];
        for (int i = 0; i < list.itemCount; ++i) {
            list.labels[i] = array[i];
            list.enabled[i] = array2[i];
        }
    }

    /**
     * Sets up an image list at its first item. Labels and images are copied into new arrays of the
     * label count, so the image array must have at least that many entries.
     */
    static void initImageList(final ImageList list, final String[] array, final Image[] array2, final int visibleRows) {
        list.itemCount = array.length;
        list.visibleRows = visibleRows;
        list.scrollOffset = 0;
        list.cursorPos = 0;
        list.labels = new String[array.length];
        for (int i = 0; i < list.itemCount; ++i) {
            list.labels[i] = array[i];
        }
        list.images = new Image[array.length];
        for (int i = 0; i < list.itemCount; ++i) {
            list.images[i] = array2[i];
        }
    }

    /**
     * Paints a list below the title band. The layout is a framed white area visibleRows lines
     * tall, with a scroll bar on the right and a highlighted selected row. The selected label is
     * drawn first in grey at (7, +6), and the loop then draws it in black or dim grey at (6, +5),
     * so the grey copy acts as its shadow.
     */
    static void drawList(final Graphics graphics, final MenuState list) {
        final int lineHeight = getLineHeight();
        graphics.setColor(160, 160, 160);
        graphics.drawRect(3, lineHeight + 3, screenWidth - 10, 1 + list.visibleRows * lineHeight);
        // The scroll bar's range is itemCount - 1 and its position is the selected index, so a
        // list with one item shows no thumb.
        drawVerticalBar(graphics, screenWidth - 6, lineHeight + 3, screenWidth - 2, lineHeight + 4 + list.visibleRows * lineHeight, list.itemCount - 1, list.scrollOffset + list.cursorPos);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(4, lineHeight + 4, screenWidth - 11, list.visibleRows * lineHeight);
        // A disabled selected item gets a grey highlight instead of the blue one, and its label
        // shadow uses the same dim grey as its text.
        if (list.itemCount > 0) {
            if (list.enabled[list.scrollOffset + list.cursorPos]) {
                graphics.setColor(96, 222, 255);
                graphics.fillRoundRect(5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 13, lineHeight, 5, 5);
                drawRaisedPanel(graphics, 5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 13, lineHeight, false, 96, 222, 255, true);
                graphics.setColor(48, 111, 160);
                graphics.drawRoundRect(5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 14, lineHeight - 1, 5, 5);
                // The clip is set only when there is a selection, which keeps long labels out of
                // the scroll bar column. It is reset to the full screen at the end.
                graphics.clipRect(4, lineHeight + 4, screenWidth - 13, list.visibleRows * lineHeight);
                drawSmallText(graphics, list.labels[list.scrollOffset + list.cursorPos], 7, lineHeight + 6 + lineHeight * list.cursorPos, 0x10 | 0x4, 180, 180, 180, false);
            }
            else {
                graphics.setColor(180, 180, 180);
                graphics.fillRoundRect(5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 13, lineHeight, 5, 5);
                drawRaisedPanel(graphics, 5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 13, lineHeight, false, 180, 180, 180, true);
                graphics.setColor(48, 111, 160);
                graphics.drawRoundRect(5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 14, lineHeight - 1, 5, 5);
                graphics.clipRect(4, lineHeight + 4, screenWidth - 13, list.visibleRows * lineHeight);
                drawSmallText(graphics, list.labels[list.scrollOffset + list.cursorPos], 7, lineHeight + 6 + lineHeight * list.cursorPos, 0x10 | 0x4, 127, 127, 127, false);
            }
        }
        for (int i = 0; i < list.visibleRows; ++i) {
            if (list.scrollOffset + i < list.itemCount) {
                if (list.enabled[list.scrollOffset + i]) {
                    drawSmallText(graphics, list.labels[list.scrollOffset + i], 6, lineHeight + 5 + i * lineHeight, 0x10 | 0x4, 0, 0, 0, false);
                }
                else {
                    drawSmallText(graphics, list.labels[list.scrollOffset + i], 6, lineHeight + 5 + i * lineHeight, 0x10 | 0x4, 127, 127, 127, false);
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Image list painter. Rows grow to the first image's height plus 2 when that is taller than a
     * text line, and the highlight is always blue because image lists have no enabled flags. Each
     * visible row shows an icon, vertically centred at x = 6, and a label from x = 23.
     */
    static void drawImageList(final Graphics graphics, final ImageList list) {
        int lineHeight = getLineHeight();
        try {
            // Only the first image sets the row height, so taller images in later rows can overlap
            // their neighbours.
            if (list.itemCount > 0 && lineHeight < list.images[0].getHeight() + 2) {
                lineHeight = list.images[0].getHeight() + 2;
            }
            graphics.setColor(160, 160, 160);
            graphics.drawRect(3, lineHeight + 3, screenWidth - 10, 1 + list.visibleRows * lineHeight);
            drawVerticalBar(graphics, screenWidth - 6, lineHeight + 3, screenWidth - 2, lineHeight + 4 + list.visibleRows * lineHeight, list.itemCount - 1, list.scrollOffset + list.cursorPos);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(4, lineHeight + 4, screenWidth - 11, list.visibleRows * lineHeight);
            if (list.itemCount > 0) {
                graphics.setColor(96, 222, 255);
                graphics.fillRoundRect(5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 13, lineHeight, 5, 5);
                drawRaisedPanel(graphics, 5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 13, lineHeight, false, 96, 222, 255, true);
                graphics.setColor(48, 111, 160);
                graphics.drawRoundRect(5, lineHeight + 4 + lineHeight * list.cursorPos, screenWidth - 14, lineHeight - 1, 5, 5);
                graphics.clipRect(4, lineHeight + 4, screenWidth - 13, list.visibleRows * lineHeight);
                drawSmallText(graphics, list.labels[list.scrollOffset + list.cursorPos], 24, lineHeight + 7 + lineHeight * list.cursorPos, 0x10 | 0x4, 180, 180, 180, false);
            }
            for (int i = 0; i < list.visibleRows; ++i) {
                if (list.scrollOffset + i < list.itemCount) {
                    try {
                        graphics.drawImage(list.images[list.scrollOffset + i], 6, lineHeight + 4 + lineHeight * i + lineHeight / 2, 0x2 | 0x4);
                    }
                    catch (Exception ex) {
                        // When an image cannot be drawn, for example a missing entry, the row
                        // shows FileBrowser.icons[1] instead.
                        graphics.drawImage(FileBrowser.icons[1], 6, lineHeight + 4 + lineHeight * i + lineHeight / 2, 0x2 | 0x4);
                    }
                    try {
                        drawSmallText(graphics, list.labels[list.scrollOffset + i], 23, lineHeight + 6 + i * lineHeight, 0x10 | 0x4, 0, 0, 0, false);
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        catch (Exception ex3) {}
        // The outer catch stops drawing at the first unhandled failure, but the clip is still
        // reset here to the full screen.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Handles UP and DOWN for an image list and reports whether the key was one of them.
     */
    static boolean handleImageListKey(final ImageList list, final int gameAction) {
        boolean b = false;
        if (gameAction == Canvas.UP) {
            retreatImageList(list);
            b = true;
        }
        if (gameAction == Canvas.DOWN) {
            advanceImageList(list);
            b = true;
        }
        return b;
    }

    /**
     * Starts a fetch with a new HttpFetch held in currentFetch, then opens the URL with
     * Connector.open. Any failure, including a connection that is not an HttpConnection, marks the
     * fetch failed with a fixed message instead of throwing. No request is sent until
     * fetchResponse.
     */
    static HttpFetch openConnection(final String s) {
        (currentFetch = new HttpFetch()).connection = null;
        currentFetch.inputStream = null;
        currentFetch.failed = false;
        currentFetch.errorMessage = "";
        try {
            currentFetch.connection = (HttpConnection)Connector.open(s);
        }
        catch (Exception ex) {
            currentFetch.failed = true;
            currentFetch.errorMessage = "\u041d\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f";
        }
        return currentFetch;
    }

    /**
     * Second step of a fetch. Reading the status code sends the request. Any status other than 200
     * is treated as a failure whose message includes the code, and responseCode stays -1 when no
     * status could be read. On success it opens the input stream, records the MIME type in
     * contentType, and selects encoding 1.
     */
    static HttpFetch fetchResponse(final HttpFetch fetch) {
        fetch.responseCode = -1;
        if (!fetch.failed) {
            try {
                fetch.responseCode = fetch.connection.getResponseCode();
            }
            catch (Exception ex) {
                fetch.failed = true;
                fetch.errorMessage = "\u041d\u0435\u0442 \u043e\u0442\u0432\u0435\u0442\u0430";
            }
        }
        if (!fetch.failed && fetch.responseCode != 200) {
            fetch.failed = true;
            fetch.errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 HTTP: " + Integer.toString(fetch.responseCode);
        }
        if (!fetch.failed) {
            try {
                fetch.inputStream = ((InputConnection)fetch.connection).openInputStream();
                contentType = ((ContentConnection)fetch.connection).getType();
                // The encoding is always set to 1, so this reader maps bytes with the first
                // upper-half table.
                fetch.encoding = 1;
            }
            catch (Exception ex2) {
                fetch.failed = true;
                fetch.errorMessage = "\u041d\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u0430";
            }
        }
        return fetch;
    }

    // Maps a byte value to a character through one of the two 256-entry tables
    public static String lookupChar(final int code, final int encoding) {
        // Any other encoding value yields an empty string. A byte value beyond the end of the
        // lookup string throws StringIndexOutOfBoundsException.
        String s = "";
        if (encoding == 1) {
            s = (padding + asciiTable + cp1251Table).substring(code, code + 1);
        }
        if (encoding == 2) {
            s = (padding + asciiTable + koi8Table).substring(code, code + 1);
        }
        return s;
    }

    /**
     * Reads one line byte by byte, mapping each byte to a character, until a newline or the end of
     * the stream. The newline is not included, but a carriage return before it is kept and mapped
     * like any other byte. It returns an empty string for a failed fetch, an empty line or the end
     * of data; lastByte tells these apart.
     */
    static String readLine(final HttpFetch fetch) {
        lineBuffer = "";
        if (!fetch.failed) {
            try {
                // The non-short-circuit & still reads before testing, so -1 and 10 both stop the
                // loop.
                while (((lastByte = fetch.inputStream.read()) != -1) & lastByte != 10) {
                    lineBuffer += lookupChar(lastByte, fetch.encoding);
                }
            }
            catch (Exception ex) {
                // A read error or a failed lookup marks the whole fetch failed, and whatever part
                // of the line was already read is still returned.
                fetch.failed = true;
                fetch.errorMessage = "\u041e\u0431\u0440\u044b\u0432 \u0441\u0432\u044f\u0437\u0438";
            }
        }
        return lineBuffer;
    }

    /**
     * Reads and maps a single byte. The result is empty at the end of the stream, at a newline, or
     * when the fetch has failed, and lastChar holds the raw value that was read.
     */
    static String readChar(final HttpFetch fetch) {
        lineBuffer = "";
        if (!fetch.failed) {
            try {
                if (((lastChar = fetch.inputStream.read()) != -1) & lastChar != 10) {
                    lineBuffer = lookupChar(lastChar, fetch.encoding);
                }
            }
            catch (Exception ex) {
                fetch.failed = true;
                fetch.errorMessage = "\u041e\u0431\u0440\u044b\u0432 \u0441\u0432\u044f\u0437\u0438";
            }
        }
        return lineBuffer;
    }

    /**
     * Closes the stream, then the connection, and ignores errors from either; fields that are
     * still null, as after a failed open, are skipped. The HttpFetch object and currentFetch are
     * left unchanged.
     */
    static void closeConnection(final HttpFetch fetch) {
        if (fetch.inputStream != null) {
            try {
                fetch.inputStream.close();
            }
            catch (Exception ex) {}
        }
        if (fetch.connection != null) {
            try {
                fetch.connection.close();
            }
            catch (Exception ex2) {}
        }
    }
}
