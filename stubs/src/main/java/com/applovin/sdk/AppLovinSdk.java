// Stand-in for the AppLovin SDK and its AdMob mediation adapter (the app starts it only for debug builds; a real SDK would reach the network): called members only.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener { void onSdkInitialized(Object configuration); }
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private boolean initialized;
    public static AppLovinSdk getInstance(Context context) { return INSTANCE; }
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        initialized = true;
        if (listener != null) listener.onSdkInitialized(null);
    }
    public boolean isInitialized() { return initialized; }
}
