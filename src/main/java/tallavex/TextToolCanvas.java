/*
 * Lets the user place and style TextToolCanvas.text over the editor's image before returning to
 * the editor canvas. Number keys toggle bold, italic and underline, or change spacing when
 * BitmapFont is loaded, and they also pick face, size and alignment. Arrow keys move a cursor that
 * scrolls the view at the image edges. Holding a key starts a Timer whose RepeatTask replays
 * keyPressed, but only after paint has set tickPending, so one move happens per painted frame and
 * the step grows the longer the key is held. Almost all state is static and shared with
 * PaintCanvas, BitmapFont and UiPainter.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class TextToolCanvas
extends Canvas implements CommandListener {
  static Image backBuffer;

  /**
   * Selects the path taken on a first paint and the HUD title. keyPressed sets it whenever either
   * soft key hands control back to the editor.
   */
  static boolean editing;
  static boolean boldOn;
  static boolean italicOn;
  static boolean underlineOn;
  static boolean showHud = true;
  static int drawX;
  static int drawY;
  static int cursorX;
  static int cursorY;
  static int panX;
  static int panY;
  static int visibleWidth;
  static int visibleHeight;
  static int alignH;
  static int alignV;
  /**
   * These three fields feed Font.getFont(face, style, size) in that order. fontStyle holds a FACE_
   * constant, where 0 is FACE_SYSTEM. fontFlags holds STYLE_ bits: 1 bold, 2 italic, 4 underlined.
   * fontFace holds a SIZE_ constant.
   */
  static int fontStyle;
  static int fontFlags;
  static int fontFace;
  static int charSpacing = 0;
  static int lineSpacing = 0;
  static int lineHeight;
  static int colorLevel;
  static int repeatStep;
  /**
   * The key replayed by RepeatTask. It is fixed when repeating starts and kept until keyReleased
   * stops the timer.
   */
  static int repeatKey = 0;
  static int repeatCount;
  static int holdCount = 0;
  /**
   * While true, the next paint resets cursor, pan, alignment and font choices from PaintCanvas
   * instead of using what keys have set.
   */
  static boolean firstFrame = true;
  static boolean held = false;
  static boolean repeating = false;
  /**
   * Set at the end of every paint and cleared by RepeatTask. This limits the timer to one replayed
   * key press per completed frame.
   */
  static boolean tickPending = false;
  static boolean paused = false;

  static String text = "";
  static TextBox textBox;
  String statusText;

  static int offsetY;
  static int offsetX;

  Timer repeatTimer;
  RepeatTask repeatTask;

  static Displayable savedDisplay;

  /**
   * Runs on the Timer thread, not the UI thread. It calls the owner's key handlers directly, so
   * those handlers and paint share the static fields without any locking.
   */
  static class RepeatTask
  extends TimerTask {
    private final TextToolCanvas owner;
    RepeatTask(TextToolCanvas canvas) {
      owner = canvas;
    }
    /**
     * Each 100 ms tick does one of two things. If the canvas is no longer shown, it stops the
     * repeat. Otherwise it replays repeatKey only when a paint has happened since the last replay,
     * raising repeatCount so the step can grow.
     */
    public void run() {
      // a key still held when the canvas is left is released here, as its release goes to the next screen
      if (!owner.isShown()) {
        owner.keyReleased(repeatKey);
      } else if (tickPending) {
        tickPending = false;
        repeatCount++;
        owner.keyPressed(repeatKey);
      }
    }
  }

  public TextToolCanvas() {
    try {
      setFullScreenMode(true);
    } catch (Exception e) {}
    try {
      initCommands();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initCommands() throws Exception {
    firstFrame = true;
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
  }

  /**
   * Starts at most one Timer per hold, guarded by repeating. The first replay comes 100 ms after
   * the platform's first repeat event, and keyRepeated calls during the hold are ignored.
   */
  public void keyRepeated(int keyCode) {
    if (!repeating) {
      repeatKey = keyCode;
      repeating = true;
      repeatTimer = new Timer();
      repeatTask = new RepeatTask(this);
      repeatCount = 0;
      repeatTimer.schedule(repeatTask, 100L, 100L);
    }
  }

  /**
   * Handles both real presses and presses replayed by RepeatTask. The call key toggles the HUD and
   * then also runs through the else branch below, which rebuilds fontFlags and repaints a second
   * time.
   */
  public void keyPressed(int keyCode) {
    if (keyCode == PaintCanvas.keyCall) {
      showHud = !showHud;
      repaint();
      serviceRepaints();
    }
    // Both soft keys return to the editor with editing set. Only the right key also sets
    // previewing, and it first copies the old editing value into PaintCanvas.fastMode.
    if (keyCode == PaintCanvas.keySoftLeft | keyCode == PaintCanvas.keySoftRight) {
      if (keyCode == PaintCanvas.keySoftLeft) {
        editing = true;
        PaintCanvas.dirty = true;
        PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }
      if (keyCode == PaintCanvas.keySoftRight) {
        PaintCanvas.fastMode = editing;
        editing = true;
        PaintCanvas.dirty = true;
        PaintCanvas.previewing = true;
        PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }
    }
    else {
      // fontFlags is rebuilt from zero on every press, so the style bits always match the three
      // toggles. The underline bit is added only on the system-font path.
      fontFlags = 0;

      if (keyCode == 49) boldOn = !boldOn;
      if (keyCode == 50) italicOn = !italicOn;
      if (boldOn) fontFlags += 1;
      if (italicOn) fontFlags += 2;

      // Keys 3 to 6 mean different things per font path. With a system font they toggle underline
      // and pick the face (4 system, 5 monospace, 6 proportional). With BitmapFont they adjust
      // spacing (3 and 6 line spacing, 4 and 5 character spacing), and the spacing values have no
      // bounds.
      if (!BitmapFont.loaded) {
        if (keyCode == 51) underlineOn = !underlineOn;
        if (underlineOn) fontFlags += 4;

        if (keyCode == 52) fontStyle = 0;
        if (keyCode == 53) fontStyle = Font.FACE_MONOSPACE;
        if (keyCode == 54) fontStyle = Font.FACE_PROPORTIONAL;
      }
      else {
        if (keyCode == 54) lineSpacing++;
        if (keyCode == 52) charSpacing--;
        if (keyCode == 53) charSpacing++;
        if (keyCode == 51) lineSpacing--;
      }

      // Key 7 cycles small, medium, large and back to small. A fontFace that holds none of these
      // three sizes is left unchanged.
      if (keyCode == 55) {
        if (fontFace == Font.SIZE_SMALL) {
          fontFace = Font.SIZE_MEDIUM;
        } else if (fontFace == Font.SIZE_MEDIUM) {
          fontFace = Font.SIZE_LARGE;
        } else if (fontFace == Font.SIZE_LARGE) {
          fontFace = Font.SIZE_SMALL;
        }
      }

      if (held) holdCount++;
      else      holdCount = 0;

      // Step grows while a key is held down, capped at 20
      if (repeating) {
        // For example, repeatCount 0 to 2 gives step 1, 3 to 5 gives step 2, and 57 gives 20. At
        // count 60 the result 21 is capped back to 20.
        repeatStep = repeatCount / 3 + 1;
        // Resetting repeatCount to 60 keeps the step at 20 on every later tick and stops the
        // counter from growing without limit.
        if (repeatStep > 20) { repeatStep = 20; repeatCount = 60; }
      } else {
        repeatStep = 1;
      }
      if (keyCode == PaintCanvas.keyUp) cursorY -= repeatStep;
      if (keyCode == PaintCanvas.keyDown) cursorY += repeatStep;
      if (keyCode == PaintCanvas.keyLeft)  cursorX -= repeatStep;
      if (keyCode == PaintCanvas.keyRight) cursorX += repeatStep;
      // Key 8 cycles LEFT, HCENTER, RIGHT and back to LEFT. The HCENTER test must come before the
      // LEFT test. If the two were swapped, one press would move LEFT to HCENTER and then straight
      // on to RIGHT.
      if (keyCode == 56) {
        if (alignH == Graphics.RIGHT) { alignH = Graphics.LEFT; }
        else {
          if (alignH == Graphics.HCENTER) alignH = Graphics.RIGHT;
          if (alignH == Graphics.LEFT) alignH = Graphics.HCENTER;
        }
      }
      if (keyCode == 57) {
        if (alignV == Graphics.TOP) { alignV = Graphics.BOTTOM; }
        else { alignV = Graphics.TOP; }
      }

      // Key 0 returns to the editor with menuLabel "tt" only in editing mode. Otherwise it just
      // repaints, like every other key here.
      if (keyCode == 48 & editing) {
        PaintCanvas.menuLabel = "tt";
        PaintCanvas.dirty = true;
        PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }
      else {
        repaint();
        serviceRepaints();
      }
    }
  }

  /**
   * Also called by RepeatTask when the canvas is hidden. Clearing repeating lets the next
   * keyRepeated start a fresh timer with repeatCount back at 0.
   */
  public void keyReleased(int keyCode) {
    held = false;
    if (repeating) {
      try { repeatTimer.cancel(); } catch (Exception e) {}
      repeatTimer = null;
      repeating = false;
    }
  }

  // Draws the text in its style at (x, y) with the current colour
  static void drawTextAt(Graphics g, int x, int y) {
    // Sets the system font even on the BitmapFont path, where it is not used for the text.
    g.setFont(Font.getFont(fontStyle, fontFlags, fontFace));

    if (!BitmapFont.loaded)
      g.drawString(text, x, y, alignH | alignV);
    else {

      offsetX = 0;
      offsetY = 0;

      // Width is the scaled glyph width plus (length - 1) * charSpacing. For example, a width of
      // 40 with 5 characters and spacing 2 gives 48, so the centre offset is -24 and the right
      // offset is -48. Empty text makes the spacing term -charSpacing.
      if (alignH == Graphics.HCENTER) {
        offsetX = -1 * (BitmapFont.textWidthScaled(text, (fontFlags & 0x01) != 0, editing, italicOn) + ((text.length() - 1) * charSpacing)) / 2;
      }
      if (alignH == Graphics.RIGHT) {
        offsetX = -1 * (BitmapFont.textWidthScaled(text, (fontFlags & 0x01) != 0, editing, italicOn) + ((text.length() - 1) * charSpacing));
      }
      // BitmapFont text is drawn from its top-left corner, so bottom alignment moves it up by one
      // glyph height.
      if (alignV == Graphics.BOTTOM) {
        offsetY = -1 * BitmapFont.glyphHeight;
      }
      BitmapFont.drawText(g, text, x + offsetX, y + offsetY, (fontFlags & 0x01) != 0, charSpacing, lineSpacing, italicOn, editing);
    }
  }

  /**
   * Exactly one of the two first-frame blocks runs. Both clear firstFrame, so the drawing block
   * below runs in the same paint.
   */
  protected void paint(Graphics g) {

    if ((!editing & firstFrame)) {
      firstFrame = false;

      lineHeight = UiPainter.getLineHeight();

      cursorX = PaintCanvas.anchorX + PaintCanvas.nudgeX;
      cursorY = PaintCanvas.anchorY + PaintCanvas.nudgeY;
      panX = 0;
      panY = 0;
      alignH = Graphics.LEFT;
      alignV = Graphics.TOP;
      fontStyle = 0;
      fontFlags = 0;
      fontFace = Font.SIZE_SMALL;
      boldOn = false;
      italicOn = false;
      underlineOn = false;

      // Only on the non-editing first frame is the editor image copied into a new backBuffer of
      // the same gridCols by gridCols2 size.
      backBuffer = Image.createImage(PaintCanvas.gridCols, PaintCanvas.gridCols2);
      backBuffer.getGraphics().drawImage(PaintCanvas.canvasImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      // The visible area is the image size capped by the screen size. For example, an image 320
      // wide on a 240-wide screen gives 240, and an image 100 wide gives 100.
      if (PaintCanvas.gridCols < PaintCanvas.screenWidth + 1) visibleWidth = PaintCanvas.gridCols; else
      visibleWidth = PaintCanvas.screenWidth;
      if (PaintCanvas.gridCols2 < PaintCanvas.screenHeight + 1) visibleHeight = PaintCanvas.gridCols2; else
      visibleHeight = PaintCanvas.screenHeight;
    }

    // Reached only with editing set. It does the same reset but keeps the existing backBuffer.
    if (firstFrame) {
      firstFrame = false;

      lineHeight = UiPainter.getLineHeight();

      cursorX = PaintCanvas.anchorX + PaintCanvas.nudgeX;
      cursorY = PaintCanvas.anchorY + PaintCanvas.nudgeY;
      panX = 0;
      panY = 0;
      alignH = Graphics.LEFT;
      alignV = Graphics.TOP;
      fontStyle = 0;
      fontFlags = 0;
      fontFace = Font.SIZE_SMALL;
      boldOn = false;
      italicOn = false;
      underlineOn = false;

      if (PaintCanvas.gridCols < PaintCanvas.screenWidth + 1) visibleWidth = PaintCanvas.gridCols; else
      visibleWidth = PaintCanvas.screenWidth;
      if (PaintCanvas.gridCols2 < PaintCanvas.screenHeight + 1) visibleHeight = PaintCanvas.gridCols2; else
      visibleHeight = PaintCanvas.screenHeight;
    }

    if (!firstFrame) {

      // The cursor is in view coordinates. When it leaves the view, the pan absorbs the overshoot
      // unless that would pass the image edge. For example, panX 10 and drawX -3 give panX 7 and
      // drawX 0. With panX 2, panning is refused and drawX stays -3.
      drawX = cursorX;
      drawY = cursorY;

      // Scroll the view when the cursor leaves the visible area
      if (drawX < 0 && panX + drawX >= 0)
      { panX = panX + drawX; drawX = 0; }
      // Right edge: with visibleWidth 240, gridCols 320, panX 0 and drawX 245, the pan becomes 245
      // - 239 = 6 and drawX becomes 239.
      if (drawX > visibleWidth - 1 && drawX <= PaintCanvas.gridCols - 1 - panX)
        { panX = panX + drawX - (visibleWidth - 1);
          drawX = visibleWidth - 1; }
      if (drawY < 0 && panY + drawY >= 0)
      { panY = panY + drawY; drawY = 0; }
      if (drawY > visibleHeight - 1 && drawY <= PaintCanvas.gridCols2 - 1 - panY)
        { panY = panY + drawY - (visibleHeight - 1);
          drawY = visibleHeight - 1; }

      // The clamped position is stored back, so later key moves start from where the cursor is
      // actually drawn.
      cursorX = drawX;
      cursorY = drawY;

      g.setColor(196, 196, 196);
      g.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);

      // The image and its marks are drawn shifted by the pan and clipped to the image's own area,
      // leaving the grey fill around a small image.
      g.clipRect(0 - panX, 0 - panY, PaintCanvas.gridCols, PaintCanvas.gridCols2);
      g.drawImage(PaintCanvas.canvasImage, 0 - panX, 0 - panY, Graphics.LEFT | Graphics.TOP);
      PaintCanvas.paintMarks(g, 0, 0, PaintCanvas.gridCols, PaintCanvas.gridCols2, panX, panY, 1);

      g.setClip(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
      g.setColor(PaintCanvas.toRgb(PaintCanvas.colorA));
      // The text is clipped to the PaintCanvas.panX and PaintCanvas.panY rectangle of prevCols by
      // prevRows, moved by this canvas's pan. Any part of the text outside that rectangle does not
      // appear.
      g.clipRect(PaintCanvas.panX - panX, PaintCanvas.panY - panY, PaintCanvas.prevCols, PaintCanvas.prevRows);
      drawTextAt(g, cursorX, cursorY);

      g.setClip(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);

      if (showHud) {
        if (editing) {
          UiPainter.drawSmallText(g, Strings.get(291), PaintCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
        }
        else {
          UiPainter.drawSmallText(g, Strings.get(292), PaintCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
        }

        // Shows image coordinates, so the pan is added back to the view-space cursor.
        UiPainter.drawSmallText(g, "" +
          Integer.toString(cursorX + panX) +
          ";" +
          Integer.toString(cursorY + panY), PaintCanvas.screenWidth - 5, 17, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);

        if (!BitmapFont.loaded) {
          // Each style indicator is black when its toggle is on and grey (128) when it is off. It
          // is also drawn with the toggle's value as UiPainter's last flag.
          if (underlineOn) colorLevel = 0; else colorLevel = 128;
            UiPainter.drawSmallText(g, Strings.get(293), PaintCanvas.screenWidth - UiPainter.textWidth("W"), 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, colorLevel, colorLevel, colorLevel, underlineOn);
          if (italicOn) colorLevel = 0; else colorLevel = 128;
            UiPainter.drawSmallText(g, Strings.get(294), PaintCanvas.screenWidth - UiPainter.textWidth("W") * 2, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, colorLevel, colorLevel, colorLevel, italicOn);
        }
        else {
          if (italicOn) colorLevel = 0; else colorLevel = 128;
            UiPainter.drawSmallText(g, "x2", PaintCanvas.screenWidth - 10, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, colorLevel, colorLevel, colorLevel, italicOn);
        }

        if (boldOn) colorLevel = 0; else colorLevel = 128;
          UiPainter.drawSmallText(g, Strings.get(295), PaintCanvas.screenWidth - UiPainter.textWidth("W") * 3, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, colorLevel, colorLevel, colorLevel, boldOn);

        if (!BitmapFont.loaded) {
          if (fontStyle == 0) statusText = Strings.get(296);
          if (fontStyle == Font.FACE_MONOSPACE) statusText = Strings.get(297);
          if (fontStyle == Font.FACE_PROPORTIONAL) statusText = Strings.get(298);
          UiPainter.drawSmallText(g, statusText, PaintCanvas.screenWidth - 5, 17 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        }
        else {
          UiPainter.drawSmallText(g, "" +
            Integer.toString(charSpacing) +
            " " +
            Integer.toString(lineSpacing), PaintCanvas.screenWidth - 5, 17 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        }

        if (!BitmapFont.loaded) {
          if (fontFace == Font.SIZE_SMALL) statusText = Strings.get(299);
          if (fontFace == Font.SIZE_MEDIUM) statusText = Strings.get(300);
          if (fontFace == Font.SIZE_LARGE) statusText = Strings.get(301);
          UiPainter.drawSmallText(g, statusText, PaintCanvas.screenWidth - 5, 17 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        }

        statusText = "";
        if (alignH == Graphics.LEFT) statusText += Strings.get(302);
        if (alignH == Graphics.HCENTER) statusText += Strings.get(303);
        if (alignH == Graphics.RIGHT) statusText += Strings.get(304);
        if (alignV == Graphics.TOP) statusText += Strings.get(305);
        if (alignV == Graphics.BOTTOM) statusText += Strings.get(306);
        UiPainter.drawSmallText(g, statusText, PaintCanvas.screenWidth - 5, 17 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        UiPainter.drawSoftKeysSmall(g, Strings.get(14), true, Strings.get(15), true);
      }
    }

    // Allows RepeatTask to replay the held key once more, now that this frame is finished.
    tickPending = true;
  }
}
