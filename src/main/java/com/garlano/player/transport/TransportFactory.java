package com.garlano.player.transport;

import java.util.Locale;

/**
 * The transport of a URL scheme.
 */
public final class TransportFactory {
    private TransportFactory() {
    }

    public static Transport create(String protocol) {
        String p = protocol == null ? "" : protocol.toLowerCase(Locale.ROOT);
        if (p.equals("http") || p.equals("https")) {
            return new HttpTransport();
        }
        return new FileTransport();
    }
}
