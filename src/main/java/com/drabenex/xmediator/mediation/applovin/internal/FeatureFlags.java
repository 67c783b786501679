/*
 * Global mutable switches read across the AppLovin adapter code; for the rewarded ad, debugEnabled
 * turns on creative detection, listenerCleanupEnabled picks how the listener refers to its owner,
 * and revenueListenerEnabled governs listener teardown.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

public abstract class FeatureFlags {
    public static boolean debugEnabled;
    public static boolean verboseEnabled;
    public static boolean traceEnabled = true;
    public static boolean metricsEnabled;
    public static boolean loadLoggingEnabled = true;
    public static boolean showLoggingEnabled;
    public static boolean revenueLoggingEnabled = true;
    public static boolean listenerCleanupEnabled;
    public static boolean revenueListenerEnabled = true;
}
