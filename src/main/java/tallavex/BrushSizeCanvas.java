package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class BrushSizeCanvas extends Canvas implements CommandListener {
   static int brushSize;
   static int maxBrush;
   static boolean fiveStep = false;


   public BrushSizeCanvas() {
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
   }

   public void keyPressed(int keyCode) {
      if((keyCode > 48) & (keyCode < 58)) {
         brushSize = keyCode - '0';
         this.repaint();
         this.serviceRepaints();
      }

      if(keyCode == LaserPainter.keyAltRight) {
         if(fiveStep) {
            fiveStep = false;
            brushSize += 5;
         } else {
            ++brushSize;
         }

         if(brushSize > 50) {
            brushSize = 1;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if(keyCode == LaserPainter.colorAlpha) {
         if(fiveStep) {
            fiveStep = false;
            brushSize -= 5;
         } else {
            --brushSize;
         }

         if(brushSize < 1) {
            brushSize = 50;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if((keyCode == LaserPainter.keySoftRight) | (keyCode == LaserPainter.colorRed)) {
         LaserPainter.cellSize = brushSize;
         if(!LaserPainter.compactLayout) {
            LaserPainter.cellWidth = (LaserPainter.screenWidth - 8) / LaserPainter.cellSize;
            LaserPainter.boundW = (LaserPainter.screenWidth - 8) / LaserPainter.cellSize;
            LaserPainter.mapHeight = (LaserPainter.screenHeight - UiPainter.getLineHeight() * 2 - 12) / LaserPainter.cellSize;
            LaserPainter.boundH = (LaserPainter.screenHeight - UiPainter.getLineHeight() * 2 - 12) / LaserPainter.cellSize;
         } else if(LaserPainter.modeFlag) {
            LaserPainter.cellWidth = (LaserPainter.screenWidth - 8) / LaserPainter.cellSize;
            LaserPainter.boundW = LaserPainter.cellWidth;
            LaserPainter.mapHeight = (LaserPainter.screenHeight - 8 - UiPainter.getLineHeight()) / LaserPainter.cellSize;
            LaserPainter.boundH = LaserPainter.mapHeight;
         } else {
            LaserPainter.cellWidth = LaserPainter.screenWidth / LaserPainter.cellSize;
            LaserPainter.boundW = LaserPainter.cellWidth;
            LaserPainter.mapHeight = LaserPainter.screenHeight / LaserPainter.cellSize;
            LaserPainter.boundH = LaserPainter.mapHeight;
         }

         LaserPainter.centerView();
         LaserPainter.dirty = true;
         LaserPainter.showDisplayable(TallaVex.editorCanvas);
      }

      if((keyCode == LaserPainter.activeTool) | (keyCode == LaserPainter.cursorX3)) {
         LaserPainter.dirty = true;
         LaserPainter.showDisplayable(TallaVex.editorCanvas);
      }

   }

   protected void paint(Graphics g) {
      UiPainter.drawTitleBarIcon(g, Strings.get(552), LaserPainter.titleIcon);
      int invert = 0;

      // checkerboard strip showing the chosen size
      for(int cursor = 0; cursor < LaserPainter.screenWidth; cursor += brushSize) {
         invert = Math.abs(invert - 1);
         g.setColor(0, 0, 0);
         g.fillRect(cursor, LaserPainter.screenHeight / 2 - brushSize * invert, brushSize, brushSize);
         g.setColor(255, 255, 255);
         g.fillRect(cursor, LaserPainter.screenHeight / 2 - brushSize + brushSize * invert, brushSize, brushSize);
      }

      g.drawImage(Icons.leftArrow, 5, LaserPainter.screenHeight - UiPainter.getLineHeight() - 2, 36);
      g.drawImage(Icons.rightArrow, LaserPainter.screenWidth - 5, LaserPainter.screenHeight - UiPainter.getLineHeight() - 2, 40);
      UiPainter.drawSmallBoldOutlined(g, "x".concat(String.valueOf(String.valueOf(Integer.toString(brushSize)))), LaserPainter.screenWidth / 2, LaserPainter.screenHeight - UiPainter.getLineHeight() - 2, 33, 48, 111, 160, 96, 222, 255);
      UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
   }
}
