/*
 * Builds one NativeWrapper per placement, all sharing the same event notifier, each with its own
 * RetryBackoff using SdkConfig.fastRetryBackoff and a new ReloadScheduler.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.weldedor.android.xmediator.core.internal.Describable
import com.weldedor.android.xmediator.core.internal.ForegroundWatcher
import com.weldedor.android.xmediator.core.internal.ReloadScheduler
import com.weldedor.android.xmediator.core.internal.RetryBackoff
import com.weldedor.android.xmediator.core.internal.SdkConfig
import com.weldedor.android.xmediator.core.internal.UuidGenerator

internal class NativeWrapperFactory(
    private val eventNotifier: NativeEventNotifier,
    private val uuidGenerator: Describable = UuidGenerator(),
    private val connectivityGate: ForegroundWatcher,
) {

    /**
     * Each call makes new objects, so two calls for one placement give two wrappers with separate
     * retry state and each scheduler gets a fresh getDescription() value.
     */
    fun create(placementId: String): NativeWrapper =
        NativeWrapper(
            eventNotifier = eventNotifier,
            placementId = placementId,
            retryLoad = RetryBackoff(
                strategy = SdkConfig.fastRetryBackoff,
                scheduler = ReloadScheduler(
                    description = uuidGenerator.getDescription(),
                    threadName = "Native-SI-Retry",
                    connectivityGate = connectivityGate,
                ),
            ),
        )
}
