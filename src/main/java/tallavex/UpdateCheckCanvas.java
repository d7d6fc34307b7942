/*
 * Shows an update-check screen: the first paint fetches a small text resource over HTTP through
 * UiPainter, takes its first two lines as the latest version and build, and then paints them
 * beside the built-in version. The flags firstPaint, updating and ready order the work: firstPaint
 * starts the check once, updating selects the progress message, and ready selects the result
 * layout and enables the exit keys. The fetch runs synchronously inside paint, so the screen waits
 * until UiPainter returns.
 */
package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UpdateCheckCanvas extends Canvas implements CommandListener {
  /**
   * Together with build, forms the installed version shown on the result screen: "2.0" and "3"
   * give "2.0.3".
   */
  static String version;
  
  static String build;

  static Image updateIcon = null;
  
  /**
   * Shared by checkUpdate and paint; when its finished flag is set, paint shows its text in red in
   * place of both fetched lines.
   */
  static HttpFetch updateInfo;
  
  boolean checked;

  boolean ready;

  boolean updating;

  static int row1Y;

  static int row2Y;

  static int row3Y;

  static int row4Y;

  static int row5Y;
  
  static {
    version = "2.0";
    build = "3";
  }
  
  HttpConnection connection = null;
  
  InputStream inputStream = null;
  
  String latestVersion = "";
  
  String latestBuild = "";
  
  boolean firstPaint;

  public UpdateCheckCanvas() {
    try {
      setFullScreenMode(true);
    } catch (Exception exception) {}
    try {
      this.firstPaint = true;
      this.ready = false;
      this.updating = false;
      initListener();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  private void initListener() throws Exception {
    setCommandListener(this);
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable) {}
  
  public void keyPressed(int keyCode) {
    // Uses non-short-circuit | and &, so both key tests always run; leaving is only possible once
    // ready has been set by a completed check.
    if ((keyCode == PaintCanvas.keySoftRight | keyCode == PaintCanvas.keyFire) & this.ready) {
      PaintCanvas.dirty = true;
      Display.getDisplay(TallaVex.midlet).setCurrent(TallaVex.editorCanvas);
    } 
  }
  
  public void checkUpdate(Graphics paramGraphics) {
    this.updating = true;
    // Each repaint plus serviceRepaints pair forces the progress screen to draw before the
    // blocking network step that follows.
    repaint();
    serviceRepaints();
    // The MIDlet property Update-URL, where it is set, points the check at another server.
    String url = TallaVex.midlet.getAppProperty("Update-URL");
    updateInfo = UiPainter.openConnection(url != null ? url : "http://paint-updates.example/paintupd.ini");
    repaint();
    serviceRepaints();
    updateInfo = UiPainter.fetchResponse(updateInfo);
    // The first two lines of the response are taken in order, as version and then build.
    this.latestVersion = UiPainter.readLine(updateInfo);
    this.latestBuild = UiPainter.readLine(updateInfo);
    UiPainter.closeConnection(updateInfo);
    this.ready = true;
    this.updating = false;
    repaint();
    serviceRepaints();
  }
  
  protected void paint(Graphics paramGraphics) {
    if (this.firstPaint) {
      this.firstPaint = false;
      checkUpdate(paramGraphics);
    } 
    if (this.updating) {
      this.updating = false;
      UiPainter.drawTitleBarIcon(paramGraphics, Strings.get(340), updateIcon);
      UiPainter.drawSmallBoldOutlined(paramGraphics, Strings.get(341), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight / 2, 17, 255, 255, 0, 0, 0, 0);
    } 
    if (this.ready) {
      // Rows are stacked one line height apart below a 6-pixel margin; with a line height of 12
      // they fall at 18, 30, 42, 54 and 66.
      row1Y = 6 + UiPainter.getLineHeight();
      row2Y = 6 + UiPainter.getLineHeight() * 2;
      row3Y = 6 + UiPainter.getLineHeight() * 3;
      row4Y = 6 + UiPainter.getLineHeight() * 4;
      row5Y = 6 + UiPainter.getLineHeight() * 5;
      UiPainter.drawTitleBarIcon(paramGraphics, Strings.get(340), updateIcon);
      UiPainter.drawSmallText(paramGraphics, Strings.get(342), 4, row1Y, 20, 0, 0, 0, true);
      // Anchor 24 is TOP|RIGHT, so the installed version is right-aligned 4 pixels from the screen
      // edge.
      UiPainter.drawSmallBoldOutlined(paramGraphics, String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(version)))).append(".").append(build))), PaintCanvas.screenWidth - 4, row1Y, 24, 0, 255, 0, 0, 0, 0);
      UiPainter.drawSmallText(paramGraphics, Strings.get(343), PaintCanvas.screenWidth / 2, row2Y, 17, 0, 0, 0, true);
      if (!updateInfo.failed) {
        UiPainter.drawSmallBoldOutlined(paramGraphics, this.latestVersion, PaintCanvas.screenWidth / 2, row3Y, 17, 0, 255, 0, 0, 0, 0);
      } else {
        UiPainter.drawSmallBoldOutlined(paramGraphics, updateInfo.errorMessage, PaintCanvas.screenWidth / 2, row3Y, 17, 255, 0, 0, 0, 0, 0);
      } 
      UiPainter.drawSmallText(paramGraphics, Strings.get(344), PaintCanvas.screenWidth / 2, row4Y, 17, 0, 0, 0, true);
      if (!updateInfo.failed) {
        UiPainter.drawSmallBoldOutlined(paramGraphics, this.latestBuild, PaintCanvas.screenWidth / 2, row5Y, 17, 0, 0, 255, 196, 196, 255);
      } else {
        UiPainter.drawSmallBoldOutlined(paramGraphics, updateInfo.errorMessage, PaintCanvas.screenWidth / 2, row5Y, 17, 255, 0, 0, 0, 0, 0);
      } 
      UiPainter.drawSoftKeys(paramGraphics, "", true, Strings.get(15), true);
    } 
  }
}
