package com.tordato.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local replacement for the content API (whose hosts are scrubbed): a JDK HttpServer on 127.0.0.1 that answers
 * from the catalogue script (the data of the app's asset database) and computes each answer from the request:
 * geolocation of a country, device registration (devices are kept in memory) and their push tokens, home tabs of a
 * country, podcast lists, episodes, search by text, now-playing metadata, song search (in the shape of Apple's),
 * playlist files (.pls/.m3u) for station streams and a live audio stream (WAV, sent at its playing rate) they point at,
 * the catalogue's update check (the catalogue here changes only with the script) and the listening statistics a
 * device syncs (kept in memory as sent).
 * Under /norvinia/ it answers as the news-bursts service ({@link NorviniaServer}); its home tabs include that news page.
 *
 * Start with {@code new LocalContentServer(0).start()} for a free port; {@link #baseUrl()} is the value of the
 * app's content API base URL setting. {@code main} starts it on the port given as the first argument (default 8080).
 */
public final class LocalContentServer {
    private static final Pattern JSON_STRING = Pattern.compile("\"([a-z_]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Catalog catalog;
    private final HttpServer server;
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<String> stats = new ArrayList<>();
    private final String defaultCountry;
    private final NorviniaServer norvinia = new NorviniaServer();
    /** Length in seconds of the audio that {@code /audio/{n}.wav} streams (a test may shorten it). */
    public volatile int audioSeconds = 60;

    public LocalContentServer(int port) throws IOException {
        this(port, "GB");
    }

    /** defaultCountry answers a geolocation request that names no country. */
    public LocalContentServer(int port, String defaultCountry) throws IOException {
        this.catalog = Catalog.load();
        this.defaultCountry = defaultCountry;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // One thread a request: a live audio stream holds its thread while it plays.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalContentServer");
            t.setDaemon(true);
            return t;
        }));
    }

    public LocalContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Registered devices by token, each with the fields of its registration body. */
    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** The statistics bodies the stats route took, in the order they came, each as sent. */
    public synchronized List<String> stats() {
        return new ArrayList<>(stats);
    }

    public static void main(String[] args) throws IOException {
        LocalContentServer s = new LocalContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("content API at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());
            Map<String, String> fields = parseJsonStrings(body);
            Matcher m;
            if (path.startsWith("/norvinia/")) {
                norvinia.handle(ex, path, body);
            } else if (path.equals("/v1/geolocation")) {
                json(ex, 200, geolocation(query.getOrDefault("country_code", defaultCountry)));
            } else if (path.equals("/v1/devices") && "POST".equals(ex.getRequestMethod())) {
                json(ex, 200, registerDevice(fields));
            } else if (path.equals("/v1/devices/push-token") && "POST".equals(ex.getRequestMethod())) {
                json(ex, 200, registerPushToken(fields));
            } else if (path.equals("/v1/stats") && "POST".equals(ex.getRequestMethod())) {
                json(ex, 200, syncStats(fields, body));
            } else if (path.equals("/v1/catalog/updates")) {
                json(ex, 200, catalogUpdates(query.getOrDefault("since", "0")));
            } else if (path.equals("/v1/home")) {
                json(ex, 200, home(fields.getOrDefault("country_code", defaultCountry)));
            } else if (path.equals("/v1/search")) {
                json(ex, 200, search(fields.getOrDefault("search_terms", ""), fields.get("country_code")));
            } else if (path.equals("/v1/podcasts")) {
                json(ex, 200, "{\"tops\":" + podcastList() + "," + ok() + "}");
            } else if ((m = Pattern.compile("/v1/podcasts/(\\d+)").matcher(path)).matches()) {
                String podcast = podcast(Long.parseLong(m.group(1)), true);
                if (podcast == null) {
                    json(ex, 404, error(404, "No such podcast"));
                } else {
                    json(ex, 200, "{\"podcast\":" + podcast + "," + ok() + "}");
                }
            } else if ((m = Pattern.compile("/v1/podcasts/(\\d+)/extended-info").matcher(path)).matches()) {
                json(ex, 200, "{\"extended_info\":{\"chapter_breakdown\":[],\"content_highlights\":[],\"transcript_segments\":["
                        + String.join(",", transcript(Long.parseLong(m.group(1)))) + "]}," + ok() + "}");
            } else if ((m = Pattern.compile("/v1/podcasts/(\\d+)/episodes").matcher(path)).matches()) {
                json(ex, 200, "{\"episodes\":" + episodes(Long.parseLong(m.group(1))) + "," + ok() + "}");
            } else if (path.equals("/search")) {
                json(ex, 200, songSearch(query.getOrDefault("term", ""), Integer.parseInt(query.getOrDefault("limit", "50"))));
            } else if (path.endsWith("/metadata")) {
                if (signedBy(ex.getRequestHeaders().getFirst("Authorization"), query.get("app_codename"))) {
                    json(ex, 200, metadata(query.getOrDefault("radio_ids", "")));
                } else {
                    json(ex, 401, error(401, "Unsigned metadata request"));
                }
            } else if ((m = Pattern.compile("/streams/(\\d+)\\.(pls|m3u)").matcher(path)).matches()) {
                playlist(ex, Long.parseLong(m.group(1)), m.group(2));
            } else if ((m = Pattern.compile("/audio/(\\d+)\\.wav").matcher(path)).matches()) {
                live(ex, silence(audioSeconds));
            } else if (Pattern.matches("/artwork/\\d+\\.png", path)) {
                send(ex, 200, "image/png", artworkPng());
            } else {
                json(ex, 404, error(404, "Unknown endpoint " + path));
            }
        } catch (RuntimeException e) {
            json(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // --- answers ---

    private List<Object> countryByCode(String code) {
        for (List<Object> c : catalog.rows("country")) {
            if (((String) c.get(3)).equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    private String geolocation(String code) {
        List<Object> country = countryByCode(code);
        if (country == null) {
            return error(1, "Unknown country " + code);
        }
        long id = (Long) country.get(0);
        // The catalogue keeps the app's lower-case codes; geolocation answers ISO codes in upper case, as the
        // stations' GEOLOCATION_CODES they are matched against.
        String iso = ((String) country.get(3)).toUpperCase(Locale.ROOT);
        List<String> codes = new ArrayList<>();
        codes.add(iso);
        double lat = 0, lon = 0;
        boolean first = true;
        for (List<Object> city : catalog.rows("city")) {
            if ((Long) city.get(4) == id && first) {
                lat = (Double) city.get(2);
                lon = (Double) city.get(3);
                first = false;
            }
        }
        return "{\"geolocation_codes\":" + strings(codes) + ",\"country_code\":" + q(iso)
                + ",\"latitude\":" + lat + ",\"longitude\":" + lon + "," + ok() + "}";
    }

    private synchronized String registerDevice(Map<String, String> fields) {
        if (!fields.containsKey("app_codename")) {
            return error(2, "app_codename is required");
        }
        String token = "device-" + (devices.size() + 1);
        devices.put(token, fields);
        return "{\"device_token\":" + q(token) + "," + ok() + "}";
    }

    /** Keeps the push tokens the request sends on the registered device its device_token names. */
    private synchronized String registerPushToken(Map<String, String> fields) {
        Map<String, String> device = devices.get(fields.get("device_token"));
        if (device == null) {
            return error(3, "Unknown device " + fields.get("device_token"));
        }
        for (String key : new String[] {"push_token", "firebase_push_token"}) {
            if (fields.containsKey(key)) {
                device.put(key, fields.get(key));
            }
        }
        return "{" + ok() + "}";
    }

    /** Keeps a device's statistics body as it came; it must name the app and the device. */
    private synchronized String syncStats(Map<String, String> fields, String body) {
        if (fields.getOrDefault("app_codename", "").isEmpty() || fields.getOrDefault("device_token", "").isEmpty()) {
            return error(2, "app_codename and device_token are required");
        }
        stats.add(body);
        return "{" + ok() + "}";
    }

    /** The catalogue's timestamp (its settings row); a client at or past it has every change. */
    private String catalogUpdates(String since) {
        long timestamp = 0;
        for (List<Object> row : catalog.rows("settings")) {
            if ("setting_key.server_timestamp".equals(row.get(0))) {
                timestamp = Long.parseLong((String) row.get(1));
            }
        }
        if (Long.parseLong(since) < timestamp) {
            return error(4, "The catalogue changed since " + since + "; this server sends no catalogue changes");
        }
        return "{\"server_timestamp\":" + timestamp + "," + ok() + "}";
    }

    private List<List<Object>> visibleStations(String code) {
        List<Object> country = countryByCode(code);
        List<List<Object>> out = new ArrayList<>();
        if (country == null) {
            return out;
        }
        for (List<Object> r : catalog.rows("radio")) {
            if (r.get(10).equals(country.get(0)) && (Long) r.get(4) == 0) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Long.compare((Long) a.get(1), (Long) b.get(1)));
        return out;
    }

    private String home(String code) {
        StringBuilder stations = new StringBuilder("[");
        for (List<Object> r : visibleStations(code)) {
            if (stations.length() > 1) {
                stations.append(',');
            }
            stations.append("{\"radio\":").append(r.get(0)).append('}');
        }
        stations.append(']');
        StringBuilder podcasts = new StringBuilder("[");
        int position = 0;
        for (List<Object> p : catalog.rows("podcasts")) {
            if (podcasts.length() > 1) {
                podcasts.append(',');
            }
            podcasts.append("{\"podcast\":").append(podcastJson(p, position++, false)).append('}');
        }
        podcasts.append(']');
        return "{\"tabs\":[{\"key\":\"stations\",\"name\":\"Stations\",\"list\":" + stations
                + "},{\"key\":\"podcasts\",\"name\":\"Podcasts\",\"list\":" + podcasts
                + "},{\"key\":\"NORVINIA\",\"name\":\"News\",\"list\":[]}"
                // The near-me tab under the type the app's tabs open it by; the app finds its stations itself.
                + ",{\"key\":\"NEAR_ME\",\"name\":\"Near me\",\"list\":[]}]," + ok() + "}";
    }

    private String search(String text, String countryCode) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder("[");
        if (!needle.isEmpty()) {
            for (List<Object> r : catalog.rows("radio")) {
                List<Object> country = countryCode == null ? null : countryByCode(countryCode);
                boolean inCountry = country == null || r.get(10).equals(country.get(0));
                if ((Long) r.get(4) == 0 && inCountry && ((String) r.get(2)).toLowerCase(Locale.ROOT).contains(needle)) {
                    append(out, "{\"artist_name\":\"\",\"id\":" + r.get(0) + ",\"artwork_url\":" + q((String) r.get(3))
                            + ",\"name\":" + q((String) r.get(2)) + ",\"type\":\"radio\"}");
                }
            }
            for (List<Object> p : catalog.rows("podcasts")) {
                String hay = (p.get(1) + " " + p.get(2)).toLowerCase(Locale.ROOT);
                if (hay.contains(needle)) {
                    append(out, "{\"artist_name\":" + q((String) p.get(2)) + ",\"id\":" + p.get(0) + ",\"artwork_url\":"
                            + q((String) p.get(4)) + ",\"name\":" + q((String) p.get(1)) + ",\"type\":\"podcast\"}");
                }
            }
        }
        out.append(']');
        return "{\"search_results\":" + out + ",\"search_uuid\":" + q("search-" + Math.abs(needle.hashCode())) + "," + ok() + "}";
    }

    private String podcastList() {
        StringBuilder out = new StringBuilder("[");
        int position = 0;
        for (List<Object> p : catalog.rows("podcasts")) {
            append(out, podcastJson(p, position++, false));
        }
        return out.append(']').toString();
    }

    private String podcast(long id, boolean withDescription) {
        for (List<Object> p : catalog.rows("podcasts")) {
            if ((Long) p.get(0) == id) {
                return podcastJson(p, 0, withDescription);
            }
        }
        return null;
    }

    private String podcastJson(List<Object> p, int position, boolean withDescription) {
        // A podcast without artwork in the catalogue gets the server's placeholder artwork.
        String artwork = ((String) p.get(4)).isEmpty() ? baseUrl() + "artwork/" + p.get(0) + ".png" : (String) p.get(4);
        return "{\"podcast_id\":" + p.get(0) + ",\"name\":" + q((String) p.get(1))
                + (withDescription ? ",\"description\":" + q((String) p.get(3)) : "")
                + ",\"artist_name\":" + q((String) p.get(2)) + ",\"artwork_url\":" + q(artwork)
                + ",\"position\":" + position + "}";
    }

    /** An episode's transcript segments (the api_transcript rows), as the extended info's JSON objects. */
    private List<String> transcript(long episodeId) {
        List<String> segments = new java.util.ArrayList<>();
        for (List<Object> t : catalog.rows("api_transcript")) {
            if ((Long) t.get(0) == episodeId) {
                segments.add("{\"speaker\":" + q((String) t.get(3)) + ",\"text\":" + q((String) t.get(4))
                        + ",\"start\":" + t.get(1) + ",\"end\":" + t.get(2) + "}");
            }
        }
        return segments;
    }

    private String episodes(long podcastId) {
        StringBuilder out = new StringBuilder("[");
        int rank = 1;
        for (List<Object> e : catalog.rows("api_episode")) {
            if ((Long) e.get(1) == podcastId) {
                long seconds = java.time.LocalDate.parse((String) e.get(5)).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
                append(out, "{\"id\":" + e.get(0) + ",\"rank\":" + rank++ + ",\"title\":" + q((String) e.get(2))
                        + ",\"parsed_date\":" + seconds + ",\"media_url\":" + q(baseUrl() + "audio/" + e.get(0) + ".wav")
                        + ",\"duration\":" + e.get(4) + ",\"synopsis\":" + q((String) e.get(3))
                        + ",\"has_extended_info\":" + !transcript((Long) e.get(0)).isEmpty() + "}");
            }
        }
        return out.append(']').toString();
    }

    /**
     * The metadata API takes only requests signed by the app: "HMAC codename:device token:signature", for the
     * codename the query names. The secret is the app's, so the signature itself is not checked here.
     */
    private static boolean signedBy(String authorization, String appCodename) {
        if (authorization == null || appCodename == null || !authorization.startsWith("HMAC ")) {
            return false;
        }
        String[] parts = authorization.substring(5).split(":");
        return parts.length == 3 && parts[0].equals(appCodename) && !parts[2].isEmpty();
    }

    private String metadata(String radioIds) {
        StringBuilder out = new StringBuilder("[");
        for (String idText : radioIds.split(",")) {
            if (idText.trim().isEmpty()) {
                continue;
            }
            long id = Long.parseLong(idText.trim());
            List<Object> found = null;
            for (List<Object> m : catalog.rows("api_metadata")) {
                if ((Long) m.get(0) == id) {
                    found = m;
                }
            }
            append(out, found == null
                    ? "{\"radio_id\":" + id + ",\"no_metadata_available\":true}"
                    : "{\"radio_id\":" + id + ",\"no_metadata_available\":false,\"artist_name\":" + q((String) found.get(1))
                    + ",\"track_name\":" + q((String) found.get(2)) + ",\"metadata\":"
                    + q(found.get(1) + " - " + found.get(2)) + "}");
        }
        return "{\"radios_metadata\":" + out.append(']') + "," + ok() + "}";
    }

    /**
     * The song search the app asks of Apple's search API (/search?term=..&limit=..), in its answer's shape, over
     * the catalogue's now-playing songs: a song matches when every word of the term is a word of its artist or
     * title. The catalogue keeps no song artwork (an empty URL); a preview is the server's audio.
     */
    private String songSearch(String term, int limit) {
        List<String> words = words(term);
        StringBuilder out = new StringBuilder("[");
        int count = 0;
        List<List<Object>> songs = catalog.rows("api_metadata");
        for (int i = 0; i < songs.size() && count < limit && !words.isEmpty(); i++) {
            List<Object> song = songs.get(i);
            if (words(song.get(1) + " " + song.get(2)).containsAll(words)) {
                count++;
                append(out, "{\"wrapperType\":\"track\",\"kind\":\"song\",\"trackId\":" + (i + 1)
                        + ",\"artistName\":" + q((String) song.get(1)) + ",\"trackName\":" + q((String) song.get(2))
                        + ",\"artworkUrl60\":\"\",\"previewUrl\":" + q(baseUrl() + "audio/" + (i + 1) + ".wav") + "}");
            }
        }
        return "{\"resultCount\":" + count + ",\"results\":" + out.append(']') + "}";
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    private void playlist(HttpExchange ex, long radioId, String kind) throws IOException {
        String name = null;
        for (List<Object> r : catalog.rows("radio")) {
            if ((Long) r.get(0) == radioId) {
                name = (String) r.get(2);
            }
        }
        if (name == null) {
            send(ex, 404, "text/plain", "no such station\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String url = baseUrl() + "audio/" + radioId + ".wav";
        String text = kind.equals("pls")
                ? "[playlist]\nNumberOfEntries=1\nFile1=" + url + "\nTitle1=" + name + "\nLength1=-1\nVersion=2\n"
                : "#EXTM3U\n#EXTINF:-1," + name + "\n" + url + "\n";
        send(ex, 200, kind.equals("pls") ? "audio/x-scpls" : "audio/x-mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    /** PCM WAV, 8 kHz mono 16-bit, of the given seconds of silence. */
    static byte[] silence(int seconds) {
        int rate = 8000, dataLen = rate * 2 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }

    // --- helpers ---

    private static String ok() {
        return "\"error_code\":0,\"error_message\":\"\"";
    }

    private static String error(int code, String message) {
        return "{\"error_code\":" + code + ",\"error_message\":" + q(message) + "}";
    }

    private static void append(StringBuilder list, String item) {
        if (list.length() > 1) {
            list.append(',');
        }
        list.append(item);
    }

    private static String strings(List<String> values) {
        StringBuilder out = new StringBuilder("[");
        for (String v : values) {
            append(out, q(v));
        }
        return out.append(']').toString();
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static Map<String, String> parseJsonStrings(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = JSON_STRING.matcher(body);
        while (m.find()) {
            out.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the audio at its playing rate (8 kHz 16-bit: 16000 bytes a second, in tenths of a second), as a radio
     * server does; a client that hangs up ends it.
     */
    private static void live(HttpExchange ex, byte[] audio) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            for (int offset = 0; offset < audio.length; offset += 1600) {
                os.write(audio, offset, Math.min(1600, audio.length - offset));
                os.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A plain grey 64x64 PNG: the placeholder artwork. */
    private static byte[] artworkPng() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x90A4AE));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
