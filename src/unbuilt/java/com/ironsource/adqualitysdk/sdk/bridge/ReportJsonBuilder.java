/*
 * Builds the JSON body of a report. It adds optional boolean flags for the fallback-URL case and
 * for a started DeviceSettings, then the given reason string, then merges in the device and
 * session info from the EventSource. Keys come from decryptString, which XORs each char with its
 * index times the offset argument and with xorKey.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportJsonBuilder {
    public static long xorKey = 1060088131085259465L;
    public static int state;
    public static int counter = 1;

    /**
     * Example of the position dependence: at index 0 the key term is zero, so only xorKey changes
     * that char, while at index 2 the term is 2*offset. The shared CipherState3 fields are used
     * only under their lock.
     */
    public static String decryptString(String input, int offset) {
        int index;
        char[] blocks = input != null ? input.toCharArray() : null;
        synchronized (CipherState3.lock) {
            CipherState3.key = offset;
            char[] result = new char[blocks.length];
            CipherState3.index = 0;
            while (CipherState3.index < blocks.length) {
                index = CipherState3.index;
                result[index] = (char) ((((CipherState3.key * index) ^ blocks[index]) ^ xorKey));
                CipherState3.index++;
            }
            return new String(result);
        }
    }

    public static JSONObject buildReportJson(String reason, EventSource eventSource, boolean isFallbackUrl, DeviceSettings deviceSettings) {
        JSONObject object = new JSONObject();
        try {
            String string;
            if (isFallbackUrl) {
                int i = state + 3;
                counter = i % 128;
                string = (i % 2 == 0
                        ? decryptString("", 46522 - TextUtils.indexOf("", '\u0011'))
                        : decryptString("", 46522 - TextUtils.indexOf("", '0'))).intern();
                object.put(string, true);
            }
            if (deviceSettings.isStarted()) {
                object.put(decryptString("", 20048 + MotionEvent.axisFromString("")).intern(), true);
            }
            object.put(decryptString("", 50459 + (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), reason);
            counter = (state + 123) % 128;
        } catch (JSONException e) {
            Logger2.logError(decryptString("", 52189 + TextUtils.indexOf("", "", 0)).intern(), decryptString("", 16932 + TextUtils.indexOf("", '0', 0, 0)).intern(), e);
        }
        JsonUtils.merge(object, eventSource.getDeviceInfo());
        JsonUtils.merge(object, eventSource.getSessionInfo());
        return object;
    }
}
