/*
 * Lets the user choose one of three file types, stored in PaintCanvas.fileType, and then returns
 * to the editor. UP and DOWN cycle a static selection index through 0 to 2 and wrap at both ends.
 * The left-hand keys go back without changing the type. The right-hand keys apply the choice,
 * resetting the palette and colours only when the type actually changes. The first paint draws the
 * title, labels and soft keys once and loads the selection from the current type; later paints
 * redraw only the three labels with the selection highlighted.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends Canvas implements CommandListener {
   /**
    * Instance flag, so the selection is taken from fileType only on this canvas's first paint, not
    * on later showings.
    */
   boolean firstRun = true;
   boolean option0Selected;
   boolean option1Selected;
   boolean option2Selected;
   static int row0Y;
   static int row1Y;
   static int row2Y;
   static int selection;


   public MenuCanvas() {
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

   public void keyPressed(int keyCode) {
      if(this.getGameAction(keyCode) == 1) {
         --selection;
         if(selection < 0) {
            selection = 2;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if(this.getGameAction(keyCode) == 6) {
         ++selection;
         if(selection > 2) {
            selection = 0;
         }

         this.repaint();
         this.serviceRepaints();
      }

      // Soft-left, LEFT or the clear key return to the editor and mark it dirty without touching
      // the file type. The non-short-circuit | evaluates every comparison.
      if((keyCode == PaintCanvas.keySoftLeft) | (this.getGameAction(keyCode) == 2) | (keyCode == PaintCanvas.keyClear)) {
         PaintCanvas.dirty = true;
         PaintCanvas.truncated = false;
         TallaVex.display.setCurrent(TallaVex.editorCanvas);
      }

      if((keyCode == PaintCanvas.keySoftRight) | (this.getGameAction(keyCode) == 5) | (keyCode == PaintCanvas.keyFire)) {
         PaintCanvas.dirty = true;
         // Both checks read the old fileType before it is overwritten below. Leaving type 0 for
         // another type calls beginFileTypeChange, and any real change resets the palette, sets
         // colours 0 and -1 and requests a clear.
         if((PaintCanvas.fileType == 0) & (selection > 0)) {
            PaintCanvas.beginFileTypeChange();
         }

         if(PaintCanvas.fileType != selection) {
            PaintCanvas.initPalette();
            PaintCanvas.colorA = 0;
            PaintCanvas.colorB = -1;
            PaintCanvas.dithered = true;
            PaintCanvas.clearRequested = true;
         }

         PaintCanvas.fileType = selection;
         // Choosing type 0 clears the confirmed flag.
         if(PaintCanvas.fileType == 0) {
            PaintCanvas.confirmed = false;
         }

         TallaVex.display.setCurrent(TallaVex.editorCanvas);
      }

   }

   protected void paint(Graphics g) {
      if(this.firstRun) {
         this.firstRun = false;
         row0Y = 6 + UiPainter.getLineHeight();
         row1Y = 6 + UiPainter.getLineHeight() * 3;
         row2Y = 6 + UiPainter.getLineHeight() * 5;
         UiPainter.drawTitleBarIcon(g, Strings.get(21), PaintCanvas.titleIcon);
         UiPainter.drawOrbLabel(g, Strings.get(22), 3, row0Y, false);
         UiPainter.drawOrbLabel(g, Strings.get(23), 3, row1Y, false);
         UiPainter.drawOrbLabel(g, Strings.get(24), 3, row2Y, false);
         UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
         selection = PaintCanvas.fileType;
      }

      // For this vendor string the title bar and soft keys are redrawn on every paint, not only on
      // the first.
      if(MainCanvas.vendorName == "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-") {
         row0Y = 6 + UiPainter.getLineHeight();
         row1Y = 6 + UiPainter.getLineHeight() * 3;
         row2Y = 6 + UiPainter.getLineHeight() * 5;
         UiPainter.drawTitleBarIcon(g, Strings.get(21), PaintCanvas.titleIcon);
         UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
      }

      // All three highlight flags are cleared and then exactly one is set from selection, so only
      // the chosen label is drawn highlighted.
      this.option0Selected = false;
      this.option1Selected = false;
      this.option2Selected = false;
      if(selection == 0) {
         this.option0Selected = true;
      }

      if(selection == 1) {
         this.option1Selected = true;
      }

      if(selection == 2) {
         this.option2Selected = true;
      }

      UiPainter.drawOrbLabel(g, Strings.get(22), 3, row0Y, this.option0Selected);
      UiPainter.drawOrbLabel(g, Strings.get(23), 3, row1Y, this.option1Selected);
      UiPainter.drawOrbLabel(g, Strings.get(24), 3, row2Y, this.option2Selected);
   }
}
