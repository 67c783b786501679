// Stand-in for the Smaato SDK (not served): called members only; records the privacy settings, shows no ads.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    public interface SmaatoSdkInitialisationListener {
        void onInitialisationSuccess();
        void onInitialisationFailure(String error);
    }
    public static void init(Application application, Config config, String publisherId, SmaatoSdkInitialisationListener listener) {
        if (listener != null) listener.onInitialisationSuccess();
    }
}
