/*
 * Lets the user pick an editor cell size from 1 to 50 and applies it to PaintCanvas. Number keys
 * and the left and right keys change brushSize, and paint draws a two-row checkerboard of squares
 * of that size with the value below it. Confirming copies the size into PaintCanvas.cellSize,
 * recomputes the grid and bounds for the current layout, recentres the view and returns to the
 * editor; cancelling returns without changes.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ZoomCanvas extends Canvas implements CommandListener {
   static int brushSize;
   static int maxBrush;
   /**
    * Set only while keyRepeated runs keyPressed, so a held left or right key steps by 5 instead of
    * 1.
    */
   static boolean fiveStep = false;


   public ZoomCanvas() {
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

   public void commandAction(Command command, Displayable disp) {
      ;
   }

   public void keyRepeated(int keyCode) {
      fiveStep = true;
      this.keyPressed(keyCode);
      fiveStep = false;
   }

   public void keyPressed(int keyCode) {
      // Codes 49 to 57 are KEY_NUM1 to KEY_NUM9 and give sizes 1 to 9; key 0, code 48, is
      // excluded.
      if((keyCode > 48) & (keyCode < 58)) {
         brushSize = keyCode - '0';
         this.repaint();
         this.serviceRepaints();
      }

      if(keyCode == PaintCanvas.keyRight) {
         if(fiveStep) {
            fiveStep = false;
            brushSize += 5;
         } else {
            ++brushSize;
         }

         // Wraps around: 48 stepped up by 5 gives 53, which becomes 1 rather than 3.
         if(brushSize > 50) {
            brushSize = 1;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if(keyCode == PaintCanvas.keyLeft) {
         if(fiveStep) {
            fiveStep = false;
            brushSize -= 5;
         } else {
            --brushSize;
         }

         // 3 stepped down by 5 gives -2, which wraps to 50.
         if(brushSize < 1) {
            brushSize = 50;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if((keyCode == PaintCanvas.keySoftRight) | (keyCode == PaintCanvas.keyFire)) {
         PaintCanvas.cellSize = brushSize;
         // The full layout reserves 8 pixels of width, and two text lines plus 12 pixels of
         // height. With a width of 176 and size 8, 168 / 8 gives 21 columns.
         if(!PaintCanvas.compactLayout) {
            PaintCanvas.cellWidth = (PaintCanvas.screenWidth - 8) / PaintCanvas.cellSize;
            PaintCanvas.boundW = (PaintCanvas.screenWidth - 8) / PaintCanvas.cellSize;
            PaintCanvas.mapHeight = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 12) / PaintCanvas.cellSize;
            PaintCanvas.boundH = (PaintCanvas.screenHeight - UiPainter.getLineHeight() * 2 - 12) / PaintCanvas.cellSize;
         } else if(PaintCanvas.modeFlag) {
            PaintCanvas.cellWidth = (PaintCanvas.screenWidth - 8) / PaintCanvas.cellSize;
            PaintCanvas.boundW = PaintCanvas.cellWidth;
            PaintCanvas.mapHeight = (PaintCanvas.screenHeight - 8 - UiPainter.getLineHeight()) / PaintCanvas.cellSize;
            PaintCanvas.boundH = PaintCanvas.mapHeight;
         } else {
            // Without modeFlag, the compact layout divides the whole screen into cells.
            PaintCanvas.cellWidth = PaintCanvas.screenWidth / PaintCanvas.cellSize;
            PaintCanvas.boundW = PaintCanvas.cellWidth;
            PaintCanvas.mapHeight = PaintCanvas.screenHeight / PaintCanvas.cellSize;
            PaintCanvas.boundH = PaintCanvas.mapHeight;
         }

         PaintCanvas.centerView();
         PaintCanvas.dirty = true;
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      if((keyCode == PaintCanvas.keySoftLeft) | (keyCode == PaintCanvas.keyClear)) {
         PaintCanvas.dirty = true;
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

   }

   protected void paint(Graphics g) {
      UiPainter.drawTitleBarIcon(g, Strings.get(552), PaintCanvas.titleIcon);
      int invert = 0;

      // checkerboard strip showing the chosen size
      for(int cursor = 0; cursor < PaintCanvas.screenWidth; cursor += brushSize) {
         // invert alternates 1, 0, 1 and so on per column, so each column puts black above the
         // middle and white below it, or the reverse.
         invert = Math.abs(invert - 1);
         g.setColor(0, 0, 0);
         g.fillRect(cursor, PaintCanvas.screenHeight / 2 - brushSize * invert, brushSize, brushSize);
         g.setColor(255, 255, 255);
         g.fillRect(cursor, PaintCanvas.screenHeight / 2 - brushSize + brushSize * invert, brushSize, brushSize);
      }

      // Anchors 36, 40 and 33 are BOTTOM combined with LEFT, RIGHT and HCENTER.
      g.drawImage(CreateModeCanvas.left, 5, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 2, 36);
      g.drawImage(CreateModeCanvas.right, PaintCanvas.screenWidth - 5, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 2, 40);
      UiPainter.drawSmallBoldOutlined(g, "x".concat(String.valueOf(String.valueOf(Integer.toString(brushSize)))), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 2, 33, 48, 111, 160, 96, 222, 255);
      UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
   }
}
