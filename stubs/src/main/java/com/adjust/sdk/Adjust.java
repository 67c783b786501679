// Stand-in for the Adjust SDK's entry point (com.adjust.sdk:adjust-android, not served by the registry): the calls
// the app makes are accepted; nothing is measured or sent.
package com.adjust.sdk;

public final class Adjust {
    private Adjust() {
    }

    public static void initSdk(AdjustConfig config) {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
    }
}
