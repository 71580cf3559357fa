/*
 * Stand-in server for tests and runs (not the product's server): the HTTP(S) route table. Every part
 * registers its paths (relative to /api/, e.g. "im-act/login") from its own class, e.g. CoreApi.register(api).
 * Replies are the app's ResultBean {code:"000000", msg, token, data}; a route registered with on() needs
 * the signed-in headers (actNo + digest = md5("KIM" + token)): an outdated token gets 403, a forbidden
 * account 401 with its text as the body (ForbidManager shows it).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Api implements HttpHandler {

    public interface Handler {
        Object handle(Req r) throws ApiError;
    }

    /** A business error (HTTP 200, code != "000000"), or an HTTP status with a plain-text body. */
    public static class ApiError extends Exception {
        public final String code;
        public final int status;

        public ApiError(String code, String msg) { super(msg); this.code = code; status = 200; }

        public ApiError(int status, String msg) { super(msg); code = String.valueOf(status); this.status = status; }
    }

    /** A reply written as it is (files). */
    public static class Raw {
        final byte[] bytes;
        final String type;

        public Raw(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    public static class Req {
        public String path, rest = "", method;
        public Headers headers;
        public final Map<String, String> query = new HashMap<>();
        public byte[] body;
        /** the "data" member of the JSON body (or the whole body when it has none) */
        public JsonElement data;
        /** the signed-in account, when the headers carry a valid token */
        public Store.Account me;
        /** set by a handler: goes to ResultBean.token */
        public String token;
        public final Store store = Store.get();

        public String h(String k) { return headers.getFirst(k); }

        public JsonObject obj() { return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(); }

        /** A value from the JSON data, else from the query. */
        public String str(String k) {
            JsonElement e = obj().get(k);
            if (e == null || e.isJsonNull()) return query.get(k);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String str(String k, String def) { String v = str(k); return v == null ? def : v; }

        public String need(String k) throws ApiError {
            String v = str(k);
            if (v == null || v.isEmpty()) throw new ApiError("000001", "缺少参数 " + k);
            return v;
        }

        public long lng(String k) { String v = str(k); return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v); }

        public boolean bool(String k) { String v = str(k); return "true".equals(v) || "1".equals(v); }

        /** Multipart file parts: {file name, bytes}. */
        public List<Object[]> files() {
            List<Object[]> out = new ArrayList<>();
            String ct = h("Content-Type"), b = ct == null || !ct.contains("boundary=") ? null : ct.substring(ct.indexOf("boundary=") + 9);
            if (b == null) return out;
            String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + b.replace("\"", "");
            for (int i = all.indexOf(sep); i >= 0; ) {
                int start = i + sep.length(), next = all.indexOf("\r\n" + sep, start), head = all.indexOf("\r\n\r\n", start);
                if (next < 0 || head < 0 || head > next) break;
                String h = all.substring(start, head);
                int f = h.indexOf("filename=\"");
                String name = f < 0 ? "" : h.substring(f + 10, h.indexOf('"', f + 10));
                out.add(new Object[]{decode(name), all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1)});
                i = next + 2;
            }
            return out;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Gson gson = new Gson();

    /** A path that needs a signed-in account. A longer request path ends up in Req.rest ("fs/put/im-chat"). */
    public void on(String path, Handler h) { routes.put(path, h); }

    /** A path anyone may call (registration, login, files); Req.me is still set when signed in. */
    public void open(String path, Handler h) { routes.put(path, h); open.add(path); }

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            Req r = new Req();
            r.method = x.getRequestMethod();
            r.headers = x.getRequestHeaders();
            r.path = x.getRequestURI().getPath().replaceFirst("^/(api/)?", "");
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) r.query.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
            }
            r.body = x.getRequestBody().readAllBytes();
            String ct = r.h("Content-Type");
            if (r.body.length > 0 && (ct == null || !ct.startsWith("multipart"))) {
                try {
                    JsonElement j = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
                    r.data = j.isJsonObject() && j.getAsJsonObject().has("data") ? j.getAsJsonObject().get("data") : j;
                } catch (RuntimeException ignored) {
                }
            }
            String p = r.path;
            while (!routes.containsKey(p) && p.lastIndexOf('/') > 0) p = p.substring(0, p.lastIndexOf('/'));
            Handler h = routes.get(p);
            if (h == null) {
                System.err.println("stand-in API: no route for " + r.method + " " + r.path);
                send(x, 404, result("404", "no route " + r.path, null, null), "application/json");
                return;
            }
            r.rest = r.path.substring(p.length()).replaceFirst("^/", "");
            Object data;
            synchronized (Store.class) {
                String actNo = r.h("actNo"), digest = r.h("digest");
                Store.Account a = r.store.account(actNo);
                if (a != null && a.token != null && Store.md5("KIM" + a.token).equals(digest)) r.me = a;
                if (!open.contains(p) && r.me == null) throw new ApiError(403, "登录已失效，请重新登录");
                if (!open.contains(p) && r.me.forbidden != null) throw new ApiError(401, r.me.forbidden);
                data = h.handle(r);
            }
            if (data instanceof Raw) send(x, 200, ((Raw) data).bytes, ((Raw) data).type);
            else send(x, 200, result("000000", "", r.token, data), "application/json");
        } catch (ApiError e) {
            if (e.status == 401) send(x, 401, e.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            else send(x, e.status, result(e.code, e.getMessage(), null, null), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, result("500", String.valueOf(e), null, null), "application/json");
        }
    }

    private byte[] result(String code, String msg, String token, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("token", token == null ? "" : token);
        m.put("data", data);
        return gson.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange x, int status, byte[] body, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
