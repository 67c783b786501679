package com.drabenex.xmediator.core.api

/**
 * Notifier that delegates to [Banner.notifyLoadErrorAlreadyUsed].
 *
 * Used as a [kotlin.jvm.functions.Function0] handler by the banner's state machine.
 */
internal class BannerStateMachineNotifier(private val banner: Banner) : () -> Unit {
    override fun invoke() {
        // Each invocation forwards to the banner. No state is kept here.
        banner.notifyLoadErrorAlreadyUsed()
    }
}
