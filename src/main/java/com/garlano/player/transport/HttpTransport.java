/*
 * Opens an HTTP connection in connect and reads the status there: a 3xx sets redirectUrl, and a
 * 4xx or 5xx throws. isPlaylistContent, getContentStream and close then use that same connection,
 * so connect must run first.
 */
package com.garlano.player.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * HTTP(S): redirects are reported, not followed; the content type (or else the file extension) tells a playlist.
 */
public class HttpTransport extends Transport {
    private static final int TIMEOUT_MS = 10000;

    private HttpURLConnection connection;
    private String redirectUrl;

    @Override
    public void connect() throws IOException {
        connection = (HttpURLConnection) getUrl().openConnection();
        // A redirect stops here, with the resolved Location kept for getRedirectUrl.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int code = connection.getResponseCode();
        if (code >= 300 && code < 400) {
            String location = connection.getHeaderField("Location");
            redirectUrl = location == null ? null : new URL(getUrl(), location).toString();
        } else if (code >= 400) {
            throw new IOException("HTTP " + code + " for " + getUrl());
        }
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public boolean isPlaylistContent() {
        String type = connection == null ? null : connection.getContentType();
        if (type != null) {
            type = type.toLowerCase(Locale.ROOT);
            // Playlist types are tested before the audio/ check, so "audio/x-mpegurl" counts as a
            // playlist while "audio/mpeg" does not.
            if (type.contains("mpegurl") || type.contains("scpls") || type.contains("pls") || type.contains("x-ms-asf")
                    || type.contains("ms-wax") || type.contains("smil") || type.contains("rss") || type.contains("xml")
                    || type.startsWith("text/")) {
                return true;
            }
            if (type.startsWith("audio/") || type.startsWith("video/")) {
                return false;
            }
        }
        // Reached with no content type, before connect, or with a type that neither list names.
        return hasPlaylistExtension(getUrl());
    }

    @Override
    public InputStream getContentStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
