/*
 * Stands in for every server the app calls (see server-api.md): the member and content server
 * (service.example, api.service.example, api.appserver.example), the trading account server
 * (api.trading.example), the exchange's MIS adapter, the quote and chart hosts (quotes.example,
 * api.quotes.example, fa.163.com), the IP lookup (ip.taobao.com), and the web pages, images and
 * downloads they link to. One JDK HttpServer on the loopback address routes each request by its
 * path and its r= or ADAPTER= value to the routes of Accounts, Content, Trading and Quotes, which
 * all work on one in-memory Store. Every answer but a missing file (404) is HTTP 200; errors travel in the body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final ScheduledExecutorService ticker;
    private final Store store;
    private final Accounts accounts;
    private final Content content;
    private final Trading trading;

    private StubServer(int port) throws IOException {
        store = new Store();
        accounts = new Accounts(store);
        content = new Content(store);
        trading = store.trading;
        // Binds only to the loopback address, so unlike the public servers it imitates, it accepts
        // connections from the same machine only.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newFixedThreadPool(8, daemon("stub-http"));
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StubServer.this.handle(ex);
            }
        });
        ticker = Executors.newSingleThreadScheduledExecutor(daemon("stub-ticker"));
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            final StubServer s = new StubServer(port);
            s.http.start();
            s.ticker.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    s.store.tick();
                }
            }, 1, 1, TimeUnit.SECONDS);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        ticker.shutdownNow();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stand-in server listening on " + s.url());
    }

    private static java.util.concurrent.ThreadFactory daemon(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = Req.read(ex);
            synchronized (store) {
                resp = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(err(500, "服务器内部错误: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(resp.body);
            os.close();
        } finally {
            ex.close();
        }
    }

    private Resp route(Req q) {
        String path = q.path;
        if (path.startsWith("/MIS-Adapter/")) return trading.mis(q);
        if (path.startsWith("/k/K/getMF/goodsid/")) return store.quotes.minuteChart(path);
        if (path.startsWith("/interfaces/ngxcache/priceinfo/")) return store.quotes.klines(path, q);
        if (path.equals("/service/getIpInfo.php")) return accounts.ipInfo(q);
        if (path.startsWith("/files/") || path.startsWith("/img/") || path.equals("/app.apk")
                || path.startsWith("/activity/") || path.startsWith("/banner/")) {
            return content.file(q);
        }
        String r = q.q.get("r");
        if (r != null) {
            Resp resp = accounts.route(r, q);
            if (resp == null) resp = content.route(r, q);
            if (resp == null) resp = trading.route(r, q);
            return resp != null ? resp : Resp.json(err(404, "未知接口: r=" + r));
        }
        if (path.equals("/") || path.isEmpty()) {
            if (q.q.isEmpty()) return store.quotes.quoteTable();
            // A root request with a token parameter gets a fixed text page, not a live video room;
            // the token is only tested for presence, and its value is never read or checked
            // against the Store's login tokens.
            if (q.q.containsKey("token")) return content.page("直播间", "视频直播 (stand-in)");
        }
        return Resp.json(err(404, "未知地址: " + path));
    }

    // ---------------------------------------------------------------- envelopes and helpers

    /** Envelope A success: errcode 0 and errmsg "ok". */
    static JSONObject ok() {
        return obj("errcode", 0, "errmsg", "ok");
    }

    /** Envelope A failure. */
    static JSONObject err(int code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    /** Builds an object from name, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }

    /** Two decimals; a value that rounds to zero is written 0.00, never -0.00. */
    static String f2(double v) {
        return String.format(Locale.US, "%.2f", Math.abs(v) < 0.005 ? 0.0 : v);
    }

    static double r2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** Parses a number leniently; returns def for empty or bad text. */
    static double num(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- request and response

    /** One parsed request: decoded query, JSON body (empty if none) and multipart parts. */
    static final class Req {
        String path;
        String host;
        String remote;
        final Map<String, String> q = new LinkedHashMap<>();
        JSONObject body = new JSONObject();
        final Map<String, Part> parts = new LinkedHashMap<>();

        /** Query value, "" when absent. */
        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        int pi(String k, int def) {
            return (int) num(p(k), def);
        }

        /** Body value of the first key present, "" when none. */
        String b(String... keys) {
            for (String k : keys) {
                if (body.has(k) && !body.isNull(k)) return body.optString(k, "");
            }
            Part part;
            for (String k : keys) {
                if ((part = parts.get(k)) != null && part.filename == null) {
                    return new String(part.data, StandardCharsets.UTF_8);
                }
            }
            return "";
        }

        /** Base address for links the app loads itself (images): the address the request came to. */
        String base(Store st) {
            return host == null || host.isEmpty() ? st.baseUrl : "http://" + host;
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            if (r.path == null) r.path = "/";
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String piece : raw.split("&")) {
                    if (piece.isEmpty()) continue;
                    int eq = piece.indexOf('=');
                    String k = eq < 0 ? piece : piece.substring(0, eq);
                    String v = eq < 0 ? "" : piece.substring(eq + 1);
                    r.q.put(decode(k), decode(v));
                }
            }
            byte[] data = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
                r.parseMultipart(data, type);
            } else if (data.length > 0) {
                String text = new String(data, StandardCharsets.UTF_8).trim();
                try {
                    r.body = new JSONObject(text);
                } catch (JSONException e) {
                    r.body = new JSONObject();
                }
            }
            return r;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }

        private void parseMultipart(byte[] data, String type) {
            int bi = type.indexOf("boundary=");
            if (bi < 0) return;
            String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(data, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(data, delim, start);
                if (next < 0) break;
                int end = next - 2; // CRLF before the next delimiter
                int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > end) break;
                String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    }
                }
                int from = headEnd + 4;
                part.data = java.util.Arrays.copyOfRange(data, from, Math.max(from, end));
                if (part.name != null) parts.put(part.name, part);
                pos = next;
            }
        }

        private static String attr(String line, String name) {
            int i = line.indexOf("; " + name + "=\"");
            int skip = name.length() + 4;
            if (i < 0) {
                i = line.indexOf(";" + name + "=\"");
                skip = name.length() + 3;
            }
            if (i < 0) return null;
            int s = i + skip;
            int e = line.indexOf('"', s);
            return e < 0 ? line.substring(s) : line.substring(s, e);
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    /** One multipart part; filename is null for plain fields. */
    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** A response body with its content type; the status is always 200. */
    static final class Resp {
        final String type;
        final byte[] body;
        /** The HTTP status: 200 but for a missing file. */
        int status = 200;

        Resp(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Resp json(Object o) {
            return new Resp("application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(String s) {
            return new Resp("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String s) {
            return new Resp("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }
}
