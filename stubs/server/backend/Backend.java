// Stands in for the app's server: an HTTP server on 127.0.0.1 answering the app's API calls
// (POST /index.php/Api/index/index, dispatched on "Mod/Act") from in-memory state, plus GET pages.
package backend;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers come only from the in-memory State seeded from seed.json, so nothing outlasts the
 * process; each handler and page runs under a lock on state, one at a time.
 */
public class Backend {
    public static final String API = "/index.php/Api/index/index";

    /** A GET page under a path prefix; returns the body, or null for 404. */
    public interface Page {
        byte[] get(String path, String query, State s) throws Exception;
    }

    public final State state;
    public final Map<String, Handler> handlers = new HashMap<>();
    public final Map<String, Page> pages = new LinkedHashMap<>();
    /** "Mod/Act" of every call served, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger busy = new AtomicInteger(), served = new AtomicInteger();
    private HttpServer server;

    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            state = new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject());
        }
        // The areas: each adds its handlers (and pages) here.
        Members.register(handlers);
        Account.register(this);
        Shops.register(this);
        Goods.register(this);
        Selling.register(this);
        Orders.register(this);
        Marketing.register(this);
        Messages.register(this);
    }

    public void start() throws IOException {
        // Port 0 takes a free local port at each start, so clients must read it through port()
        // after start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API, this::api);
        server.createContext("/", this::page);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Requests being answered now, and answered so far. */
    public int busy() {
        return busy.get();
    }

    public int served() {
        return served.get();
    }

    private void api(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String out;
            try {
                Req r = Req.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
                if (r == null) {
                    out = Reply.fail("缺少参数JsonString").toJson(null, null);
                } else {
                    String key = r.mod + "/" + r.act;
                    calls.add(key);
                    Handler h = handlers.get(key);
                    Reply reply;
                    if (h == null) {
                        System.err.println("backend: no handler for " + key);
                        reply = Reply.fail("未知接口：" + key);
                    } else {
                        synchronized (state) {
                            reply = h.handle(r, state);
                        }
                    }
                    out = reply.toJson(r.mod, r.act);
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = Reply.fail("服务器错误：" + e).toJson(null, null);
            }
            // Failures still go out as HTTP 200 with a fail reply, so only the body tells them
            // apart.
            send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } finally {
            served.incrementAndGet();
            busy.decrementAndGet();
        }
    }

    private void page(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath(), best = null;
            for (String prefix : pages.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            byte[] body = null;
            try {
                if (best != null) {
                    synchronized (state) {
                        body = pages.get(best).get(path, ex.getRequestURI().getRawQuery(), state);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (body == null) {
                System.err.println("backend: no page for " + path);
                send(ex, 404, "text/plain; charset=utf-8", "404".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type != null ? type : "text/html; charset=utf-8", body);
            }
        } finally {
            served.incrementAndGet();
            busy.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Req.readAll(ex.getRequestBody());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
