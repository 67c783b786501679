/*
 * Turns every audio, video, media or ref element that has a src attribute into an entry, and fails
 * when the file has none.
 */
package com.garlano.player.playlist.parser.smil;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.Entries;
import com.garlano.player.playlist.parser.PlaylistFormatParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;

/**
 * SMIL: the src of every &lt;audio&gt;, &lt;video&gt;, &lt;media&gt; or &lt;ref&gt; element, in document order.
 */
public class SmilParser implements PlaylistFormatParser {
    @Override
    public void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException {
        int before = playlist.getPlaylistEntries().size();
        // jsoup's HTML parser lowercases names, so SMIL tags written in any case match this
        // selector.
        for (Element media : Jsoup.parse(Entries.readAll(is)).select("audio[src], video[src], media[src], ref[src]")) {
            // attr returns an empty string for a missing title, which Entries.add leaves out, so
            // such entries have no title.
            Entries.add(playlist, location, media.attr("src"), media.attr("title"));
        }
        if (playlist.getPlaylistEntries().size() == before) {
            throw new JPlaylistParserException("No entries in SMIL playlist " + location);
        }
    }
}
