// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnedor.sdk.adsbase.adlisteners.AdDisplayListener;
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener;
import com.ixnedor.sdk.adsbase.adlisteners.OnUserRewardedListener;
import com.ixnedor.sdk.adsbase.model.AdPreferences;

/** A fullscreen ad: a load is answered (on the main thread) with no fill, so nothing is ever shown. */
public class IxnedorInterstitialAd extends Ad {
    public enum AdMode { REWARDED_VIDEO }

    private Context context;
    private OnUserRewardedListener rewardedListener;

    public IxnedorInterstitialAd(Context context) { this.context = context; }

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }

    public void setOnUserRewardedListener(OnUserRewardedListener listener) { rewardedListener = listener; }

    public boolean loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener) {
        return loadAd(mode, preferences, listener, null);
    }

    public boolean loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener, String adm) {
        type = preferences.getType();
        tiedToAdm = adm != null;
        state = State.PROCESSING;
        new Handler(Looper.getMainLooper()).post(() -> {
            state = State.UNPROCESSED;
            errorMessage = "No fill";
            listener.onFailedToReceiveAd(this);
        });
        return true;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!isReady()) {
            notDisplayedReason = "AD_NOT_READY";
            return false;
        }
        return true;
    }
}
