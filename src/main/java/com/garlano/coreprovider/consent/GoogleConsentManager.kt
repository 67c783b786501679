/*
 * Bridges Google's User Messaging Platform consent SDK to the inherited AdsConsent contract. The
 * status queries all read one lazily obtained ConsentInformation. requestConsentInfo asks the SDK
 * to refresh that status, reports the outcome through the inherited updateStatus, and retries
 * after some network errors. showForm loads and shows the consent form. When the form closes with
 * status OBTAINED, the class reads the stored IAB TCF values, writes a timestamp and a cookie flag
 * to the default shared preferences, and passes a ConsentDetails to every registered listener.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.NoOpConsent
import com.garlano.coreprovider.test.TestDeviceRegistry
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.garlano.iabtcf.model.ConsentStatus
import com.garlano.iabtcf.utils.IabTcfConsentReader
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implementação totalmente baseada na UserMessagingPlatform SDK.
 */
class GoogleConsentManager(application: Application) : AdsConsent(application) {

    /**
     * The SDK object is fetched on the first status query or request, not at construction.
     */
    private val information by lazy { UserMessagingPlatform.getConsentInformation(application) }

    /**
     * The UNKNOWN check is already covered by the second clause, so this returns false only for
     * NOT_REQUIRED and returns true even after consent was OBTAINED.
     */
    override fun isConsentNeeded(): Boolean =
            information.consentStatus.let { status ->
                status == ConsentInformation.ConsentStatus.UNKNOWN
                        || status != ConsentInformation.ConsentStatus.NOT_REQUIRED
            }


    /**
     * False for UNKNOWN and for any status value outside the three listed.
     */
    override fun isConsentStatusKnown(): Boolean =
            information.consentStatus.let { status ->
                status == ConsentInformation.ConsentStatus.NOT_REQUIRED
                        || status == ConsentInformation.ConsentStatus.REQUIRED
                        || status == ConsentInformation.ConsentStatus.OBTAINED
            }

    /**
     * Final means no form is pending: consent is either not required here or already given.
     */
    override fun hasFinalConsent(): Boolean = information.consentStatus.let { status ->
        status == ConsentInformation.ConsentStatus.NOT_REQUIRED || status == ConsentInformation.ConsentStatus.OBTAINED
    }

    /**
     * Unlike isConsentNeeded, OBTAINED yields false here, because consent is no longer
     * outstanding.
     */
    override fun isConsentRequired() =
            when (information.consentStatus) {
                ConsentInformation.ConsentStatus.UNKNOWN -> true
                ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
                ConsentInformation.ConsentStatus.REQUIRED -> true
                ConsentInformation.ConsentStatus.OBTAINED -> false
                else -> false
            }

    override fun requestConsentInfo(activity: Activity) {
        // The retry path also re-enters through this guard, so a retry stops once the inherited
        // state reaches PRELOADING or FINISHED.
        if (state == LoadState.PRELOADING || state == LoadState.FINISHED) {
            Timber.d("Consent already effectively initiated")
            return
        }

        // Create traces
        val requestGdprConsentTrace = Trace.create("CONSENT_INIT_FORM_GOOGLE_GDPR")
        // Both traces are started together, and the success listener stops only the one matching
        // the region result.
        val requestNoGdprConsentTrace = Trace.create("CONSENT_INIT_FORM_GOOGLE_NOT_GDPR")

        // Passing null makes buildDebugSettings return null, so no debug geography or test devices
        // are applied in any build.
        val paramsBuilder = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(buildDebugSettings(null))

        val params = paramsBuilder.build()

        val updateSuccessListener = ConsentInformation.OnConsentInfoUpdateSuccessListener {
            Timber.d(
                "ConsentInformation::StatusUpdateSuccessful: ${describeConsentStatus(information)} (${information.isConsentFormAvailable})"
            )

            // Only REQUIRED counts as GDPR here, so a user whose status is already OBTAINED
            // reports false to updateStatus.
            val locationGdpr =
                information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED

            // Any exception from stopping a trace is discarded so that updateStatus still runs.
            runCatching {
                if (locationGdpr) {
                    requestGdprConsentTrace.stop()
                } else {
                    requestNoGdprConsentTrace.stop()
                }
            }

            updateStatus(true, locationGdpr)
        }
        val updateFailureListener = ConsentInformation.OnConsentInfoUpdateFailureListener {
            Timber.d("ConsentInformation::StatusUpdateErrored:${it.errorCode} ${it.message}")
            // The failure is reported before any retry is scheduled, with both flags false.
            updateStatus(false, false)

            // Retry after a delay on connectivity or timeout errors
            fun delayedFormLoad() {
                GlobalScope.launch {
                    delay(5000)
                    requestConsentInfo(activity)
                }
            }
            // Only INTERNET_ERROR and TIME_OUT schedule a retry, 5000 ms later on GlobalScope;
            // other error codes end the attempt.
            when (it.errorCode) {
                FormError.ErrorCode.INTERNET_ERROR -> delayedFormLoad()
                FormError.ErrorCode.TIME_OUT -> delayedFormLoad()
            }
        }

        // Request an update to the consent information.
        Timber.d("Starting ConsentInformation::StatusUpdate process")
        requestGdprConsentTrace.start()
        requestNoGdprConsentTrace.start()
        information.requestConsentInfoUpdate(
            activity,
            params,
            updateSuccessListener,
            updateFailureListener
        )

        // This runs right after the asynchronous request is issued, before either listener has
        // fired.
        onConsentFinished()
    }

