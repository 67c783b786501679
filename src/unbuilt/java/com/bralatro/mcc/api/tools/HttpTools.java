/*
 * Performs blocking HTTP GET and POST requests that attach a fixed set of client identity headers
 * (operator, installation, MSISDN, OS, handset, SIM codes and serial, optional location) and
 * return the response body. getData and the short getDataArray overload lead into the full
 * getDataArray, which returns raw bytes. postData optionally gzips the payload and hands it to
 * postBytes, which returns the body as a UTF-8 string. Each request starts an HttpInterruptThread
 * before configuring the connection, then cancels it and disconnects in finally. The two static
 * timeout fields are shared by every call that does not pass its own values.
 */
package com.bralatro.mcc.api.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bralatro.datacollectorlib.SimIdentifier;
import com.bralatro.datacollectorlib.NetworkStateRepository;
import com.bralatro.datacollectorlib.model.LocationInfo;
import com.bralatro.mcc.api.MccServiceSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Used only through its static members; the abstract modifier stops direct instantiation.
 */
public abstract class HttpTools {

    /**
     * Connect timeout in milliseconds (30 s). It is public and mutable, so a change affects every
     * later call of the short getDataArray overload and of postBytes.
     */
    public static int defaultConnectTimeout = 30000;
    /**
     * Read timeout in milliseconds (15 s), read at call time in the same way as
     * defaultConnectTimeout.
     */
    public static int defaultReadTimeout = 15000;

    /**
     * Reads the current default timeouts at call time and throws the same exceptions as the full
     * overload.
     */
    public static final byte[] getDataArray(Context context, String url, BralatroMobileCountryNetworkCodeString simMccMnc)
            throws PackageManager.NameNotFoundException, IOException {
        return getDataArray(context, url, simMccMnc, defaultConnectTimeout, defaultReadTimeout);
    }

