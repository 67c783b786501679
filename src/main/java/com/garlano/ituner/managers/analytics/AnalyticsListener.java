/*
 * Receiver for analytics output: user properties, named events with a value, typed event objects,
 * and updates to the four consent flags.
 */
package com.garlano.ituner.managers.analytics;

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent;

public interface AnalyticsListener {
    void onUserProperty(String key, String value);

    void onEvent(String key, String value);

    void onConsentChanged(boolean adStorage, boolean analyticsStorage, boolean adUserData, boolean adPersonalization);

    void onEventTracked(AnalyticsEvent event);
}
