/*
 * Declares the analytics operations an implementation supplies: setup from an Application, app
 * token, environment string, session-tracking flag and completion callback, plus event, revenue
 * and session-time tracking.
 */
package com.tordato.adjust;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AdjustBridge {
   void initialize(Application application, String adjustAppToken, String adjustEnvironment, boolean isSessionTrackingEnabled, Function0<Unit> completion);

   void trackEvent(String eventToken);

   void trackRevenue(String eventToken, long eventRevenueInCent, String eventRevenueCurrency);

   void trackSessionTime(long sessionDurationInSeconds, String eventToken);
}
