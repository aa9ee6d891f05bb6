// Stand-in for the portal site, which can't be had here: an HTTP server on this machine serving
// /app/notifications and /app/version, and an https handler that sends https://portal.example
// (and www.) to it. Notifications get ids 1, 2, ... in the order a run adds them.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Portal {
    public static int versionCode = 1;
    public static String url = "https://portal.example/app.apk";
    private static final List<String> items = new ArrayList<>();
    private static HttpServer server;

    /** Starts the server once and empties it. */
    public static synchronized void start() throws IOException {
        items.clear();
        versionCode = 1;
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/notifications", Portal::notifications);
        server.createContext("/app/version", ex -> send(ex, 200,
                "{\"versionCode\":" + versionCode + ",\"url\":" + JSONObject.quote(url) + "}"));
        server.start();
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) throws IOException {
                if (!u.getHost().matches("(www\\.)?portal\\.example")) throw new UnknownHostException(u.getHost());
                InetSocketAddress at = server.getAddress();
                return new URL("http", at.getHostString(), at.getPort(), u.getFile()).openConnection();
            }
        });
    }

    public static synchronized void add(String title, String body, String link) {
        items.add("{\"id\":" + (items.size() + 1) + ",\"title\":" + JSONObject.quote(title)
                + ",\"body\":" + JSONObject.quote(body) + ",\"link\":" + JSONObject.quote(link) + "}");
    }

    private static synchronized void notifications(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie"), query = ex.getRequestURI().getQuery();
        if (cookie == null || !cookie.contains("crj.sid=")) { send(ex, 401, "{}"); return; }
        int after = query != null && query.startsWith("after=") ? Integer.parseInt(query.substring(6)) : items.size();
        send(ex, 200, "{\"items\":[" + String.join(",", items.subList(Math.min(after, items.size()), items.size()))
                + "],\"latestId\":" + items.size() + "}");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
