/*
 * Fetches from the SdkConfig's config store under a key built by decodeText. It passes a
 * ConfigFetchCallback bound to this task, so later steps can reach the AdRequestTask and its
 * AdCallback2. decodeText reads its input from last element to first, looks each code up in
 * charMap shifted by offset, and subtracts maskValue.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

public final class ConfigFetchTask extends Task3 {
    public static int maskValue = 262;
    public static boolean useLatin1 = true;
    public static boolean useCharMap = true;
    public static int stateCounter;
    public static int stateIndex = 1;
    public static char[] charMap = {};
    public final AdRequestTask requestTask;

    public ConfigFetchTask(AdRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public final void run() {
        // codes and text are null here; the useCharMap branch reads only latinText, so they are
        // untouched while that flag is set.
        SdkConfig.getConfigStore(this.requestTask.callback.sdkConfig)
                .fetch(decodeText(null, null, 127 - TextUtils.getCapsMode("", 0, 0), "").intern(), new ConfigFetchCallback(this));
        stateCounter = (stateIndex + 15) % 128;
    }

    // Decodes an obfuscated string constant through a reversed lookup table.
    public static String decodeText(int[] codes, String text, int offset, String latinText) {
        try {
            byte[] bytes = latinText != null ? latinText.getBytes("ISO-8859-1") : null;
            char[] chars = text != null ? text.toCharArray() : null;
            synchronized (DecodeState3.lock) {
                char[] table = charMap;
                int mask = maskValue;
                if (useCharMap) {
                    DecodeState3.length = bytes.length;
                    char[] result = new char[DecodeState3.length];

                    for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; ++DecodeState3.index) {
                        result[DecodeState3.index] = (char) (table[bytes[DecodeState3.length - 1 - DecodeState3.index] + offset] - mask);
                    }

                    return new String(result);
                } else if (useLatin1) {
                    DecodeState3.length = chars.length;
                    char[] result = new char[DecodeState3.length];

                    for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; ++DecodeState3.index) {
                        result[DecodeState3.index] = (char) (table[chars[DecodeState3.length - 1 - DecodeState3.index] - offset] - mask);
                    }

                    return new String(result);
                } else {
                    DecodeState3.length = codes.length;
                    char[] result = new char[DecodeState3.length];

                    for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; ++DecodeState3.index) {
                        result[DecodeState3.index] = (char) (table[codes[DecodeState3.length - 1 - DecodeState3.index] - offset] - mask);
                    }

                    return new String(result);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked exception such as UnsupportedEncodingException leave
     * decodeText without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
