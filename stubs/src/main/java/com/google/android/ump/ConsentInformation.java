// Stand-in for Google's UMP ConsentInformation (com.google.android.ump). With no consent server, an update
// answers at once: REQUIRED when the request's debug settings ask for the EEA geography, else NOT_REQUIRED.
package com.google.android.ump;

import android.app.Activity;

/**
 * Keeps the status an update sets and ConsentForm.show raises to OBTAINED; the update calls
 * success before returning and never calls failure, unlike UMP, which answers after a server
 * request.
 */
public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
        private ConsentStatus() {}
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean formAvailable;

    ConsentInformation() {}

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    void setConsentStatus(int status) {
        consentStatus = status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        ConsentDebugSettings debug = params == null ? null : params.getConsentDebugSettings();
        boolean eea = debug != null && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        formAvailable = eea;
        success.onConsentInfoUpdateSuccess();
    }
}
