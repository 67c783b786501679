package com.ironsource.adqualitysdk.sdk.bridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpRequests {
    private HttpRequests() {
    }

    public static CachedResponse get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                body = out.toString(StandardCharsets.UTF_8.name());
            }
            return new CachedResponse(body, code, connection.getResponseMessage(), System.currentTimeMillis());
        } finally {
            connection.disconnect();
        }
    }

    public static String readBody(CachedResponse response) {
        return response.getJson();
    }
}
