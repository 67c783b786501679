// Stand-in for the AppLovin SDK and its AdMob mediation adapter (the app starts it only for debug builds; a real SDK would reach the network): called members only.
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {}
