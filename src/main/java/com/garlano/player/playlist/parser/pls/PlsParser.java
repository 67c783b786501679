/*
 * Gathers FileN and TitleN values from the [playlist] section into maps keyed by N. It then adds
 * one entry per file in ascending N with its matching title, and fails when no file key was found.
 */
package com.garlano.player.playlist.parser.pls;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.Entries;
import com.garlano.player.playlist.parser.PlaylistFormatParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * PLS: a "[playlist]" section of FileN=uri and TitleN=title keys; entries go in the order of N.
 */
public class PlsParser implements PlaylistFormatParser {
    @Override
    public void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException {
        Map<Integer, String> files = new TreeMap<>();
        Map<Integer, String> titles = new TreeMap<>();
        boolean inPlaylist = false;
        for (String raw : Entries.readAll(is).split("\\r?\\n|\\r")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                // Every section header switches this state, so keys before [playlist] or in any
                // later section are ignored.
                inPlaylist = line.equalsIgnoreCase("[playlist]");
                continue;
            }
            int eq = line.indexOf('=');
            if (!inPlaylist || eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim().toLowerCase();
            String value = line.substring(eq + 1).trim();
            try {
                if (key.startsWith("file")) {
                    // "File1" gives number 1, while "Files" or "FileX" fail to parse and are
                    // dropped. A repeated number keeps the last value.
                    files.put(Integer.parseInt(key.substring(4)), value);
                } else if (key.startsWith("title")) {
                    titles.put(Integer.parseInt(key.substring(5)), value);
                }
            } catch (NumberFormatException ignored) {
                // Not a numbered key
            }
        }
        if (files.isEmpty()) {
            throw new JPlaylistParserException("No entries in PLS playlist " + location);
        }
        // TreeMap order means File2 written before File1 still comes second; a TitleN with no
        // matching FileN is never used.
        for (Map.Entry<Integer, String> file : files.entrySet()) {
            Entries.add(playlist, location, file.getValue(), titles.get(file.getKey()));
        }
    }
}
