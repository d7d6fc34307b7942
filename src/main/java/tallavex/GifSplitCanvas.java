/*
 * Splits an animated GIF into one standalone GIF per frame and shows the name of the frame being
 * written. paint drives a small state machine on the static state field: on 1 it moves to 3 and
 * either splits at once or, when PaintCanvas.showProgress is set, lets StartupTask do it after one
 * second. proceed sets state 4, splits the file and returns to the editor. Each output reuses the
 * source header and one palette, plus at most one graphic control extension, the frame's image
 * data and a trailer.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GifSplitCanvas extends Canvas implements CommandListener {
  Timer timer = new Timer();
  
  StartupTask task;
  
  /**
   * 1 requests a start, 3 means the start is pending, 4 means the split has begun; StartupTask acts
   * only while it is 3, and any value other than 1 makes paint show the frame name.
   */
  static int state = 0;
  
  /**
   * Number of the next output file; static so paint can show it while convertFiles runs.
   */
  static int frameIndex;
  
  public GifSplitCanvas() {
    try {
      setFullScreenMode(true);
    } catch (Exception exception) {}
    try {
      initListener();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  private void initListener() throws Exception {
    setCommandListener(this);
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable) {}
  
  // Splits the animated GIF at FileBrowser.targetPath into numbered single-frame GIF files in the same folder.
  public void convertFiles() {
    new FileAccess();
    int readCount = 0;
    int writeCount = 0;
    // Buffers sized for the GIF logical screen header (13 bytes) and the largest colour table (256
    // entries × 3 = 768 bytes).
    byte[] header = new byte[13];
    byte[] globalPalette = new byte[768];
    byte[] localPalette = new byte[768];
    byte[] marker = new byte[1];
    byte[] nextByte = new byte[1];
    byte[] spareByte = new byte[1];
    byte[] controlExtension = new byte[6];
    byte[] imageDescriptor = new byte[9];
    boolean hasControlExtension = false;
    int imageWidth = 0;
    int imageHeight = 0;
    frameIndex = 1;
    int frameCount = 0;
    byte[] blockData = new byte[256];
    String sourcePath = FileBrowser.targetPath;
    int source = 0;
    if (!sourcePath.equals("")) {
      String folder = "";
      // Scans back to the last slash so folder keeps it, e.g. "/e/anim/a.gif" gives "/e/anim/";
      // with no slash folder stays empty and frames are named "1.gif", "2.gif" and so on.
      for (int pos = sourcePath.length() - 1; pos >= 0; pos--) {
        if (sourcePath.substring(pos, pos + 1).equals("/")) {
          folder = sourcePath.substring(0, pos + 1);
          break;
        } 
      } 
      try {
        source = FileAccess.openConnection(sourcePath);
        FileAccess.readBytes(source, header, 0, 13);
        // Bit 7 of the packed byte flags a global colour table of 2 << (bits 0-2) entries, three
        // bytes each; bits 111 give 256 entries, 768 bytes.
        if ((header[10] & 0x80) != 0)
          FileAccess.readBytes(source, globalPalette, 0, (2 << (header[10] & 0x7)) * 3); 
        FileAccess.readBytes(source, marker, 0, 1);
        int blockIndex = 0;
        // 59 = trailer, 33 = extension, 44 = image descriptor
        while (marker[0] != 59) {
          if (marker[0] == 33) {
            FileAccess.readBytes(source, marker, 0, 1);
            // Any extension clears the flag, so only a graphic control extension directly before
            // the image descriptor is copied into the frame.
            hasControlExtension = false;
            if (marker[0] == -7) {
              // Graphic control block: size byte, four data bytes and terminator, six bytes kept
              // whole for rewriting into the frame file.
              FileAccess.readBytes(source, controlExtension, 0, 6);
              hasControlExtension = true;
            } 
            // Comment (0xFE) and application (0xFF) blocks: sub-blocks skipped by their lengths
            if (marker[0] == -2 | marker[0] == -1) {
              FileAccess.readBytes(source, marker, 0, 1);
              while (PaintCanvas.toUnsigned(marker[0]) > 0) {
                FileAccess.readBytes(source, blockData, 0, PaintCanvas.toUnsigned(marker[0]));
                readByte(source, marker);
              } 
            } 
            readByte(source, marker);
            continue;
          } 
          if (marker[0] == 44) {
            FileAccess.readBytes(source, imageDescriptor, 0, 9);
            if ((imageDescriptor[8] & 0x80) != 0)
              FileAccess.readBytes(source, localPalette, 0, 3 * (2 << (imageDescriptor[8] & 0x7))); 
            repaint();
            serviceRepaints();
            if (FileAccess.getFileSize(folder + Integer.toString(frameIndex) + ".gif") >= 0)
              FileAccess.deleteFile(folder + Integer.toString(frameIndex) + ".gif"); 
            int target = FileAccess.openAuxFile(folder + Integer.toString(frameIndex) + ".gif");
            // A frame with its own colour table gets the global table flag cleared in the copied
            // header; otherwise the flag is set and the global table written, so each output
            // carries exactly one palette.
            if ((imageDescriptor[8] & 0x80) != 0) {
              header[10] = (byte)(header[10] & 0x7F);
            } else {
              header[10] = (byte)(header[10] | 0x80);
            } 
            FileAccess.writeFully(target, header, 0, 13);
            if ((imageDescriptor[8] & 0x80) == 0)
              FileAccess.writeFully(target, globalPalette, 0, 3 * (2 << (header[10] & 0x7))); 
            if (hasControlExtension) {
              marker[0] = 33;
              FileAccess.writeFully(target, marker, 0, 1);
              marker[0] = -7;
              FileAccess.writeFully(target, marker, 0, 1);
              FileAccess.writeFully(target, controlExtension, 0, 6);
            } 
            marker[0] = 44;
            FileAccess.writeFully(target, marker, 0, 1);
            FileAccess.writeFully(target, imageDescriptor, 0, 9);
            if ((imageDescriptor[8] & 0x80) != 0)
              FileAccess.writeFully(target, localPalette, 0, 3 * (2 << (imageDescriptor[8] & 0x7))); 
            int dataLength = 0;
            FileAccess.readBytes(source, marker, 0, 1);
            FileAccess.writeFully(target, marker, 0, 1);
            FileAccess.readBytes(source, marker, 0, 1);
            FileAccess.writeFully(target, marker, 0, 1);
            // Sub-blocks are copied length-first until a zero length, which is itself copied as
            // the block terminator.
            int blockSize = PaintCanvas.toUnsigned(marker[0]);
            while (blockSize > 0) {
              FileAccess.readBytes(source, blockData, 0, blockSize);
              FileAccess.writeFully(target, blockData, 0, blockSize);
              readByte(source, marker);
              FileAccess.writeFully(target, marker, 0, 1);
              blockSize = PaintCanvas.toUnsigned(marker[0]);
            } 
            marker[0] = 59;
            FileAccess.writeFully(target, marker, 0, 1);
            FileAccess.closeAuxFile(target);
            frameIndex++;
            // A control extension belongs to this frame alone
            hasControlExtension = false;
            readByte(source, nextByte);
            marker[0] = nextByte[0];
            continue;
          } 
          // Any other marker is treated as the start of a sub-block chain and skipped, then the
          // following byte becomes the marker; the end of the file ends the split with an error.
          int blockSize = PaintCanvas.toUnsigned(marker[0]);
          while (blockSize > 0) {
            FileAccess.readBytes(source, blockData, 0, blockSize);
            readByte(source, marker);
            blockSize = PaintCanvas.toUnsigned(marker[0]);
          } 
          readByte(source, nextByte);
          marker[0] = nextByte[0];
        } 
        FileAccess.closeConnection(source);
        return;
      } catch (Exception exception) {
        exception.printStackTrace();
        try {
          FileAccess.closeConnection(source);
        } catch (Exception closing) {}
        MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(207), Strings.get(208), Strings.get(209), Strings.get(210), Strings.get(211), Strings.get(212));
        return;
      } 
    } 
    MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(201), Strings.get(202), Strings.get(203), Strings.get(204), Strings.get(205), Strings.get(206));
  }
  
  // One byte of the GIF into the buffer; the end of the file ends the split with its error
  static void readByte(int source, byte[] into) throws Exception {
    if (FileAccess.readBytes(source, into, 0, 1) < 0)
      throw new Exception();
  }

  public void proceed() {
    // Setting 4 first stops a pending StartupTask from starting a second split.
    state = 4;
    convertFiles();
    PaintCanvas.dirty = true;
    PaintCanvas.showDisplayable(TallaVex.editorCanvas);
  }
  
  public void keyReleased(int paramInt) {}
  
  protected void paint(Graphics paramGraphics) {
    if (state == 1) {
      state = 3;
      if (!PaintCanvas.showProgress) {
        proceed();
      } else {
        this.task = new StartupTask(this);
        this.timer.schedule(this.task, 1000L);
      } 
    } else {
      UiPainter.drawTitleBarIcon(paramGraphics, Strings.get(213), PaintCanvas.titleIcon);
      UiPainter.drawLargeOutlined(paramGraphics, Integer.toString(frameIndex).concat(".gif"), PaintCanvas.screenWidth / 2, 30, Graphics.HCENTER | Graphics.TOP, 48, 111, 160, 96, 222, 255);
    } 
  }
  
  static class StartupTask extends TimerTask {
    private final GifSplitCanvas owner;
    
    StartupTask(GifSplitCanvas canvas) {
      owner = canvas;
    }
    
    public void run() {
      // Checks state so a task firing after proceed has already run does nothing; the timer is
      // cancelled before splitting.
      if (state == 3) {
        try {
          owner.timer.cancel();
        } catch (Exception exception) {} 
        owner.proceed();
      } 
    }
  }
}
