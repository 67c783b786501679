// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.models;

public enum ImpressionTrackingMethod { AD_VIEWABLE }
