// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.models;

public enum AdSize { SIZE_320x50, SIZE_300x250 }
