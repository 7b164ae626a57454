// Stand-in for the ad servers, which can't be had: a loopback HTTP server that answers
// GET /?key=<placement key> with the answer stored for that key in ads.json beside this file
// (read again on every request), and with {} (no fill) for an unknown key. A request without
// the uid cookie gets one, as an ad server marks its visitors. "{server}" in an answer becomes
// this server's URL, and GET /<name>.png serves that image file from beside this file.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    private static final AtomicInteger visitors = new AtomicInteger();

    /** Starts a server on a free loopback port and returns its URL. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", AdServer::answer);
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(".png")) {
            byte[] image = Files.readAllBytes(Paths.get("stubs/adserver", path.substring(1)));
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        String key = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("key=")) {
                key = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        byte[] body;
        try {
            JSONObject ads = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.json")), StandardCharsets.UTF_8));
            JSONObject ad = ads.optJSONObject(key);
            body = (ad == null ? "{}" : ad.toString().replace("{server}",
                    "http://" + exchange.getRequestHeaders().getFirst("Host"))).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("uid=")) {
            exchange.getResponseHeaders().add("Set-Cookie", "uid=" + visitors.incrementAndGet() + "; Path=/");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server by hand until the process is stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println("Ad server at " + start());
    }
}
