/*
 * Callback interface for consent flows: a result with an error flag and details, a change notice,
 * and an optional status change.
 */
package com.garlano.coreprovider.consent.listeners;

import com.garlano.coreprovider.consent.model.ConsentDetails;

public interface ConsentListener {
    void onConsentResult(boolean error, ConsentDetails consentDetails);
    void onConsentChanged(boolean consentChanged);

    default void onStatusChanged(boolean status) {

    }
}
