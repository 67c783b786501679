/*
 * Collects each Ref line's URI from an ASF reference file as a playlist entry, and fails when none
 * is found.
 */
package com.garlano.player.playlist.parser.asf;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.Entries;
import com.garlano.player.playlist.parser.PlaylistFormatParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASF reference file: a "[Reference]" section of RefN=uri lines.
 */
public class AsfParser implements PlaylistFormatParser {
    @Override
    public void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException {
        int before = playlist.getPlaylistEntries().size();
        for (String raw : Entries.readAll(is).split("\\r?\\n|\\r")) {
            String line = raw.trim();
            int eq = line.indexOf('=');
            // The key must start with "ref" in any case and have more than three characters before
            // '='. So "Ref1=..." counts, while "Ref=..." and the "[Reference]" header are skipped.
            if (eq > 3 && line.substring(0, 3).equalsIgnoreCase("ref")) {
                Entries.add(playlist, location, line.substring(eq + 1), null);
            }
        }
        // Only entries added by this call count.
        if (playlist.getPlaylistEntries().size() == before) {
            throw new JPlaylistParserException("No entries in ASF reference " + location);
        }
    }
}
