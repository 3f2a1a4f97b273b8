// Stand-in for the app's HTTP backend: a plain JDK HttpServer on loopback that computes each reply from the
// request and its own state (starting data in the *.json files beside it).
package cinemaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Each *Api class registers its handlers into one route map over one shared Store, and serve
 * answers every request. Paths under /img/ get a stored upload or else the fixed PNG. Known paths
 * get the query and form parameters merged, with the body winning on duplicate keys, and the
 * handler runs while holding the store's lock. Unknown paths get a 404, and any exception becomes
 * a 500 carrying its text. AccountApi is given the port actually bound, which differs from the one
 * asked for when that is 0.
 */
public final class CinemaServer {
    public static final int PORT = 18080;
    /** The picture served for every /img/ address the data names (posters, portraits, logos), uploads aside: 2x2 grey-blue. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGPo6DgDRAwQCgAzDgdxSKJ3egAAAABJRU5ErkJggg==";

    /** One backend call: form or query parameters in, a JSONObject, JSONArray or plain text out. */
    public interface Endpoint {
        Object handle(Map<String, String> p) throws Exception;
    }

    public final Store store;
    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();

    private CinemaServer(int port) throws Exception {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AccountApi.register(routes, store, http.getAddress().getPort());
        FilmApi.register(routes, store);
        OrderApi.register(routes, store);
        MerchantApi.register(routes, store);
        BabyApi.register(routes, store);
        ChatApi.register(routes, store);
        http.createContext("/", this::serve);
        http.start();
    }

    public static CinemaServer start(int port) throws Exception {
        return new CinemaServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Endpoint endpoint = routes.get(path);
        int status = 200;
        String body;
        try {
            if (path.startsWith("/img/")) {
                byte[] img = store.images.get(path);
                ex.getResponseHeaders().set("Content-Type", img == null ? "image/png" : "image/jpeg");
                img = img == null ? java.util.Base64.getDecoder().decode(PNG) : img;
                ex.sendResponseHeaders(status, img.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(img);
                }
                return;
            } else if (endpoint == null) {
                status = 404;
                body = "no such call " + path;
            } else {
                Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
                p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                synchronized (store) {
                    body = String.valueOf(endpoint.handle(p));
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{") || body.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String form) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("stand-in backend on http://localhost:" + port);
    }
}
