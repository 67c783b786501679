package com.garlano.player.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Local files (file: and content read through a URL connection): never redirected; a playlist by extension.
 */
public class FileTransport extends Transport {
    private InputStream stream;

    @Override
    public void connect() throws IOException {
        stream = getUrl().openStream();
    }

    @Override
    public String getRedirectUrl() {
        return null;
    }

    @Override
    public boolean isPlaylistContent() {
        return hasPlaylistExtension(getUrl());
    }

    @Override
    public InputStream getContentStream() {
        return stream;
    }

    @Override
    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
            // Nothing left to release
        }
    }
}
