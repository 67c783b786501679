/*
 * Builds a script from the template held in sConfig by replacing placeholders with the session id,
 * the app id, the bundle id or an empty string, and the host. It then encodes the bytes with
 * ByteEncoder. injectScript hands a ScriptPrepareTask to MainHandler.execute. That task calls
 * fetchContent and posts a ScriptLoadTask, which stores the result against the WebView. setConfig
 * must run first, because buildScript reads sConfig without a null check. The static guard
 * counters are shared by all instances.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public final class JsInjector {
    // State counters updated on every path; parity checks on them guard branches that always throw.
    public static int guardStep = 1;
    public static int guardState = 0;
    /**
     * Mixed into every character by xorTransform, so changing it changes every decoded string.
     */
    public static long cipherKey = 4570134747257387102L;
    /**
     * When true, buildScript fills a placeholder with the bundle id; otherwise that placeholder is
     * replaced by an empty string.
     */
    public final boolean debug;
    public final String host;
    /**
     * Shared by every instance and read by buildScript on each call.
     */
    public static DeviceSection sConfig;

    public JsInjector(String host, boolean debug) {
        this.host = host;
        this.debug = debug;
    }

    public static void setConfig(DeviceSection config) {
        int i = guardState;
        sConfig = config;
        guardStep = (i + 3) % 128;
    }

    // Decodes an obfuscated string by XOR with a position-dependent key.
    public static String xorTransform(String str, int key) {
        // A null input leaves chars null, so chars.length throws NullPointerException inside the
        // lock.
        char[] chars = str != null ? str.toCharArray() : null;
        // CipherState3 holds the key and the loop index in shared fields, so the lock stops
        // concurrent calls from overwriting each other's loop state.
        synchronized(CipherState3.lock) {
            CipherState3.key = key;
            char[] result = new char[chars.length];
            CipherState3.index = 0;

            while(CipherState3.index < chars.length) {
                // Each character is the input XOR (key times position) XOR cipherKey, cut to its
                // low 16 bits by the casts. At position 0 the key term is 0, so only cipherKey
                // changes that character.
                result[CipherState3.index] = (char)(int)(chars[CipherState3.index] ^ (CipherState3.key * CipherState3.index) ^ cipherKey);
                ++CipherState3.index;
            }

            return new String(result);
        }
    }

    public static String getSessionId() {
        int i = guardState + 103;
        guardStep = i % 128;

        if(i % 2 == 0) {
            EcpmEstimator.getInstance().getCore().getSessionId();
            throw null;
        }

        return EcpmEstimator.getInstance().getCore().getSessionId();
    }

    public final String buildScript() {
        guardState = (guardStep + 83) % 128;

        // A null sConfig throws here, before any try block, so the error is neither caught nor
        // logged.
        String config = sConfig.getTemplate();

        done: {
            Throwable error;
            failed: {
                replaced: {
                    withBundleId: {
                        try {
                            // getAbsoluteGravity(0, 0) returns 0, so this key is 23203.
                            config = config.replace(xorTransform("", Gravity.getAbsoluteGravity(0, 0) + 23203).intern(), getSessionId());
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            // A non-negative thread time gives a sign term of 1, so the key
                            // becomes 42943.
                            config = config.replace(xorTransform("", 42944 - (threadTime < -1L ?
                                                                              -1 :
                                                                              (threadTime == -1L ? 0 : 1)))
                                                        .intern(), sConfig.getAppId());
                            // Debug mode leaves the try and goes to the bundle-id replacement.
                            if(debug) {
                                break withBundleId;
                            }

                            // complexToFraction(0, 0, 0) yields 0, so the sign term is 0 and the
                            // key is 62653.
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            config = config.replace(xorTransform("", (fraction > 0.0F ?
                                                                      1 :
                                                                      (fraction == 0.0F ? 0 : -1)) + 62653)
                                                        .intern(), "");
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failed;
                        }

                        // Non-debug path only: it skips the bundle-id step and goes to the host
                        // replacement.
                        guardStep = (guardState + 5) % 128;
                        break replaced;
                    }

                    guardStep = (guardState + 9) % 128;
                    try {
                        // Scroll bar sizes under 256 make the shift 0, giving key 62653.
                        config = config.replace(xorTransform("", (ViewConfiguration.getScrollBarSize() >> 8) + 62653)
                                                    .intern(), sConfig.getBundleId());
                    } catch (Throwable thrown) {
                        error = thrown;
                        break failed;
                    }
                }

                try {
                    // The host is substituted on both paths, and success jumps past the logging.
                    config = config.replace(xorTransform("", (ViewConfiguration.getWindowTouchSlop() >> 8) +
                                                              49499).intern(), host);
                    break done;
                } catch (Throwable thrown) {
                    error = thrown;
                }
            }

            // Any Throwable from a replacement ends here. The returned config keeps only the
            // replacements made before the failure.
            Logger2.log(xorTransform("", Color.blue(0) + 58271).intern(),
                        xorTransform("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 32099)
                                .intern() + error.getLocalizedMessage());
        }

        guardState = (guardStep + 119) % 128;
        return config;
    }

    public final String getEncodedContent() {
        guardState = (guardStep + 47) % 128;
        // buildScript runs afresh on each call, so changes to sConfig appear in the next result.
        // getBytes uses the platform default charset.
        String encodedContent = ByteEncoder.encode(buildScript().getBytes());
        guardStep = (guardState + 67) % 128;
        return encodedContent;
    }

    public final void injectScript(WebView webview) {
        try {
            // Only scheduling happens here. Building and storing the script run later in the
            // tasks, so their exceptions never reach this catch.
            MainHandler.execute(new ScriptPrepareTask(this, webview));
        } catch (Exception exception) {
            Logger2.log(xorTransform("", (ViewConfiguration.getEdgeSlop() >> 16) + 58271).intern(),
                        xorTransform("", 45553 - View.MeasureSpec.getMode(0)).intern() +
                        exception.getLocalizedMessage());
            return;
        }

        guardState = (guardStep + 65) % 128;
    }

    public static String fetchContent(JsInjector jsInjector) {
        int i = guardState + 73;
        guardStep = i % 128;

        if(i % 2 == 0) {
            jsInjector.getEncodedContent();
            throw null;
        }

        String encodedContent = jsInjector.getEncodedContent();
        int i1 = guardStep + 107;
        guardState = i1 % 128;
        if(i1 % 2 != 0) {
            int i2 = 84 / 0;
        }

        return encodedContent;
    }
}
