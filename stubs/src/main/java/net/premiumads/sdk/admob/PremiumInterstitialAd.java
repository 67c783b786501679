// Stand-in for the PremiumAds AdMob adapter (not served): the app only names this class as the key of its network-extras bundle.
package net.premiumads.sdk.admob;

public class PremiumInterstitialAd {}
