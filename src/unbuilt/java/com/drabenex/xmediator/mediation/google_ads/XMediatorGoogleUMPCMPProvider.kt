/*
 * Adapts Google's User Messaging Platform consent SDK to the mediation CMPProvider contract.
 * Consent state queries and reset go straight to the ConsentInformation taken from the given
 * context. The three operations that need an activity first read its weak reference and fail early
 * with a ShowPrivacyFormFailed error if it has been collected. The info update returns a
 * CompletableDeferred that UMP's listeners complete, while the two form operations suspend, switch
 * to the main thread and bridge UMP's callback into a continuation through companion helpers. Each
 * UMP FormError becomes an Either error carrying its code and message, and a null error becomes
 * Unit success.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import java.util.Objects
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XMediatorGoogleUMPCMPProvider : CMPProvider {

    override fun getCMPName(): String {
        return "UMP"
    }

    override fun getCMPVersion(): String {
        return "25.4.0.2"
    }

    /**
     * True only for REQUIRED, so every other requirement status gives false.
     */
    override fun isPrivacyFormAvailable(context: Context): Boolean =
        UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * The activity reference is not used; the answer comes from the ConsentInformation of the
     * application context.
     */
    override fun canRequestAds(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Boolean =
        UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    /**
     * Returns at once with a deferred that the caller must await. UMP's success or failure
     * listener completes it later, or it is completed immediately with an error when the activity
     * is gone.
     */
    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        val deferred = CompletableDeferred<Either<CMPError, Unit>>()
        val activity = activityWeakReference.get()

        if (activity == null) {
            deferred.complete(CMPError.ShowPrivacyFormFailed(999, "Activity not found.").error())
            return deferred
        }

        UserMessagingPlatform.getConsentInformation(application).requestConsentInfoUpdate(
            activity,
            getConsentRequestParameters(params, application),
            { deferred.resumeWithSuccess() },
            { formError: FormError -> deferred.resumeWithRequirementsError(this, formError) },
        )
        return deferred
    }

    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity = activityWeakReference.get()

        if (activity == null) {
            return CMPError.ShowPrivacyFormFailed(999, "Activity not found.").error()
        }

        // UMP presents the form on the activity, so the call is moved to the main thread. The
        // suspension ends with the Either that the form callback passes to continuation.resume.
        return withContext(Dispatchers.Main) {
            wrapCallback { continuation ->
                loadConsentForm(activity, this@XMediatorGoogleUMPCMPProvider, continuation)
            }
        }
    }

    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity = activityWeakReference.get()

        if (activity == null) {
            return CMPError.ShowPrivacyFormFailed(999, "Activity not found.").error()
        }

        // Uses the same main-thread bridge as gatherConsentIfRequired, but for the privacy options
        // form, whose outcome is mapped the same way.
        return withContext(Dispatchers.Main) {
            wrapCallback { continuation ->
                showPrivacyForm(activity, this@XMediatorGoogleUMPCMPProvider, continuation)
            }
        }
    }

    override fun reset(context: Context) =
        UserMessagingPlatform.getConsentInformation(context).reset()

    private fun getConsentRequestParameters(
        cmpParams: CMPParams,
        context: Context
    ): ConsentRequestParameters {
        return ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(cmpParams.isChildDirected)
            .setConsentDebugSettings(cmpParams.cmpDebugSettings?.cmpDebugGeography?.let {
                ConsentDebugSettings
                    .Builder(context)
                    .setDebugGeography(getDebugGeography(it))
                    .setForceTesting(true)
                    .build()
            })
            .build()
    }

    // Both non-EEA cases map to the OTHER debug geography.
    private fun getDebugGeography(geography: CMPDebugGeography): Int =
        when (geography) {
            CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
            CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
            CMPDebugGeography.RegulatedUSState -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE
            CMPDebugGeography.Other -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
            else -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
        }

    /**
     * The helpers hold no state and get the activity, provider and continuation as arguments, so
     * each callback resumes only the continuation of its own call.
     */
    companion object {
        private fun loadConsentForm(
            activity: Activity,
            provider: XMediatorGoogleUMPCMPProvider,
            continuation: SafeContinuation<Either<CMPError, Unit>>
        ) {
            // The callback's nullable formError is mapped by showPrivacyFormResult, where null
            // means success.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError: FormError? ->
                onConsentFormResult(continuation, provider, formError)
            }
        }

        private fun onConsentFormResult(
            continuation: SafeContinuation<Either<CMPError, Unit>>,
            provider: XMediatorGoogleUMPCMPProvider,
            formError: FormError?
        ) {
            // Consent form outcomes reuse the privacy form mapping, so a failure here is also
            // reported as ShowPrivacyFormFailed.
            continuation.resume(showPrivacyFormResult(provider, formError))
        }

        private fun showPrivacyForm(
            activity: Activity,
            provider: XMediatorGoogleUMPCMPProvider,
            continuation: SafeContinuation<Either<CMPError, Unit>>
        ) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                onPrivacyFormResult(continuation, provider, formError)
            }
        }

        private fun onPrivacyFormResult(
            continuation: SafeContinuation<Either<CMPError, Unit>>,
            provider: XMediatorGoogleUMPCMPProvider,
            formError: FormError?
        ) {
            continuation.resume(showPrivacyFormResult(provider, formError))
        }

        private fun showPrivacyFormResult(
            provider: XMediatorGoogleUMPCMPProvider,
            formError: FormError?
        ): Either<CMPError, Unit> {
            // Example: a FormError with code 3 and message "timeout" becomes
            // ShowPrivacyFormFailed(3, "timeout") as an error, and a null formError becomes Unit
            // success. Objects.requireNonNull throws NullPointerException if the error has no
            // message.
            return if (formError != null) {
                CMPError.ShowPrivacyFormFailed(
                    formError.errorCode,
                    Objects.requireNonNull(formError.message)
                ).error()
            } else {
                Unit.success()
            }
        }

        /**
         * complete has no effect once the deferred is already completed, so only the first result
         * that reaches it is kept.
         */
        private fun CompletableDeferred<Either<CMPError, Unit>>.resumeWithSuccess() {
            this.complete(Unit.success())
        }

        private fun CompletableDeferred<Either<CMPError, Unit>>.resumeWithRequirementsError(
            provider: XMediatorGoogleUMPCMPProvider,
            formError: FormError
        ) {
            // Update failures use RequirementsUpdateFailed rather than the form error type. As in
            // showPrivacyFormResult, a null message throws NullPointerException.
            this.complete(CMPError.RequirementsUpdateFailed(
                formError.errorCode,
                Objects.requireNonNull(formError.message)
            ).error())
        }
    }
}
