// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.request;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.NativeAd;

/** A native ad request from bid markup: the stand-in answers no fill. */
public class HyBidNativeAdRequest {
    public interface RequestListener {
        void onRequestSuccess(NativeAd ad);
        void onRequestFail(Throwable throwable);
    }

    public void setMediation(boolean mediation) {}
    public void setMediationVendor(String vendor) {}
    public void setPreLoadMediaAssets(boolean preload) {}
    public void prepareAd(String markup, RequestListener listener) { HyBid.postNoFill(listener::onRequestFail); }
}
