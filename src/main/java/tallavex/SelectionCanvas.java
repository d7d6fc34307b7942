/*
 * Full-screen picker for a rectangular region of the PaintCanvas image, driven by a one-pixel
 * keypad cursor. The cursor is kept in view coordinates and scrollX/scrollY shift the image, so an
 * image coordinate is cursor plus scroll. keyPressed moves the cursor by an unchecked step, and
 * the next paint scrolls or wraps it back into view. Key 5 alternates between anchoring a start
 * corner and fixing the end corner. Confirming puts the corners in order and writes origin and
 * size back to PaintCanvas. A Timer replays held keys with growing steps, paced by paint through
 * the static repaintNeeded flag.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SelectionCanvas extends Canvas implements CommandListener {

    /**
     * Requests one frame of locator squares around the cursor. paint clears it after drawing.
     */
    static boolean showMarker = false;
    static int repeatCount = 0;
    static boolean keyHeld = false;
    /**
     * Pixels moved per key event: 1 for a fresh press, growing with repeatTicks during a repeat,
     * up to 20.
     */
    static int step;
    /**
     * Cursor inside the visible area, within 0..viewWidth-1 and 0..viewHeight-1 once paint has
     * normalized it.
     */
    static int cursorX;
    static int cursorY;
    /**
     * Offset of the view into the image. Adding it to the cursor gives image coordinates.
     */
    static int scrollX;
    static int scrollY;
    /**
     * 0 while idle. 1 after a start corner is anchored, while the end corner follows the cursor.
     */
    static int phase;
    /**
     * Selection corners in image coordinates. They may be in either order until updateSelection
     * sorts them.
     */
    static int startX;
    static int endX;
    static int startY;
    static int endY;
    /**
     * Visible area: the smaller of the image size (gridCols, gridCols2) and the screen size.
     */
    static int viewHeight;
    static int viewWidth;
    /**
     * Gates the one-time setup in paint. Being static, it is shared by all instances.
     */
    static boolean firstPaint = true;
    static boolean showInfo = true;
    /**
     * Created for each hold in keyRepeated and cancelled in keyReleased.
     */
    Timer repeatTimer;
    KeyRepeatTask repeatTask;
    static int repeatKey = 0;
    
    /**
     * Set at the end of every paint and consumed by the repeat task, so at most one replayed key
     * is handled per completed paint.
     */
    static boolean repaintNeeded = false;
    static boolean repeating = false;
    /**
     * Replayed presses in the current hold. It drives step.
     */
    static int repeatTicks;
    
    public SelectionCanvas() {
        try {
            setFullScreenMode(true);
        } catch (Exception exception) {}

        try {
            installListener();
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

   private void installListener() throws Exception 
   {
      setCommandListener(this);
   }
   
   public void commandAction(Command c, Displayable d) 
   {
   }

    /**
     * Sorts each corner pair so start <= end, then publishes the origin and the inclusive size.
     * For example, startX 10 and endX 4 become 4..10, giving panX 4 and prevCols 7. The setup in
     * paint reverses this mapping.
     */
    public void updateSelection() {
        if(endX < startX) {
            int i = endX;
            endX = startX;
            startX = i;
        }
        if(endY < startY) {
            int j = endY;
            endY = startY;
            startY = j;
        }
        PaintCanvas.panX = startX;
        PaintCanvas.panY = startY;
        PaintCanvas.prevCols = (endX - startX) + 1;
        PaintCanvas.prevRows = (endY - startY) + 1;
    }

    /**
     * Starts one 100 ms repeating timer on the first platform repeat event. Later events are
     * ignored while it runs, so acceleration depends only on the timer's ticks.
     */
    public void keyRepeated(int i) 
    {
        if (!repeating) 
        {
            repeatKey = i;
            repeating = true;
            repeatTimer = new Timer();
            repeatTask = new KeyRepeatTask(this);
            repeatTicks = 0;
            repeatTimer.schedule(repeatTask, 100L, 100L);
        }
    }

    /**
     * Stops the timer and clears repeating, so the next hold starts again from repeatTicks 0 and
     * step 1. A failure to cancel is ignored.
     */
    public void keyReleased(int i) 
    {
        keyHeld = false;
        if(repeating)
        {
           try 
           {
                repeatTimer.cancel();
           }
           catch (Exception localException) { }
           repeatTimer = null;
           repeating = false;
        }
    }
    
    /**
     * Moves the cursor without bounds checks; paint scrolls or wraps it afterwards. Arrows move
     * along one axis, and keys 1, 3, 7 and 9 (codes 49, 51, 55, 57) move diagonally, each by step
     * pixels.
     */
    public void keyPressed(int i) 
    {
        if(keyHeld) 
        {
            repeatCount++;
        } else 
        {
            repeatCount = 0;
        }
        if(repeating) 
        {
          // Ticks 0..2 give step 1, ticks 3..5 give step 2, and from tick 57 the step is 20.
          // Resetting repeatTicks to 60 keeps later ticks at the cap instead of letting the count
          // grow without end.
          step = (repeatTicks / 3) + 1;
          if (step > 20) 
          {
            step = 20;
            repeatTicks = 60;
          }
        }
        else 
        {
          step = 1;
        }
        // The key equal to PaintCanvas.keyCall toggles the information overlay.
        if(i == PaintCanvas.keyCall) {
            showInfo = !showInfo;
            repaint();
            serviceRepaints();
        }
        if(getGameAction(i) == 5) {
            cursorX += step;
            repaint();
            serviceRepaints();
        }
        if(getGameAction(i) == 2) {
            cursorX -= step;
            repaint();
            serviceRepaints();
        }
        if(getGameAction(i) == 6) {
            cursorY += step;
            repaint();
            serviceRepaints();
        }
        if(getGameAction(i) == 1) {
            cursorY -= step;
            repaint();
            serviceRepaints();
        }
        if(i == 49) {
            cursorX -= step;
            cursorY -= step;
            repaint();
            serviceRepaints();
        }
        if(i == 51) {
            cursorX += step;
            cursorY -= step;
            repaint();
            serviceRepaints();
        }
        if(i == 55) {
            cursorX -= step;
            cursorY += step;
            repaint();
            serviceRepaints();
        }
        if(i == 57) {
            cursorX += step;
            cursorY += step;
            repaint();
            serviceRepaints();
        }
        // Key 5 (code 53): the first press anchors the start corner at the cursor's image
        // position, and the second press fixes the end corner there.
        if(i == 53) {
            if(phase == 0) {
                phase = 1;
                startX = cursorX + scrollX;
                startY = cursorY + scrollY;
                repaint();
                serviceRepaints();
            } else {
                phase = 0;
                endX = cursorX + scrollX;
                endY = cursorY + scrollY;
                repaint();
                serviceRepaints();
            }
        }
        // If a corner is still floating at confirm, the cursor becomes the end corner, so a
        // selection can be finished without pressing 5 a second time.
        if(i == PaintCanvas.keySoftLeft) {
            if(phase == 1) {
                endX = cursorX + scrollX;
                endY = cursorY + scrollY;
            }
            updateSelection();
            PaintCanvas.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editorCanvas);
        }
        // Completes the selection the same way as confirm, then hands the region to a ToolPanelCanvas
        // in its mode 2.
        if(i == PaintCanvas.keySoftRight) {
            if(phase == 1) {
                endX = cursorX + scrollX;
                endY = cursorY + scrollY;
            }
            updateSelection();
            ToolPanelCanvas.mode = 2;
            PaintCanvas.showDisplayable(new ToolPanelCanvas());
        }
        // Pound (35) shows the locator squares for one frame.
        if(i == 35) {
            showMarker = true;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Top-left corner: the smaller coordinate on each axis, shifted by PaintCanvas.coordMode and
     * joined with a comma.
     */
    public String formatMin(int i, int j, int k, int l) {
        int i1 = i <= k ? i : k;
        int j1 = j <= l ? j : l;
        return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(i1 + PaintCanvas.coordMode)))).append(",").append(Integer.toString(j1 + PaintCanvas.coordMode))));
    }

    /**
     * Bottom-right corner: the larger coordinate on each axis, with the same shift.
     */
    public String formatMax(int i, int j, int k, int l) {
        int i1 = i <= k ? k : i;
        int j1 = j <= l ? l : j;
        return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(i1 + PaintCanvas.coordMode)))).append(",").append(Integer.toString(j1 + PaintCanvas.coordMode))));
    }

    /**
     * Inclusive size from unordered corners. For example, (3,5) and (7,2) give 5x4.
     */
    public String formatSize(int i, int j, int k, int l) {
        int i1 = i <= k ? i : k;
        int j1 = i <= k ? k : i;
        int k1 = j <= l ? j : l;
        int l1 = j <= l ? l : j;
        return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString((j1 - i1) + 1)))).append("x").append(Integer.toString((l1 - k1) + 1))));
    }

    /**
     * Draws the outline one pixel outside the selection in view coordinates, so the selected
     * pixels stay visible; a single pixel at x gets a rectangle from x-1 to x+1. A solid yellow
     * pass under a dotted blue pass gives a two-colour dashed border. The stroke is then reset to
     * solid.
     */
    public void drawSelection(Graphics graphics, int i, int j, int k, int l) {
        int i1 = i <= k ? i : k;
        int j1 = i <= k ? k : i;
        int k1 = j <= l ? j : l;
        int l1 = j <= l ? l : j;
        graphics.setColor(255, 255, 0);
        graphics.drawRect((i1 - 1) - scrollX, (k1 - 1) - scrollY, j1 - i1 + 2, l1 - k1 + 2);
        graphics.setColor(0, 0, 255);
        graphics.setStrokeStyle(1);
        graphics.drawRect((i1 - 1) - scrollX, (k1 - 1) - scrollY, j1 - i1 + 2, l1 - k1 + 2);
        graphics.setStrokeStyle(0);
    }

    protected void paint(Graphics graphics) {
        // One-time setup maps PaintCanvas state into this screen. The cursor comes from
        // cursorX2/cursorY2 plus the nudge offsets. The corners come from panX/panY and the
        // inclusive prevCols/prevRows.
        if(firstPaint) {
            firstPaint = false;
            cursorX = PaintCanvas.cursorX2 + PaintCanvas.nudgeX;
            cursorY = PaintCanvas.cursorY2 + PaintCanvas.nudgeY;
            scrollX = 0;
            scrollY = 0;
            phase = 0;
            startX = PaintCanvas.panX;
            startY = PaintCanvas.panY;
            endX = (PaintCanvas.prevCols + startX) - 1;
            endY = (PaintCanvas.prevRows + startY) - 1;
            if(PaintCanvas.gridCols < PaintCanvas.screenWidth + 1) {
                viewWidth = PaintCanvas.gridCols;
            } else {
                viewWidth = PaintCanvas.screenWidth;
            }
            if(PaintCanvas.gridCols2 < PaintCanvas.screenHeight + 1) {
                viewHeight = PaintCanvas.gridCols2;
            } else {
                viewHeight = PaintCanvas.screenHeight;
            }
        }
        // Left edge: if no scroll is left, the cursor wraps to the image's last column. For
        // example, gridCols 300, viewWidth 240, scroll 0 and cursor -1 give cursorX 239 and
        // scrollX 60, i.e. column 299. Otherwise the view scrolls by the overshoot and the cursor
        // rests on column 0.
        if(cursorX < 0) {
            if(scrollX + cursorX < 0) {
                cursorX = viewWidth - 1;
                scrollX = (PaintCanvas.gridCols - cursorX) - 1;
            } else {
                scrollX += cursorX;
                cursorX = 0;
            }
        }
        // Right edge: beyond the image's last column the cursor wraps to column 0 and scroll
        // resets. Otherwise scroll takes the excess. For example, scroll 0, cursor 241 and view
        // 240 give scrollX 2 and cursorX 239, which is image column 241.
        if(cursorX > viewWidth - 1) {
            if(cursorX > (PaintCanvas.gridCols - 1) - scrollX) {
                cursorX = 0;
                scrollX = 0;
            } else {
                scrollX = (scrollX + cursorX) - (viewWidth - 1);
                cursorX = viewWidth - 1;
            }
        }
        // The vertical axis follows the same rules, using gridCols2 and viewHeight.
        if(cursorY < 0) {
            if(scrollY + cursorY < 0) {
                cursorY = viewHeight - 1;
                scrollY = (PaintCanvas.gridCols2 - cursorY) - 1;
            } else {
                scrollY += cursorY;
                cursorY = 0;
            }
        }
        if(cursorY > viewHeight - 1) {
            if(cursorY > (PaintCanvas.gridCols2 - 1) - scrollY) {
                cursorY = 0;
                scrollY = 0;
            } else {
                scrollY = (scrollY + cursorY) - (viewHeight - 1);
                cursorY = viewHeight - 1;
            }
        }
        // The grey fill shows around an image smaller than the screen. The view clip keeps the
        // image and marks inside the view. The full-screen clip is then restored for the overlays.
        graphics.setColor(196, 196, 196);
        graphics.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
        graphics.clipRect(0, 0, viewWidth, viewHeight);
        graphics.drawImage(PaintCanvas.canvasImage, 0 - scrollX, 0 - scrollY, Graphics.LEFT|Graphics.TOP);
        PaintCanvas.paintMarks(graphics, 0, 0, viewWidth, viewHeight, scrollX, scrollY, 1);
        graphics.setClip(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
        // Idle: shows the stored selection and a one-pixel cursor in a colour that contrasts with
        // getPixel at the cursor. Anchored: the rectangle stretches from the start corner to the
        // live cursor.
        if(phase == 0) {
            drawSelection(graphics, startX, startY, endX, endY);
            graphics.setColor(PaintCanvas.contrastColor(PaintCanvas.getPixel(cursorX + scrollX, cursorY + scrollY)));
            graphics.fillRect(cursorX, cursorY, 1, 1);
        } else {
            drawSelection(graphics, startX, startY, cursorX + scrollX, cursorY + scrollY);
        }
        if(showInfo) {
            UiPainter.drawSmallText(graphics, Strings.get(232), PaintCanvas.screenWidth / 2, 2, Graphics.HCENTER|Graphics.TOP, 0, 0, 0, true);
            int i;
            int j;
            // While anchoring, the readouts use the cursor as the second corner, so they update as
            // it moves.
            if(phase == 0) {
                i = endX;
                j = endY;
            } else {
                i = cursorX + scrollX;
                j = cursorY + scrollY;
            }
            UiPainter.drawSmallText(graphics, formatMin(startX, startY, i, j), PaintCanvas.screenWidth - 5, 2 + UiPainter.getLineHeight(), Graphics.TOP|Graphics.RIGHT, 0, 0, 0, true);
            UiPainter.drawSmallText(graphics, formatMax(startX, startY, i, j), PaintCanvas.screenWidth - 5, 2 + UiPainter.getLineHeight() * 2, Graphics.TOP|Graphics.RIGHT, 0, 0, 0, true);
            UiPainter.drawSmallText(graphics, formatSize(startX, startY, i, j), PaintCanvas.screenWidth - 5, 2 + UiPainter.getLineHeight() * 3, Graphics.TOP|Graphics.RIGHT, 0, 0, 0, true);
            // Cursor position in image coordinates, shifted by coordMode and separated by a colon.
            UiPainter.drawSmallText(graphics, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString((cursorX + scrollX) + PaintCanvas.coordMode)))).append(":").append(Integer.toString((cursorY + scrollY) + PaintCanvas.coordMode)))), PaintCanvas.screenWidth - 5, 2 + UiPainter.getLineHeight() * 4, Graphics.TOP|Graphics.RIGHT, 0, 0, 0, true);
            UiPainter.drawSoftKeysSmall(graphics, Strings.get(190), true, Strings.get(15), true);
        }
        // Three coloured squares with black squares between them, centred on the cursor and drawn
        // for this frame only.
        if(showMarker) {
            showMarker = false;
            graphics.setColor(255, 0, 0);
            graphics.drawRect(cursorX - 2, cursorY - 2, 4, 4);
            graphics.setColor(0, 255, 0);
            graphics.drawRect(cursorX - 4, cursorY - 4, 8, 8);
            graphics.setColor(0, 0, 255);
            graphics.drawRect(cursorX - 6, cursorY - 6, 12, 12);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(cursorX - 1, cursorY - 1, 2, 2);
            graphics.drawRect(cursorX - 3, cursorY - 3, 6, 6);
            graphics.drawRect(cursorX - 5, cursorY - 5, 10, 10);
        }
        // Marks this frame as done, so the repeat task may replay the held key once more.
        repaintNeeded = true;
    }
    
    /**
     * Timer job that replays the held key. It runs every 100 ms on the timer's thread but acts
     * only after a paint has set repaintNeeded, so movement never runs ahead of the display.
     */
    static class KeyRepeatTask extends TimerTask {

      private final SelectionCanvas owner;

      KeyRepeatTask(SelectionCanvas displayScreen) 
      {
        owner = displayScreen;
      }
      
      public void run() 
      {
        // A key still held when the canvas is left is released here, as its release goes to the
        // next screen.
        if (!owner.isShown())
        {
          owner.keyReleased(repeatKey);
        }
        else if (repaintNeeded) 
        {  
          repaintNeeded = false;
          // Only ticks that act are counted, so step grows with visible moves rather than elapsed
          // time.
          repeatTicks++;
          owner.keyPressed(repeatKey);
        } 
      }
    }
}
