// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by the registry): keeps the
// events, user properties and consent it is given in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance keeps event names, properties and merged consent; logEvent drops the
 * parameter Bundle, which Firebase Analytics sends with the event.
 */
public final class FirebaseAnalytics {
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());
    private final Map<ConsentType, ConsentStatus> consent = Collections.synchronizedMap(new HashMap<>());

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }
}
