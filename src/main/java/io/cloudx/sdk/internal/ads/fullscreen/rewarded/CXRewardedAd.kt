/*
 * Wraps one ad unit as a public rewarded ad. At construction a coroutine waits for SDK
 * initialization, validates the ad unit against the config, and then either builds a
 * RewardedManager or records the validation error. Until the manager exists, load reports an error
 * or queues itself through resolveQueuedLoad, and show reports an error in most cases. Once the
 * manager exists, load, show and isAdReady forward to it. Listeners assigned here are copied onto
 * the manager when it is created and forwarded on every later reassignment. destroy marks the
 * instance, cancels its coroutines, clears the listeners and destroys the manager, and
 * guardDestroyed then rejects further calls.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXRewardedAd
import io.cloudx.sdk.CloudXRewardedListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.PubBidRequestExtras
import io.cloudx.sdk.internal.ads.resolveQueuedLoad
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.config.validateRewardedAdUnit
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.guardDestroyed
import io.cloudx.sdk.toCloudXError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.json.JSONException

/**
 * CXRewardedAd is a **CloudX**' implementation of the [CloudXRewardedAd].
 * @property adUnitId unique identifier for the ad unit. Used for fetching Ad Unit configuration.
 */
internal class CXRewardedAd(
    private val adUnitId: String,
) : CloudXRewardedAd {

    /**
     * If this is assigned before the manager exists, only the field changes, and initJob copies it
     * onto the manager when it creates it.
     */
    override var listener: CloudXRewardedListener? = null
        set(value) {
            field = value
            rewardedManager?.listener = value
        }
    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            rewardedManager?.revenueListener = value
        }

    private val logger: CloudXLogger = CXLogger.forAdUnit("CXRewardedAd", adUnitId)
    private val scope: CoroutineScope = ThreadUtils.createMainScope("CXRewardedAd")
    private var rewardedManager: RewardedManager? = null
    /**
     * The manager receives a reference to snapshot on this object rather than a copy, so values
     * set later through setExtraParameter stay visible to it.
     */
    private val pubBidRequestExtras = PubBidRequestExtras()
    /**
     * This is set only when validation fails. Once set, load and show report it to the listener
     * and never reach a manager.
     */
    private var adUnitError: CloudXError? = null

    /**
     * Volatile because the queued load reads this flag through a lambda after destroy may have
     * run.
     */
    @Volatile
    private var isDestroyed = false

    /**
     * This starts as soon as the object is constructed. first suspends until the SDK reports
     * Initialized, which is why the cast below cannot fail.
     */
    private val initJob = scope.launch {
        val initState = CXSdk.instance.initState
            .first { it is InitializationState.Initialized }
        val context = (initState as InitializationState.Initialized).sdkContext

        when (val result = context.config.validateRewardedAdUnit(adUnitId)) {
            is CXResult.Success -> {
                val adUnitConfig: Config.AdUnit.Rewarded = result.value
                val manager = context.rewardedManagerFactory
                    .createRewardedManager(adUnitConfig, pubBidRequestExtras::snapshot)
                // These lines copy listeners that were assigned while initialization was still
                // pending.
                manager.listener = listener
                manager.revenueListener = revenueListener
                rewardedManager = manager
            }

            is CXResult.Failure -> {
                adUnitError = result.error
                logger.e(adUnitError!!.formattedMessage)
            }
        }
    }

    override fun load() {
        logger.i("load()")
        if (guardDestroyed(isDestroyed, logger, "load")) return

        // Reading the field once means the same error value is both checked and reported.
        val err = adUnitError
        if (err != null) {
            scope.launch { listener?.onAdLoadFailed(adUnitId, err) }
            return
        }

        val manager = rewardedManager
        if (manager == null) {
            val state = CXSdk.instance.initState.value
            // Only Uninitialized fails at once. Any other non-Initialized state means
            // initialization is in progress.
            if (state is InitializationState.Uninitialized) {
                val error = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
                logger.e(error.formattedMessage)
                scope.launch { listener?.onAdLoadFailed(adUnitId, error) }
                return
            }

            // Initialization is still in progress: wait for it, then load or report the outcome.
            scope.launch {
                // The providers are lambdas, so the helper reads the current manager, error and
                // destroyed flag after initJob finishes, not the null values seen now.
                resolveQueuedLoad(
                    initState = CXSdk.instance.initState,
                    initJob = initJob,
                    managerProvider = { rewardedManager },
                    adUnitErrorProvider = { adUnitError },
                    isDestroyed = { isDestroyed },
                    onLoad = { readyManager -> readyManager.load() },
                    onLoadFailed = { error -> listener?.onAdLoadFailed(adUnitId, error) },
                    onManagerUnavailable = {
                        val e = CloudXErrorCode.INTERNAL_ERROR.toCloudXError(
                            "RewardedManager unavailable after initialization",
                        )
                        logger.e(e.formattedMessage)
                        listener?.onAdLoadFailed(adUnitId, e)
                    },
                    logger = logger,
                )
            }
            return
        }

        manager.load()
    }

    @Throws(JSONException::class)
    override fun setExtraParameter(key: String, value: Any?) {
        pubBidRequestExtras.set(key, value)
    }

    override fun show(activity: Activity, placement: String?, customData: String?) {
        logger.i("show(activity)")
        if (guardDestroyed(isDestroyed, logger, "show")) return

        // The failure is reported with UnloadedErrorCloudXAd because no loaded ad exists to pass.
        val err = adUnitError
        if (err != null) {
            scope.launch {
                listener?.onAdDisplayFailed(
                    UnloadedErrorCloudXAd(
                        CloudXAdFormat.REWARDED,
                        adUnitId,
                        placement,
                    ),
                    err,
                )
            }
            return
        }

        val manager = rewardedManager
        if (manager == null) {
            val state = CXSdk.instance.initState.value
            if (state is InitializationState.Initialized) {
                return
            }

            val error = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
            logger.e(error.formattedMessage)
            scope.launch {
                listener?.onAdDisplayFailed(
                    UnloadedErrorCloudXAd(
                        CloudXAdFormat.REWARDED,
                        adUnitId,
                        placement,
                    ),
                    error,
                )
            }
            return
        }

        manager.show(activity, placement, customData)
    }

    /**
     * This returns false until the manager is created, and again after destroy clears it.
     */
    override fun isAdReady(): Boolean = rewardedManager?.isAdReady() ?: false

    override fun destroy() {
        logger.i("destroy()")
        if (guardDestroyed(isDestroyed, logger, "destroy")) return
        // The flag is set before cancelling, so a queued load that checks isDestroyed stops.
        isDestroyed = true

        // initJob was launched in scope, so cancelling the scope would also cancel it. Calling
        // cancel on both covers each path.
        initJob.cancel()
        scope.cancel()

        // Assigning null through the setters also clears the manager's listeners before the
        // manager is destroyed, so no callbacks reach the old listeners.
        listener = null
        revenueListener = null
        rewardedManager?.destroy()
        rewardedManager = null
    }
}
