/*
 * Stand-in for the app's backend (the real one at AppConfig's URL cannot be had).
 * A small HTTP server on the JDK's com.sun.net.httpserver plus Gson, no framework:
 * POST .../api/ takes the app's multipart request (part "data" = base64 JSON, optional part
 * "image"), checks salt/sign as Signer makes them and answers from Backend's stored data;
 * GET .../api/images/<name> serves the stored PNGs (placeholders are drawn at start).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend;

    /** One multipart part: its form name, its file name (null for a plain field) and bytes. */
    static final class Part {
        final String name, filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    private StubServer(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend = new Backend(dataDir, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with its state in dataDir. */
    public static StubServer start(int port, Path dataDir) {
        try {
            StubServer s = new StubServer(port, dataDir);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: StubServer [port=8765] [dataDir=target/stub-server-data]; blocks until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/stub-server-data");
        StubServer s = start(port, dir);
        System.out.println("Stub backend listening on " + s.baseUrl() + " (data in " + dir.toAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            int img = path.indexOf("/images/");
            if ("GET".equals(method) && img >= 0) {
                byte[] png = backend.image(path.substring(img + 8));
                if (png == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", png);
            } else if ("POST".equals(method) && (path.endsWith("/api/") || path.endsWith("/api"))) {
                JsonObject answer = api(ex);
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = Backend.answer("0", "0", "Server error: " + e.getMessage());
            err.addProperty("status", "0");
            send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(type == null ? "" : type);
        Map<String, Part> parts = bm.find() ? parseMultipart(body, bm.group(2)) : new HashMap<>();
        Part data = parts.get("data");
        if (data == null) return Backend.answer("1", "0", "Missing data part");
        String json = new String(java.util.Base64.getMimeDecoder().decode(
                new String(data.data, StandardCharsets.US_ASCII).trim()), StandardCharsets.UTF_8);
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        String salt = req.has("salt") ? req.get("salt").getAsString() : "";
        String sign = req.has("sign") ? req.get("sign").getAsString() : "";
        if (!Backend.md5("YOUR_SIGN_SECRET" + salt).equals(sign))
            return Backend.answer("1", "-1", "Unauthorised access");
        return backend.call(req, parts.get("image"));
    }

    static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                String name = param(headers, "(?:^|[;\\s])name");
                if (name != null)
                    parts.put(name, new Part(name, param(headers, "filename"),
                            Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end)));
            }
            pos = next;
        }
        return parts;
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
