/*
 * Fetches the speed-test server configuration once and forwards it to a Handler as messages. run
 * posts 1001, then downloads JSON from a URL built from the core config. On success it posts 2001
 * with server URL arrays and, when present, 2000 with the data disclaimer text. Failures are
 * reported through CoreMediator instead of being thrown, and 1000 is always posted 500 ms later
 * from the finally block. stop does nothing, so a started fetch runs to completion.
 */
package com.tm.network.probe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tm.config.ConfigLoader;
import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ping and upload/download test server config from the config server
 */
public final class SpeedTestConfigTask extends ProbeTask {

    private final Handler handler;

    /**
     * @param handler only upon completion a message will be passed to this handler
     */
    public SpeedTestConfigTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * Create Message with ping and upload/download test server config bundle
     *
     * @param rawConfig speedtest config came from the server
     * @return new message with ping and upload/download test server config bundle
     */
    private static Message buildMessage(JSONObject rawConfig) {
        // Only speedtest_server_url is required. A missing key is reported, while a missing or
        // empty array returns null silently; either way no 2001 message is sent. The other four
        // lists are optional.
        try {
            if (!rawConfig.has("speedtest_server_url")) {
                CoreMediator.reportException(new JSONException("Can't update speedtest server config due to missing config key."));
                return null;
            }

            final Bundle dataBundle = new Bundle();

            final String[] generalUrls = ByteCodec.getStringArray(rawConfig, "speedtest_server_url", null);
            if (null == generalUrls || generalUrls.length <= 0) {
                return null;
            } else {
                dataBundle.putStringArray("speedtest_server_url", generalUrls);
            }

            putServerUrls(rawConfig, "speedtest_server_url_downlink", dataBundle);
            putServerUrls(rawConfig, "speedtest_server_url_uplink", dataBundle);
            putServerUrls(rawConfig, "speedtest_server_url_ping", dataBundle);
            putServerUrls(rawConfig, "speedtest_server_url_website", dataBundle);

            final Message m = new Message();
            m.what = 2001;
            m.setData(dataBundle);
            return m;
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return null;
    }

    /**
     * Bundle keys equal the JSON keys; null or empty arrays are left out, so an absent bundle key
     * means no URLs were configured for that kind.
     */
    private static void putServerUrls(JSONObject rawConfig, String bundleKey, Bundle bundle) {
        final String[] urls = ByteCodec.getStringArray(rawConfig, bundleKey, null);
        if (null != urls && urls.length > 0) {
            bundle.putStringArray(bundleKey, urls);
        }
    }

    @Override
    public final void stop() {
    }

    @Override()
    public final void run() {
        try {
            handler.sendEmptyMessage(1001);
            final CoreConfig config = CoreMediator.getConfig();
            final String url = config.getCfgUrl() + "/mobile_clients/configs/"
                    + config.getString("core.location.cfg.speedtest", "");

            final byte[] data = ByteCodec.loadBytes(url, 5000);
            // An empty response is reported as an IOException and no config message is posted.
            if (data.length == 0) {
                CoreMediator.reportException(new IOException("Invalid speedtest server config length."));
            } else {
                final JSONObject rawConfig = ConfigLoader.decodeJson(data);
                final Message m = buildMessage(rawConfig);
                if (null != m) {
                    handler.sendMessage(m);
                }
                // Checked even when buildMessage returned null, so the disclaimer can arrive
                // without server URLs; its value is stored via toString.
                if (rawConfig.has("speedtest_data_notif")) {
                    final Bundle dataBundle = new Bundle();
                    dataBundle.putString("SPEEDTEST_DISCLAIMER_TEXT", rawConfig.get("speedtest_data_notif").toString());
                    final Message m2 = new Message();
                    m2.what = 2000;
                    m2.setData(dataBundle);
                    handler.sendMessage(m2);
                }
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            // Sent in every case, including after exceptions, and after the config messages when
            // those were sent.
            handler.sendEmptyMessageDelayed(1000, 500L);
        }
    }
}
