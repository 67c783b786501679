// Stand-in for Google Mobile Ads AdMob adapter (play-services-ads) (not served): the app only names this class as the key of its network-extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
