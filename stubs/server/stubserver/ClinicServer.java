// Stand-in for the clinic's server that the app reaches through DataInterface (API.getMainName()), which is
// not to be had. It answers every path in the envelope of entity/Response.java, keeps what it is told in
// memory, and starts from seed.json beside it. Run: ClinicServer [port] (default 8080 on 127.0.0.1).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class ClinicServer {

    /** What one path answers: the envelope's result, info and, for pages, all_num and pages. */
    public static final class Answer {
        final int result;
        final Object info;
        int allNum;
        int pages;
        /** Further top-level properties of the envelope (e.g. getPhoneCode's code). */
        final JSONObject extra = new JSONObject(true);

        Answer(int result, Object info) {
            this.result = result;
            this.info = info;
        }
    }

    /** One request: its form fields and, for an upload, the bytes of its file part. */
    public static final class Request {
        final Map<String, String> fields = new HashMap<String, String>();
        byte[] file;
        String fileName;
        /** The Host header: the address the app used, for absolute URLs in answers. */
        String host;

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** The in-memory store, filled from seed.json: one array of objects per kind. */
    final JSONObject store;
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** What every picture the seed names (/files/seed/…) shows: a plain 60x40 PNG. */
    private static final byte[] SEED_PICTURE = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADwAAAAo"
            + "CAIAAAAt2Q6oAAAAO0lEQVR42u3OQQkAAAgEsItvFrMYyhQ+hMECLNXzTqSlpaWlpaWlpaWlpaWlpaWlpaWlpaWlpaWlpS8t9gKuT19Bq8QAAAAASUVORK5CYII=");
    final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, Function<Request, Answer>> paths = new HashMap<String, Function<Request, Answer>>();
    private HttpServer server;

    public ClinicServer() {
        try (InputStream in = ClinicServer.class.getResourceAsStream("/stubserver/seed.json")) {
            store = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Paths.register(this);
    }

    void on(String path, Function<Request, Answer> answer) {
        paths.put(path, answer);
    }

    public JSONArray table(String name) {
        JSONArray table = store.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            store.put(name, table);
        }
        return table;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    static Answer ok(Object info) {
        return new Answer(1, info);
    }

    static Answer fail(int result) {
        return new Answer(result, "");
    }

    /** The rows of page {@code page} of {@code num} (fields page and num, from 1 and 10), with all_num and pages. */
    static Answer page(Request request, List<?> rows) {
        int num = Math.max(1, request.getInt("num", 10));
        int page = Math.max(1, request.getInt("page", 1));
        int from = Math.min(rows.size(), (page - 1) * num);
        Answer answer = ok(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + num))));
        answer.allNum = rows.size();
        answer.pages = (rows.size() + num - 1) / num;
        return answer;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/files/")) {
            body = path.startsWith("/files/seed/") ? SEED_PICTURE : files.get(path);
            type = "application/octet-stream";
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } else {
            Function<Request, Answer> answer = paths.get(path);
            if (answer == null) {
                status = 404;
                body = new byte[0];
            } else {
                Request request = parse(exchange);
                Answer a;
                synchronized (this) {
                    a = answer.apply(request);
                }
                JSONObject envelope = new JSONObject(true);
                envelope.put("result", a.result);
                envelope.put("all_num", a.allNum);
                envelope.put("pages", a.pages);
                envelope.put("info", a.info);
                envelope.put("time", System.currentTimeMillis() / 1000);
                envelope.putAll(a.extra);
                body = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        byte[] data = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) form(query, request.fields);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(data, "--" + contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else {
            form(new String(data, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void form(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] data, String boundary, Request request) {
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the data.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headStart = at + boundary.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(text.substring(headStart, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] value = java.util.Arrays.copyOfRange(data, headEnd + 4, next);
            if (fileName != null) {
                request.file = value;
                request.fileName = fileName;
            } else if (name != null) {
                request.fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String name) {
        String key = "; " + name + "=\"";
        int i = head.indexOf(key);
        return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
    }

    public static void main(String[] args) throws IOException {
        ClinicServer server = new ClinicServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Clinic stand-in server on 127.0.0.1:" + port);
    }
}
