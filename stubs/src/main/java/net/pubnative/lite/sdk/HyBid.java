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
}
