/* Stand-in for the zlib codec library the PNG writer (PaintCanvas4) uses; no registry serves it.
 * The compression itself is handed on to java.util.zip. */
package codec.zlib.deflate;

import java.util.zip.Deflater;

/** A zlib (RFC 1950) compressor at the given level. */
public class ZlibDeflater {
    final Deflater deflater;

    public ZlibDeflater(int level) {
        deflater = new Deflater(level, false);
    }

    public void end() {
        deflater.end();
    }
}
