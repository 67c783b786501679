// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

/** An interstitial prepared from bid markup: the stand-in answers no fill, so it is never ready. */
public class HyBidInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();
        void onInterstitialLoadFailed(Throwable error);
        void onInterstitialImpression();
        void onInterstitialDismissed();
        void onInterstitialClick();
    }

    private Listener listener;

    public HyBidInterstitialAd(Context context, String zoneId, String appToken, Listener listener) { this.listener = listener; }

    public void setMediation(boolean mediation) {}
    public void setMediationVendor(String vendor) {}
    public void prepareAd(String markup) { HyBid.postNoFill(error -> { if (listener != null) listener.onInterstitialLoadFailed(error); }); }
    public boolean isReady() { return false; }
    public void show() {}
    public void destroy() { listener = null; }
}
