// Stand-in for the portal site: an HTTP server on this machine for the two addresses the app asks,
// and an https handler sending https://portal.example to it.
package portal;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.util.*;
import org.json.*;

public class Portal {
    public static int versionCode;
    public static String url = "https://portal.example/app.apk";
    static final List<JSONObject> items = new ArrayList<>();
    static HttpServer server;

    public static synchronized void start() throws IOException {
        items.clear();
        versionCode = 1;
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app/notifications", Portal::notifications);
        server.createContext("/app/version", ex -> send(ex, 200, Map.of("versionCode", versionCode, "url", url)));
        server.start();
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) throws IOException {
                if (!u.getHost().endsWith("portal.example")) throw new UnknownHostException(u.getHost());
                return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), u.getFile()).openConnection();
            }
        });
    }

    public static synchronized void add(String title, String body, String link) {
        items.add(new JSONObject(Map.of("id", items.size() + 1, "title", title, "body", body, "link", link)));
    }

    // init=1 gives no items, after=N the items above N.
    static synchronized void notifications(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie"), query = ex.getRequestURI().getQuery();
        if (cookie == null || !cookie.contains("crj.sid=")) { send(ex, 401, Map.of()); return; }
        int after = query.startsWith("after=") ? Integer.parseInt(query.substring(6)) : items.size();
        send(ex, 200, Map.of("items", new JSONArray(items.subList(after, items.size())), "latestId", items.size()));
    }

    static void send(HttpExchange ex, int status, Map<String, ?> body) throws IOException {
        byte[] bytes = new JSONObject(body).toString().getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
