// Stand-in for the Amazon APS AdMob adapter (not served): the app only names this class as the key of its network-extras bundle.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {}
