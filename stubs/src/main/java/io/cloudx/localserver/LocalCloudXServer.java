package io.cloudx.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Local replacement for the CloudX ad service's init (config) and auction endpoints (the service is not part of the
 * first commit): a JDK HttpServer on 127.0.0.1. POST /sdk/init with a bearer app key answers the SDK's config, whose
 * auction endpoint is this server's /auction and whose ad units are the ones given; a request without a key gets 401,
 * and after {@link #failInits(int)} that many inits get 500. POST /auction answers 204: there is never a bid (no fill).
 * Every request is recorded as "METHOD path key". {@link #initUrl()} is the value for the SDK's `cloudx.init.url`.
 */
public final class LocalCloudXServer implements AutoCloseable {

    private final HttpServer server;
    private final String[][] adUnits;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int initsToFail;

    /** @param adUnits each {id, format}, format one of BANNER, MREC, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN */
    public LocalCloudXServer(int port, String[]... adUnits) throws IOException {
        this.adUnits = adUnits;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public LocalCloudXServer start() {
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String initUrl() {
        return baseUrl() + "/sdk/init";
    }

    public List<String> requests() {
        return requests;
    }

    public void failInits(int count) {
        initsToFail = count;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        String path = exchange.getRequestURI().getPath();
        readBody(exchange);
        requests.add(exchange.getRequestMethod() + " " + path + " " + key);
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
        } else if (path.equals("/sdk/init")) {
            if (key.isEmpty()) {
                send(exchange, 401, "{\"error\":\"missing app key\"}");
            } else if (initsToFail > 0) {
                initsToFail--;
                send(exchange, 500, "{\"error\":\"unavailable\"}");
            } else {
                send(exchange, 200, config());
            }
        } else if (path.equals("/auction")) {
            send(exchange, 204, null);
        } else {
            send(exchange, 404, null);
        }
    }

    private String config() {
        StringBuilder units = new StringBuilder();
        for (String[] unit : adUnits) {
            if (units.length() > 0) units.append(',');
            units.append("{\"id\":\"").append(unit[0]).append("\",\"name\":\"").append(unit[0])
                    .append("\",\"format\":\"").append(unit[1]).append("\"}");
        }
        return "{\"auctionEndpointUrl\":\"" + baseUrl() + "/auction\",\"adUnits\":[" + units
                + "],\"deviceConfig\":{\"cachedInitEnabled\":false}}";
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0) out.write(body);
        }
    }
}
