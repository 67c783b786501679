// Stand-in for the HyBid (Verve) SDK (not served): called members only; records the privacy settings, shows no ads.
package net.pubnative.lite.sdk.vpaid.enums;

public enum AudioState { ON, MUTED, DEFAULT }
