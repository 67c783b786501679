/*
 * Parses an RSS feed as XML and adds an entry for each item whose first enclosure has a url,
 * titled by the item's first title. The call fails when no item has one.
 */
package com.garlano.player.playlist.parser.rss;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.Entries;
import com.garlano.player.playlist.parser.PlaylistFormatParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * RSS feed: every &lt;item&gt; with an &lt;enclosure url&gt; gives an entry titled by the item's &lt;title&gt;.
 */
public class RssParser implements PlaylistFormatParser {
    @Override
    public void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException {
        // The XML parser keeps names case-sensitive, so only lowercase item, enclosure, title and
        // url match.
        Document doc = Jsoup.parse(Entries.readAll(is), "", Parser.xmlParser());
        int before = playlist.getPlaylistEntries().size();
        for (Element item : doc.getElementsByTag("item")) {
            // An item with several enclosures yields only the first; an item with none, or with an
            // empty url, is skipped.
            Element enclosure = item.getElementsByTag("enclosure").first();
            if (enclosure != null && !enclosure.attr("url").isEmpty()) {
                Element title = item.getElementsByTag("title").first();
                Entries.add(playlist, location, enclosure.attr("url"), title != null ? title.text() : null);
            }
        }
        if (playlist.getPlaylistEntries().size() == before) {
            throw new JPlaylistParserException("No entries in RSS feed " + location);
        }
    }
}
