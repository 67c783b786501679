// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public interface CloudXInterstitialListener extends CloudXAdListener {
    void onAdDisplayed(CloudXAd ad);
    void onAdDisplayFailed(CloudXAd ad, CloudXError error);
    void onAdHidden(CloudXAd ad);
}
