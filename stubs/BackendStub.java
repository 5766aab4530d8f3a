/*
 * Stand-in for the app's backend (www.app-backend.example), which can't be had here; not the real
 * service. Run from the repository's top: java stubs/BackendStub.java PORT
 *   POST /api/support/post                          reads the JSON, prints name, email, message
 *                                                   and the Authorization header, answers 200
 *   GET  /public/image/flags/rectangular/<code>.png a placeholder flag from stubs/flags/, else 404
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two routes on localhost. A support post is read only for "key":"value" string pairs,
 * which are unescaped and printed along with the Authorization header. It is then answered 200
 * with a fixed JSON body, whatever the token or fields. A flag request gets a PNG from stubs/flags
 * only for a two-lowercase-letter code whose file exists, and 404 otherwise.
 */
public class BackendStub {

    private static final Pattern STRING_FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern FLAG = Pattern.compile("/public/image/flags/rectangular/([a-z]{2})\\.png");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/support/post", BackendStub::supportPost);
        server.createContext("/public/image/flags/rectangular/", BackendStub::flag);
        server.start();
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }

    private static void supportPost(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseFlatJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("Support message: name=" + fields.get("name") + " email=" + fields.get("email")
                + " message=" + fields.get("message") + " Authorization=" + exchange.getRequestHeaders().getFirst("Authorization"));
        answer(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void flag(HttpExchange exchange) throws IOException {
        Matcher matcher = FLAG.matcher(exchange.getRequestURI().getPath());
        Path file = matcher.matches() ? Path.of("stubs", "flags", matcher.group(1) + ".png") : null;
        if (file == null || !Files.isRegularFile(file)) {
            answer(exchange, 404, "text/plain", "no such flag".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("Flag: " + file.getFileName());
        answer(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    /** The string fields of a flat JSON object, such as the app's {"name": …, "email": …, "message": …}. */
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = STRING_FIELD.matcher(json);
        while (matcher.find()) {
            fields.put(unescape(matcher.group(1)), unescape(matcher.group(2)));
        }
        return fields;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(++i);
            switch (e) {
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
