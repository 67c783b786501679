/*
 * Adds each non-comment line of an M3U file as an entry, carrying the title from the last #EXTINF
 * line over to the URI that follows it. The call fails when the file has no URI lines.
 */
package com.garlano.player.playlist.parser.m3u;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.Entries;
import com.garlano.player.playlist.parser.PlaylistFormatParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * M3U and extended M3U: one URI a line; "#EXTINF:length,title" names the next entry; other "#" lines are comments.
 */
public class M3uParser implements PlaylistFormatParser {
    @Override
    public void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException {
        String title = null;
        int before = playlist.getPlaylistEntries().size();
        for (String raw : Entries.readAll(is).split("\\r?\\n|\\r")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                if (line.toUpperCase().startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // "#EXTINF:-1,Radio One" gives "Radio One"; a line without a comma clears the
                    // title.
                    title = comma >= 0 ? line.substring(comma + 1).trim() : null;
                }
                continue;
            }
            Entries.add(playlist, location, line, title);
            // Reset here so a title names only the next entry; a URI with no #EXTINF right before
            // it gets no title.
            title = null;
        }
        if (playlist.getPlaylistEntries().size() == before) {
            throw new JPlaylistParserException("No entries in M3U playlist " + location);
        }
    }
}
