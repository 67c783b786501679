// Stand-in for the public API of the bundled CloudX ads SDK (its engine does not compile: ~120 internal classes are missing): called members only; initialises and answers every load with no fill.
package io.cloudx.sdk;

public interface CloudXAd {
    String getPlacement();
    String getNetworkName();
    String getNetworkPlacement();
    double getRevenue();
    default String getAdUnitId() { return getPlacement(); }
    default CloudXAdFormat getAdFormat() { return null; }
}
