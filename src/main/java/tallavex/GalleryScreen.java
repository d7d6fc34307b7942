/*
 * Three-page information screen showing Strings entries and outlined text lines on four rows. The
 * rows sit at 8, 13, 18 and 23 thirty-seconds of screenHeight. The right soft key or fire advances
 * page until page 2 and then returns to the editor. page is static and the constructor does not
 * reset it, so a new GalleryScreen opens on the last page that was shown.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GalleryScreen
extends Canvas
implements CommandListener {
  /**
   * Only read here; both screen sizes must be set elsewhere before paint runs, or every row lands
   * at 0.
   */
  static int screenWidth;
  static int screenHeight;
  static int row1Y;
  static int row2Y;
  static int row3Y;
  static int row4Y;
  static int page;

  public GalleryScreen() {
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
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
  }

  protected void paint(Graphics g) {
    UiPainter.drawTitleBarIcon(g, Strings.get(462), UpdateCheckCanvas.updateIcon);
    // For example, screenHeight 320 puts the rows at 80, 130, 180 and 230.
    row1Y = screenHeight * 8 / 32;
    row2Y = screenHeight * 13 / 32;
    row3Y = screenHeight * 18 / 32;
    row4Y = screenHeight * 23 / 32;
    if (page == 0) {
      // The left soft key is hidden on every page. The right key shows Strings entry 468 on pages
      // 0 and 1 and entry 15 on the last page.
      UiPainter.drawSoftKeys(g, "", false, Strings.get(468), true);
      UiPainter.drawSmallBoldText(g, Strings.get(463), screenWidth / 2, row1Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      UiPainter.drawSmallBoldText(g, Strings.get(464), screenWidth / 2, row2Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      UiPainter.drawSmallText(g, Strings.get(465), screenWidth / 2, row3Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      UiPainter.drawSmallBoldOutlined(g, "contact@host.example", screenWidth / 2, row4Y, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 0, 255, 0);
    } else if (page == 1) {
      UiPainter.drawSoftKeys(g, "", false, Strings.get(468), true);
      UiPainter.drawSmallText(g, Strings.get(469), screenWidth / 2, row1Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      UiPainter.drawSmallText(g, Strings.get(470), screenWidth / 2, row2Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      // Pages 0 and 1 use the same blue text colour, and only the outline colours of the last rows
      // differ between them.
      UiPainter.drawSmallBoldOutlined(g, Strings.get(471), screenWidth / 2, row3Y, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 0, 255);
      UiPainter.drawSmallBoldOutlined(g, Strings.get(472), screenWidth / 2, row4Y, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 0, 255);
    } else {
      UiPainter.drawSoftKeys(g, "", false, Strings.get(15), true);
      UiPainter.drawSmallBoldText(g, Strings.get(466), screenWidth / 2, row1Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      UiPainter.drawSmallBoldText(g, Strings.get(467), screenWidth / 2, row2Y, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, true);
      UiPainter.drawSmallBoldOutlined(g, "site.example", screenWidth / 2, row3Y, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 255, 0);
      UiPainter.drawSmallBoldOutlined(g, "/pg.htm", screenWidth / 2, row4Y, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 255, 0);
    }
  }

  protected void keyPressed(int keyCode) {
    // Only the right soft key and fire are handled; other keys do nothing on this screen.
    if (keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.keyFire) {
      if (page < 2) {
        page++;
        repaint();
        serviceRepaints();
      } else {
        // page stays at 2 here, so a later visit goes straight to the last page.
        PaintCanvas.dirty = true;
        TallaVex.display.setCurrent(TallaVex.editorCanvas);
      }
    }
  }
}
