/*
 * Turns load parameters into Unity load options and passes them to a callback instead of returning
 * them, because one path waits on a fetch. A URL for the ad string takes priority over an inline
 * ad string. With neither, the options carry only the request id as their object id. cancel only
 * forwards to the ad string service, so it matters only while a fetch is pending.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import com.drabenex.xmediator.mediation.unity.utils.toLoggerCategory
import com.unity3d.ads.UnityAdsLoadOptions

internal class AdLoadOptionsResolver(
    private val adStringService: AdStringService,
    private val loadParams: UnityLoadParams,
    private val unityRequestId: String
) {

    fun cancel() {
        adStringService.cancel()
    }

    fun createLoadOptions(): UnityAdsLoadOptions =
        UnityAdsLoadOptions()
            .apply { objectId = unityRequestId }
            .also { XMediatorLogger.debug(Category.toLoggerCategory()) { describeLoadOptions() } }

    /**
     * Example: with both adStringUrl and adString set, only the URL is used and the inline string
     * is ignored. The callback may run later on the URL path, but it runs before resolve returns
     * on the other two paths.
     */
    fun resolve(onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit) {
        when {
            loadParams.adStringUrl != null -> resolveFromUrl(loadParams.adStringUrl, onResult)
            loadParams.adString != null -> resolveFromAdString(loadParams.adString, onResult)
            else -> onResult(success(createLoadOptions()))
        }
    }

    private fun describeLoadOptions() = "createAdLoadOptions: $unityRequestId"

    /**
     * A failed fetch becomes RequestFailed with the fixed code 100101 and the throwable's message,
     * which may be null.
     */
    private fun handleAdString(
        onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit,
        result: Result<String>
    ) = result.onSuccess { adString ->
        onResult(success(createLoadOptions().apply { this.adMarkup = adString }))
    }.onFailure { throwable ->
        onResult(
            error(
                AdapterLoadError.RequestFailed(
                    100101,
                    throwable.message
                )
            )
        )
    }

    private fun resolveFromAdString(
        adString: String,
        onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit
    ) = onResult(success(createLoadOptions().apply { this.adMarkup = adString }))

    private fun resolveFromUrl(
        adStringUrl: String,
        onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit
    ) = adStringService.load(adStringUrl) { result -> handleAdString(onResult, result) }
}
