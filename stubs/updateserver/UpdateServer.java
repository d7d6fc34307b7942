/* Stand-in for the program's update server, which can't be had here: serves the version file the
 * update check reads (first line the version, second the build) on this machine.
 * java -cp target/classes updateserver.UpdateServer [port [version [build]]] */
package updateserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
    /** Serves /paintupd.ini on 127.0.0.1:port (0 picks a free port) and returns the server. */
    public static HttpServer start(int port, String version, String build) throws Exception {
        final byte[] body = (version + "\n" + build + "\n").getBytes("US-ASCII");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/paintupd.ini", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8180,
                args.length > 1 ? args[1] : "2.1", args.length > 2 ? args[2] : "7");
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/paintupd.ini");
    }
}
