// Stand-in for the restaurant backend, which can't be had here: it serves GET /app/getCompId.php
// only, answering from the sessions it is given. Run: java stubs/Backend.java PORT SESSION=COMPID ...
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Backend {
    public static void main(String[] args) throws IOException {
        Map<String, String> compIds = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            compIds.put(pair[0], pair[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/getCompId.php", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())
                    || !"/app/getCompId.php".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"status\":\"error\",\"message\":\"Not found\",\"error\":\"Not found\"}");
                return;
            }
            String compId = compIds.get(sessionId(exchange.getRequestHeaders().getFirst("Cookie")));
            if (compId != null) {
                send(exchange, 200, "{\"status\":\"success\",\"comp_id\":\"" + compId + "\"}");
            } else {
                send(exchange, 200, "{\"status\":\"error\",\"message\":\"Invalid session\",\"error\":\"Invalid session\"}");
            }
        });
        server.start();
        System.out.println("Backend on http://127.0.0.1:" + args[0] + "/app/ with " + compIds.size() + " session(s)");
    }

    static String sessionId(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                cookie = cookie.trim();
                if (cookie.startsWith("PHPSESSID=")) {
                    return cookie.substring("PHPSESSID=".length());
                }
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
