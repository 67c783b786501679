package com.garlano.player.playlist.parser;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * What the format parsers share: reading the whole file and adding one stream entry.
 */
public final class Entries {
    private Entries() {
    }

    public static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        String text = out.toString(StandardCharsets.UTF_8.name());
        // A byte order mark would hide the first line's keyword.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** Adds an entry for uri, resolved against the playlist's own location when it is relative. */
    public static void add(Playlist playlist, String location, String uri, String title) {
        String resolved = uri.trim();
        try {
            if (location != null && !URI.create(resolved).isAbsolute()) {
                resolved = URI.create(location).resolve(resolved).toString();
            }
        } catch (IllegalArgumentException ignored) {
            // Kept as written
        }
        PlaylistEntry entry = new PlaylistEntry();
        entry.setProperty("uri", resolved);
        entry.setProperty("track", String.valueOf(playlist.getPlaylistEntries().size() + 1));
        entry.setProperty("playable", "1");
        if (title != null && !title.isEmpty()) {
            entry.setProperty("title", title);
        }
        playlist.addEntry(entry);
    }
}
