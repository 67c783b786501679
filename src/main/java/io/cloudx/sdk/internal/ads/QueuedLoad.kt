package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.internal.initialization.InitializationState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Waits for the initialization flow to leave [InitializationState.Initializing]. If it settled as
 * initialized, it also waits for [initJob], then invokes the appropriate callback:
 *
 * - [onLoad] with the manager when init succeeded and no ad-unit error surfaced.
 * - [onLoadFailed] with the supplied [CloudXError] when init failed or the ad-unit error was set.
 * - [onManagerUnavailable] when init succeeded but no manager/error was set.
 *
 * Nothing is invoked if [isDestroyed] returns true after [initJob] completes.
 *
 * @param initState Flow of initialization states; collection stops at the first settled state.
 * @param initJob [Job] awaited after successful initialization; may already be completed.
 * @param managerProvider Returns the manager instance, if any.
 * @param adUnitErrorProvider Returns the ad-unit error, if any.
 * @param isDestroyed Returns whether the caller has been destroyed while we were waiting.
 * @param onLoad Called with the manager on the happy path.
 * @param onLoadFailed Called with the error on the not-initialized / ad-unit-error path.
 * @param onManagerUnavailable Called when init succeeded but manager/error are both null.
 * @param logger Caller's logger (used for error reporting).
 */
internal suspend fun <M> resolveQueuedLoad(
    initState: Flow<InitializationState>,
    initJob: Job,
    managerProvider: () -> M?,
    adUnitErrorProvider: () -> CloudXError?,
    isDestroyed: () -> Boolean,
    onLoad: (M) -> Unit,
    onLoadFailed: (CloudXError) -> Unit,
    onManagerUnavailable: () -> Unit,
    logger: CloudXLogger,
) {
    // Suspends until a settled state arrives; throws NoSuchElementException if the flow completes
    // while still initializing.
    val state = initState.first { it !is InitializationState.Initializing }
    // Every settled state other than Initialized is reported as NOT_INITIALIZED.
    if (state !is InitializationState.Initialized) {
        val error = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
        logger.e(error.formattedMessage)
        onLoadFailed(error)
        return
    }

    // join returns once initJob finishes, even if it failed or was cancelled, so the providers
    // below are read only after it ends.
    initJob.join()

    // Checked after the wait because destruction may happen meanwhile; no callback fires in that
    // case.
    if (isDestroyed()) return

    // An ad-unit error takes precedence over an available manager.
    val capturedError = adUnitErrorProvider()
    if (capturedError != null) {
        onLoadFailed(capturedError)
        return
    }

    val manager = managerProvider()
    if (manager != null) {
        onLoad(manager)
    } else {
        onManagerUnavailable()
    }
}
