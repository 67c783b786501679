/*
 * Picks a playlist parser for a URI by connecting through a Transport for its protocol and
 * sniffing the start of the content. A redirect URL is resolved by recursion before any content is
 * read. Format checks run in a fixed order (ASX, ASF reference, PLS, SMIL, RSS, then any URL
 * meaning M3U), and the first match wins. Null comes back when nothing matches, there is no
 * content, the redirect limit is hit or an IOException occurs.
 */
package com.garlano.player.playlist.parser;

import com.garlano.player.playlist.parser.asf.AsfParser;
import com.garlano.player.playlist.parser.asx.AsxParser;
import com.garlano.player.playlist.parser.m3u.M3uParser;
import com.garlano.player.playlist.parser.pls.PlsParser;
import com.garlano.player.playlist.parser.rss.RssParser;
import com.garlano.player.playlist.parser.smil.SmilParser;
import com.garlano.player.transport.Transport;
import com.garlano.player.transport.TransportFactory;
import com.garlano.player.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.AbstractCollection;

public abstract class PlaylistParserFactory {

    /**
     * This limit is counted in characters, not bytes, and it also sizes the reader's buffer.
     */
    private static final int CONTENT_SCAN_BYTES = 1000;
    private static final int RECURSION_MAX = 5;

    public static PlaylistFormatParser resolveParser(String uri) {
        return resolveParserAtDepth(uri, 0);
    }

	@SuppressWarnings("resource")
	public static PlaylistFormatParser resolveParserAtDepth(String uri, int depth) {

        InputStream contentStream = null;
        BufferedReader reader = null;
        Transport t = null;

        try {

            PlaylistFormatParser parser = null;

            // First - open streams to analyze data
            URL url = new URL(uri);
            t = TransportFactory.create(url.getProtocol());
            t.setUrl(url);
            t.connect();
            String realUrl = t.getRedirectUrl();

            // Without a real URL, analyze the content; otherwise follow it up to RECURSION_MAX levels
            if (realUrl == null || realUrl.isEmpty()) {
                contentStream = t.getContentStream();
                if (contentStream == null) {
                    return null;
                }
            } else if (depth < RECURSION_MAX) {
                // The first call has depth 0, so up to five redirects are followed; a redirect met
                // at depth 5 returns null.
                return resolveParserAtDepth(realUrl, ++depth);
            } else {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(contentStream), CONTENT_SCAN_BYTES);
            CharBuffer cbuffer = CharBuffer.allocate(CONTENT_SCAN_BYTES);
            StringBuilder sb = new StringBuilder();

            // Read about the first 1000 characters to try to resolve the file format
            while (reader.read(cbuffer) > 0 && sb.length() < CONTENT_SCAN_BYTES) {
                // Appending the flipped buffer uses its toString, which yields just the characters
                // read; clear then readies the buffer for the next read.
                sb.append( ((Buffer) cbuffer).flip());
                ((Buffer) cbuffer).clear();
            }

            String resolverChunk = sb.toString();

            // The checks overlap, so their order decides the result: content with an asx tag that
            // also holds a URL is taken as ASX, not M3U.
            if (isAsx(resolverChunk)) {
                parser = new AsxParser();
            } else if (isAsfReference(resolverChunk)) {
                parser = new AsfParser();
            } else if (isPls(resolverChunk)) {
                parser = new PlsParser();
            } else if (isSmil(resolverChunk)) {
                parser = new SmilParser();
            } else if (isRss(resolverChunk)) {
                parser = new RssParser();
            } else if (StreamUtils.containsUrl(resolverChunk)) {
                parser = new M3uParser();
            }

            return parser;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // This also runs for the early and recursive returns, and any of these three may still
            // be null here.
            StreamUtils.closeStream(contentStream);
            StreamUtils.closeReader(reader);
            Transport.close(t);
        }

        // If we go here something went wrong
		return null;
	}

    public static boolean isAsfReference(String resolverChunk) {
        // Splits on the platform line separator. Trim drops spaces and stray carriage returns, and
        // a whole line must equal the marker, ignoring case.
        String[] lines = resolverChunk.split(System.getProperty("line.separator"));

        for(String line : lines){
            if (line.trim().equalsIgnoreCase("[reference]")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAsx(String resolverChunk) {
        // Jsoup parses leniently, so a chunk cut off at the scan limit still yields any asx
        // element.
        AbstractCollection<?> elements = org.jsoup.Jsoup.parse(resolverChunk).getElementsByTag("asx");
        return elements != null && elements.size() > 0;
    }

    public static boolean isPls(String buffer) {
        String[] lines = buffer.split(System.getProperty("line.separator"));

        for(String line : lines){
            if (line.trim().equalsIgnoreCase("[playlist]")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRss(String buffer) {
        AbstractCollection<?> elements = org.jsoup.Jsoup.parse(buffer).getElementsByTag("rss");
        return elements != null && elements.size() > 0;
    }

    public static boolean isSmil(String buffer) {
        AbstractCollection<?> elements = org.jsoup.Jsoup.parse(buffer).getElementsByTag("smil");
        return elements != null && elements.size() > 0;
    }
}
