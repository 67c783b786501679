package com.tordato.localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local replacement for the news-bursts service that the com.norvinia library calls (its host is not part of the
 * tree): answers under {@code /norvinia/} on the local content server. It keeps a small set of its own bursts,
 * two topic groups of keywords, and, per API key (header {@code X-Api-Key}), the keywords the user chose:
 * {@code GET v1/playlists} lists the channels, {@code GET v1/playlists/{id}} gives a channel's bursts,
 * {@code GET v1/playlists/personal} the bursts of the chosen keywords, {@code GET/PUT v1/preferences} reads and
 * replaces the choice (PUT body: the chosen keywords, one a line), {@code GET v1/bursts/{id}/ad} answers 404 (no
 * burst carries an ad). Each burst's audio is the content server's live stream route {@code /audio/{n}.wav}.
 */
final class NorviniaServer {
    private static final String[][] BURSTS = {
            // id, title, source, keyword
            {"b1", "Parliament passes the budget", "Westminster Desk", "Politics"},
            {"b2", "Markets close higher", "City Wire", "Business"},
            {"b3", "A new planet is found", "Science Hour", "Science"},
            {"b4", "Cup final goes to penalties", "Sports Line", "Football"},
            {"b5", "Open champion crowned", "Sports Line", "Tennis"},
            {"b6", "Rain delays the test match", "Sports Line", "Cricket"},
    };
    private static final String[][] TOPICS = {
            {"News", "Politics", "Business", "Science"},
            {"Sport", "Football", "Tennis", "Cricket"},
    };

    private final Map<String, Set<String>> chosen = new LinkedHashMap<>();

    void handle(HttpExchange ex, String path, String body) throws IOException {
        String user = String.valueOf(ex.getRequestHeaders().getFirst("X-Api-Key"));
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        Matcher m;
        if (path.equals("/norvinia/v1/playlists")) {
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < TOPICS.length; i++) {
                append(out, "{\"id\":" + (i + 1) + ",\"name\":" + q(TOPICS[i][0]) + ",\"squareImage\":"
                        + q(host + "/norvinia/images/" + (i + 1) + ".png") + "}");
            }
            send(ex, 200, out.append(']').toString());
        } else if (path.equals("/norvinia/v1/playlists/personal")) {
            send(ex, 200, playlist(0, "Personalized For You", chosen(user), host));
        } else if ((m = Pattern.compile("/norvinia/v1/playlists/(\\d+)").matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            if (id < 1 || id > TOPICS.length) {
                send(ex, 404, "{\"error\":\"No such playlist\"}");
            } else {
                Set<String> keys = new LinkedHashSet<>(List.of(TOPICS[id - 1]).subList(1, TOPICS[id - 1].length));
                send(ex, 200, playlist(id, TOPICS[id - 1][0], keys, host));
            }
        } else if (path.equals("/norvinia/v1/preferences")) {
            if ("PUT".equals(ex.getRequestMethod())) {
                Set<String> keys = new LinkedHashSet<>();
                for (String line : body.split("\n")) {
                    if (!line.isBlank()) {
                        keys.add(line.trim());
                    }
                }
                synchronized (this) {
                    chosen.put(user, keys);
                }
            }
            send(ex, 200, preferences(chosen(user)));
        } else if (Pattern.compile("/norvinia/v1/bursts/[^/]+/ad").matcher(path).matches()) {
            send(ex, 404, "{\"error\":\"No ad for this burst\"}");
        } else {
            send(ex, 404, "{\"error\":\"Unknown endpoint\"}");
        }
    }

    private synchronized Set<String> chosen(String user) {
        return new LinkedHashSet<>(chosen.getOrDefault(user, Set.of()));
    }

    private static String playlist(int id, String name, Set<String> keywords, String host) {
        StringBuilder bursts = new StringBuilder("[");
        for (int i = 0; i < BURSTS.length; i++) {
            String[] b = BURSTS[i];
            if (keywords.contains(b[3])) {
                append(bursts, "{\"id\":" + q(b[0]) + ",\"title\":" + q(b[1]) + ",\"sourceName\":" + q(b[2])
                        + ",\"audioUrl\":" + q(host + "/audio/" + (900 + i) + ".wav")
                        + ",\"imageUrls\":[" + q(host + "/norvinia/images/" + b[0] + ".png") + "]"
                        + ",\"keywords\":[" + q(b[3]) + "],\"adUrl\":null}");
            }
        }
        return "{\"id\":" + id + ",\"name\":" + q(name) + ",\"bursts\":" + bursts.append(']') + "}";
    }

    private static String preferences(Set<String> selected) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < TOPICS.length; i++) {
            StringBuilder keys = new StringBuilder("[");
            for (int k = 1; k < TOPICS[i].length; k++) {
                append(keys, "{\"key\":" + q(TOPICS[i][k]) + ",\"iconUrl\":\"\",\"subreddit\":\"\",\"priority\":" + k
                        + ",\"hierarchyLevel\":1,\"selected\":" + selected.contains(TOPICS[i][k]) + "}");
            }
            append(out, "{\"name\":" + q(TOPICS[i][0]) + ",\"url\":\"\",\"id\":" + (i + 1) + ",\"position\":" + i
                    + ",\"iconUrl\":null,\"keys\":" + keys.append(']') + "}");
        }
        return "{\"preferences\":" + out.append(']') + "}";
    }

    private static void append(StringBuilder list, String item) {
        if (list.length() > 1) {
            list.append(',');
        }
        list.append(item);
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
