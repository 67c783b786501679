package com.garlano.player.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * Stream helpers of the playlist code.
 */
public final class StreamUtils {
    private static final Pattern URL = Pattern.compile("(?i)\\b(https?|mms|rtsp|rtmp|file)://\\S+");

    private StreamUtils() {
    }

    /** True when the text holds at least one URL. */
    public static boolean containsUrl(String text) {
        return text != null && URL.matcher(text).find();
    }

    public static void closeStream(InputStream stream) {
        closeQuietly(stream);
    }

    public static void closeReader(Reader reader) {
        closeQuietly(reader);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to release
            }
        }
    }
}
