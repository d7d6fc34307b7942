/* Stand-in for the zlib codec library the PNG writer (PaintCanvas4) uses; no registry serves it.
 * The compression itself is handed on to java.util.zip. */
package codec.zlib.deflate;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/** Writes what it is given, compressed by a ZlibDeflater, to another stream. */
public class DeflateOutputStream extends OutputStream {
    private final DeflaterOutputStream out;

    public DeflateOutputStream(OutputStream sink, ZlibDeflater deflater) {
        out = new DeflaterOutputStream(sink, deflater.deflater, 4096);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** Finishes the compressed stream and closes the sink. */
    public void close() throws IOException {
        out.finish();
        out.close();
    }
}
