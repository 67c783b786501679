package com.garlano.player.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Opens a playlist location: after {@link #connect()} either {@link #getRedirectUrl()} names where the content
 * moved, or {@link #getContentStream()} gives the content, with {@link #isPlaylistContent()} telling whether it is
 * a playlist file rather than the stream itself.
 */
public abstract class Transport {
    private static final String[] PLAYLIST_EXTENSIONS = {".pls", ".m3u", ".asx", ".asf", ".smil", ".smi", ".xspf", ".rss", ".xml", ".ram", ".wax", ".wvx"};

    private URL url;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public abstract void connect() throws IOException;

    /** Where the content moved, or null. */
    public abstract String getRedirectUrl();

    public abstract boolean isPlaylistContent();

    public abstract InputStream getContentStream() throws IOException;

    public abstract void close();

    public static void close(Transport transport) {
        if (transport != null) {
            transport.close();
        }
    }

    /** True when the path ends with a playlist file extension. */
    protected static boolean hasPlaylistExtension(URL url) {
        String path = url.getPath().toLowerCase(Locale.ROOT);
        for (String extension : PLAYLIST_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
