/* Stand-in for the JSR-135 video control, which MicroEmulator 2.0.4 lacks: only the members the
 * program calls. VideoDevice implements it. */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;

    int getSourceWidth();

    int getSourceHeight();
}
