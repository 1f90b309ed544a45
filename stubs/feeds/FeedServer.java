// Replacement for the app's JSON feed server: serves the JSON files of stubs/feeds over HTTP on loopback.
package feeds;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {

    // The port that the app's feed URLs (res/values/strings.xml) name.
    public static final int PORT = 18765;
    private static final Path DIR = Paths.get("stubs", "feeds");
    private static final Map<String, String> served = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            String json = served.get(name);
            Path file = DIR.resolve(name);
            if (json == null && Files.isRegularFile(file)) {
                json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves json under the given file name instead of the file; null goes back to the file. */
    public static void serve(String name, String json) {
        if (json == null) {
            served.remove(name);
        } else {
            served.put(name, json);
        }
    }

    public static void reset() {
        served.clear();
    }
}
