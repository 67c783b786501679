// Local replacement for the backend of the bundled data SDKs (Ixdatra's config, event and ping calls, and the
// partners' uploads), whose hosts are placeholders: a JDK HttpServer on 127.0.0.1 that stores every request it is
// sent and computes the Ixdatra config from the request and its own partner table.
package com.ixdatra.localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code POST /v1/config} answers the config of the device that sent the data request: the partners of the
 * server's table that the request lists among its adapters (each with its extras), and the ping settings.
 * Every other POST is accepted and kept. {@code GET .../json} (an address lookup) answers the caller's address and
 * keeps the request's {@code x-*} detail headers; {@code GET .../cdn-cgi/trace/} answers a connection trace. {@link #received(String)} gives what was sent to a path.
 * Start with {@code new LocalDataBackend(0).start()} for a free port; {@link #baseUrl()} is the value of the
 * SDKs' base URL setting. {@code main} starts it on the port given as the first argument (default 8091).
 */
public final class LocalDataBackend {
    private final HttpServer server;
    private final Map<String, JsonObject> partners = new LinkedHashMap<>();
    private final List<String[]> requests = new ArrayList<>();
    private volatile boolean pingEnabled = true;
    private volatile double pingIntervalMinutes = 720;

    public LocalDataBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalDataBackend");
            t.setDaemon(true);
            return t;
        }));
    }

    public LocalDataBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Offers a partner to devices whose request lists its adapter; extras is a JSON object. */
    public synchronized LocalDataBackend partner(String id, String extrasJson) {
        partners.put(id, JsonParser.parseString(extrasJson).getAsJsonObject());
        return this;
    }

    public LocalDataBackend ping(boolean enabled, double intervalMinutes) {
        pingEnabled = enabled;
        pingIntervalMinutes = intervalMinutes;
        return this;
    }

    /** The bodies sent to a path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> out = new ArrayList<>();
        for (String[] r : requests) if (r[0].equals(path)) out.add(r[1]);
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String caller = ex.getRemoteAddress().getAddress().getHostAddress();
        if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/cdn-cgi/trace/")) {
            send(ex, 200, "ip=" + caller + "\nts=" + System.currentTimeMillis() / 1000.0 + "\nloc=XX\n");
            return;
        }
        if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/json")) {
            StringBuilder details = new StringBuilder();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (h.getKey().toLowerCase().startsWith("x-")) details.append(h.getKey().toLowerCase()).append(": ").append(h.getValue().get(0)).append('\n');
            }
            synchronized (this) {
                requests.add(new String[] {path, details.toString()});
            }
            JsonObject info = new JsonObject();
            info.addProperty("ip", caller);
            send(ex, 200, info.toString());
            return;
        }
        synchronized (this) {
            requests.add(new String[] {path, body});
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "{\"success\":false,\"error\":\"method\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (path.equals("/v1/config")) {
            JsonElement request;
            try {
                request = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                send(ex, 400, "{\"success\":false,\"error\":\"bad request\"}");
                return;
            }
            answer.add("result", config(request.isJsonObject() ? request.getAsJsonObject() : new JsonObject()));
        } else {
            answer.add("result", new JsonObject());
        }
        send(ex, 200, answer.toString());
    }

    private synchronized JsonObject config(JsonObject request) {
        JsonArray list = new JsonArray();
        JsonArray adapters = request.has("adapters") ? request.getAsJsonArray("adapters") : new JsonArray();
        for (JsonElement a : adapters) {
            String id = a.getAsJsonObject().get("id").getAsString();
            JsonObject extras = partners.get(id);
            if (extras == null) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.add("extras", extras.deepCopy());
            list.add(p);
        }
        JsonObject ping = new JsonObject();
        ping.addProperty("enabled", pingEnabled);
        ping.addProperty("interval", pingIntervalMinutes);
        JsonObject config = new JsonObject();
        config.add("partners", list);
        config.add("ping", ping);
        return config;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        LocalDataBackend backend = new LocalDataBackend(port).start();
        System.out.println("LocalDataBackend at " + backend.baseUrl());
    }
}