    /**
     * Returns the body only for status 200 and throws HttpResponseException carrying the code and
     * message for any other status, including other 2xx codes such as 204. A gzip-encoded body is
     * decompressed here, so callers get decoded bytes. NameNotFoundException can come from looking
     * up the app's own package info.
     */
    public static final byte[] getDataArray(Context context, String url, BralatroMobileCountryNetworkCodeString simMccMnc, int connectTimeOut, int readTimeout)
            throws PackageManager.NameNotFoundException, IOException {
        HttpURLConnection urlConnection = null;
        HttpInterruptThread httpInterruptThread = null;

        try {
            BralatroTools.log("com.bralatro.tools.HttpTools", "GET " + url +
                    " (connectTimeout=" + connectTimeOut + " readTimeout=" + readTimeout + ")");

            URL httpUrl = new URL(url);

            // The wrapped connection is used for everything that follows, so Firebase Performance
            // network monitoring records the request.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpUrl.openConnection());
            // Aborts the connection if it hangs beyond both timeouts plus a margin
            httpInterruptThread = new HttpInterruptThread(urlConnection, connectTimeOut + readTimeout + 5000);
            // Started before any configuration, so its window of connectTimeOut + readTimeout +
            // 5000 ms (30000 + 15000 + 5000 = 50000 ms with the defaults) also covers the package
            // lookup and header building below.
            httpInterruptThread.start();

            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException if the lookup fails; the finally block still stops the
            // watchdog that is already running.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;

            urlConnection.setConnectTimeout(connectTimeOut);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Because gzip is requested explicitly, the platform's HttpURLConnection does not
            // decompress the reply transparently, which is why the body is gunzipped by hand
            // further down.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setRequestProperty("Pragma", "no-cache");

            urlConnection.setRequestMethod("GET");

            urlConnection.setRequestProperty("Accept", "application/xml");
            urlConnection.setRequestProperty("Met-Client-Operator-ID", String.valueOf(MccServiceSettings.INSTANCE.getAppOperator()));

            // Taken from the application context; the null check skips the header rather than
            // sending an empty one.
            String hostingAppId = context.getApplicationContext().getPackageName();
            if (hostingAppId != null) {
                urlConnection.setRequestProperty("Met-Client-Hosting-App-ID", hostingAppId);
            }

            String platform = "android";
            urlConnection.setRequestProperty("Met-Client-Installation-ID", MccServiceSettings.getUniqueInstallationId(context));
            urlConnection.setRequestProperty("Met-Client-MSISDN", MccServiceSettings.getMsisdn(context));
            urlConnection.setRequestProperty("Met-Client-OS-Platform", platform);
            urlConnection.setRequestProperty("Met-Client-OS-Version", Build.VERSION.RELEASE);
            urlConnection.setRequestProperty("Met-Client-AppType", MccServiceSettings.getAppType());
            urlConnection.setRequestProperty("Met-Client-App-Version", MccServiceSettings.getAptusVersion());
            urlConnection.setRequestProperty("Met-Client-Hosting-App-Version", versionName);
            urlConnection.setRequestProperty("Met-Client-Handset-Model", Build.MODEL);
            urlConnection.setRequestProperty("Met-Client-Handset-Manufacturer", Build.MANUFACTURER);

            // SIM codes default to 0 when no MCC/MNC object is given. Parsing drops leading zeros,
            // so an MNC string "02" is sent as "2". A non-numeric string throws
            // NumberFormatException before connect() is reached.
            int simMcc = 0;
            int simMnc = 0;
            if (simMccMnc != null) {
                simMcc = Integer.parseInt(simMccMnc.getMcc());
                simMnc = Integer.parseInt(simMccMnc.getMnc());
            }

            urlConnection.setRequestProperty("Met-Client-SIM-MCC", String.valueOf(simMcc));
            urlConnection.setRequestProperty("Met-Client-SIM-MNC", String.valueOf(simMnc));
            urlConnection.setRequestProperty("Met-Client-SIM-Serial", BralatroTools.getSimSerialNumber(context));

            LocationInfo locationInfo = NetworkStateRepository.Companion.getInstance(context, SimIdentifier.PRIMARY).getSnapshot().getLocation();
            // Latitude and longitude are sent only as a pair; if either is null, neither header is
            // added.
            if (locationInfo != null) {
                if (locationInfo.getLatitude() != null && locationInfo.getLongitude() != null) {
                    urlConnection.setRequestProperty("Met-Client-Latitude", String.valueOf(locationInfo.getLatitude()));
                    urlConnection.setRequestProperty("Met-Client-Longitude", String.valueOf(locationInfo.getLongitude()));
                }
            }

            // Request properties can be read only before the connection is made, so this logging
            // has to stay ahead of connect().
            Map<String, List<String>> headers = urlConnection.getRequestProperties();
            for (String key : headers.keySet()) {
                BralatroLogger.getInstance().log("HTTPTools header requests", key + ": " + headers.get(key));
            }

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();
            BralatroTools.log("com.bralatro.tools.HttpTools", "GET Response: " + responseCode + " " + responseMessage);

            if (responseCode == HttpURLConnection.HTTP_OK) { // 200
                BralatroTools.log("com.bralatro.tools.HttpTools", "GET successful.");

                // Response headers are logged on a best-effort basis; any exception here is
                // swallowed so that logging cannot fail an otherwise successful request. The entry
                // with a null key holds the HTTP status line, which is logged without a key
                // prefix.
                try {
                    List<String> messageList = new ArrayList<String>();
                    for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                        for (String value : header.getValue()) {
                            if (header.getKey() != null) {
                                messageList.add(header.getKey() + ":" + value);
                            } else {
                                messageList.add(value);
                            }
                        }
                    }

                    BralatroTools.log("com.bralatro.tools.HttpTools", messageList);
                } catch (Exception e) {
                }

                // The header is matched case-insensitively; any other or missing encoding takes
                // the plain branch.
                String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    BralatroTools.log("com.bralatro.tools.HttpTools", "Content-Encoding: gzip");
                    GZIPInputStream gzipInputStream = new GZIPInputStream(urlConnection.getInputStream());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8096];
                    // Reads until end of stream in 8096-byte chunks, accumulating the whole
                    // decompressed body in memory.
                    for (int length; (length = gzipInputStream.read(buffer)) != -1; ) {
                        baos.write(buffer, 0, length);
                    }
                    gzipInputStream.close();

                    return baos.toByteArray();
                } else {
                    InputStream is = urlConnection.getInputStream();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // A null stream yields an empty array rather than an exception.
                    if (is != null) {
                        byte buf[] = new byte[8096];
                        int read = 0;
                        while ((read = is.read(buf)) != -1) {
                            baos.write(buf, 0, read);
                        }

                        is.close();
                    }

                    return baos.toByteArray();
                }
            } else {
                BralatroTools.log("com.bralatro.tools.HttpTools", "GET failed or resulted in unhandled status. Code: " + responseCode + ", Message: " + responseMessage);
                // Every non-200 response ends here, and its body is not read.
                throw new HttpResponseException(responseCode, responseMessage);
            }
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on every return and throw. The watchdog is cancelled and interrupted so it
            // stops waiting, then the connection is released. Errors during cleanup are ignored so
            // they never replace the method's result or its original exception.
            try {
                if (httpInterruptThread != null) {
                    httpInterruptThread.cancel();
                    httpInterruptThread.interrupt();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Sends data exactly as given and never compresses it, so with gzipData true the caller must
     * pass bytes that are already gzipped, as postData does. Returns the body as a UTF-8 string
     * for status 200 or 202 and throws HttpResponseException otherwise. A null array throws
     * NullPointerException before any connection is opened.
     */
    public static final String postBytes(Context context, String url, BralatroMobileCountryNetworkCodeString simMccMnc, byte[] data, String contentType, boolean gzipData)
            throws IOException {
        HttpURLConnection urlConnection = null;
        HttpInterruptThread httpInterruptThread = null;

        try {
            if (data != null) {
                BralatroTools.log("com.bralatro.tools.HttpTools", "POST " + url);
                BralatroTools.log("com.bralatro.tools.HttpTools", "Content-Length:" + data.length + " Content-Type:" + contentType + " gzipped=" + gzipData);

                URL httpUrl = new URL(url);

                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpUrl.openConnection());

                // Aborts the connection if it hangs beyond both timeouts plus a margin
                httpInterruptThread = new HttpInterruptThread(urlConnection, defaultReadTimeout + defaultConnectTimeout + 5000);
                // Uses the shared default timeouts rather than parameters, which gives a 50000 ms
                // window with the defaults.
                httpInterruptThread.start();
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", contentType);

                urlConnection.setReadTimeout(defaultReadTimeout);
                urlConnection.setConnectTimeout(defaultConnectTimeout);

                // The header is set when either flag is true; this method only labels the body and
                // does not transform it.
                if (MccServiceSettings.INSTANCE.isBigData() || gzipData) {
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");
                }

                urlConnection.setRequestProperty("Content-Length", "" + data.length);

                // Fixed-length streaming sends the body without buffering and requires exactly
                // data.length bytes to be written; the Content-Length value set above matches it.
                urlConnection.setFixedLengthStreamingMode(data.length);

                // Same identity headers as the GET path, except that app type and hosting app
                // version are not sent and the package name goes out as
                // Met-Client-App-PackageName.
                urlConnection.setRequestProperty("Met-Client-Operator-ID", String.valueOf(MccServiceSettings.INSTANCE.getAppOperator()));
                String hostingAppId = context.getApplicationContext().getPackageName();
                if (hostingAppId != null) {
                    urlConnection.setRequestProperty("Met-Client-Hosting-App-ID", hostingAppId);
                }
                String platform = "android";
                urlConnection.setRequestProperty("Met-Client-Installation-ID", MccServiceSettings.getUniqueInstallationId(context));
                urlConnection.setRequestProperty("Met-Client-MSISDN", MccServiceSettings.getMsisdn(context));
                urlConnection.setRequestProperty("Met-Client-OS-Platform", platform);
                urlConnection.setRequestProperty("Met-Client-OS-Version", Build.VERSION.RELEASE);

                urlConnection.setRequestProperty("Met-Client-App-Version", MccServiceSettings.getAptusVersion());
                urlConnection.setRequestProperty("Met-Client-App-PackageName", context.getPackageName());
                urlConnection.setRequestProperty("Met-Client-Handset-Model", Build.MODEL);
                urlConnection.setRequestProperty("Met-Client-Handset-Manufacturer", Build.MANUFACTURER);

                // Same SIM code rules as in getDataArray: 0 when absent, leading zeros dropped,
                // and NumberFormatException for non-numeric strings.
                int simMcc = 0;
                int simMnc = 0;
                if (simMccMnc != null) {
                    simMcc = Integer.parseInt(simMccMnc.getMcc());
                    simMnc = Integer.parseInt(simMccMnc.getMnc());
                }

                urlConnection.setRequestProperty("Met-Client-SIM-MCC", String.valueOf(simMcc));
                urlConnection.setRequestProperty("Met-Client-SIM-MNC", String.valueOf(simMnc));
                urlConnection.setRequestProperty("Met-Client-SIM-Serial", BralatroTools.getSimSerialNumber(context));

                LocationInfo locationInfo = NetworkStateRepository.Companion.getInstance(context, SimIdentifier.PRIMARY).getSnapshot().getLocation();
                if (locationInfo != null) {
                    if (locationInfo.getLatitude() != null && locationInfo.getLongitude() != null) {
                        urlConnection.setRequestProperty("Met-Client-Latitude", String.valueOf(locationInfo.getLatitude()));
                        urlConnection.setRequestProperty("Met-Client-Longitude", String.valueOf(locationInfo.getLongitude()));
                    }
                }

                // Must stay before getOutputStream, which opens the connection, after which
                // request properties can no longer be read.
                Map<String, List<String>> headers = urlConnection.getRequestProperties();
                for (String key : headers.keySet()) {
                    BralatroLogger.getInstance().log("HTTPTools header requests", key + ": " + headers.get(key));
                }

                // The body is fully written and the stream closed before getResponseCode reads the
                // reply.
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();

                int responseCode = urlConnection.getResponseCode();
                String responseMessage = urlConnection.getResponseMessage();
                BralatroTools.log("com.bralatro.tools.HttpTools", "POST Response: " + responseCode + " " + responseMessage);
                // 202 also counts as success here; if such a reply carries no body, the read loop
                // ends at once and an empty string is returned.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED) { // 200 or 202
                    BralatroTools.log("com.bralatro.tools.HttpTools", "POST successful with code: " + responseCode);

                    try {
                        List<String> messageList = new ArrayList<String>();
                        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                            for (String value : header.getValue()) {
                                if (header.getKey() != null) {
                                    messageList.add(header.getKey() + ":" + value);
                                } else {
                                    messageList.add(value);
                                }
                            }
                        }

                        BralatroTools.log("com.bralatro.tools.HttpTools", messageList);
                    } catch (Exception e) {
                    }

                    // Handled the same way as the GET path, but the bytes are turned into text
                    // instead of being returned raw.
                    String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                        BralatroTools.log("com.bralatro.tools.HttpTools", "Content-Encoding: gzip");
                        GZIPInputStream gzipInputStream = new GZIPInputStream(urlConnection.getInputStream());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8096];
                        for (int length; (length = gzipInputStream.read(buffer)) != -1; ) {
                            baos.write(buffer, 0, length);
                        }
                        gzipInputStream.close();

                        // Decoded as UTF-8 regardless of any charset the server declares.
                        return baos.toString("UTF-8");
                    } else {
                        InputStream is = urlConnection.getInputStream();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        // A null stream yields an empty string.
                        if (is != null) {
                            byte buf[] = new byte[8096];
                            int read = 0;
                            while ((read = is.read(buf)) != -1) {
                                baos.write(buf, 0, read);
                            }

                            is.close();
                        }

                        return baos.toString("UTF-8");
                    }
                } else {
                    BralatroTools.log("com.bralatro.tools.HttpTools", "POST failed or resulted in unhandled status. Code: " + responseCode + ", Message: " + responseMessage);
                    throw new HttpResponseException(responseCode, responseMessage);
                }
            } else {
                // Thrown inside the try, so the finally block runs with both references still null
                // and does nothing.
                throw new NullPointerException("Data is null.");
            }
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (httpInterruptThread != null) {
                    httpInterruptThread.cancel();
                    httpInterruptThread.interrupt();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Decodes the whole body as UTF-8 and uses the default timeouts; an empty body gives an empty
     * string.
     */
    public static final String getData(Context context, String url, BralatroMobileCountryNetworkCodeString simMccMnc) throws PackageManager.NameNotFoundException, IOException {
        byte[] bytes;
        bytes = getDataArray(context, url, simMccMnc);
        return new String(bytes, "UTF-8");
    }


    /**
     * Chooses the payload and content type, then delegates the request to postBytes. When
     * isBigData() is set, the contentType argument is ignored and application/avro+binary is sent.
     */
    public static final String postData(Context context, String url,
                                        BralatroMobileCountryNetworkCodeString simMccMnc,
                                        byte[] data, String contentType, boolean gzipData)
            throws IOException {

        if (MccServiceSettings.INSTANCE.isBigData()) {
            contentType = "application/avro+binary";
        }

        if (data != null) {
            // Compresses the whole payload in memory. Closing the GZIP stream writes the remaining
            // compressed data and trailer, so toByteArray must come after the finally block. The
            // compressed length, not data.length, then becomes the Content-Length.
            if (gzipData) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                OutputStream os = null;
                try {
                    os = new GZIPOutputStream(baos);
                    os.write(data);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        //ignore
                    } catch (Exception e) {
                        throw e;
                    }
                }
                return postBytes(context, url, simMccMnc, baos.toByteArray(), contentType, true);
            } else {
                // Passes the original bytes through unchanged.
                return postBytes(context, url, simMccMnc, data, contentType, false);
            }
        } else {
            // Same null rule as postBytes, applied here before any compression is attempted.
            throw new NullPointerException("Data is null.");
        }

    }

}
