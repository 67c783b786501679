package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.HealthCheckAnalyzer
import com.weldedor.android.xmediator.core.internal.ConsentProvider

/**
 * Factory for creating the health check analyzer.
 *
 * Centralizes the registration of all [CheckEvaluator] instances.
 */
class HealthCheckAnalyzerFactory(
    cmpEnrichedConsentRepository: ConsentProvider
) {

    /**
     * Built once per factory, so every analyzer returned by create shares these instances. That
     * includes any state they hold between evaluations, such as the init cutoff in
     * EventsBeforeInitCompletionEvaluator.
     */
    private val evaluators: List<CheckEvaluator> = listOf(
        NoLoadBeforeInitEvaluator(),
        PropertiesDuringInitEvaluator(),
        EventsBeforeInitCompletionEvaluator(),
        PurchasesBeforeInitCompletionEvaluator(),
        IsReadyPollingEvaluator(),
        IsCappedPollingEvaluator(),
        IsInitializedPollingEvaluator(),
        InvalidUserIdEvaluator(),
        InvalidAppKeyEvaluator(),
        InvalidPlacementIdEvaluator(),
        AdOpportunityTrackingEvaluator(),
        AdSpaceEvaluator(),
        CMPEvaluator(cmpEnrichedConsentRepository),
        ExternallyInitializedAdapterEvaluator(),
        SingleLoadForSimplifiedAdsEvaluator(),
    )

    /**
     * Creates a [DefaultHealthCheckAnalyzer] with all registered evaluators.
     *
     * Prepends [UnsafeBuildEvaluator], which requires an Android [Context].
     *
     * @param applicationContext Application context required by [UnsafeBuildEvaluator].
     * @return Configured health check analyzer.
     */
    fun create(
        applicationContext: Context
    ): HealthCheckAnalyzer {
        // A new UnsafeBuildEvaluator is built on each call because it needs the context. It is
        // placed ahead of the shared evaluators.
        return DefaultHealthCheckAnalyzer(
            listOf(UnsafeBuildEvaluator(ApplicationBuildChecker(applicationContext))) + evaluators
        )
    }
}
