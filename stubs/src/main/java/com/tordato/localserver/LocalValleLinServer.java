package com.tordato.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local replacement for the backend of the ValleLin location SDK (its hosts are not given): a JDK HttpServer on
 * 127.0.0.1 that stores each installation's GDPR opt-in or opt-out ({@code POST v1/optants/opt-in|opt-out} with
 * {@code install_id} and {@code policy_types}), answers the stored policy ({@code GET v1/optants/policy?install_id=})
 * with CONSENTED, NON_CONSENT or NO_RECORD, and tells whether a country ({@code GET v1/gdpr-region?country=}) is in
 * the GDPR region (the EEA, Switzerland and the United Kingdom). The paths are chosen here: the SDK's are not in the
 * tree. Port 0 picks a free port; {@link #baseUrl()} is the value of the SDK's base URL setting; {@code main} takes
 * a port (default 8090).
 */
public final class LocalValleLinServer {
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
            "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "CH", "GB"));
    private static final Pattern INSTALL_ID = Pattern.compile("\"install_id\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern GDPR_TYPE = Pattern.compile("\"policy_types\"\\s*:\\s*\\[[^\\]]*\"GDPR\"");

    private final HttpServer server;
    private final Map<String, String> gdprConsents = new ConcurrentHashMap<>();

    public LocalValleLinServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public LocalValleLinServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The GDPR consent stored for an installation (CONSENTED, NON_CONSENT), or null. */
    public String gdprConsent(String installId) {
        return gdprConsents.get(installId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.equals("/v1/optants/opt-in") || path.equals("/v1/optants/opt-out")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher id = INSTALL_ID.matcher(body);
                if (!"POST".equals(exchange.getRequestMethod()) || !id.find()) {
                    send(exchange, 400, "{\"error\":\"install_id missing\"}");
                    return;
                }
                if (GDPR_TYPE.matcher(body).find()) {
                    gdprConsents.put(id.group(1), path.endsWith("opt-in") ? "CONSENTED" : "NON_CONSENT");
                }
                send(exchange, 200, "{\"status\":\"SUCCESS\"}");
            } else if (path.equals("/v1/optants/policy")) {
                String installId = param(query, "install_id");
                if (installId == null) {
                    send(exchange, 400, "{\"error\":\"install_id missing\"}");
                    return;
                }
                send(exchange, 200, "{\"gdpr\":\"" + gdprConsents.getOrDefault(installId, "NO_RECORD") + "\"}");
            } else if (path.equals("/v1/gdpr-region")) {
                String country = param(query, "country");
                if (country == null) {
                    send(exchange, 400, "{\"error\":\"country missing\"}");
                    return;
                }
                send(exchange, 200, "{\"in_gdpr\":" + GDPR_COUNTRIES.contains(country.toUpperCase()) + "}");
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        LocalValleLinServer server = new LocalValleLinServer(port).start();
        System.out.println("ValleLin backend at " + server.baseUrl());
    }
}
