// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public interface CloudXAd {
    String getPlacement();
    String getNetworkName();
    String getNetworkPlacement();
    double getRevenue();
    default String getAdUnitId() { return getPlacement(); }
    default CloudXAdFormat getAdFormat() { return null; }
}
