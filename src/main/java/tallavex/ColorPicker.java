/*
 * Implements a full-screen color chooser with two modes: a 16x16 grid of 256 palette cells, and a
 * slider mode that builds a color from a hue and brightness pair or from a single gray level. Two
 * selections, A and B, are edited in turn. keyPressed changes the static cursor and slider state
 * and then forces paint with repaint and serviceRepaints. In slider mode, paint recomputes cursorA
 * and cursorB from the slider values. Confirming copies both selections into PaintCanvas.colorA
 * and colorB and shows TallaVex.editorCanvas. All state is static, so it persists between
 * instances and between visits to the screen.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ColorPicker extends Canvas implements CommandListener {
   /**
    * When true, the next paint draws the full background: the title and grid, or the title and
    * slider bands. That paint also clears this flag and resets editingA to true.
    */
   static boolean needsRedraw;
   /**
    * Set by keyRepeated. Only the slider branch of keyPressed clears it, so in grid mode it stays
    * set until a slider key is handled.
    */
   static boolean repeating = false;
   /**
    * Counts consecutive repeat events in slider mode and picks the step size. A normal press
    * resets it to 0.
    */
   static int repeatCount = 0;
   /**
    * Loop counters shared by every loop in paint. They are static fields rather than locals.
    */
   static int loopCol;
   static int loopRow;
   /**
    * X offset that centers the sixteen grid columns. Recomputed on each full grid redraw.
    */
   static int gridLeft;
   /**
    * Selection A. In grid mode it is a cell index 0..255 (row*16+col). In slider mode paint
    * overwrites it with the palette index closest to the slider color. Confirming outside draw
    * mode replaces it with the value read back from pixel (0,0).
    */
   static int cursorA;
   /**
    * Position of cursorA before the last move key. paint frames this cell in gray so the red frame
    * left there is covered.
    */
   static int savedA;
   static int cursorB;
   static int savedB;
   /**
    * Width of the slider ramps in pixels. Set to screenWidth-28 during a full redraw, then
    * recomputed on every slider paint from the width of "255".
    */
   static int sliderWidth;
   static int sliderHeight;
   /**
    * Chooses which selection the keys change. The fire and switch-color keys toggle it, and every
    * full redraw resets it to true.
    */
   static boolean editingA;
   static String label = "";
   /**
    * One flag per palette index 0..255. paint writes and reads it without allocating it, so it
    * must be non-null whenever showUsed is true.
    */
   static boolean[] usedColors;
   /**
    * Slider step per key event: 1 for a normal press, 5 for the first two repeats, 10 after that.
    */
   static int stepSize = 1;
   /**
    * Toggled by the right key in draw mode. When set, grid cells whose index occurs in
    * PaintCanvas.pixelGrid get a marker strip.
    */
   static boolean showUsed = false;
   static boolean sliderMode;
   /**
    * Tells slider-mode paint to redraw the A and B brightness bands, which depend on each
    * selection's hue.
    */
   static boolean changed = false;
   static Image background;
   /**
    * Hue position 0..255 of selection A; paint passes it to computeRgb with length 255.
    */
   static int firstValue = 0;
   /**
    * Brightness 0..255 of selection A: below 128 darkens the hue toward black, above 128 lightens
    * it toward white.
    */
   static int secondValue = 0;
   /**
    * Gray level 0..255 used for selection A when activeGroup is 1.
    */
   static int thirdValue = 0;
   /**
    * 0 means A comes from hue and brightness, 1 means A comes from the gray level. Set by
    * whichever A slider moved last.
    */
   static int activeGroup = 0;
   /**
    * Hue, brightness, gray level and mode for selection B, with the same meanings as the A fields.
    */
   static int groupBFirst = 0;
   static int groupBSecond = 0;
   static int groupBThird = 0;
   static int groupBMode = 0;
   /**
    * Output channels of computeRgb. paint also uses them as scratch values.
    */
   static int red;
   static int green;
   static int blue;
   /**
    * B's hue channels, saved before computeRgb is called again for A and overwrites red, green and
    * blue.
    */
   static int savedRed;
   static int savedGreen;
   static int savedBlue;
   /**
    * Displayable that was current when the Siemens select key was handled.
    */
   static Displayable previousScreen = null;
   static int pending;
   /**
    * Side outputs of colorFromIndex: the red, green and blue bit fields of the last index
    * converted.
    */
   static int groupIndex;
   static int subIndex;
   static int leafIndex;
   /**
    * Last key handled in grid mode. Slider-mode keys do not update it.
    */
   static int lastKey;

   public ColorPicker() {
      try {
         // Full-screen mode is attempted, and any exception is ignored so construction continues.
         this.setFullScreenMode(true);
      } catch (Exception e) {
         ;
      }

      try {
         // An exception from init is printed and the picker is still constructed.
         this.init();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void init() throws Exception {
      needsRedraw = true;
      this.setCommandListener(this);
   }

   public void commandAction(Command c, Displayable d) {
   }

   /**
    * Moves right within the current row, wrapping at the row end without changing the row. For
    * example, 15 becomes 0 and 31 becomes 16.
    */
   public void moveNext() {
      if(editingA) {
         if((cursorA + 1) % 16 == 0) {
            cursorA -= 15;
         } else {
            ++cursorA;
         }
      } else if((cursorB + 1) % 16 == 0) {
         cursorB -= 15;
      } else {
         ++cursorB;
      }

   }

   /**
    * Moves left within the current row, wrapping from the first column to the last. For example,
    * 16 becomes 31.
    */
   public void movePrevious() {
      if(editingA) {
         if(cursorA % 16 == 0) {
            cursorA += 15;
         } else {
            --cursorA;
         }
      } else if(cursorB % 16 == 0) {
         cursorB += 15;
      } else {
         --cursorB;
      }

   }

   /**
    * Moves down one row, wrapping from the bottom row to the top in the same column. For example,
    * 250 + 16 = 266 becomes 10.
    */
   public void moveDown() {
      if(editingA) {
         cursorA += 16;
         if(cursorA > 255) {
            cursorA -= 256;
         }
      } else {
         cursorB += 16;
         if(cursorB > 255) {
            cursorB -= 256;
         }
      }

   }

   /**
    * Moves up one row, wrapping to the bottom row. For example, 5 - 16 = -11 becomes 245.
    */
   public void moveUp() {
      if(editingA) {
         cursorA -= 16;
         if(cursorA < 0) {
            cursorA += 256;
         }
      } else {
         cursorB -= 16;
         if(cursorB < 0) {
            cursorB += 256;
         }
      }

   }

   /**
    * Must run before a move so paint can gray out the frame at the old position. It records only
    * the selection being edited.
    */
   public void saveCursor() {
      if(editingA) {
         savedA = cursorA;
      } else {
         savedB = cursorB;
      }

   }

   /**
    * Marks the event as a repeat and then handles it exactly like a press.
    */
   public void keyRepeated(int key) {
      repeating = true;
      this.keyPressed(key);
   }

   public void keyPressed(int keyCode) {
      // Slider mode can only be entered while the default palette is active. The non-short-circuit
      // & calls isDefaultPalette even when the key does not match. Leaving slider mode resets both
      // cursors to cell 0. needsRedraw makes the next paint draw the new mode's background.
      if(keyCode == PaintCanvas.keySliderMode & PaintCanvas.isDefaultPalette()) {
         if(sliderMode) {
            cursorA = 0;
            cursorB = 0;
         }

         sliderMode = !sliderMode;
         changed = true;
         needsRedraw = true;
         this.repaint();
         this.serviceRepaints();
      }

      // Switching selections sets changed. In slider mode a later repeat event clears changed
      // before paint runs.
      if(keyCode == PaintCanvas.keyFire | keyCode == PaintCanvas.keySwitchColor) {
         editingA = !editingA;
         changed = true;
      }

      // Number 5 confirms in both modes. Afterwards this canvas still repaints at the end of the
      // method.
      if(keyCode == PaintCanvas.keySoftRight | keyCode == Canvas.KEY_NUM5) {
         // In draw mode the cursors are already palette indices and are copied unchanged.
         if(PaintCanvas.drawEnabled) {
            PaintCanvas.colorA = cursorA;
            PaintCanvas.colorB = cursorB;
         } else {
            // Otherwise each selection is written into pixel (0,0) and read back, so colorA and
            // colorB receive the value in the form PaintCanvas stores it. The original pixel is
            // put back afterwards. The cursors themselves are overwritten with the read-back
            // values.
            int savedPixel = 0;
            if(sliderMode) {
               savedPixel = PaintCanvas.getPixel(0, 0);
               PaintCanvas.setPixel(0, 0, cursorA);
               cursorA = PaintCanvas.getPixel(0, 0);
               PaintCanvas.setPixel(0, 0, cursorB);
               cursorB = PaintCanvas.getPixel(0, 0);
               PaintCanvas.setPixel(0, 0, savedPixel);
               PaintCanvas.colorA = cursorA;
               PaintCanvas.colorB = cursorB;
            } else {
               savedPixel = PaintCanvas.getPixel(0, 0);
               // Grid cells are indices, so they are first converted to packed colors with
               // colorFromIndex. Slider-mode cursors are written unchanged.
               PaintCanvas.setPixel(0, 0, colorFromIndex(cursorA));
               cursorA = PaintCanvas.getPixel(0, 0);
               PaintCanvas.setPixel(0, 0, colorFromIndex(cursorB));
               cursorB = PaintCanvas.getPixel(0, 0);
               PaintCanvas.setPixel(0, 0, savedPixel);
               PaintCanvas.colorA = cursorA;
               PaintCanvas.colorB = cursorB;
            }
         }

         PaintCanvas.dirty = true;
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      // Grid-mode keys: 1-9 on the keypad move the active cursor like a compass.
      if(!sliderMode) {
         lastKey = keyCode;
         // Toggling the used markers forces a full redraw. That redraw also resets editingA to
         // true.
         if(keyCode == PaintCanvas.keyRight & PaintCanvas.drawEnabled) {
            showUsed = !showUsed;
            needsRedraw = true;
            this.repaint();
            this.serviceRepaints();
         }

         // Diagonals combine a horizontal move that wraps within the row with a vertical move that
         // wraps around the grid. For example, with NUM1, cell 16 moves left to 31 and then up to
         // 15.
         if(keyCode == Canvas.KEY_NUM1) {
            this.saveCursor();
            this.movePrevious();
            this.moveUp();
         }

         if(keyCode == Canvas.KEY_NUM7) {
            this.saveCursor();
            this.movePrevious();
            this.moveDown();
         }

         if(keyCode == Canvas.KEY_NUM3) {
            this.saveCursor();
            this.moveNext();
            this.moveUp();
         }

         if(keyCode == Canvas.KEY_NUM9) {
            this.saveCursor();
            this.moveNext();
            this.moveDown();
         }

         if(keyCode == Canvas.KEY_NUM6) {
            this.saveCursor();
            this.moveNext();
         }

         if(keyCode == Canvas.KEY_NUM4) {
            this.saveCursor();
            this.movePrevious();
         }

         if(keyCode == Canvas.KEY_NUM8) {
            this.saveCursor();
            this.moveDown();
         }

         if(keyCode == Canvas.KEY_NUM2) {
            this.saveCursor();
            this.moveUp();
         }

         // Hands the active cell index to ColorPickerCanvas, remembers the current screen, sets
         // the menu label and shows the editor canvas.
         if(keyCode == PaintCanvas.keySiemensSelect) {
            if(editingA) {
               ColorPickerCanvas.selectedIndex = cursorA;
            } else {
               ColorPickerCanvas.selectedIndex = cursorB;
            }

            previousScreen = Display.getDisplay(TallaVex.midlet).getCurrent();
            PaintCanvas.menuLabel = "ced";
            PaintCanvas.showDisplayable(TallaVex.editorCanvas);
         }
      } else {
         // Held keys move the sliders faster the longer they repeat
         if(repeating) {
            // With repeatCount at 1 or 2 the step is 5; from 3 on it is 10. Clearing changed here
            // means repeated brightness or gray keys do not redraw the bands, while the hue keys
            // set changed again below.
            ++repeatCount;
            if(repeatCount < 3) {
               stepSize = 5;
            } else {
               stepSize = 10;
            }

            repeating = false;
            changed = false;
         } else {
            stepSize = 1;
            repeatCount = 0;
         }

         if(keyCode == Canvas.KEY_NUM1) {
            // Only the hue keys (1 and 3) set changed, because the brightness bands are built from
            // the hue. The brightness and gray keys leave the bands as drawn.
            changed = true;
            if(editingA) {
               activeGroup = 0;
               firstValue -= stepSize;
               // A step past either end jumps to the opposite end instead of carrying the
               // remainder. For example, 3 - 5 = -2 becomes 255, not 254.
               if(firstValue < 0) {
                  firstValue = 255;
               }
            } else {
               groupBMode = 0;
               groupBFirst -= stepSize;
               if(groupBFirst < 0) {
                  groupBFirst = 255;
               }
            }
         }

         if(keyCode == Canvas.KEY_NUM3) {
            changed = true;
            if(editingA) {
               activeGroup = 0;
               // 252 + 5 = 257 wraps to 0.
               firstValue += stepSize;
               if(firstValue > 255) {
                  firstValue = 0;
               }
            } else {
               groupBMode = 0;
               groupBFirst += stepSize;
               if(groupBFirst > 255) {
                  groupBFirst = 0;
               }
            }
         }

         if(keyCode == Canvas.KEY_NUM4) {
            if(editingA) {
               activeGroup = 0;
               secondValue -= stepSize;
               if(secondValue < 0) {
                  secondValue = 255;
               }
            } else {
               groupBMode = 0;
               groupBSecond -= stepSize;
               if(groupBSecond < 0) {
                  groupBSecond = 255;
               }
            }
         }

         if(keyCode == Canvas.KEY_NUM6) {
            if(editingA) {
               activeGroup = 0;
               secondValue += stepSize;
               if(secondValue > 255) {
                  secondValue = 0;
               }
            } else {
               groupBMode = 0;
               groupBSecond += stepSize;
               if(groupBSecond > 255) {
                  groupBSecond = 0;
               }
            }
         }

         if(keyCode == Canvas.KEY_NUM7) {
            if(editingA) {
               // Moving a gray slider switches that selection to gray mode. Moving a hue or
               // brightness slider switches it back.
               activeGroup = 1;
               thirdValue -= stepSize;
               if(thirdValue < 0) {
                  thirdValue = 255;
               }
            } else {
               groupBMode = 1;
               groupBThird -= stepSize;
               if(groupBThird < 0) {
                  groupBThird = 255;
               }
            }
         }

         if(keyCode == Canvas.KEY_NUM9) {
            if(editingA) {
               activeGroup = 1;
               thirdValue += stepSize;
               if(thirdValue > 255) {
                  thirdValue = 0;
               }
            } else {
               groupBMode = 1;
               groupBThird += stepSize;
               if(groupBThird > 255) {
                  groupBThird = 0;
               }
            }
         }
      }

      // serviceRepaints makes paint run before the method returns. In slider mode that is when
      // cursorA and cursorB are recomputed.
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Formats a packed color as six uppercase hex digits, two per channel, with a zero added to
    * single-digit channels. For example, red 10, green 255, blue 0 gives "0AFF00".
    */
   static String toHexColor(int color) {
      String result = "";
      String redHex = Integer.toHexString(PaintCanvas.redOf(color)).toUpperCase();
      String greenHex = Integer.toHexString(PaintCanvas.greenOf(color)).toUpperCase();
      String blueHex = Integer.toHexString(PaintCanvas.blueOf(color)).toUpperCase();
      if(redHex.length() == 1) {
         redHex = "0" + redHex;
      }

      if(greenHex.length() == 1) {
         greenHex = "0" + greenHex;
      }

      if(blueHex.length() == 1) {
         blueHex = "0" + blueHex;
      }

      result = result + redHex + greenHex + blueHex;
      return result;
   }

   // Sets red, green and blue to the hue found at the given position along a spectrum of the given length
   static void computeRgb(int position, int length) {
      // The spectrum is split into six segments of length/6 each. The integer boundaries never
      // decrease, so every position falls into exactly one segment. A length below 6 makes
      // length/6 zero, and the divisions in these branches then throw ArithmeticException. For
      // example, with length 255 the segment width is 42, and position 21 gives red 255, green
      // 21*255/42 = 127, blue 0.
      if(position < length / 6) {
         red = 255;
         green = position * 255 / (length / 6);
         blue = 0;
      }

      // Second segment: red falls from 255 toward 0 while green stays full.
      if(position >= length / 6 & position < length / 3) {
         red = (length / 6 - (position - length / 6)) * 255 / (length / 6);
         green = 255;
         blue = 0;
      }

      // Third segment: blue rises while green stays full.
      if(position >= length / 3 & position < length / 2) {
         red = 0;
         green = 255;
         blue = (position - length / 3) * 255 / (length / 6);
      }

      // Fourth segment: green falls while blue stays full.
      if(position >= length / 2 & position < length * 2 / 3) {
         red = 0;
         green = (length / 6 - (position - length / 2)) * 255 / (length / 6);
         blue = 255;
      }

      // Fifth segment: red rises while blue stays full.
      if(position >= length * 2 / 3 & position < length * 5 / 6) {
         red = (position - length * 2 / 3) * 255 / (length / 6);
         green = 0;
         blue = 255;
      }

      // The last segment also holds every position beyond the end, so an oversized position is
      // never left unset.
      if(position >= length * 5 / 6) {
         red = 255;
         green = 0;
         blue = (length / 6 - (position - length * 5 / 6)) * 255 / (length / 6);
      }

      // Integer rounding at the boundaries can leave a channel out of range. For example, length
      // 255 and position 255 gives blue (42 - 43)*255/42 = -6, which is clamped to 0 here.
      if(red < 0) {
         red = 0;
      }

      if(green < 0) {
         green = 0;
      }

      if(blue < 0) {
         blue = 0;
      }

      if(red > 255) {
         red = 255;
      }

      if(green > 255) {
         green = 255;
      }

      if(blue > 255) {
         blue = 255;
      }

   }

   // Splits the index into 3 bits red, 3 bits green and 2 bits blue and scales each to 0..255
   static int colorFromIndex(int index) {
      // Worked example: index 200 gives group 6, sub (200%32 = 8)/4 = 2 and leaf 0. The result is
      // red 6*3643/100 = 218, green 72, blue 0. The top value 7 maps to 255, and leaf 3 maps to
      // 3*85 = 255.
      groupIndex = index / 32;
      subIndex = index % 32 / 4;
      leafIndex = index % 4;
      return PaintCanvas.packColor(255, groupIndex * 3643 / 100, subIndex * 3643 / 100, leafIndex * 85);
   }

   protected void paint(Graphics graphics) {
      // A full redraw never stays in slider mode in draw mode without the default palette,
      // matching the condition keyPressed uses to enter it.
      if(needsRedraw & sliderMode && PaintCanvas.drawEnabled && !PaintCanvas.isDefaultPalette()) {
         sliderMode = false;
      }

      int top;
      if(!sliderMode) {
         // Room left at the top for the title and info lines and at the bottom for the soft keys.
         top = UiPainter.getLineHeight() + 6;
         int bottom = UiPainter.getLineHeight() + 1;
         if(needsRedraw) {
            needsRedraw = false;
            editingA = true;
            UiPainter.drawTitleBarIcon(graphics, Strings.get(197), background);
            // The cell pitch is (screenWidth-5)/16, and the leftover width is split on both sides.
            // For example, width 176 gives pitch 10 and gridLeft (176 - 160 + 1)/2 = 8.
            gridLeft = (PaintCanvas.screenWidth - 5) / 16;
            gridLeft = (PaintCanvas.screenWidth - gridLeft * 16 + 1) / 2;
            // A full redraw repaints every cell, so the gray frames start at the current cursors
            // rather than at stale positions.
            savedA = cursorA;
            savedB = cursorB;
            // The marker strip is a third of a cell's height, never less than 1. For example,
            // height 208 and line height 14 give 174/16 = 10, then (10 - 1)/3 = 3.
            int markHeight = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 6) / 16;
            markHeight = (markHeight - 1) / 3;
            if(markHeight < 1) {
               markHeight = 1;
            }

            // Rebuilds the used flags from scratch. pixelGrid is indexed [column][row], with
            // gridCols columns and gridCols2 rows, and each value is passed through toUnsigned to
            // get the flag index.
            if(showUsed) {
               for(loopCol = 0; loopCol < 256; ++loopCol) {
                  usedColors[loopCol] = false;
               }

               for(loopRow = 0; loopRow < PaintCanvas.gridCols2; ++loopRow) {
                  for(loopCol = 0; loopCol < PaintCanvas.gridCols; ++loopCol) {
                     usedColors[PaintCanvas.toUnsigned(PaintCanvas.pixelGrid[loopCol][loopRow])] = true;
                  }
               }
            }

            // Each cell is drawn one pixel smaller than its pitch, which leaves a gap line. Draw
            // mode shows the palette through toRgb; otherwise cells show colorFromIndex.
            for(loopRow = 0; loopRow < 16; ++loopRow) {
               for(loopCol = 0; loopCol < 16; ++loopCol) {
                  if(PaintCanvas.drawEnabled) {
                     graphics.setColor(PaintCanvas.toRgb(loopRow * 16 + loopCol));
                  } else {
                     graphics.setColor(colorFromIndex(loopRow * 16 + loopCol));
                  }

                  graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), (PaintCanvas.screenWidth - 5) / 16 - 1, (PaintCanvas.screenHeight - top - bottom) / 16 - 1);
                  // A used cell gets a gray strip across its top with a black one-pixel tick at
                  // each edge.
                  if(showUsed & usedColors[loopRow * 16 + loopCol]) {
                     graphics.setColor(196, 196, 196);
                     graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), (PaintCanvas.screenWidth - 5) / 16 - 1, markHeight);
                     graphics.setColor(0, 0, 0);
                     graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), 1, markHeight);
                     graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol + (PaintCanvas.screenWidth - 5) / 16 - 2, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), 1, markHeight);
                  }
               }
            }
         }

         // For this one vendor name, the title and grid are redrawn on every paint, not only when
         // needsRedraw is set. The cursors are not re-saved and editingA is not reset here.
         if(MainCanvas.vendorName == "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-") {
            UiPainter.drawTitleBarIcon(graphics, Strings.get(197), background);
            gridLeft = (PaintCanvas.screenWidth - 5) / 16;
            gridLeft = (PaintCanvas.screenWidth - gridLeft * 16 + 1) / 2;
            int markHeight = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 6) / 16;
            markHeight = (markHeight - 1) / 3;
            if(markHeight < 1) {
               markHeight = 1;
            }

            if(showUsed) {
               for(loopCol = 0; loopCol < 256; ++loopCol) {
                  usedColors[loopCol] = false;
               }

               for(loopRow = 0; loopRow < PaintCanvas.gridCols2; ++loopRow) {
                  for(loopCol = 0; loopCol < PaintCanvas.gridCols; ++loopCol) {
                     usedColors[PaintCanvas.toUnsigned(PaintCanvas.pixelGrid[loopCol][loopRow])] = true;
                  }
               }
            }

            for(loopRow = 0; loopRow < 16; ++loopRow) {
               for(loopCol = 0; loopCol < 16; ++loopCol) {
                  if(PaintCanvas.drawEnabled) {
                     graphics.setColor(PaintCanvas.toRgb(loopRow * 16 + loopCol));
                  } else {
                     graphics.setColor(colorFromIndex(loopRow * 16 + loopCol));
                  }

                  graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), (PaintCanvas.screenWidth - 5) / 16 - 1, (PaintCanvas.screenHeight - top - bottom) / 16 - 1);
                  if(showUsed & usedColors[loopRow * 16 + loopCol]) {
                     graphics.setColor(196, 196, 196);
                     graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), (PaintCanvas.screenWidth - 5) / 16 - 1, markHeight);
                     graphics.setColor(0, 0, 0);
                     graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), 1, markHeight);
                     graphics.fillRect(gridLeft + (PaintCanvas.screenWidth - 5) / 16 * loopCol + (PaintCanvas.screenWidth - 5) / 16 - 2, top + 1 + loopRow * ((PaintCanvas.screenHeight - top - bottom) / 16), 1, markHeight);
                  }
               }
            }
         }

         // Draw mode shows the selected index followed by hex; otherwise only the hex of the
         // cell's color is shown.
         String info;
         if(PaintCanvas.drawEnabled) {
            if(editingA) {
               info = "" + Integer.toString(cursorA) + " " + toHexColor(cursorA);
            } else {
               info = "" + Integer.toString(cursorB) + " " + toHexColor(cursorB);
            }
         } else if(editingA) {
            info = toHexColor(colorFromIndex(cursorA));
         } else {
            info = toHexColor(colorFromIndex(cursorB));
         }

         UiPainter.drawTitleBarIconPlain(graphics, info, background);
         if(editingA) {
            label = Strings.get(198);
         } else {
            label = Strings.get(199);
         }

         if(PaintCanvas.drawEnabled) {
            UiPainter.drawSoftKeysThree(graphics, Strings.get(200), true, label, true, Strings.get(15), true);
         } else {
            UiPainter.drawSoftKeysThree(graphics, Strings.get(565), true, label, true, Strings.get(15), true);
         }

         // The grid is only repainted on a full redraw, so the old positions are framed in gray to
         // cover the colored frames left there. A frame's position is gridLeft-1 +
         // pitch*(index%16) across and pitch*(index/16) down; for example, index 37 is column 5,
         // row 2.
         graphics.setColor(196, 196, 196);
         graphics.drawRect(gridLeft - 1 + (PaintCanvas.screenWidth - 5) / 16 * (savedA % 16), top + (PaintCanvas.screenHeight - top - bottom) / 16 * (savedA / 16), (PaintCanvas.screenWidth - 5) / 16, (PaintCanvas.screenHeight - top - bottom) / 16);
         graphics.drawRect(gridLeft - 1 + (PaintCanvas.screenWidth - 5) / 16 * (savedB % 16), top + (PaintCanvas.screenHeight - top - bottom) / 16 * (savedB / 16), (PaintCanvas.screenWidth - 5) / 16, (PaintCanvas.screenHeight - top - bottom) / 16);
         graphics.setColor(255, 0, 0);
         graphics.drawRect(gridLeft - 1 + (PaintCanvas.screenWidth - 5) / 16 * (cursorA % 16), top + (PaintCanvas.screenHeight - top - bottom) / 16 * (cursorA / 16), (PaintCanvas.screenWidth - 5) / 16, (PaintCanvas.screenHeight - top - bottom) / 16);
         // When A and B share a cell, B's blue frame is drawn with stroke style 1
         // (Graphics.DOTTED) so the red frame stays visible. Style 0 (SOLID) is restored
         // afterwards.
         if(cursorA == cursorB) {
            graphics.setStrokeStyle(1);
         }

         graphics.setColor(0, 0, 255);
         graphics.drawRect(gridLeft - 1 + (PaintCanvas.screenWidth - 5) / 16 * (cursorB % 16), top + (PaintCanvas.screenHeight - top - bottom) / 16 * (cursorB / 16), (PaintCanvas.screenWidth - 5) / 16, (PaintCanvas.screenHeight - top - bottom) / 16);
         graphics.setStrokeStyle(0);
      } else {
         // Slider layout, top to bottom: hue spectrum, A brightness, B brightness, gray ramp. Each
         // band is a third, sixth, sixth and third of sliderHeight.
         top = UiPainter.getLineHeight() + 10;
         int bottom = UiPainter.getLineHeight() + 1;
         if(needsRedraw) {
            needsRedraw = false;
            editingA = true;
            // changed makes the A and B bands draw on this first paint, since the background
            // redraw does not include them.
            changed = true;
            UiPainter.drawTitleBarIcon(graphics, Strings.get(197), background);
            sliderWidth = PaintCanvas.screenWidth - 28;
            red = 0;
            green = 0;
            blue = 0;
            sliderHeight = PaintCanvas.screenHeight - bottom - top;
            sliderHeight -= 5;

            // The spectrum and gray ramp run from x=4 to the width of "255" from the right edge,
            // using sliderWidth = screenWidth-28 as the scale. Each column's color is snapped to
            // the nearest palette entry through findColorIndex, so the bands show only colors that
            // can be chosen.
            for(loopCol = 4; loopCol < PaintCanvas.screenWidth - UiPainter.textWidth("255"); ++loopCol) {
               int offset = loopCol - 4;
               computeRgb(offset, sliderWidth);
               graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(red, green, blue)));
               graphics.drawLine(loopCol, top + 2, loopCol, top + 2 + sliderHeight / 3);
               // The gray ramp goes from black to mid-gray over the first half and from mid-gray
               // to white over the second. For example, with sliderWidth 148, offset 37 gives
               // 128*37/74 = 64.
               red = 128;
               green = 128;
               blue = 128;
               if(offset < sliderWidth / 2) {
                  graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(red * offset / (sliderWidth / 2), green * offset / (sliderWidth / 2), blue * offset / (sliderWidth / 2))));
               } else {
                  graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(red + (offset - sliderWidth / 2) * (255 - red) / (sliderWidth / 2), green + (offset - sliderWidth / 2) * (255 - green) / (sliderWidth / 2), blue + (offset - sliderWidth / 2) * (255 - blue) / (sliderWidth / 2))));
               }

               graphics.drawLine(loopCol, top + 2 + 2 * sliderHeight / 3, loopCol, top + 2 + sliderHeight);
            }
         }

         if(editingA) {
            label = Strings.get(198);
         } else {
            label = Strings.get(199);
         }

         UiPainter.drawSoftKeysThree(graphics, "", true, label, true, Strings.get(15), true);
         // B's hue is computed first and saved because the next computeRgb call overwrites red,
         // green and blue with A's hue.
         computeRgb(groupBFirst, 255);
         savedRed = red;
         savedGreen = green;
         savedBlue = blue;
         computeRgb(firstValue, 255);
         // Recomputed here so the brightness ramps and the markers share the same scale.
         sliderWidth = PaintCanvas.screenWidth - 4 - UiPainter.textWidth("255");
         sliderWidth -= 3;
         if(changed) {
            // Both brightness bands use the same ramp as the gray band, but start from each
            // selection's hue instead of mid-gray.
            for(loopCol = 4; loopCol < PaintCanvas.screenWidth - UiPainter.textWidth("255") - 3; ++loopCol) {
               int offset = loopCol - 4;
               if(offset < sliderWidth / 2) {
                  graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(red * offset / (sliderWidth / 2), green * offset / (sliderWidth / 2), blue * offset / (sliderWidth / 2))));
               } else {
                  graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(red + (offset - sliderWidth / 2) * (255 - red) / (sliderWidth / 2), green + (offset - sliderWidth / 2) * (255 - green) / (sliderWidth / 2), blue + (offset - sliderWidth / 2) * (255 - blue) / (sliderWidth / 2))));
               }

               graphics.drawLine(loopCol, top + 2 + sliderHeight / 3, loopCol, top + 2 + sliderHeight / 2);
               if(offset < sliderWidth / 2) {
                  graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(savedRed * offset / (sliderWidth / 2), savedGreen * offset / (sliderWidth / 2), savedBlue * offset / (sliderWidth / 2))));
               } else {
                  graphics.setColor(PaintCanvas.toRgb(PaintCanvas.findColorIndex(savedRed + (offset - sliderWidth / 2) * (255 - savedRed) / (sliderWidth / 2), savedGreen + (offset - sliderWidth / 2) * (255 - savedGreen) / (sliderWidth / 2), savedBlue + (offset - sliderWidth / 2) * (255 - savedBlue) / (sliderWidth / 2))));
               }

               graphics.drawLine(loopCol, top + 2 + sliderHeight / 2, loopCol, top + 2 + 2 * sliderHeight / 3);
            }
         }

         changed = false;
         // Brightness below 128 scales the hue toward black; at 128 or above it blends the hue
         // toward white. For example, hue (255,127,0) at 64 gives (127,63,0), and at 192 gives
         // (255,191,127). The result is the nearest palette index.
         if(activeGroup == 0) {
            computeRgb(firstValue, 255);
            if(secondValue < 128) {
               cursorA = PaintCanvas.toUnsigned(PaintCanvas.findColorIndex(red * secondValue / 128, green * secondValue / 128, blue * secondValue / 128));
            } else {
               cursorA = PaintCanvas.toUnsigned(PaintCanvas.findColorIndex(red + (secondValue - 128) * (255 - red) / 128, green + (secondValue - 128) * (255 - green) / 128, blue + (secondValue - 128) * (255 - blue) / 128));
            }
         } else {
            // Gray mode uses the same level on all three channels.
            cursorA = PaintCanvas.toUnsigned(PaintCanvas.findColorIndex(thirdValue, thirdValue, thirdValue));
         }

         if(groupBMode == 0) {
            computeRgb(groupBFirst, 255);
            if(groupBSecond < 128) {
               cursorB = PaintCanvas.toUnsigned(PaintCanvas.findColorIndex(red * groupBSecond / 128, green * groupBSecond / 128, blue * groupBSecond / 128));
            } else {
               cursorB = PaintCanvas.toUnsigned(PaintCanvas.findColorIndex(red + (groupBSecond - 128) * (255 - red) / 128, green + (groupBSecond - 128) * (255 - green) / 128, blue + (groupBSecond - 128) * (255 - blue) / 128));
            }
         } else {
            cursorB = PaintCanvas.toUnsigned(PaintCanvas.findColorIndex(groupBThird, groupBThird, groupBThird));
         }

         // Clears the readout column on the right. Swatches for B, and for A one line above it,
         // sit just above the soft-key bar inside rounded outlines.
         graphics.setColor(196, 196, 196);
         graphics.fillRect(PaintCanvas.screenWidth - UiPainter.textWidth("255") - 3, top, UiPainter.textWidth("255") + 3, PaintCanvas.screenHeight - top - bottom);
         graphics.setColor(PaintCanvas.toRgb(cursorB));
         graphics.fillRect(PaintCanvas.screenWidth - 20, PaintCanvas.screenHeight - bottom * 2, 15, bottom - 2);
         graphics.setColor(160, 160, 255);
         graphics.drawRoundRect(PaintCanvas.screenWidth - 21, PaintCanvas.screenHeight - bottom * 2 - 1, 16, bottom - 1, 5, 5);
         graphics.setColor(PaintCanvas.toRgb(cursorA));
         graphics.fillRect(PaintCanvas.screenWidth - 20, PaintCanvas.screenHeight - bottom * 3, 15, bottom - 2);
         graphics.setColor(160, 160, 255);
         graphics.drawRoundRect(PaintCanvas.screenWidth - 21, PaintCanvas.screenHeight - bottom * 3 - 1, 16, bottom - 1, 5, 5);
         // Draw mode shows both palette indices; otherwise both are shown as hex.
         if(PaintCanvas.drawEnabled) {
            UiPainter.drawTitleBarIconPlain(graphics, "" + Strings.get(198) + ":" + Integer.toString(PaintCanvas.toUnsigned(cursorA)) + " " + Strings.get(199) + ":" + Integer.toString(PaintCanvas.toUnsigned(cursorB)) + "", background);
         } else {
            UiPainter.drawTitleBarIconPlain(graphics, "" + toHexColor(cursorA) + "/" + toHexColor(cursorB), background);
         }

         // Gray strips above each band erase the previous A markers before the new ones are drawn.
         // A marker sits at x = 4 + value*sliderWidth/255, so 0 is the left end. For example,
         // value 128 with sliderWidth 145 gives 4 + 72 = 76.
         graphics.setColor(196, 196, 196);
         graphics.fillRect(2, top - 2, 4 + sliderWidth, 3);
         graphics.setColor(196, 196, 196);
         graphics.fillRect(2, top + 0 + sliderHeight / 3, 5 + sliderWidth, 3);
         graphics.setColor(196, 196, 196);
         graphics.fillRect(2, top + 2 + 2 * sliderHeight / 3, 5 + sliderWidth, 3);
         // A's markers are red triangles pointing at the upper edge of the hue and A-brightness
         // bands, or at the gray band when in gray mode, with a black tip line.
         if(activeGroup == 0) {
            graphics.setColor(255, 0, 0);
            graphics.drawLine(4 + firstValue * sliderWidth / 255, top, 6 + firstValue * sliderWidth / 255, top - 2);
            graphics.drawLine(4 + firstValue * sliderWidth / 255, top, 2 + firstValue * sliderWidth / 255, top - 2);
            graphics.drawLine(6 + firstValue * sliderWidth / 255, top - 2, 2 + firstValue * sliderWidth / 255, top - 2);
            graphics.drawLine(4 + secondValue * sliderWidth / 255, top + 2 + sliderHeight / 3, 6 + secondValue * sliderWidth / 255, top + sliderHeight / 3);
            graphics.drawLine(4 + secondValue * sliderWidth / 255, top + 2 + sliderHeight / 3, 2 + secondValue * sliderWidth / 255, top + sliderHeight / 3);
            graphics.drawLine(6 + secondValue * sliderWidth / 255, top + sliderHeight / 3, 2 + secondValue * sliderWidth / 255, top + sliderHeight / 3);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(4 + firstValue * sliderWidth / 255, top - 1, 4 + firstValue * sliderWidth / 255, top);
            graphics.drawLine(4 + secondValue * sliderWidth / 255, top + 2 + sliderHeight / 3, 4 + secondValue * sliderWidth / 255, top + 1 + sliderHeight / 3);
         } else {
            graphics.setColor(255, 0, 0);
            graphics.drawLine(4 + thirdValue * sliderWidth / 255, top + 4 + 2 * sliderHeight / 3, 6 + thirdValue * sliderWidth / 255, top + 2 + 2 * sliderHeight / 3);
            graphics.drawLine(4 + thirdValue * sliderWidth / 255, top + 4 + 2 * sliderHeight / 3, 2 + thirdValue * sliderWidth / 255, top + 2 + 2 * sliderHeight / 3);
            graphics.drawLine(6 + thirdValue * sliderWidth / 255, top + 2 + 2 * sliderHeight / 3, 2 + thirdValue * sliderWidth / 255, top + 2 + 2 * sliderHeight / 3);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(4 + thirdValue * sliderWidth / 255, top + 4 + 2 * sliderHeight / 3, 4 + thirdValue * sliderWidth / 255, top + 3 + 2 * sliderHeight / 3);
         }

         // The same erase-then-draw step for B's blue markers, which sit at the lower edge of the
         // A-brightness band, the B-brightness band or the gray band.
         graphics.setColor(196, 196, 196);
         graphics.fillRect(2, top - 3 + sliderHeight / 3, 5 + sliderWidth, 3);
         graphics.setColor(196, 196, 196);
         graphics.fillRect(2, top - 1 + 2 * sliderHeight / 3, 5 + sliderWidth, 3);
         graphics.setColor(196, 196, 196);
         graphics.fillRect(2, top + 1 + sliderHeight, 5 + sliderWidth, 3);
         if(groupBMode == 0) {
            graphics.setColor(0, 0, 255);
            graphics.drawLine(4 + groupBFirst * sliderWidth / 255, top - 3 + sliderHeight / 3, 6 + groupBFirst * sliderWidth / 255, top - 1 + sliderHeight / 3);
            graphics.drawLine(4 + groupBFirst * sliderWidth / 255, top - 3 + sliderHeight / 3, 2 + groupBFirst * sliderWidth / 255, top - 1 + sliderHeight / 3);
            graphics.drawLine(6 + groupBFirst * sliderWidth / 255, top - 1 + sliderHeight / 3, 2 + groupBFirst * sliderWidth / 255, top - 1 + sliderHeight / 3);
            graphics.drawLine(4 + groupBSecond * sliderWidth / 255, top - 1 + 2 * sliderHeight / 3, 6 + groupBSecond * sliderWidth / 255, top + 1 + 2 * sliderHeight / 3);
            graphics.drawLine(4 + groupBSecond * sliderWidth / 255, top - 1 + 2 * sliderHeight / 3, 2 + groupBSecond * sliderWidth / 255, top + 1 + 2 * sliderHeight / 3);
            graphics.drawLine(6 + groupBSecond * sliderWidth / 255, top + 1 + 2 * sliderHeight / 3, 2 + groupBSecond * sliderWidth / 255, top + 1 + 2 * sliderHeight / 3);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(4 + groupBFirst * sliderWidth / 255, top - 3 + sliderHeight / 3, 4 + groupBFirst * sliderWidth / 255, top - 2 + sliderHeight / 3);
            graphics.drawLine(4 + groupBSecond * sliderWidth / 255, top - 1 + 2 * sliderHeight / 3, 4 + groupBSecond * sliderWidth / 255, top + 2 * sliderHeight / 3);
         } else {
            graphics.setColor(0, 0, 255);
            graphics.drawLine(4 + groupBThird * sliderWidth / 255, top + 1 + sliderHeight, 6 + groupBThird * sliderWidth / 255, top + 3 + sliderHeight);
            graphics.drawLine(4 + groupBThird * sliderWidth / 255, top + 1 + sliderHeight, 2 + groupBThird * sliderWidth / 255, top + 3 + sliderHeight);
            graphics.drawLine(6 + groupBThird * sliderWidth / 255, top + 3 + sliderHeight, 2 + groupBThird * sliderWidth / 255, top + 3 + sliderHeight);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(4 + groupBThird * sliderWidth / 255, top + 1 + sliderHeight, 4 + groupBThird * sliderWidth / 255, top + 2 + sliderHeight);
         }

         // Only the selection being edited gets numeric values in the right column: dark red text
         // for A and dark blue for B. Two lines are shown for hue and brightness, and one for
         // gray.
         if(editingA) {
            if(activeGroup == 0) {
               UiPainter.drawSmallBoldText(graphics, Integer.toString(firstValue), PaintCanvas.screenWidth - 2, top + 2, 24, 128, 0, 0, false);
               UiPainter.drawSmallBoldText(graphics, Integer.toString(secondValue), PaintCanvas.screenWidth - 2, top + 2 + UiPainter.getLineHeight(), 24, 128, 0, 0, false);
            } else {
               UiPainter.drawSmallBoldText(graphics, Integer.toString(thirdValue), PaintCanvas.screenWidth - 2, top + 2, 24, 128, 0, 0, false);
            }
         } else if(groupBMode == 0) {
            UiPainter.drawSmallBoldText(graphics, Integer.toString(groupBFirst), PaintCanvas.screenWidth - 2, top + 2, 24, 0, 0, 128, false);
            UiPainter.drawSmallBoldText(graphics, Integer.toString(groupBSecond), PaintCanvas.screenWidth - 2, top + 2 + UiPainter.getLineHeight(), 24, 0, 0, 128, false);
         } else {
            UiPainter.drawSmallBoldText(graphics, Integer.toString(groupBThird), PaintCanvas.screenWidth - 2, top + 2, 24, 0, 0, 128, false);
         }
      }

   }
}
