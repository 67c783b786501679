// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, interstitials, listeners, errors): called members only; every load answers no fill.
package io.cloudx.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CloudXInterstitialAd {
    private final String adUnitId;
    private CloudXInterstitialListener listener;
    private CloudXAdRevenueListener revenueListener;

    public CloudXInterstitialAd(String adUnitId) { this.adUnitId = adUnitId; }
    public void setListener(CloudXInterstitialListener listener) { this.listener = listener; }
    public void setRevenueListener(CloudXAdRevenueListener listener) { revenueListener = listener; }
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdLoadFailed(adUnitId, CloudXError.noFill()); });
    }
    public boolean isAdReady() { return false; }
    public void show(Activity activity) {}
    public void destroy() { listener = null; revenueListener = null; }
}
