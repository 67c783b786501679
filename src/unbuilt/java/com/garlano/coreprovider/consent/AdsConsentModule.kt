package com.garlano.coreprovider.consent

import android.content.Context

import com.garlano.coreprovider.preferences.AdPreferencesUseCase

abstract class AdsConsentModule(context: Context) {

    abstract fun hasObtainedRemoteConsentInfo(): Boolean

    abstract fun shouldDisplayConsentPopup(): Boolean

    abstract fun onConsentAccepted()

    abstract fun onConsentRejected()

    abstract fun isUserInsideEea(): Boolean

    private val consentListeners: MutableList<AdsConsentListener> = mutableListOf()

    /**
     * Persistence of choice and consent status.
     */
    val adPreferencesUseCase = AdPreferencesUseCase(context)

    /**
     * Register a listener
     */
    fun addListener(listener: AdsConsentListener) {
        // Duplicates are skipped so each listener is notified only once per consent event.
        if (consentListeners.contains(listener).not()) {
            consentListeners.add(listener)
        }
    }

    /**
     * Unregister a listener
     */
    fun removeListener(listener: AdsConsentListener) {
        consentListeners.remove(listener)
    }

    /**
     * Stored user choice on personalized ads; true when no choice has been stored.
     */
    fun hasUserConsentedPersonalizedAds(): Boolean {
        return adPreferencesUseCase.hasUserConsentedPersonalizedAds()
    }

    /**
     * Whether the user has already made a choice.
     */
    fun hasUserSeenGdprDialog(): Boolean {
        return adPreferencesUseCase.hasUserSeenGdprDialog()
    }

    /**
     * True when the user is inside the EEA and has not consented to personalized ads.
     */
    fun arePersonalizedAdsDisabled(): Boolean {
        // Outside the EEA this is always false, whatever is stored. Inside the EEA, with no stored
        // choice, it is also false, because the stored choice defaults to true.
        return isUserInsideEea() && !hasUserConsentedPersonalizedAds()
    }

    /**
     * Called when the current consent of the user is finally accepted.
     */
    fun consentAccepted() {
        // The SDK status is set first, then the choice is stored, then listeners run. Listeners
        // therefore see both already updated.
        onConsentAccepted()
        adPreferencesUseCase.setUserConsentedPersonalizedAds(true)
        consentListeners.forEach {
            it.onConsentAccepted()
        }
    }

    /**
     * Called when the current consent of the user is finally rejected.
     */
    fun consentRejected() {
        onConsentRejected()
        adPreferencesUseCase.setUserConsentedPersonalizedAds(false)
        consentListeners.forEach {
            it.onConsentRejected()
        }
    }

    /**
     * Accepts consent only when the user is outside the EEA, without storing the choice.
     */
    fun consentAcceptedOutsideEEA() {
        // Inside the EEA this does nothing. Nothing is stored either way, so hasUserSeenGdprDialog
        // stays false.
        if (isUserInsideEea().not()) {
            onConsentAccepted()
            consentListeners.forEach {
                it.onConsentAccepted()
            }
        }
    }
}
