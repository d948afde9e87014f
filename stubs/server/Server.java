// Stand-in for the company's server, which can't be had: authentication, campaigns API, upload
// proxy with its presigned URLs, and the latest-release document, on this machine.
// Run: java stubs/server/Server.java [port] [dataDir]   (defaults 8080, stubs/server/data)
// Point the app at it with -Dtorbenor.server.url=http://localhost:<port>.
// dataDir/data.json holds the users (with their campaign ids) and the campaigns;
// dataDir/latest_release_drone.json is the release document; uploads are written to
// dataDir/<bucket>/<path>. Sessions live in memory: random tokens, dropped on refresh or restart.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class Server {
    record Session(String email, String auth, String csrf, String refresh) {}
    record Upload(String target, long exp) {}

    static Path dir;
    static final Map<String, Session> byAuth = new ConcurrentHashMap<>(), byRefresh = new ConcurrentHashMap<>();
    static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static final String PRESIGN = "/upload_presigned_url/drone_app/", PUT = "/upload/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        dir = Path.of(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Server::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort() + " with data in " + dir);
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            route(x);
        } catch (RuntimeException e) {
            send(x, 400, Map.of("error", String.valueOf(e)));
        } finally {
            x.close();
        }
    }

    static void route(HttpExchange x) throws IOException {
        String method = x.getRequestMethod(), path = x.getRequestURI().getRawPath();
        Map<String, String> query = query(x.getRequestURI().getRawQuery());
        if (method.equals("POST") && path.equals("/authenticate_with_session")) {
            Map<?, ?> body = (Map<?, ?>) parse(read(x));
            Map<?, ?> user = user(body.get("email"));
            if (user == null || !user.get("password").equals(body.get("password"))) {
                send(x, 403, Map.of("error", "Wrong email or password"));
            } else {
                newSession(x, (String) user.get("email"));
            }
        } else if (method.equals("POST") && path.equals("/refresh")) {
            String cookies = Objects.toString(x.getRequestHeaders().getFirst("Cookie"), "");
            String token = Arrays.stream(cookies.split(";")).map(String::trim).filter(c -> c.startsWith("refresh="))
                    .map(c -> c.substring(8)).findFirst().orElse("");
            Session old = byRefresh.get(token);
            if (old == null || !old.csrf().equals(((Map<?, ?>) parse(read(x))).get("csrf_token"))) {
                send(x, 403, Map.of("error", "Unknown session"));
            } else {
                byRefresh.remove(old.refresh());
                byAuth.remove(old.auth());
                newSession(x, old.email());
            }
        } else if (method.equals("GET") && path.equals("/v1/inspection_campaigns")) {
            Session session = byAuth.get(Objects.toString(x.getRequestHeaders().getFirst("Authentication"), ""));
            if (session == null) {
                send(x, 401, Map.of("error", "Unknown or expired token"));
                return;
            }
            Map<?, ?> data = data();
            List<?> ids = (List<?>) user(session.email()).get("campaigns");
            List<?> campaigns = ((List<?>) data.get("campaigns")).stream()
                    .filter(c -> ids.contains(((Map<?, ?>) c).get("id"))).collect(Collectors.toList());
            send(x, 200, Map.of("inspection_campaigns", campaigns));
        } else if (method.equals("GET") && path.startsWith(PRESIGN)) {
            String target = path.substring(PRESIGN.length());
            if (!byAuth.containsKey(query.getOrDefault("token", ""))) {
                send(x, 401, Map.of("error", "Unknown or expired token"));
            } else if (!target.contains("/") || !file(target).startsWith(dir)) {
                send(x, 400, Map.of("error", "Bad bucket or path"));
            } else {
                String signature = token();
                long exp = System.currentTimeMillis() / 1000 + 3600;
                uploads.put(signature, new Upload(target, exp));
                String url = "http://" + x.getRequestHeaders().getFirst("Host") + PUT + target + "?signature=" + signature;
                send(x, 200, Map.of("presigned_url", url, "http_method", "PUT", "exp", exp));
            }
        } else if (method.equals("PUT") && path.startsWith(PUT)) {
            Upload upload = uploads.get(query.getOrDefault("signature", ""));
            if (upload == null || !upload.target().equals(path.substring(PUT.length()))
                    || upload.exp() < System.currentTimeMillis() / 1000) {
                send(x, 403, Map.of("error", "Bad or expired signature"));
                return;
            }
            Path file = file(upload.target());
            Files.createDirectories(file.getParent());
            Files.write(file, x.getRequestBody().readAllBytes());
            send(x, 200, null);
        } else if (method.equals("GET") && path.equals("/android/DISTRIBS/latest_release_drone.json")) {
            byte[] bytes = Files.readAllBytes(dir.resolve("latest_release_drone.json"));
            x.getResponseHeaders().add("Content-Type", "application/json");
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
        } else {
            send(x, 404, Map.of("error", "No such endpoint"));
        }
    }

    static void newSession(HttpExchange x, String email) throws IOException {
        Session s = new Session(email, token(), token(), token());
        byAuth.put(s.auth(), s);
        byRefresh.put(s.refresh(), s);
        x.getResponseHeaders().add("Set-Cookie", "refresh=" + s.refresh() + "; Path=/; HttpOnly");
        send(x, 200, Map.of("auth_token", s.auth(), "csrf_token", s.csrf()));
    }

    static Map<?, ?> data() throws IOException {
        return (Map<?, ?>) parse(Files.readString(dir.resolve("data.json")));
    }

    static Map<?, ?> user(Object email) throws IOException {
        return ((List<?>) data().get("users")).stream().map(u -> (Map<?, ?>) u)
                .filter(u -> u.get("email").equals(email)).findFirst().orElse(null);
    }

    /** The file of an upload: its bucket and path, URL-decoded, under the data folder. */
    static Path file(String target) {
        return dir.resolve(java.net.URLDecoder.decode(target.replace("+", "%2B"), StandardCharsets.UTF_8)).normalize();
    }

    static String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String read(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange x, int status, Object json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : write(json).getBytes(StandardCharsets.UTF_8);
        if (json != null) x.getResponseHeaders().add("Content-Type", "application/json");
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
    }

    // Minimal JSON: objects become maps, arrays lists, numbers BigDecimal (written back as read).

    static String write(Object o) {
        if (o instanceof Map<?, ?> m) return m.entrySet().stream()
                .map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(Server::write).collect(Collectors.joining(",", "[", "]"));
        if (!(o instanceof String s)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static Object parse(String s) {
        return new Parser(s).value();
    }

    static class Parser {
        final String s;
        int i;

        Parser(String s) { this.s = s; }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == (object ? '}' : ']')) i++;
                else do {
                    if (object) {
                        String key = (String) value();
                        space();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("Expected : at " + i);
                        map.put(key, value());
                    } else list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != (object ? '}' : ']')) throw new IllegalArgumentException("Bad JSON at " + i);
                return object ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                    if (c != '\\') continue;
                    c = s.charAt(i++);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                    else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                return b.toString();
            }
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return new BigDecimal(s.substring(start, i));
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
