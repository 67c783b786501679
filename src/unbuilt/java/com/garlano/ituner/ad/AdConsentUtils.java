/*
 * Answers ad-consent questions by combining the Consent SDK's EEA location check with the user's
 * stored personalised-ads preference.
 */
package com.garlano.ituner.ad;

import android.content.Context;

import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.google.ads.consent.ConsentInformation;

public class AdConsentUtils {

    private static final String LOG_TAG = AdConsentUtils.class.toString();

    public static String getPublisherID(Context context) {
        context.getString(R.string.consent_publisher_id);
        return context.getString(R.string.consent_publisher_id);
    }

    public static boolean hasUserConsented() {
        // With no stored preference, consent defaults to true.
        return Preferences.getBooleanSetting(R.string.pref_key_other_consent_personalized_ads, true);
    }

    public static boolean personalizedAdsDisabled(Context context) {
        // Personalised ads are disabled only when the user is in the EEA (or the location is
        // unknown) and has not consented. Users outside the EEA always get false.
        return userInsideEea(context) && !hasUserConsented();
    }

    public static boolean userInsideEea(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }
}
