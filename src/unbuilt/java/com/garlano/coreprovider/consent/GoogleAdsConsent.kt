/*
 * Bridges the app's consent layer to Google's User Messaging Platform, reading every consent
 * decision from the lazily fetched ConsentInformation. preloadConsentInfo must run first: it
 * requests a consent info update, times it with two performance traces and reports the outcome
 * through onConsentStatusResolved, retrying after network or timeout errors. showConsentForm then
 * loads and shows the form. When the form is dismissed and the status has become OBTAINED, it
 * stores an answer timestamp and a cookie flag in default preferences and passes a
 * UserConsentResult to each registered listener. The status predicates each map the same four UMP
 * states to their own boolean answer.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.annotation.MainThread
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.model.UserConsentResult
import com.garlano.coreprovider.consent.tcfextensions.googleac.EmptyGoogleAcData
import com.garlano.coreprovider.test.TestDevices
import com.garlano.iabtcf.model.AdsMode
import com.garlano.iabtcf.utils.TcfUtils
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Interface with Google's User Messaging Platform
 */
internal class GoogleAdsConsent(application: Application) : AdsConsent(application) {
    /**
     * Fetched on first use, so no UMP call is made at construction; every predicate below reads
     * the live consentStatus from it.
     */
    private val information by lazy { UserMessagingPlatform.getConsentInformation(application) }


