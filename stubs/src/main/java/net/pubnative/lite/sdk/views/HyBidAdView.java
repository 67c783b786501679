// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod;

/** A banner view rendering bid markup: the stand-in answers no fill. */
public class HyBidAdView extends FrameLayout {
    public interface Listener {
        void onAdLoaded();
        void onAdLoadFailed(Throwable error);
        void onAdClick();
        void onAdImpression();
    }

    private final AdSize adSize;

    public HyBidAdView(Context context, AdSize adSize) { super(context); this.adSize = adSize; }

    public void setMediation(boolean mediation) {}
    public void setMediationVendor(String vendor) {}
    public void setTrackingMethod(ImpressionTrackingMethod method) {}
    public void renderAd(String markup, Listener listener) { HyBid.postNoFill(listener::onAdLoadFailed); }
    public void destroy() {}
}
