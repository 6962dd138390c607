/*
 * Stand-in for the app's backend server (not the real service): the start and the HTTP plumbing.
 * It listens on 127.0.0.1, port 80 (http) and 443 (https, with the certificate the build makes
 * for www.app-vendor.example and images.example), and answers every host the app names (the
 * hosts file in stubs/ points them here): invoke.do, the login and registration pages, the
 * image upload and the images, the portal calls AP001 and AP002, the grade-remark page and the version file.
 *
 * Usage: java -cp <classes>:<gson.jar> StandInServer <seed.json> <work dir holding server.p12>
 * It writes <work dir>/ready once it serves. When the ports are held by another instance of this
 * server, it leaves that one serving (it keeps running until every process that started one of
 * them has ended) and waits for its own parent process to end.
 */
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final char[] PASSWORD = "changeit".toCharArray();
    static final Set<ProcessHandle> attached = ConcurrentHashMap.newKeySet();

    final StandInState state;
    final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

    StandInServer(StandInState state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path work = Path.of(args[1]);
        String address = args.length > 2 ? args[2] : "127.0.0.1";
        InetAddress loopback = InetAddress.getByName(address);
        ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        } catch (BindException e) {
            reuse(work, parent, address);
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(work.resolve("server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));

        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
        StandInServer server = new StandInServer(new StandInState(seed));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        // Ended by its parent (e.g. Maven at the end of the build), it still serves the builds
        // that reuse it until they end too.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            while (attached.removeIf(p -> !p.isAlive()) || !attached.isEmpty()) {
                pause(500);
            }
        }));
        Files.writeString(work.resolve("ready"), "serving\n");
        System.out.println("Stand-in server: serving http on " + address + ":80 and https on " + address + ":443");
        while (parent == null || parent.isAlive() || attached.removeIf(p -> !p.isAlive()) || !attached.isEmpty()) {
            pause(2000);
        }
        System.exit(0);
    }

    /** The ports are taken: if a stand-in holds them, keep it alive for this build. */
    static void reuse(Path work, ProcessHandle parent, String address) throws IOException {
        long pid = ProcessHandle.current().pid();
        HttpURLConnection c = (HttpURLConnection) URI.create("http://" + address + "/standin/attach?pid=" + pid).toURL().openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        if (c.getResponseCode() != 200) {
            System.err.println("Stand-in server: port 80 is taken by another program");
            System.exit(1);
        }
        Files.writeString(work.resolve("ready"), "reused\n");
        System.out.println("Stand-in server: one is already running, this build uses it");
        while (parent != null && parent.isAlive()) {
            pause(1000);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.equals("/invoke.do")) {
                String method = q.getOrDefault("method", ""), token = q.get("token");
                int dot = method.indexOf('.', method.indexOf('.') + 1);
                JsonElement params;
                try {
                    params = JsonParser.parseString(q.getOrDefault("params", "{}"));
                } catch (RuntimeException e) {
                    params = new JsonObject();
                }
                send(x, 200, "application/json; charset=utf-8", state.invoke(dot < 0 ? method : method.substring(dot + 1),
                        params.isJsonObject() ? params.getAsJsonObject() : new JsonObject(),
                        token == null || token.isEmpty() || token.equals("null") ? null : token).toString());
            } else if (path.equals("/oauth.do") || path.equals("/oauth.register.do")) {
                authPage(x, q, path.equals("/oauth.register.do"));
            } else if (path.equals("/oauth.success.do")) {
                send(x, 200, "text/html; charset=utf-8", "<html><body>OK</body></html>");
            } else if (path.equals("/commonUpload.do")) {
                upload(x, body, type);
            } else if (path.startsWith("/u/") && state.uploaded(path.substring(3)) != null) {
                send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", state.uploaded(path.substring(3)));
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                send(x, 200, "image/png", placeholders.computeIfAbsent(path, StandInServer::placeholder));
            } else if (path.toLowerCase().endsWith("/api.ashx")) {
                JsonObject data = "AP001".equals(q.get("method")) ? state.bean(q.get("phone"))
                        : "AP002".equals(q.get("method")) ? state.advertising() : null;
                if (data == null) {
                    send(x, 404, "text/plain", "not found");
                } else {
                    send(x, 200, "text/plain", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
                }
            } else if (path.equals("/mem/GradeRemark.html")) {
                gradeRemark(x);
            } else if (path.equals("/app/version/android.json")) {
                send(x, 200, "application/json", state.version.toString());
            } else if (path.equals("/standin/attach") && q.containsKey("pid")) {
                ProcessHandle.of(Long.parseLong(q.get("pid"))).ifPresent(attached::add);
                send(x, 200, "text/plain", "stand-in");
            } else {
                send(x, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", "error");
        } finally {
            x.close();
        }
    }

    /** Login or registration form; a good POST is redirected to oauth.success.do with a new token. */
    void authPage(HttpExchange x, Map<String, String> q, boolean register) throws IOException {
        String error = null;
        if (x.getRequestMethod().equals("POST")) {
            try {
                String token = register ? state.register(q.get("mobile"), q.get("password"), q.get("nickname"))
                        : state.login(q.get("mobile"), q.get("password"));
                String host = x.getRequestHeaders().getFirst("Host");
                x.getResponseHeaders().set("Location", "http://" + (host == null ? "api.carshare.example" : host)
                        + "/oauth.success.do?token=" + token + "&appid="
                        + URLEncoder.encode(q.getOrDefault("appid", "YOUR_APP_ID"), StandardCharsets.UTF_8));
                x.sendResponseHeaders(302, -1);
                return;
            } catch (IllegalArgumentException e) {
                error = e.getMessage();
            }
        }
        String query = x.getRequestURI().getRawQuery();
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(register ? "注册" : "登录").append("</title></head><body><form method=\"post\" action=\"")
                .append(escape(x.getRequestURI().getPath() + (query == null ? "" : "?" + query))).append("\">");
        if (error != null) {
            page.append("<p style=\"color:red\">").append(escape(error)).append("</p>");
        }
        page.append("<p>手机号 <input type=\"tel\" name=\"mobile\" value=\"").append(escape(q.getOrDefault("mobile", "")))
                .append("\"></p><p>密码 <input type=\"password\" name=\"password\"></p>");
        if (register) {
            page.append("<p>昵称 <input type=\"text\" name=\"nickname\" value=\"").append(escape(q.getOrDefault("nickname", "")))
                    .append("\"></p>");
        }
        page.append("<p><input type=\"submit\" value=\"").append(register ? "注册" : "登录").append("\"></p></form></body></html>");
        send(x, 200, "text/html; charset=utf-8", page.toString());
    }

    /** multipart/form-data with a file part: stores the file and answers its URL. */
    void upload(HttpExchange x, byte[] body, String type) throws IOException {
        int b = type.indexOf("boundary=");
        byte[] delimiter = ("--" + (b < 0 ? "" : type.substring(b + 9).replace("\"", "").split(";")[0].trim()))
                .getBytes(StandardCharsets.ISO_8859_1);
        for (int at = b < 0 ? -1 : indexOf(body, delimiter, 0); at >= 0; ) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, at, head - at, StandardCharsets.UTF_8);
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                byte[] data = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
                String host = x.getRequestHeaders().getFirst("Host");
                String url = "http://" + (host == null ? "images.example" : host) + "/u/" + state.upload(fileName, data);
                send(x, 200, "application/json", StandInState.obj("code", 200, "url", url).toString());
                return;
            }
            at = next;
        }
        send(x, 200, "application/json", StandInState.obj("code", 400).toString());
    }

    void gradeRemark(HttpExchange x) throws IOException {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>会员等级</title>"
                + "</head><body><h3>会员等级说明</h3><ul>");
        for (JsonObject g : state.grades) {
            page.append("<li>").append(escape(g.get("name").getAsString())).append(": 累计消费满 ")
                    .append(g.get("from").getAsInt()).append(" 元</li>");
        }
        send(x, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    /** A plain solid picture, its colour taken from the name, for the images no one uploaded. */
    static byte[] placeholder(String name) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange x, int code, String type, String text) throws IOException {
        send(x, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        x.getResponseBody().write(data);
    }
}
