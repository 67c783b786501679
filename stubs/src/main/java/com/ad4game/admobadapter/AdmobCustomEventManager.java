// Stand-in for the ad4game AdMob custom-event adapter (not served): the app only names this class as the key of its network-extras bundle.
package com.ad4game.admobadapter;

public class AdmobCustomEventManager {}
