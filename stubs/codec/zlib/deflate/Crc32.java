/* Stand-in for the zlib codec library the PNG writer (PaintCanvas4) uses; no registry serves it.
 * The checksum itself is handed on to java.util.zip. */
package codec.zlib.deflate;

import java.util.zip.CRC32;

/** The CRC-32 checksum of the bytes given since the last reset. */
public class Crc32 {
    private final CRC32 crc = new CRC32();

    public void reset() {
        crc.reset();
    }

    public void update(byte[] b) {
        crc.update(b, 0, b.length);
    }

    public void update(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    public long getValue() {
        return crc.getValue();
    }
}
