package io.cloudx.sdk.internal.renderer.vast

import io.cloudx.sdk.internal.renderer.RendererTelemetry
import kotlinx.coroutines.flow.r0

/**
 * What the VAST overlay is presented with: the web view, CTA text, orientation, UI state and
 * the callbacks for user actions.
 */
internal class VastPresentation(
    val webView: VastWebView,
    val ctaText: String?,
    val orientation: String?,
    val uiState: r0<AdControlState?>,
    val listener: Listener,
    val rendererTelemetry: RendererTelemetry,
) {
    /**
     * There is one callback per user action, so an end-card click and a CTA click arrive through
     * different methods.
     */
    interface Listener {
        fun onSkip()
        fun onClose()
        fun onVideoClick()

        /** Click on the end card; kept apart from [onCtaClick]. */
        fun onEndCardClick()
        fun onCtaClick()
        fun onVisible()
        fun onControlsReady(controls: VastOverlayControls)
    }
}
