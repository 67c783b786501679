// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

/** A rewarded ad prepared from bid markup: the stand-in answers no fill, so it is never ready. */
public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();
        void onRewardedLoadFailed(Throwable error);
        void onRewardedOpened();
        void onRewardedClosed();
        void onRewardedClick();
        void onReward();
    }

    private Listener listener;

    public HyBidRewardedAd(Context context, String zoneId, String appToken, Listener listener) { this.listener = listener; }

    public void setMediation(boolean mediation) {}
    public void setMediationVendor(String vendor) {}
    public void prepareAd(String markup) { HyBid.postNoFill(error -> { if (listener != null) listener.onRewardedLoadFailed(error); }); }
    public boolean isReady() { return false; }
    public void show() {}
    public void destroy() { listener = null; }
}
