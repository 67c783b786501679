package com.tordato.adjust;

import android.app.Application;

import kotlin.jvm.functions.l;

/**
 * Only the method shapes are fixed here; AdjustProvider hands out the single implementation.
 */
public interface AdjustBridge {
   void initialize(Application application, String adjustAppToken, String adjustEnvironment, boolean isSessionTrackingEnabled, l completion);

   void trackEvent(String eventToken);

   void trackRevenue(String eventToken, long eventRevenueInCent, String eventRevenueCurrency);

   void trackSessionTime(long sessionDurationInSeconds, String eventToken);
}
