// Stand-in for the CyvoNex location SDK's entry point (io.cyvonex.geolocation, not served by the registry): it can be
// configured, started and stopped; no location is collected or sent.
package io.cyvonex.geolocation;

import android.content.Context;

public final class CyvonexLocation {
    private static volatile boolean started;

    private boolean debugModeEnabled;

    private CyvonexLocation() {
    }

    public static CyvonexLocation configure(Context context, String appId, int mode, String appMode, boolean enabled) {
        return new CyvonexLocation();
    }

    public static void stop(Context context) {
        started = false;
    }

    public void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public void start() {
        started = true;
    }
}
