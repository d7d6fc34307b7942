/*
 * Lets the user move a one-pixel cursor over the shared PaintCanvas image with the arrow and
 * number keys and sample the color under it. The sampled color is handed back to the editor,
 * either as the transparent color for a PNG, GIF or ICO export or after choosing an effect. State
 * lives in static fields shared with the repeat timer: keyPressed only moves the cursor and asks
 * for a repaint, and paint scrolls or wraps the cursor back into the image, draws it and sets
 * painted. KeyRepeatTask replays a held key every 100 ms, but only after a paint has finished.
 * needsInit must be set before the canvas is shown, so that paint copies the image and screen
 * sizes from PaintCanvas.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class EditCanvas extends Canvas implements CommandListener {
   static boolean keyHeld = false;
   /**
    * Pixels moved per key event: 1 for a single press, growing toward 20 while the timer repeats a
    * key.
    */
   static int step;
   /**
    * Cursor position in screen coordinates inside the view; the image pixel under it is at cursor
    * plus scroll.
    */
   static int cursorX;
   static int cursorY;
   /**
    * Image offset drawn at the screen origin, changed by paint when the cursor crosses a view
    * edge.
    */
   static int scrollX;
   static int scrollY;
   static int imageWidth;
   static int imageHeight;
   static int lineHeight;
   static int screenWidth;
   static int screenHeight;
   static int effectIndex;
   /**
    * View size is the smaller of the image and screen sizes, set during paint's init step.
    */
   static int viewHeight;
   static int viewWidth;
   /**
    * Last value read by PaintCanvas.getPixel on key '5'; colorPicked decides whether paint shows
    * it.
    */
   static int pickedColor;
   static boolean colorPicked = false;
   static boolean needsInit;
   static boolean showHints = true;
   /**
    * While set, key presses do nothing and paint draws only messageTitle, an icon and messageText.
    */
   static boolean messageMode;
   static int pressCount = 0;
   /**
    * One-shot flag: paint draws the target rings once and clears it.
    */
   static boolean showMarker = false;
   static String messageTitle;
   static String messageText;
   Timer repeatTimer;
   EditCanvas.KeyRepeatTask repeatTask;
   static int repeatKey = 0;
   /**
    * Handshake with KeyRepeatTask: paint sets it and the task clears it before each replayed
    * press.
    */
   static boolean painted = false;
   static boolean repeating = false;
   /**
    * Timer ticks since repeating began; keyPressed derives step from it.
    */
   static int repeatTicks;

   /**
    * A failing setFullScreenMode is ignored so the canvas is still built in normal mode.
    */
   public EditCanvas() {
      try {
         this.setFullScreenMode(true);
      } catch (Exception e) {
      }

      try {
         this.setupCommandListener();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void setupCommandListener() throws Exception {
      this.setCommandListener(this);
   }

   /**
    * The first platform repeat event starts a timer that fires every 100 ms after a 100 ms delay.
    * Later repeat events are ignored while repeating is true, so the pace comes only from the
    * timer and the painted handshake.
    */
   public void keyRepeated(int keyCode) {
      if (!repeating) {
         repeatKey = keyCode;
         repeating = true;
         this.repeatTimer = new Timer();
         this.repeatTask = new EditCanvas.KeyRepeatTask(this);
         repeatTicks = 0;
         this.repeatTimer.schedule(this.repeatTask, 100L, 100L);
      }

   }

   /**
    * Cancelling the timer and clearing repeating lets the next keyRepeated start a fresh timer
    * with repeatTicks back at 0. The task also calls this when the canvas is hidden.
    */
   public void keyReleased(int keyCode) {
      keyHeld = false;
      if (repeating) {
         try {
            this.repeatTimer.cancel();
         } catch (Exception e) {
         }

         this.repeatTimer = null;
         repeating = false;
      }

   }

   /**
    * Movement only changes cursorX and cursorY, which may end up outside the view; keeping them in
    * range is left to paint.
    */
   public void keyPressed(int keyCode) {
      if (!messageMode) {
         if (keyHeld) {
            ++pressCount;
         } else {
            pressCount = 0;
         }

         // the cursor step grows while a key is held down, up to 20 pixels
         if (repeating) {
            // Example: after 7 ticks step is 7 / 3 + 1 = 3; at 57 ticks it reaches 20.
            step = repeatTicks / 3 + 1;
            if (step > 20) {
               step = 20;
               // At 60 ticks step would be 21, so it is capped at 20 and the ticks are held at 60,
               // which stops the count from growing without end.
               repeatTicks = 60;
            }
         } else {
            step = 1;
         }

         // The call key shows or hides the hint overlay without moving the cursor.
         if (keyCode == PaintCanvas.keyCall) {
            showHints = !showHints;
            this.repaint();
            this.serviceRepaints();
         }

         // Game actions 5, 2, 6 and 1 are RIGHT, LEFT, DOWN and UP in the Canvas API.
         if (this.getGameAction(keyCode) == 5) {
            cursorX += step;
            this.repaint();
            this.serviceRepaints();
         }

         if (this.getGameAction(keyCode) == 2) {
            cursorX -= step;
            this.repaint();
            this.serviceRepaints();
         }

         if (this.getGameAction(keyCode) == 6) {
            cursorY += step;
            this.repaint();
            this.serviceRepaints();
         }

         if (this.getGameAction(keyCode) == 1) {
            cursorY -= step;
            this.repaint();
            this.serviceRepaints();
         }

         // Keys 1, 3, 7 and 9 move diagonally by step on both axes.
         if (keyCode == '1') {
            cursorX -= step;
            cursorY -= step;
            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == '3') {
            cursorX += step;
            cursorY -= step;
            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == '7') {
            cursorX -= step;
            cursorY += step;
            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == '9') {
            cursorX += step;
            cursorY += step;
            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == '5') {
            // The sample uses image coordinates, so scrolling is taken into account.
            pickedColor = PaintCanvas.getPixel(cursorX + scrollX, cursorY + scrollY);
            colorPicked = true;
            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == '#') {
            showMarker = true;
            this.repaint();
            this.serviceRepaints();
         }

         // The right soft key confirms. The first pick flag found set is handled; if none is set,
         // the effect path runs.
         if (keyCode == PaintCanvas.keySoftRight) {
            if (PaintCanvas.pickPngColor) {
               // Each pick branch clears its flag, sets a PaintCanvas field, marks the editor
               // dirty so it redraws, stores pickedColor as the export's transparent value and
               // returns to the editor.
               PaintCanvas.pickPngColor = false;
               PaintCanvas.bufferWidth = 3;
               PaintCanvas.dirty = true;
               PngExportCanvas.transparentColor = pickedColor;
               TallaVex.display.setCurrent(TallaVex.editorCanvas);
            } else if (PaintCanvas.pickGifColor) {
               PaintCanvas.pickGifColor = false;
               PaintCanvas.viewW = 2;
               PaintCanvas.dirty = true;
               ImageFileCanvas.transparentIndex = pickedColor;
               TallaVex.display.setCurrent(TallaVex.editorCanvas);
            } else if (PaintCanvas.pickIcoColor) {
               PaintCanvas.pickIcoColor = false;
               PaintCanvas.viewH = 2;
               PaintCanvas.dirty = true;
               ImageFileCanvas.transparentIndex = pickedColor;
               TallaVex.display.setCurrent(TallaVex.editorCanvas);
            } else {
               // An effectIndex outside 1 to 5 leaves menuLabel unchanged before returning to the
               // editor.
               messageMode = false;
               if (effectIndex == 1) {
                  PaintCanvas.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04424";
               }

               if (effectIndex == 2) {
                  PaintCanvas.menuLabel = "\u041c\u043e\u0437\u0430\u0438\u043a\u04303";
               }

               if (effectIndex == 3) {
                  PaintCanvas.menuLabel = "\u0417\u0432\u0435\u0437\u0434\u044b3";
               }

               if (effectIndex == 4) {
                  PaintCanvas.menuLabel = "\u0421\u043d\u0435\u04333";
               }

               if (effectIndex == 5) {
                  PaintCanvas.menuLabel = "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04352";
               }

               PaintCanvas.dirty = true;
               Display.getDisplay(TallaVex.midlet).setCurrent(TallaVex.editorCanvas);
            }
         }
      }

   }

   public void commandAction(Command command, Displayable displayable) {
   }

   protected void paint(Graphics graphics) {
      // In message mode no image, cursor or hints are drawn; the text is right-aligned at screen
      // width minus 3, with anchor 24 meaning TOP|RIGHT.
      if (messageMode) {
         UiPainter.drawTitleBarIcon(graphics, messageTitle, PaintCanvas.titleIcon);
         graphics.drawImage(CreateModeCanvas.ic[3], 5, 6 + UiPainter.getLineHeight(), 20);
         UiPainter.drawSmallBoldText(graphics, messageText, screenWidth - 3, 35, 24, 0, 0, 0, true);
      } else {
         if (needsInit) {
            needsInit = false;
            cursorX = PaintCanvas.cursorX2 + PaintCanvas.nudgeX;
            cursorY = PaintCanvas.cursorY2 + PaintCanvas.nudgeY;
            scrollX = 0;
            scrollY = 0;
            // No swatch or value is shown until key '5' samples a pixel.
            pickedColor = 300;
            colorPicked = false;
            imageWidth = PaintCanvas.gridCols;
            imageHeight = PaintCanvas.gridCols2;
            screenWidth = PaintCanvas.screenWidth;
            screenHeight = PaintCanvas.screenHeight;
            lineHeight = PaintCanvas.lastIndex;
            // Example: with a 320-pixel-wide image on a 240-pixel screen, viewWidth is 240; with a
            // 100-pixel image it is 100.
            if (PaintCanvas.gridCols < PaintCanvas.screenWidth + 1) {
               viewWidth = PaintCanvas.gridCols;
            } else {
               viewWidth = PaintCanvas.screenWidth;
            }

            if (PaintCanvas.gridCols2 < PaintCanvas.screenHeight + 1) {
               viewHeight = PaintCanvas.gridCols2;
            } else {
               viewHeight = PaintCanvas.screenHeight;
            }
         }

         // scroll the image when the cursor leaves the view, wrapping around at the image edges
         if (cursorX < 0) {
            // Example: scrollX 10 and cursorX -3 give scrollX 7 and cursorX 0. With scrollX 1 the
            // sum is -2, so the view jumps to the image's right edge, cursorX becoming viewWidth -
            // 1 and scrollX gridCols - viewWidth.
            if (scrollX + cursorX < 0) {
               cursorX = viewWidth - 1;
               scrollX = PaintCanvas.gridCols - cursorX - 1;
            } else {
               scrollX += cursorX;
               cursorX = 0;
            }
         }

         if (cursorX > viewWidth - 1) {
            // Passing the image's last column wraps to column 0. Otherwise, for example with
            // viewWidth 100, gridCols 300, scrollX 50 and cursorX 103, scrollX becomes 53 and
            // cursorX 99.
            if (cursorX > PaintCanvas.gridCols - 1 - scrollX) {
               cursorX = 0;
               scrollX = 0;
            } else {
               scrollX = scrollX + cursorX - (viewWidth - 1);
               cursorX = viewWidth - 1;
            }
         }

         // The vertical checks mirror the horizontal ones, using viewHeight and gridCols2.
         if (cursorY < 0) {
            if (scrollY + cursorY < 0) {
               cursorY = viewHeight - 1;
               scrollY = PaintCanvas.gridCols2 - cursorY - 1;
            } else {
               scrollY += cursorY;
               cursorY = 0;
            }
         }

         if (cursorY > viewHeight - 1) {
            if (cursorY > PaintCanvas.gridCols2 - 1 - scrollY) {
               cursorY = 0;
               scrollY = 0;
            } else {
               scrollY = scrollY + cursorY - (viewHeight - 1);
               cursorY = viewHeight - 1;
            }
         }

         // The grey fill shows wherever the image is smaller than the screen.
         graphics.setColor(196, 196, 196);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         // Clipping to the image size keeps the offset image inside its area; the clip is then
         // reset to the full screen for the cursor and overlay.
         graphics.clipRect(0, 0, imageWidth, imageHeight);
         graphics.drawImage(PaintCanvas.canvasImage, 0 - scrollX, 0 - scrollY, 20);
         graphics.setClip(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
         // The cursor pixel uses a color contrasting with the pixel beneath it, so it stays
         // visible on any background.
         graphics.setColor(PaintCanvas.contrastColor(PaintCanvas.getPixel(cursorX + scrollX, cursorY + scrollY)));
         graphics.fillRect(cursorX, cursorY, 1, 1);
         if (showHints) {
            // Different hint lines are shown while a transparent color is being picked for an
            // export.
            if (!PaintCanvas.pickGifColor && !PaintCanvas.pickIcoColor && !PaintCanvas.pickPngColor) {
               UiPainter.drawSmallText(graphics, Strings.get(32), screenWidth / 2, 5, 17, 0, 0, 0, true);
               UiPainter.drawSmallText(graphics, Strings.get(33), screenWidth / 2, 5 + lineHeight, 17, 0, 0, 0, true);
            } else {
               UiPainter.drawSmallText(graphics, Strings.get(29), screenWidth / 2, 5, 17, 0, 0, 0, true);
               UiPainter.drawSmallText(graphics, Strings.get(30), screenWidth / 2, 5 + lineHeight, 17, 0, 0, 0, true);
            }

            UiPainter.drawSmallText(graphics, Strings.get(31), screenWidth / 2, 5 + lineHeight * 2, 17, 0, 0, 0, true);
            if (colorPicked) {
               // The value is shown as an unsigned decimal when drawEnabled is set, otherwise as
               // hex.
               if (PaintCanvas.drawEnabled) {
                  UiPainter.drawSmallText(graphics, Integer.toString(PaintCanvas.toUnsigned(pickedColor)), 5, 5 + lineHeight * 3, 20, 0, 0, 0, true);
               } else {
                  UiPainter.drawSmallText(graphics, ColorPicker.toHexColor(pickedColor), 5, 5 + lineHeight * 3, 20, 0, 0, 0, true);
               }

               // The swatch gets a solid yellow outline with a dotted blue one drawn over it, and
               // the stroke is reset to SOLID so later drawing is not dotted.
               graphics.setColor(PaintCanvas.toRgb(pickedColor));
               graphics.fillRect(screenWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
               graphics.setColor(255, 255, 0);
               graphics.drawRect(screenWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
               graphics.setColor(0, 0, 255);
               graphics.setStrokeStyle(1);
               graphics.drawRect(screenWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
               graphics.setStrokeStyle(0);
            }

            UiPainter.drawSoftKeysSmall(graphics, "", true, Strings.get(15), true);
         }
      }

      // The flag is cleared before drawing, so the next paint without '#' erases the rings.
      if (showMarker) {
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

      // Setting painted lets KeyRepeatTask send the next repeated press.
      painted = true;
   }

   /**
    * Runs on the Timer thread and calls keyPressed and keyReleased on the canvas directly, sharing
    * its static state.
    */
   static class KeyRepeatTask extends TimerTask {
      private final EditCanvas canvas;

      KeyRepeatTask(EditCanvas canvas) {
         this.canvas = canvas;
      }

      public void run() {
         // a key still held when the canvas is left is released here, as its release goes to the next screen
         if (!this.canvas.isShown()) {
            this.canvas.keyReleased(EditCanvas.repeatKey);
         } else if (EditCanvas.painted) {
            // only fire again once the previous press has been painted
            EditCanvas.painted = false;
            ++EditCanvas.repeatTicks;
            this.canvas.keyPressed(EditCanvas.repeatKey);
         }

      }
   }
}
