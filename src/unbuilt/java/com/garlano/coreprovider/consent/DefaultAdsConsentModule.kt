/*
 * Backs the consent module with the Google consent SDK. Construction requests a consent info
 * update at once, and the success callback sets a flag that hasObtainedRemoteConsentInfo reports.
 * Accept and reject write the SDK status, and the popup is wanted only while that status is
 * UNKNOWN.
 */
package com.garlano.coreprovider.consent

import android.content.Context

import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography

import timber.log.Timber

class DefaultAdsConsentModule
constructor(context: Context, admobPublisherId: String) : AdsConsentModule(context) {

    private val information: ConsentInformation = ConsentInformation.getInstance(context)

    // Volatile because the SDK callback may set it on another thread than the reader.
    @Volatile private var fetchedRemoteConsent = false

    init {
        // Until the callback arrives, hasObtainedRemoteConsentInfo returns false.
        requestAdmobUpdate(admobPublisherId)
    }

    private fun testConsentGeography(testWithEU: Boolean) {
        AdMobTestDevices.getTestDevices().forEach {
            information.addTestDevice(it)
        }

        // Forces the SDK to see test devices as inside (true) or outside (false) the EEA.
        val geography = when (testWithEU) {
            true -> DebugGeography.DEBUG_GEOGRAPHY_EEA
            false -> DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
        }

        information.debugGeography = geography
    }

    private fun requestAdmobUpdate(admobPublisherId: String) {
        information.requestConsentInfoUpdate(arrayOf(admobPublisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                Timber.d("Updated ConsentInfo")
                fetchedRemoteConsent = true
            }

            // A failure leaves fetchedRemoteConsent false.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                Timber.e("Failed to update ConsentInfo: $errorDescription")
            }
        })
    }

    override fun hasObtainedRemoteConsentInfo(): Boolean {
        return fetchedRemoteConsent
    }

    override fun isUserInsideEea(): Boolean {
        return try {
            // True for an unknown location as well, so a pending lookup counts as inside the EEA.
            information.isRequestLocationInEeaOrUnknown
        } catch (e: Throwable) {
            // In case of any error from sdk, user is default in eea (conservative side)
            true
        }
    }

    override fun onConsentAccepted() {
        information.consentStatus = ConsentStatus.PERSONALIZED
    }

    override fun onConsentRejected() {
        information.consentStatus = ConsentStatus.NON_PERSONALIZED
    }

    override fun shouldDisplayConsentPopup(): Boolean {
        // Becomes false once onConsentAccepted or onConsentRejected sets a concrete status.
        return information.consentStatus == ConsentStatus.UNKNOWN
    }
}
