// Local replacement for the Weplan SDK's backend (credential validation), whose host is not in the tree: a JDK
// HttpServer on 127.0.0.1 that checks the credentials against its own registrations and keeps every request.
package com.zalrobex.localbackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@code POST /v1/sdk/validate} answers {@code {"valid":true}} when the package of the request is registered
 * ({@link #register}) with the request's client id and secret, else {@code {"valid":false}}. Every request body
 * is kept ({@link #received}). {@link #baseUrl()} is the value of the SDK's {@code api_base_url} preference;
 * {@code main} starts it on the port given as the first argument (default 8092).
 */
public final class LocalWeplanServer {
    private final HttpServer server;
    private final Map<String, String[]> registrations = new ConcurrentHashMap<>();
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    public LocalWeplanServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public LocalWeplanServer register(String packageName, String clientId, String clientSecret) {
        registrations.put(packageName, new String[] {clientId, clientSecret});
        return this;
    }

    public LocalWeplanServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bodies sent to {@code path}, oldest first. */
    public List<String> received(String path) {
        List<String> out = new java.util.ArrayList<>();
        for (String[] r : requests) if (r[0].equals(path)) out.add(r[1]);
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new String[] {path, body});
        int status = 200;
        String answer = "{}";
        if (path.equals("/v1/sdk/validate")) {
            try {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String[] registered = registrations.get(request.get("packageName").getAsString());
                boolean valid = registered != null
                        && registered[0].equals(request.get("clientId").getAsString())
                        && registered[1].equals(request.get("clientSecret").getAsString());
                answer = "{\"valid\":" + valid + "}";
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        LocalWeplanServer server = new LocalWeplanServer(port).start();
        System.out.println("Weplan backend on " + server.baseUrl());
    }
}
