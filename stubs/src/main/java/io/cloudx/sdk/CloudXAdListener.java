// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public interface CloudXAdListener {
    void onAdLoaded(CloudXAd ad);
    void onAdLoadFailed(String adUnitId, CloudXError error);
    void onAdClicked(CloudXAd ad);
}
