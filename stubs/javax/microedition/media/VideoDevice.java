/* Stand-in for a phone's camera and video decoder, devices that are not here. It goes through the
 * player states and its snapshots are blank grey pictures, encoded, of the size asked for. */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

class VideoDevice implements Player, VideoControl {
    static final int SOURCE_WIDTH = 176, SOURCE_HEIGHT = 144;
    private int state = UNREALIZED;
    private long mediaTime;

    public void realize() { if (state == UNREALIZED) state = REALIZED; }
    public void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }
    /**
     * Unlike JSR-135, where a closed Player throws IllegalStateException, nothing here checks for
     * CLOSED, so start after close sets STARTED.
     */
    public void start() { prefetch(); state = STARTED; }
    public void stop() { if (state == STARTED) state = PREFETCHED; }
    public void deallocate() { if (state > REALIZED) state = REALIZED; }
    public void close() { state = CLOSED; }
    public long setMediaTime(long now) { return mediaTime = now; }
    public long getMediaTime() { return mediaTime; }
    public int getState() { return state; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "video/3gpp"; }
    /**
     * The loop count and the listeners are ignored, so no player events reach a listener, unlike a
     * JSR-135 player.
     */
    public void setLoopCount(int count) {}
    public void addPlayerListener(PlayerListener listener) {}
    public void removePlayerListener(PlayerListener listener) {}
    public Control[] getControls() { return new Control[] {this}; }
    public Control getControl(String type) { return type.endsWith("VideoControl") ? this : null; }

    public Object initDisplayMode(int mode, Object arg) { return null; }
    public void setDisplayFullScreen(boolean fullScreenMode) {}
    public void setVisible(boolean visible) {}
    public int getSourceWidth() { return SOURCE_WIDTH; }
    public int getSourceHeight() { return SOURCE_HEIGHT; }

    /** imageType: null, "encoding=jpeg" or "width=W&height=H"; PNG unless JPEG is asked for. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        int w = SOURCE_WIDTH, h = SOURCE_HEIGHT;
        String format = "png";
        if (imageType != null) {
            if (imageType.indexOf("encoding=jpeg") >= 0)
                format = "jpeg";
            int at = imageType.indexOf("width=");
            if (at >= 0)
                w = Integer.parseInt(imageType.substring(at + 6, imageType.indexOf('&', at)));
            at = imageType.indexOf("height=");
            if (at >= 0)
                h = Integer.parseInt(imageType.substring(at + 7));
        }
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, format, out);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        return out.toByteArray();
    }
}
