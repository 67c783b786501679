/*
 * Maps a boolean consent flag to a Firebase Analytics consent status, with true becoming GRANTED
 * and false becoming DENIED. convertConsent simply delegates to toConsentStatus.
 */
package com.garlano.ituner.managers.analytics.internal;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class ConsentStatusMapper {

    public static final FirebaseAnalytics.ConsentStatus convertConsent(boolean status) {
        return ConsentStatusMapper.toConsentStatus(status);
    }

    public static final FirebaseAnalytics.ConsentStatus toConsentStatus(boolean status) {
        return status ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
    }
}
