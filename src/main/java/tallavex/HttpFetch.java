package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/** One HTTP request as UiPainter opens, reads and closes it. */
class HttpFetch {
   HttpConnection connection;
   InputStream inputStream;
   boolean failed;
   String errorMessage;
   int responseCode;
   int encoding;
}
