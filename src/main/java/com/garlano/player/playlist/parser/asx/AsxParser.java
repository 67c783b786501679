/*
 * Reads an ASX playlist with jsoup's HTML parser and adds one entry per entry element whose first
 * ref has a non-empty href. Each entry is titled by that element's first title when present, and
 * the call fails if no entry qualifies.
 */
package com.garlano.player.playlist.parser.asx;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.Entries;
import com.garlano.player.playlist.parser.PlaylistFormatParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASX: each &lt;entry&gt; gives its first &lt;ref href&gt; (tag and attribute names in any case).
 */
public class AsxParser implements PlaylistFormatParser {
    @Override
    public void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException {
        // The HTML parser lowercases tag and attribute names, which lets "ENTRY" or "Ref HREF"
        // match the lowercase lookups below.
        Document doc = Jsoup.parse(Entries.readAll(is));
        int before = playlist.getPlaylistEntries().size();
        for (Element entry : doc.getElementsByTag("entry")) {
            Element ref = entry.getElementsByTag("ref").first();
            if (ref != null && !ref.attr("href").isEmpty()) {
                Element title = entry.getElementsByTag("title").first();
                Entries.add(playlist, location, ref.attr("href"), title != null ? title.text() : null);
            }
        }
        // The count is compared with the one taken before parsing, so entries already in the
        // playlist don't hide an empty file.
        if (playlist.getPlaylistEntries().size() == before) {
            throw new JPlaylistParserException("No entries in ASX playlist " + location);
        }
    }
}