    private fun describeConsentStatus(consentInformation: ConsentInformation) =
            when (consentInformation.consentStatus) {
                ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
                ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
                ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
                ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
                else -> "UKNOWN_" + consentInformation.consentStatus.toInt()
            }

    override fun showForm(activity: Activity, limitAdPersonalization: Boolean) {
        // The form is loaded when one is available or when the status is anything but
        // NOT_REQUIRED, which includes UNKNOWN.
        if (information.isConsentFormAvailable || information.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            val formShowTrace = FirebasePerformance.startTrace("CONSENT_SHOW_FORM_GOOGLE")
            Timber.d("Loading CMPLib form")
            UserMessagingPlatform.loadConsentForm(activity, { form: ConsentForm ->
                Timber.d("CMPLib::FormLoadSuccess")
                runCatching {
                    // Stopping the trace here means it measures form loading only, not the time
                    // the user spends on the form.
                    formShowTrace.stop()
                }
                // This callback runs when the form is dismissed; a show error is only logged, and
                // the status check below still runs.
                form.show(activity) { error: FormError? ->
                    Timber.d(
                        "CMPLib::FormShowFinished --- (${
                            describeConsentStatus(
                                information
                            )
                        }) ${error.toString()}"
                    )
                    error?.let { Timber.d("CMPLib::Consent form errored when showing: ${it.errorCode} ${it.message}") }

                    // A dismissal that leaves the status REQUIRED triggers no save and no listener
                    // callback.
                    if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                        saveAndNotifyConsent(limitAdPersonalization)
                    }
                }

                // This runs as soon as show is requested, before the dismissal callback.
                onConsentFormShown(limitAdPersonalization)
            }, { error ->
                Timber.d("CMPLib::Consent form errored on loading: ${error.errorCode} ${error.message}")
            })
        } else {
            Timber.w("Unnecessary method call. Check hasFinalConsent() result before calling this.")
        }
    }

    /* --- Private methods -------------------------------------------------------------------- */

    private fun buildDebugSettings(debugGeography: Boolean?): ConsentDebugSettings? {
        // Debug settings are built only for debuggable builds with an explicit geography: true
        // maps to EEA, false to not EEA, and each registered hashed test-device ID is added.
        return if (DebugBuildUtils.isDebuggable(context) && debugGeography != null) {
            val geography = if (debugGeography) {
                ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
            } else {
                ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
            }
            val hashedTestDeviceIds = TestDeviceRegistry.getTestDevices(context)
            ConsentDebugSettings.Builder(context)
                .setDebugGeography(geography)
                .also { builder ->
                    hashedTestDeviceIds.forEach { hashedId ->
                        builder.addTestDeviceHashedId(hashedId)
                    }
                }.build()
        } else {
            null
        }
    }

    private fun saveAndNotifyConsent(consentGivenAllowsLimitAdPersonalization: Boolean) {
        // This is reached only with status OBTAINED, for which isConsentNeeded is true, so the
        // block runs.
        if (isConsentNeeded()) {
            val tcString = tcString()
            // When no additional consent is available, NoOpConsent keeps the field non-null.
            val additional: AdditionalConsent = additionalConsent() ?: NoOpConsent

            val adsMode = IabTcfConsentReader.getConsentStatus(context)

            // gdprApplies is true only when the reader returns exactly true; false or null both
            // give false.
            val result = ConsentDetails(adsMode, tcString, additional, IabTcfConsentReader.getGdprApplies(context) == true)

            // The cookie flag is set only for LIMITED_ADS; every other ads mode clears it.
            val igdpr: Boolean = adsMode == ConsentStatus.LIMITED_ADS

            // The core-ktx edit block applies both changes together once the block ends.
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit {
                    putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", System.currentTimeMillis())
                    putCookieConsentFlag(igdpr)
                }

            // Listeners are called synchronously, in iteration order. Each receives the caller's
            // flag unchanged as consentGiven.
            listeners.forEach {
                it.onConsentResult(
                        consentGiven = consentGivenAllowsLimitAdPersonalization,
                        consentDetails = result
                )
            }
        }
    }

    /**
     * Puts the cookie consent key in shared preferences when ads are limited, removes it otherwise.
     */
    private fun SharedPreferences.Editor.putCookieConsentFlag(igdpr: Boolean) {
        // With limited ads the key holds 0; otherwise the key is removed, so readers see it as
        // absent rather than as 1.
        if (igdpr) {
            putInt("gad_has_consent_for_cookies", 0)
        } else {
            remove("gad_has_consent_for_cookies")
        }
    }
}
