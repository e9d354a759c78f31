// Stands in for the OAuth sign-in server: /authorize approves at once, /token trades the code for an access token.
package standin.oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthServer {
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    // code -> the client id and redirect URI it was issued for
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    private OAuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.start();
    }

    public static OAuthServer start(int port) throws IOException {
        return new OAuthServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A token stays valid for as long as the process runs, though the token reply gives expires_in
     * 600; under OAuth 2.0 a token lapses after that many seconds.
     */
    public static boolean isIssued(String accessToken) {
        return accessToken != null && ISSUED.contains(accessToken);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (!"code".equals(query.get("response_type")) || query.get("client_id") == null || redirect == null) {
            reply(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, query.get("client_id") + "\n" + redirect);
        String state = query.get("state");
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
            + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        reply(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String code = form.get("code");
        // Only the authorization_code grant is accepted: the refresh token handed out is never
        // stored, and grant_type refresh_token gets invalid_grant, though OAuth 2.0 defines that
        // grant.
        if (!"authorization_code".equals(form.get("grant_type")) || code == null
            || !codes.remove(code, form.get("client_id") + "\n" + form.get("redirect_uri"))) {
            reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        ISSUED.add(accessToken);
        reply(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":600,"
            + "\"refresh_token\":\"" + UUID.randomUUID() + "\"}");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
