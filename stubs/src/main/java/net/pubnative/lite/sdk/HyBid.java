// Stand-in for the HyBid (Verve) SDK (not served): called members only; records the privacy settings, shows no ads.
package net.pubnative.lite.sdk;

import android.app.Application;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

public final class HyBid {
    private static final UserDataManager USER_DATA_MANAGER = new UserDataManager();
    private static boolean initialized;
    public static void initialize(String appToken, Application application) { initialized = true; }
    public static boolean isInitialized() { return initialized; }
    public static void setLocationUpdatesEnabled(boolean enabled) {}
    public static void setVideoAudioStatus(AudioState state) {}
    public static UserDataManager getUserDataManager() { return USER_DATA_MANAGER; }
    private static boolean testMode;
    public static void setTestMode(boolean enabled) { testMode = enabled; }
    /** The signal bid requests carry once the SDK started: which SDK asks, and whether in test mode. */
    public static String getEncodedCustomRequestSignalData() { return initialized ? "hybid-stand-in;test=" + testMode : null; }
    public static String getSdkVersion() { return "stand-in"; }

    /** Answers a load (of the CloudX Verve adapters' ads), on the main thread, with no fill. */
    public static void postNoFill(java.util.function.Consumer<Throwable> onFailed) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> onFailed.accept(new Exception("No fill")));
    }
}
