package com.garlano.player.playlist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a playlist: named properties such as "uri", "title", "track" and "playable".
 */
public class PlaylistEntry {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String get(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return "PlaylistEntry" + properties;
    }
}
