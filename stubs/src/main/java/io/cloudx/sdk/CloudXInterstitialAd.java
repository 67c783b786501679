// Stand-in for the public API of the bundled CloudX ads SDK (its engine does not compile: ~120 internal classes are missing): called members only; initialises and answers every load with no fill.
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
