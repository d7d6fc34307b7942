/* Stand-in for the JSR-135 Manager, placed before MicroEmulator's on the class path: MicroEmulator
 * 2.0.4's createPlayer always answers null. The camera and the video decoder are devices that are
 * not here; VideoDevice stands in for both. Only the member the program calls. */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        String name = locator.toLowerCase();
        if (name.equals("capture://video") || name.endsWith(".3gp") || name.endsWith(".mp4"))
            return new VideoDevice();
        throw new MediaException("no player for " + locator);
    }
}
