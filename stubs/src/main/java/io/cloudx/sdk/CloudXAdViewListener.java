// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public interface CloudXAdViewListener extends CloudXAdListener {
    void onAdExpanded(CloudXAd ad);
    void onAdCollapsed(CloudXAd ad);
}
