/*
 * Shows a magnified-free, pixel-exact view of the editor's image in which a one-pixel cursor is
 * moved by the keypad and the colour under it can be read out. Key handling only changes the
 * static cursor and flag fields and asks for a repaint. paint then clamps or wraps the cursor,
 * scrolls the image offset and draws the view. When the platform reports a held key, a timer task
 * replays that key through keyPressed, at most once per finished paint, using the tickReady
 * handshake. needsInit must be set before the canvas is shown so that the next paint copies the
 * image size, screen size and start position from PaintCanvas.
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

public class DrawCanvas extends Canvas implements CommandListener {
   /**
    * One-shot flag set by the '#' key (KEY_POUND, 35) and cleared by the paint that draws the
    * crosshair.
    */
   static boolean showCrosshair = false;
   static boolean keyHeld = false;
   /**
    * Pixels moved per key event; 1 for a single press and growing during repeat, see keyPressed.
    */
   static int stepSize;
   static int cursorX;
   static int cursorY;
   /**
    * Image coordinates of the screen's top-left corner, so the pixel under the cursor is (cursorX
    * + offsetX, cursorY + offsetY).
    */
   static int offsetX;
   static int offsetY;
   static int viewWidth;
   static int viewHeight;
   static int lineHeight;
   static int screenWidth;
   static int screenHeight;
   /**
    * Largest on-screen cursor range: the image size when it fits the screen, otherwise the screen
    * size.
    */
   static int maxY;
   static int maxX;
   static int pickedColor;
   static boolean showPicked = false;
   /**
    * Read only by the soft-right handler; 1 saves PaintCanvas state before returning, 2 returns
    * without saving.
    */
   static int mode;
   static boolean needsInit;
   static boolean showPanel = true;
   static boolean showHelp;
   static int holdCount = 0;
   static String title;
   static String message;
   Timer timer;
   KeyRepeatTask repeatTask;
   static int repeatKey = 0;
   /**
    * Set at the end of every paint and cleared by the repeat task, so a replayed key waits until
    * the previous one has been drawn.
    */
   static boolean tickReady = false;
   static boolean repeating = false;
   /**
    * Number of replayed presses in the current hold; drives the step size and is held at 60 once
    * the step reaches its cap.
    */
   static int repeatCount;


   public DrawCanvas() {
      try {
         this.setFullScreenMode(true);
      } catch (Exception e) {
         ;
      }

      try {
         this.init();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void init() throws Exception {
      this.setCommandListener(this);
   }

   /**
    * The first platform repeat event starts a timer that fires every 100 ms after a 100 ms delay;
    * later repeat events are ignored while repeating is true, so only one timer runs at a time.
    */
   public void keyRepeated(int keyCode) {
      if(!repeating) {
         repeatKey = keyCode;
         repeating = true;
         this.timer = new Timer();
         this.repeatTask = new DrawCanvas.KeyRepeatTask(this);
         repeatCount = 0;
         this.timer.schedule(this.repeatTask, 100L, 100L);
      }

   }

   /**
    * Stops the repeat timer and clears repeating so the next hold can start a new one; cancel
    * errors are swallowed because the timer may already be stopped.
    */
   public void keyReleased(int keyCode) {
      keyHeld = false;
      if(repeating) {
         try {
            this.timer.cancel();
         } catch (Exception e) {
            ;
         }

         this.timer = null;
         repeating = false;
      }

   }

   /**
    * All input is ignored while the help text is shown. Each movement branch changes the cursor by
    * stepSize without bounds checks, as paint later wraps or scrolls it.
    */
   public void keyPressed(int keyCode) {
      if(!showHelp) {
         if(keyHeld) {
            ++holdCount;
         } else {
            holdCount = 0;
         }

         // the step grows while a key is held down, up to 20 pixels
         if(repeating) {
            // Worked steps: counts 0 to 2 give 1, 3 gives 2, and 57 gives 20. At 60 the result is
            // 21, so it is capped at 20 and the count is set back to 60, keeping it from growing
            // further.
            stepSize = repeatCount / 3 + 1;
            if(stepSize > 20) {
               stepSize = 20;
               repeatCount = 60;
            }
         } else {
            stepSize = 1;
         }

         if(keyCode == 35) {
            showCrosshair = true;
            this.repaint();
            this.serviceRepaints();
         }

         // Toggles the text panel so the whole image area can be inspected.
         if(keyCode == PaintCanvas.keyCall) {
            showPanel = !showPanel;
            this.repaint();
            this.serviceRepaints();
         }

         // Game actions RIGHT (5), LEFT (2), DOWN (6) and UP (1) move along one axis.
         if(this.getGameAction(keyCode) == 5) {
            cursorX += stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         if(this.getGameAction(keyCode) == 2) {
            cursorX -= stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         if(this.getGameAction(keyCode) == 6) {
            cursorY += stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         if(this.getGameAction(keyCode) == 1) {
            cursorY -= stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         // Keys 1, 3, 7 and 9 (codes 49, 51, 55, 57) move diagonally toward the matching keypad
         // corner.
         if(keyCode == 49) {
            cursorX -= stepSize;
            cursorY -= stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         if(keyCode == 51) {
            cursorX += stepSize;
            cursorY -= stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         if(keyCode == 55) {
            cursorX -= stepSize;
            cursorY += stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         if(keyCode == 57) {
            cursorX += stepSize;
            cursorY += stepSize;
            this.repaint();
            this.serviceRepaints();
         }

         // Key 5 samples the image pixel under the cursor, in image coordinates, and turns on the
         // readout.
         if(keyCode == 53) {
            pickedColor = PaintCanvas.getAltPixel(cursorX + offsetX, cursorY + offsetY);
            showPicked = true;
            this.repaint();
            this.serviceRepaints();
         }

         // Leaves the view and returns to the editor with a mode-specific menu label.
         if(keyCode == PaintCanvas.keySoftRight) {
            if(mode == 1) {
               PaintCanvas.saveState();
               showHelp = false;
               PaintCanvas.menuLabel = "Вставить6";
               Display.getDisplay(TallaVex.midlet).setCurrent(TallaVex.editorCanvas);
            }

            if(mode == 2) {
               showHelp = false;
               PaintCanvas.menuLabel = "Мозаика15";
               Display.getDisplay(TallaVex.midlet).setCurrent(TallaVex.editorCanvas);
            }
         }
      }

   }

   public void commandAction(Command command, Displayable disp) {
      ;
   }

   protected void paint(Graphics g) {
      if(showHelp) {
         UiPainter.drawTitleBarIcon(g, title, PaintCanvas.titleIcon);
         g.drawImage(CreateModeCanvas.ic[3], 5, UiPainter.getLineHeight() + 6, 20);
         UiPainter.drawSmallBoldText(g, message, screenWidth - 3, 35, 24, 0, 0, 0, true);
      } else {
         // One-time reset after PaintCanvas sets needsInit: starts from the editor's cursor plus
         // its nudge and puts the view back at the image origin.
         if(needsInit) {
            needsInit = false;
            cursorX = PaintCanvas.cursorX2 + PaintCanvas.nudgeX;
            cursorY = PaintCanvas.cursorY2 + PaintCanvas.nudgeY;
            offsetX = 0;
            offsetY = 0;
            pickedColor = 300;
            showPicked = false;
            viewWidth = PaintCanvas.imageWidth;
            viewHeight = PaintCanvas.imageHeight;
            screenWidth = PaintCanvas.screenWidth;
            screenHeight = PaintCanvas.screenHeight;
            lineHeight = PaintCanvas.lastIndex;
            if(PaintCanvas.imageWidth < PaintCanvas.screenWidth + 1) {
               maxX = PaintCanvas.imageWidth;
            } else {
               maxX = PaintCanvas.screenWidth;
            }

            if(PaintCanvas.imageHeight < PaintCanvas.screenHeight + 1) {
               maxY = PaintCanvas.imageHeight;
            } else {
               maxY = PaintCanvas.screenHeight;
            }
         }

         // scroll the image when the cursor leaves the screen, wrapping at the image edges
         if(cursorX < 0) {
            // Stepping left past the screen either scrolls the view or wraps to the far edge. With
            // image width 300, maxX 240 and offsetX 0, cursorX -1 becomes cursorX 239 with offsetX
            // 60, which is image column 299.
            if(offsetX + cursorX < 0) {
               cursorX = maxX - 1;
               offsetX = PaintCanvas.imageWidth - cursorX - 1;
            } else {
               offsetX += cursorX;
               cursorX = 0;
            }
         }

         if(cursorX > maxX - 1) {
            // Past the right screen edge: if the image has no more columns, it wraps to column 0;
            // otherwise it scrolls. With offsetX 10, maxX 240 and cursorX 241, offsetX becomes 12
            // and cursorX becomes 239.
            if(cursorX > PaintCanvas.imageWidth - 1 - offsetX) {
               cursorX = 0;
               offsetX = 0;
            } else {
               offsetX = offsetX + cursorX - (maxX - 1);
               cursorX = maxX - 1;
            }
         }

         // The vertical axis follows the same scroll-or-wrap rules as the horizontal one, using
         // maxY and imageHeight.
         if(cursorY < 0) {
            if(offsetY + cursorY < 0) {
               cursorY = maxY - 1;
               offsetY = PaintCanvas.imageHeight - cursorY - 1;
            } else {
               offsetY += cursorY;
               cursorY = 0;
            }
         }

         if(cursorY > maxY - 1) {
            if(cursorY > PaintCanvas.imageHeight - 1 - offsetY) {
               cursorY = 0;
               offsetY = 0;
            } else {
               offsetY = offsetY + cursorY - (maxY - 1);
               cursorY = maxY - 1;
            }
         }

         g.setColor(196, 196, 196);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // Clips the image draw to the image's size so the grey fill stays visible around a small
         // image; the full-screen clip is then restored for the cursor and the panel.
         g.clipRect(0, 0, viewWidth, viewHeight);
         g.drawImage(PaintCanvas.clipImage, 0 - offsetX, 0 - offsetY, 20);
         g.setClip(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
         // The cursor pixel is drawn in the contrasting colour of the pixel beneath it, so it
         // stays visible on any colour.
         g.setColor(PaintCanvas.contrastColor(PaintCanvas.getAltPixel(cursorX + offsetX, cursorY + offsetY)));
         g.fillRect(cursorX, cursorY, 1, 1);
         if(showPanel) {
            // Three help lines are stacked one lineHeight apart, centred at the top (anchor 17 is
            // TOP|HCENTER).
            UiPainter.drawSmallText(g, Strings.get(29), screenWidth / 2, 5, 17, 0, 0, 0, true);
            UiPainter.drawSmallText(g, Strings.get(30), screenWidth / 2, 5 + lineHeight, 17, 0, 0, 0, true);
            UiPainter.drawSmallText(g, Strings.get(31), screenWidth / 2, 5 + lineHeight * 2, 17, 0, 0, 0, true);
            if(showPicked) {
               // The picked value is shown as an unsigned number when drawEnabled is set,
               // otherwise as hex text.
               if(PaintCanvas.drawEnabled) {
                  UiPainter.drawSmallText(g, Integer.toString(PaintCanvas.toUnsigned(pickedColor)), 5, 5 + lineHeight * 3, 20, 0, 0, 0, true);
               } else {
                  UiPainter.drawSmallText(g, ColorPicker.toHexColor(pickedColor), 5, 5 + lineHeight * 3, 20, 0, 0, 0, true);
               }

               g.setColor(PaintCanvas.toRgb(pickedColor));
               // The colour swatch is outlined in solid yellow and then dotted blue (stroke style
               // 1), giving an edge that shows against any swatch colour.
               g.fillRect(screenWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
               g.setColor(255, 255, 0);
               g.drawRect(screenWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
               g.setColor(0, 0, 255);
               g.setStrokeStyle(1);
               g.drawRect(screenWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
               g.setStrokeStyle(0);
            }

            UiPainter.drawSoftKeysSmall(g, "", true, Strings.get(15), true);
         }
      }

      // Draws concentric coloured and black squares around the cursor for this single frame only.
      if(showCrosshair) {
         showCrosshair = false;
         g.setColor(255, 0, 0);
         g.drawRect(cursorX - 2, cursorY - 2, 4, 4);
         g.setColor(0, 255, 0);
         g.drawRect(cursorX - 4, cursorY - 4, 8, 8);
         g.setColor(0, 0, 255);
         g.drawRect(cursorX - 6, cursorY - 6, 12, 12);
         g.setColor(0, 0, 0);
         g.drawRect(cursorX - 1, cursorY - 1, 2, 2);
         g.drawRect(cursorX - 3, cursorY - 3, 6, 6);
         g.drawRect(cursorX - 5, cursorY - 5, 10, 10);
      }

      tickReady = true;
   }

   // replays the held key once per finished repaint
   static class KeyRepeatTask extends TimerTask {
      private final DrawCanvas canvas;


      KeyRepeatTask(DrawCanvas canvas) {
         this.canvas = canvas;
      }

      public void run() {
         // a key still held when the canvas is left is released here, as its release goes to the next screen
         if(!this.canvas.isShown()) {
            this.canvas.keyReleased(DrawCanvas.repeatKey);
         } else if(DrawCanvas.tickReady) {
            DrawCanvas.tickReady = false;
            ++DrawCanvas.repeatCount;
            this.canvas.keyPressed(DrawCanvas.repeatKey);
         }

      }
   }
}
