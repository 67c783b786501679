/*
 * Runs a consent management flow in two stages and reports how it ended to a WebViewAccessor. The
 * caller first calls requestConsentRequirementsUpdate to start the provider's consent info update.
 * It then passes the returned Deferred to handleCmpResult, which awaits it and asks the provider
 * to gather consent only if the update succeeded. Every branch ends in sendCmpResult, so each run
 * sends one CmpAutomationResult: update failed, gather failed, or gathered. All steps share one
 * CMPProviderContext holding the activity, application, provider and consent settings.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred

class CmpAutomation(
    val resultSink: WebViewAccessor,
) {
    val dispatcher = CmpProviderRegistry
    /**
     * Suspends until the update finishes; an update error skips consent gathering and reports
     * ConsentRequirementsUpdateFailed.
     */
    suspend fun handleCmpResult(
        context: CMPProviderContext,
        deferred: Deferred<Either<Unit, CMPError>>,
    ) {
        when (val result = deferred.await()) {
            is Either.Error -> {
                val reason = result.error.reason
                logError(reason)
                sendCmpResult(context, CmpAutomationResult.CmpAutomationStatus.ConsentRequirementsUpdateFailed)
            }
            is Either.Success -> gatherConsent(context)
        }
    }

    suspend fun gatherConsent(context: CMPProviderContext) {
        when (val result = invokeGatherConsent(context)) {
            is Either.Error -> {
                val reason = result.error.reason
                logError(reason)
                sendCmpResult(context, CmpAutomationResult.CmpAutomationStatus.ConsentGatherFailed)
            }
            is Either.Success -> {
                sendCmpResult(context, CmpAutomationResult.CmpAutomationStatus.ConsentGathered)
            }
        }
    }

    /**
     * Logs, then delegates to the provider; the activity is passed through a weak reference, so
     * this call does not keep it alive.
     */
    suspend fun invokeGatherConsent(context: CMPProviderContext): Either<Unit, CMPError> {
        XMediatorLogger.info(Category.cmpAutomationTag) { "Gather consent if required called..." }
        return context.cmpProvider.gatherConsentIfRequired(
            activityWeakReference = context.activityWeakReference,
            application = context.application,
        )
    }

    /**
     * canRequestAds is queried at send time, so it reflects the provider state after the update or
     * gather attempt that just finished.
     */
    suspend fun sendCmpResult(
        context: CMPProviderContext,
        status: CmpAutomationResult.CmpAutomationStatus,
    ) {
        logCmpResult(status)
        resultSink.send(
            CmpAutomationResult(
                status = status,
                cmpProvider = context.cmpProvider.getCMPName(),
                cmpVersion = context.cmpProvider.getCMPVersion(),
                canRequestAds = context.cmpProvider.canRequestAds(
                    activityWeakReference = context.activityWeakReference,
                    application = context.application,
                ),
            ),
        )
    }

    /**
     * Starts the update without awaiting it; a null isChildDirected is sent as false, so an
     * unknown child status is treated as not child directed.
     */
    fun requestConsentRequirementsUpdate(context: CMPProviderContext): Deferred<Either<Unit, CMPError>> {
        XMediatorLogger.info(Category.cmpAutomationTag) { "Consent requirements update requested..." }
        val isChildDirected = context.consentInformation.isChildDirected
        return context.cmpProvider.requestConsentInfoUpdate(
            activityWeakReference = context.activityWeakReference,
            application = context.application,
            cmpParams = CMPParams(
                isChildDirected = isChildDirected ?: false,
                debugSettings = context.consentInformation.cmpDebugSettings,
            ),
        )
    }

    fun logCmpResult(status: CmpAutomationResult.CmpAutomationStatus) {
        XMediatorLogger.info(Category.cmpAutomationTag) { "CMP Automation complete! Result: ${status.message}" }
    }

    fun logError(reason: String) {
        XMediatorLogger.error(Category.cmpAutomationTag) { "Error: $reason" }
    }

    /**
     * Bundles what every step needs, so one value can be passed through update, gather and
     * reporting.
     */
    data class CMPProviderContext(
        val activityWeakReference: WeakReference<Activity?>,
        val application: Application,
        val cmpProvider: CMPProvider,
        val consentInformation: ConsentInformation,
    )
}
