/*
 * Sends messages over HTTP and keeps a shared registry of MessageListener objects. send hands a
 * RequestConfig to a MessageTransmitter on a new thread. postRequest and getRequest perform
 * blocking requests through a Firebase Performance-instrumented connection and return the whole
 * response body. getServiceUrls chooses an ordered pair of service URLs for a request code from
 * CoreConfig. The listener list is static and is guarded by synchronizing on the list itself in
 * addListener and removeListener.
 */
package com.tm.message;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.device.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class HttpSender {
    /**
     * Shared by the whole process; add and remove lock the list itself, so any other access should
     * take the same lock.
     */
    static final List<MessageListener> listeners = new ArrayList<MessageListener>();

    /**
     * Returns null only for a null URL, and the request methods then return null instead of a
     * body.
     */
    private static HttpURLConnection openConnection(final URL url) throws IOException {
        if (url == null) {
            return null;
        }
        return (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    }

    /**
     * Returns at once, because the request runs on its own thread. A failure to create or start
     * that thread is reported rather than thrown.
     */
    public static void send(final RequestConfig config) {
        try {
            new Thread(new MessageTransmitter(config)).start();
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }

    /**
     * Registering the same listener twice keeps one entry, as judged by its equals method.
     */
    public static void addListener(final MessageListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Blocks the calling thread. The body is written in the platform default charset under a
     * form-encoded content type. Only the connect timeout is set, and only when timeout is
     * positive. An error status makes getInputStream throw IOException. In every case the
     * connection is disconnected and the streams are closed in finally.
     */
    public static byte[] postRequest(final String url, final String postData, final int timeout) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream buf = null;

        final URL parsed = new URL(url);
        final HttpURLConnection conn = openConnection(parsed);

        if (conn == null) {
            return null;
        }
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setRequestProperty("Content-Length", String.valueOf(postData.length()));

            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
            }
            conn.connect();

            final OutputStream os = conn.getOutputStream();
            os.write(postData.getBytes());
            os.flush();
            os.close();

            in = conn.getInputStream();

            buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read = 0;
            // Reads 1 KB at a time until read returns -1; a zero-length read writes nothing and
            // the loop goes on.
            read = in.read(chunk);
            while (read >= 0) {
                buf.write(chunk, 0, read);
                read = in.read(chunk);
            }
            return buf.toByteArray();
        } finally {
            conn.disconnect();
            ByteCodec.closeQuietly(in);
            ByteCodec.closeQuietly(buf);
        }
    }

    // Two base URLs per request: the first is tried before the second
    static String[] getServiceUrls(final int requestCode) {
        // Returns null when there is no config. Request code 26200 uses the incidents base, 1 the
        // dedicated base and 2 the tag base with "/Tag/", each twice, so both attempts go to the
        // same base. Other codes use the primary and secondary bases, ordered by the parity of
        // SystemInfo.getPrimaryCounter(); for example counter 4 puts primary first and counter 5
        // puts secondary first.
        String[] result = null;
        final CoreConfig config = CoreMediator.getConfig();

        if (config != null) {
            final String suffix = config.getString("core.url.service.store", "/Services/StoreMessage/");

            if (26200 == requestCode) {
                result = new String[]{config.getIncidentsBaseUrl() + suffix, config.getIncidentsBaseUrl() + suffix};
            } else if (1 == requestCode) {
                result = new String[]{config.getDedicatedBaseUrl() + suffix, config.getDedicatedBaseUrl() + suffix};
            } else if (2 == requestCode) {
                result = new String[]{config.getTagBaseUrl() + "/Tag/", config.getTagBaseUrl() + "/Tag/"};
            } else if (SystemInfo.getPrimaryCounter() % 2 == 0) {
                result = new String[]{config.getPrimaryBaseUrl() + suffix, config.getSecondaryBaseUrl() + suffix};
            } else {
                result = new String[]{config.getSecondaryBaseUrl() + suffix, config.getPrimaryBaseUrl() + suffix};
            }
        }
        return result;
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public static void removeListener(final MessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The query string is appended to url exactly as given, so it must carry its own "?" and
     * encoding. Otherwise this works like postRequest, without a request body.
     */
    public static byte[] getRequest(final String url, final String getData, final int timeout) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream buf = null;

        final URL parsed = new URL(url + getData);
        final HttpURLConnection conn = openConnection(parsed);

        if (conn == null) {
            return null;
        }
        try {
            conn.setDoInput(true);

            conn.setRequestMethod("GET");

            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
            }
            conn.connect();

            in = conn.getInputStream();

            buf = new ByteArrayOutputStream();

            byte[] chunk = new byte[1024];
            int read = 0;
            read = in.read(chunk);
            while (read >= 0) {
                buf.write(chunk, 0, read);
                read = in.read(chunk);
            }

            return buf.toByteArray();
        } finally {
            conn.disconnect();
            ByteCodec.closeQuietly(in);
            ByteCodec.closeQuietly(buf);
        }
    }
}
