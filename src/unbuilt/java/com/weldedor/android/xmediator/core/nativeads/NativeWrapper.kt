package com.weldedor.android.xmediator.core.nativeads

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.PendingShow
import com.weldedor.android.xmediator.core.internal.RetryBackoff

/**
 * Per-unit state holder for one placement.
 *
 * Owns:
 * - the underlying [Native] instance and its lifecycle (destroy + recreate),
 * - the pending show request, performed once an ad is loaded,
 * - the last known load result / error, and
 * - the retry policy (driven by [retryLoad] and triggered on relevant load
 *   and show errors).
 *
 * Each unit gets its own instance via [NativeWrapperFactory].
 *
 * @param eventNotifier persistent dispatcher for external listeners.
 * @param placementId the placement being wrapped.
 * @param retryLoad retry scheduler used to reload after relevant errors.
 */
internal class NativeWrapper(
    private val eventNotifier: NativeEventNotifier,
    private val placementId: String,
    private val retryLoad: RetryBackoff,
) : Native.Listener {

    /**
     * Replaced by reloadNative after every relevant error, so never keep a reference to this
     * instance elsewhere.
     */
    private var nativeAd: Native = Native.createFrom(placementId, true, SdkInterface.Simplified)

    /** View container held for the in-flight show (if any). */
    private var container: ViewGroup? = null

    /** Show parameters held for the in-flight show (if any). */
    private var pendingShow: PendingShow? = null

    /** `true` while a show has been requested but the ad has not been shown yet. */
    private var showRequested = false

    /** Latest [LoadResult] reported by the SDK, if any. */
    var loadResult: LoadResult? = null
        private set

    /** Last placement/app-disabled load error. Cleared on the next successful load. */
    private var lastLoadError: LoadError? = null

    override fun onClicked() {
        eventNotifier.onClicked(placementId)
    }

    override fun onDismissed() {
        // Do nothing
    }

    /**
     * Retryable errors schedule a reload. Disabled errors are only recorded, so later shows fail
     * at once until a load succeeds.
     */
    override fun onFailedToLoad(error: LoadError, loadResult: LoadResult?) {
        when (error) {
            LoadError.AlreadyUsed,
            LoadError.NoFill,
            is LoadError.RequestFailed,
            -> onRelevantLoadError(error)
            LoadError.PlacementDisabled,
            LoadError.AppDisabled,
            -> onNonRelevantLoadError(error)
        }
    }

    /**
     * Errors listed here are not forwarded to listeners. They trigger a reload and keep the show
     * request armed.
     */
    override fun onFailedToShow(error: ShowError) {
        when (error) {
            is ShowError.Capped,
            ShowError.AlreadyUsed,
            ShowError.Loading,
            ShowError.NoLongerAvailable,
            ShowError.NotRequested,
            -> onRelevantShowError(error)
            is ShowError.ShowFailed -> {
                when (error.adapterCode) {
                    // Only this adapter code is surfaced to listeners, and it schedules no reload.
                    TEMPLATE_RENDERING_ERROR_CODE -> eventNotifier.onFailedToShow(placementId, error)
                    else -> onRelevantShowError(error)
                }
            }
        }
    }

    override fun onImpression(impressionData: ImpressionData) {
        eventNotifier.onImpression(placementId, impressionData)
    }

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        lastLoadError = null
        eventNotifier.onLoaded(placementId, loadResult)
        // Must run after loadResult and lastLoadError are updated so the pending show sees the
        // fresh state.
        handlePendingShow()
    }

    override fun onShowed() {
        // Resets the backoff so the next failure starts again from the first retry delay.
        retryLoad.state.stop()
        retryLoad.attempts = 0L
        eventNotifier.onShowed(placementId)
    }

    /** `true` when the underlying [Native] has an ad cached and ready to show. */
    val isReady: Boolean
        get() = nativeAd.isReady

    fun load() {
        // Set before performLoad so callbacks from a freshly created instance reach this wrapper.
        nativeAd.setListener(this)
        nativeAd.performLoad()
    }

    /**
     * Renders the loaded ad into the given [container] with [configuration].
     *
     * If the underlying ad is ready, it is shown immediately. Otherwise the
     * request is kept and performed when the next load completes; if a load
     * error has been recorded, the failure is surfaced via `onFailedToShow`.
     */
    fun show(
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String? = null,
    ) {
        // Recorded before the readiness check so a load finishing later can perform it. A second
        // call overwrites the held container and parameters.
        showRequested = true
        pendingShow = PendingShow(configuration, adSpace)
        this.container = container
        // The toggle only affects immediate shows; deferred shows use force = false.
        val forceRefresh = XMediatorToggles.isNativeAdsForceRefreshOnPresentEnabled
        when {
            nativeAd.isReady -> showLoadedAd(forceRefresh)
            // When neither ready nor failed, the request waits silently for onLoaded.
            lastLoadError != null -> eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
        }
    }

    fun scheduleReload() {
        retryLoad.scheduleRetry(true) { reloadNative() }
    }

    private fun onRelevantLoadError(error: LoadError) {
        // Re-arms the request so the reload's onLoaded renders into the container held from an
        // earlier show().
        showRequested = true
        scheduleReload()
    }

    private fun onNonRelevantLoadError(error: LoadError) {
        loadResult = null
        lastLoadError = error
    }

    private fun onRelevantShowError(error: ShowError) {
        showRequested = true
        scheduleReload()
    }

    private fun reloadNative() {
        // Destroys the old instance before creating a new one.
        nativeAd.destroy()
        nativeAd = Native.createFrom(placementId, true, SdkInterface.Simplified)
        load()
    }

    private fun handlePendingShow() {
        val container = this.container
        val pending = pendingShow
        // A load with no prior show() call does nothing here.
        val shouldShowAfterEmptyLoad = showRequested && pending != null && container != null
        if (!shouldShowAfterEmptyLoad) return
        when {
            nativeAd.isReady -> showLoadedAd(force = false)
            lastLoadError != null -> eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
        }
    }

    private fun showLoadedAd(force: Boolean) {
        val container = this.container ?: return
        val pending = pendingShow ?: return
        // Cleared so later loads don't show again unless a relevant error re-arms it. Container
        // and parameters are kept for that case.
        showRequested = false
        nativeAd.show(container, pending.configuration, pending.adSpace, force)
    }

    private companion object {
        const val TEMPLATE_RENDERING_ERROR_CODE = 100600
    }
}
