// Stands in for the update feed server behind http://updates.example/ that the settings screen's update
// notice reads: serves the feed page and the pictures it names from stubs/updatefeed/feed on 127.0.0.1:80.
package updatefeed;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateFeedServer {
    static final String FEED_PATH = "/2018/07/recent-updates2.html";
    private static HttpServer server;
    private static String feed;

    public static void start() throws IOException {
        final Path dir = Paths.get(System.getProperty("basedir", "."), "stubs", "updatefeed", "feed");
        feed = "recent-updates2.html";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = dir.resolve(path.equals(FEED_PATH) ? feed : path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    // Which file of feed/ answers the feed's address: recent-updates2.html (a notice) or clear.html (C).
    public static void setFeed(String name) {
        feed = name;
    }

    public static void stop() {
        server.stop(0);
        server = null;
    }
}