    /**
     * True only when UMP reports OBTAINED or NOT_REQUIRED, meaning nothing more has to be asked of
     * the user; any other status, including unlisted values, gives false.
     */
    override fun hasResolvedConsent(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED,
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.REQUIRED,
            ConsentInformation.ConsentStatus.UNKNOWN -> false
            else -> false
        }
    }

    /**
     * Returns early only when no form is available and UMP also says consent is NOT_REQUIRED.
     * Otherwise the form is loaded, and a performance trace measures the time from the load
     * request to the form being ready. Load failures are only logged.
     */
    @MainThread
    override fun showConsentForm(activity: Activity, saveConsentResultOnAnswer: Boolean) {
        if(!information.isConsentFormAvailable
            && information.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED){
            Timber.d("Can't show consent form (either not available, or NOT_REQUIRED)")
            return
        }
        val traceShowForm = FirebasePerformance.startTrace("CONSENT_SHOW_FORM_GOOGLE")
        Timber.d("Loading consent form...")
        UserMessagingPlatform.loadConsentForm(
            activity,
            createFormLoadListener(
                activity,
                saveConsentResultOnAnswer,
                traceShowForm
            )
        ) { adError ->
            Timber.e("Form load failed (${adError.errorCode}) => \"${adError.message}\"")
        }
    }

    /**
     * Builds the success callback for loadConsentForm. It stops the show-form trace, ignoring any
     * exception from stop, and shows the form with onFormDismissed as the dismissal callback. It
     * then calls onFormShown right after show returns, which is before the user has answered.
     */
    private fun createFormLoadListener(
        activity: Activity,
        saveConsentResultOnAnswer: Boolean,
        traceShowForm: Trace
    ) = UserMessagingPlatform.OnConsentFormLoadSuccessListener { form ->
        Timber.d("ConsentForm is ready")
        runCatching {
            traceShowForm.stop()
        }
        form.show(activity) {
            onFormDismissed(saveConsentResultOnAnswer, it)
        }
        onFormShown(saveConsentResultOnAnswer)
    }

    /**
     * True while UMP has not settled (UNKNOWN) or still needs the user's answer (REQUIRED); after
     * an update that yields OBTAINED it returns false.
     */
    override fun isConsentFlowNeeded(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            ConsentInformation.ConsentStatus.REQUIRED -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            ConsentInformation.ConsentStatus.OBTAINED -> false
            else -> false
        }
    }

    /**
     * False only for NOT_REQUIRED; OBTAINED, UNKNOWN and unlisted values all count as needing
     * consent.
     */
    override fun isConsentNeeded(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.REQUIRED -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            else -> true
        }
    }

    /**
     * True once an update has classified the user, whatever the outcome; only UNKNOWN and unlisted
     * values give false.
     */
    override fun isConsentInfoKnown(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.REQUIRED,
            ConsentInformation.ConsentStatus.NOT_REQUIRED,
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.UNKNOWN -> false
            else -> false
        }
    }

    /**
     * Starts the asynchronous consent info update. A call made while the state is PRELOADING or
     * FINISHED is ignored, and this includes a delayed retry that arrives in either state.
     */
    override fun preloadConsentInfo(activity: Activity) {
        val currentState = getPreloadState()
        if (currentState == PreloadState.PRELOADING
            || currentState == PreloadState.FINISHED) {
            Timber.d("Preload consent was already called before")
            return
        }
        // Both traces start together because whether the user is in GDPR scope is known only when
        // the update returns; onConsentInfoUpdated stops just the one matching the outcome.
        val traceGdpr = Trace.create("CONSENT_INIT_FORM_GOOGLE_GDPR")
        val traceNonGdpr = Trace.create("CONSENT_INIT_FORM_GOOGLE_NOT_GDPR")

        val debugSettings = createDebugSettings(null)

        val tfuac = debugSettings.let { false }
        val consentParams = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(tfuac)
            .setConsentDebugSettings(debugSettings)
            .build()

        val infoUpdateSuccess = ConsentInformation.OnConsentInfoUpdateSuccessListener {
            onConsentInfoUpdated(traceGdpr, traceNonGdpr)
        }
        val infoUpdateFailure = ConsentInformation.OnConsentInfoUpdateFailureListener {
            onConsentInfoUpdateFailed(activity, it)
        }
        Timber.d("Calling consent info update...")
        traceGdpr.start()
        traceNonGdpr.start()
        this@GoogleAdsConsent.information.requestConsentInfoUpdate(
            activity,
            consentParams,
            infoUpdateSuccess,
            infoUpdateFailure
        )
        // Runs as soon as the request is issued, not when it completes; completion is reported
        // separately through onConsentStatusResolved.
        onPreloadRequested()
    }

    /**
     * Called by UMP when the shown form closes, with a FormError if showing failed. Only an
     * OBTAINED status leads to saving; dismissing while still REQUIRED stores nothing and notifies
     * no one.
     */
    private fun onFormDismissed(
        saveConsentResultOnAnswer: Boolean,
        formLoadError: FormError?
    ) {
        val status = describeConsentStatus(information)
        Timber.d("Form dismissed (status=$status). Has error? $formLoadError")
        formLoadError?.run { Timber.d("Dismiss error $errorCode: \"$message\"") }
        if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            saveConsentAnswer(saveConsentResultOnAnswer)
        }
    }

    /**
     * Writes the answer time and the cookie flag, then notifies every listener with the current
     * ads mode, TC string and Google AC data. EmptyGoogleAcData is used when getGoogleAcData
     * returns null. The whole step is skipped when isConsentNeeded is false, which happens only
     * for NOT_REQUIRED.
     */
    private fun saveConsentAnswer(saveConsentResultOnAnswer: Boolean) {
        if (isConsentNeeded()) {
            val newTcString = getTcString()
            val googleAcData = getGoogleAcData() ?: EmptyGoogleAcData
            val adsMode = TcfUtils.getAdsMode(getContext())
            val userConsentResult = UserConsentResult(
                adsMode,
                newTcString,
                googleAcData
            )

            val isAllowingLimitedAds = adsMode == AdsMode.LIMITED_ADS
            val now = System.currentTimeMillis()
            val prefs = PreferenceManager.getDefaultSharedPreferences(getContext())
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", now)
            setCookieConsentFlag(editor, isAllowingLimitedAds)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so reads made after this line already see the new values.
            editor.apply()

            for (listener in getListeners()) {
                listener.onConsentResult(saveConsentResultOnAnswer, userConsentResult)
            }
        }
    }

    /**
     * LIMITED_ADS stores gad_has_consent_for_cookies as 0, while any other ads mode removes the
     * key, so a 0 from an earlier answer does not remain after a later answer with another mode.
     */
    private fun setCookieConsentFlag(editor: SharedPreferences.Editor, isAllowingLimitedAds: Boolean) {
        if (isAllowingLimitedAds) {
            editor.putInt("gad_has_consent_for_cookies", 0)
        } else {
            editor.remove("gad_has_consent_for_cookies")
        }
    }

    /**
     * Log label for the status; a value outside the four known constants is shown with its raw
     * number appended.
     */
    private fun describeConsentStatus(it: ConsentInformation): String = when (it.consentStatus) {
        ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
        ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
        ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
        ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
        else -> "UKNOWN_${it.consentStatus}"
    }

    /**
     * Returns settings only when DebugChecker.isDebug is true and forceGdpr is given. true forces
     * the EEA debug geography, false forces the non-EEA one, and each hashed test device id is
     * registered with the builder. Every other case returns null.
     */
    private fun createDebugSettings(forceGdpr: Boolean?): ConsentDebugSettings? {
        if (DebugChecker.isDebug(getContext()) && forceGdpr != null) {
            val hashedDeviceIds = TestDevices.getHashedIds(getContext())
            val builder = ConsentDebugSettings.Builder(getContext())
                .setDebugGeography(if (forceGdpr) {
                    ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                } else {
                    ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
                })
            hashedDeviceIds.forEach {
                builder.addTestDeviceHashedId(it)
            }
            return builder.build()
        }
        return null
    }

    /**
     * Calls onConsentStatusResolved with false, false. Only for INTERNET_ERROR or TIME_OUT does it
     * schedule another preloadConsentInfo 5000 ms later; any other error code ends the attempt.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun onConsentInfoUpdateFailed(
        activity: Activity,
        requestError: FormError
    ) {
        Timber.e("Failed to update ConsentInfo: code=${requestError.errorCode}  message=${requestError.message}")
        onConsentStatusResolved(false, false)
        val delayedRetry = requestError.errorCode == FormError.ErrorCode.INTERNET_ERROR
            || requestError.errorCode == FormError.ErrorCode.TIME_OUT
        if (delayedRetry) {
            // GlobalScope without a dispatcher runs the retry on Dispatchers.Default, not on the
            // main thread.
            GlobalScope.launch {
                delay(5000)
                preloadConsentInfo(activity)
            }
        }
    }

    /**
     * Treats only REQUIRED as GDPR scope, so an already OBTAINED status is timed and reported as
     * non-GDPR. For example, REQUIRED stops traceGdpr and reports (true, true), while NOT_REQUIRED
     * or OBTAINED stops traceNonGdpr and reports (true, false). Errors from stopping a trace are
     * swallowed, so the status is still reported.
     */
    private fun onConsentInfoUpdated(
        traceGdpr: Trace,
        traceNonGdpr: Trace
    ) {
        val status = describeConsentStatus(information)
        val isFormAvailable = information.isConsentFormAvailable
        Timber.d("Updated ConsentInfo ($status, isFormAvailable=$isFormAvailable)")
        val isGdpr = information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        runCatching {
            if (isGdpr) {
                traceGdpr.stop()
            } else {
                traceNonGdpr.stop()
            }
        }
        onConsentStatusResolved(true, isGdpr)
    }

}
