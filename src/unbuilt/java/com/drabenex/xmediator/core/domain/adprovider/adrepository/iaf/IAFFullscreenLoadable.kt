/*
 * Presents a sequence of fullscreen sub-ads to the app as a single ad that loads, shows and
 * rewards. Showing stores the activity and ad space. When a transparent background activity is
 * used, it first launches that activity and waits on its coordinator, then shows the first item.
 * Each sub-ad gets inner forwarder listeners that send its callbacks to the handlers here.
 * Dismissing an item that is not last pulls the next item from the sequence, opens an
 * ActiveSession for it, waits any configured delay and shows it. The sequence ends after the Last
 * item is dismissed, when no next item is available, or when a later item fails; the app then gets
 * an optional reward and one onDismissed. The handlers share activity, adSpace, currentItem and
 * activeSession, so show() or onShowed() must run before any progression.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import android.app.Activity
import android.content.Intent
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getAdNetwork
import com.drabenex.xmediator.core.utils.getMediationKey
import com.drabenex.xmediator.core.utils.getNetworkName
import com.weldedor.android.xmediator.core.internal.ActiveSession
import com.weldedor.android.xmediator.core.internal.AdapterInfoMapper
import com.weldedor.android.xmediator.core.internal.AnalyticsEventRouter
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.LogHelper
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.ViewabilityConfigService
import com.weldedor.android.xmediator.core.internal.asAdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class IAFFullscreenLoadable(
    private val firstItem: IafSequence.SequenceItem,
    private val sequence: IafSequence,
    private val scope: CoroutineScope,
    @Suppress("unused") private val pendingAds: LinkedHashMap<*, *>,
    private val rewardOnDismiss: Boolean,
    private val delayCalculator: ViewabilityConfigService,
    private val request: IafAdRequest,
    private val dispatchers: DispatcherProvider
) : Loadable,
    Showable,
    ShowableFromAdSpace,
    Rewardable {

    /**
     * Set by the caller; onShowed, onFailedToShow and onDismissed reach this listener only through
     * the position checks and finish paths below, not once per sub-ad.
     */
    override var loadListener: LoadableListener? = null
    override var rewardListener: RewardListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * The external listener to be notified of show events.
     * When non-null and a session is active, [handleImpression] creates an [ImpressionData]
     * and forwards it via [ShowListener.onImpression], and clicks are forwarded via
     * [ShowListener.onClicked].
     */
    var externalListener: Any? = null

    /**
     * Cleared by destroy(); showAd ends the sequence instead of showing when this is null.
     */
    private var activity: Activity? = null
    /**
     * Null when shown through show(activity), which makes every sub-ad use plain show() rather
     * than the ad-space variant.
     */
    private var adSpace: String? = null
    /**
     * Every item handed to showAd is kept here so destroy() can detach its forwarders and destroy
     * its loadable.
     */
    private val shownAds = mutableListOf<IafSequence.SequenceItem>()
    /**
     * The item whose callbacks are being handled; its positions decide the First/Last branches.
     * With a delay it is only replaced when the delayed show runs, so it still names the previous
     * item while waiting.
     */
    private var currentItem: IafSequence.SequenceItem = firstItem

    /**
     * Stays null for the first item and is replaced for each follow-up item in showNextAd;
     * impression and click routing branch on it.
     */
    private var activeSession: ActiveSession? = null

    // Tracks whether this loadable is currently running inside an IAFBackgroundActivity.
    // Set by setActivity() before the activity is launched.
    // handleDismissed() and finishSequence() branch on this value to call awaitBackground()
    // before notifying the app.
    private var usingBackgroundActivity = false

    override fun load() {
        // No-op: Sequence manages loading
        LogHelper.debug("IAFFullscreenLoadable") { "load() called - ads will be loaded dynamically" }
    }

    /**
     * Always true because each item in the sequence is loaded separately, not by this object.
     */
    override val isReady: Boolean get() = true

    /**
     * Detaching the forwarders stops late sub-ad callbacks from advancing the sequence or granting
     * rewards after teardown.
     */
    override fun destroy() {
        LogHelper.debug("IAFFullscreenLoadable") { "destroy() called" }
        activity = null
        shownAds.forEach { item ->
            item.showable.showListener = null
            (item.showable as? Rewardable)?.rewardListener = null
            item.loadable.destroy()
        }
        shownAds.clear()
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        LogHelper.debug("IAFFullscreenLoadable") { "show() called with adSpace: $adSpace" }
        this.activity = activity
        this.adSpace = adSpace
        setActivity(activity)
    }

    /**
     * Clearing adSpace here matters when onShowed ran earlier, because a stale value would route
     * later sub-ads through onShowed.
     */
    override fun show(activity: Activity) {
        LogHelper.info("IAFFullscreenLoadable") { "show() called" }
        this.activity = activity
        this.adSpace = null
        setActivity(activity)
    }

    /**
     * Passes the calling activity to the sequence.
     * When the background activity feature is active and the sequence has more than one item, the sequence:
     * 1. Launches the transparent IAFBackgroundActivity
     * 2. Waits for the background activity
     * 3. Then shows ads over the background activity
     */
    private fun setActivity(activity: Activity) {
        // Example: with the toggle on but only one original item, this direct path is taken and
        // usingBackgroundActivity stays false, so the finish paths do not wait on the coordinator.
        if (!XMediatorToggles.isIafV2BackgroundEnabled || sequence.originalItems.size <= 1) {
            LogHelper.info("IAFFullscreenLoadable") { "Starting IAF sequence without background activity" }
            showFirstAd()
            return
        }

        LogHelper.info("IAFFullscreenLoadable") { "Starting IAF sequence with background activity" }
        // Set synchronously, before the coroutine starts, so any finish path that runs while the
        // launch is pending already takes the background branch.
        usingBackgroundActivity = true
        scope.launch {
            // Prepare the coordinator before the background activity is launched.
            IAFBackgroundActivity.coordinator.prepareForSequence()

            // Launch the background activity.
            withContext(dispatchers.defaultDispatcher.value) {
                // The background activity is started from the activity the app passed in.
                val intent = Intent(activity, IAFBackgroundActivity::class.java)
                activity.startActivity(intent)
            }
            // Suspends until the background activity is ready.
            IAFBackgroundActivity.coordinator.awaitBackground()
            // Show the first ad over the background transparent activity
            withContext(dispatchers.defaultDispatcher.value) {
                showFirstAd()
            }
        }
    }

    private fun showFirstAd() {
        LogHelper.info("IAFFullscreenLoadable") { "Will show first ad" }
        // earnReward is false, so if no activity is available, finishSequence closes the sequence
        // without a simulated reward.
        showAd(firstItem, earnReward = false)
    }

    private fun showNextAd() {
        LogHelper.info("IAFFullscreenLoadable") { "Will show next ad" }

        // A failed result or a null value both end the sequence through finishSequence with
        // earnReward true.
        val nextItemResult = sequence.nextItem()

        val nextItem = nextItemResult.getValue()
        if (nextItemResult.isSuccess && nextItem != null) {
            LogHelper.info("IAFFullscreenLoadable") {
                "Next ad is: adType=${nextItem.adRequest.adType}, " +
                    "mediation=${nextItem.adRequest.getMediationKey()}, " +
                    "adNetwork=${nextItem.adRequest.getAdNetwork()}, " +
                    "adSpace=$adSpace"
            }

            // Create ActiveSession
            val adType = request.adFormat.asAdType
            // The payload uses the outer request's ad format, while the delay lookup below uses
            // the item's own adType.
            val initialEventPayload = ServiceLocator.createEventPayload(
                placement = nextItem.adRequest.placementId,
                adType = adType,
                intermediateAdNetwork = null
            )

            // Create and start the active session
            val session = ActiveSession(
                adRequest = nextItem.adRequest,
                initialEventPayload = initialEventPayload,
                clock = ServiceLocator.adTypeValidator
            )
            // Replaces any previous item's session; adSpace may be null when the ad was shown
            // without one.
            activeSession = session
            session.start(adSpace)

            // Null when the toggle is off. Otherwise an item-specific configuration is used when
            // details() is present, else the default for the ad type. A delayMillis of null or 0
            // shows the item at once.
            val delay = if (!XMediatorToggles.isIafDelayBetweenAdsEnabled) {
                null
            } else {
                (nextItem.adRequest.details()?.let {
                    delayCalculator.getConfiguration(
                        adType = nextItem.adRequest.adType,
                        mediation = it.getMediationKey(),
                        placement = it.placement(),
                        intermediateAdNetwork = it.getNetworkName()
                    )
                } ?: delayCalculator.getDefaultConfiguration(
                    adType = nextItem.adRequest.adType
                )).delayMillis
            }

            // Example: delayMillis 1500 suspends on the main dispatcher for 1500 ms, then switches
            // to the default dispatcher, updates currentItem and shows the item.
            if (delay != null && delay > 0) {
                scope.launch(dispatchers.mainDispatcher.value) {
                    LogHelper.info("IAFFullscreenLoadable") { "Waiting ${delay}ms before showing next ad" }
                    delay(delay)
                    withContext(dispatchers.defaultDispatcher.value) {
                        currentItem = nextItem
                        showAd(nextItem, earnReward = true)
                    }
                }
            } else {
                currentItem = nextItem
                showAd(nextItem, earnReward = true)
            }
        } else {
            finishSequence(earnReward = true)
        }
    }

    private fun showAd(item: IafSequence.SequenceItem, earnReward: Boolean) {
        // Reached after destroy() or if no show call stored an activity; the sequence is closed
        // instead of showing.
        val activity = this.activity ?: run {
            finishSequence(earnReward)
            return
        }

        // Fresh forwarders bind this item's callbacks to the handlers; they are attached before
        // the show call so early callbacks are not lost.
        item.showable.showListener = ShowListenerForwarder()
        (item.showable as? Rewardable)?.rewardListener = RewardForwarder()

        val showableFromAdSpace = item.showable as? ShowableFromAdSpace
        val currentAdSpace = adSpace

        // The ad-space path needs both a sub-ad that supports it and a stored ad space; otherwise
        // plain show() is used.
        if (showableFromAdSpace != null && currentAdSpace != null) {
            showableFromAdSpace.onShowed(activity, currentAdSpace)
        } else {
            item.showable.show(activity)
        }

        shownAds.add(item)
    }

    /**
     * A simulated reward is granted only when rewardOnDismiss is set; it is called once at the end
     * of the sequence.
     */
    private fun grantSimulatedReward() {
        if (rewardOnDismiss) {
            LogHelper.info("IAFFullscreenLoadable") { "Notifying simulated earn reward" }
            rewardListener?.onEarnReward()
        }
    }

    /**
     * Forwards unconditionally; handleRewardEarned calls this only when rewardOnDismiss is false.
     */
    private fun grantRealReward() {
        LogHelper.info("IAFFullscreenLoadable") { "Notifying real earn reward" }
        rewardListener?.onEarnReward()
    }

    private fun handleImpression(impressionInfo: AdapterImpressionInfo? = null) {
        LogHelper.info("IAFFullscreenLoadable") {
            "onSubAdNetworkImpression: ecpm=${impressionInfo?.ecpm}, extras=${impressionInfo?.extras}"
        }

        // Only follow-up items have a session, so the first item's impressions take the fallback
        // branch.
        val session = activeSession
        if (session != null) {
            // Build the impression payload from the adapter's impression data and the session
            val impressionPayload = session.describeImpression(impressionInfo)

            // Re-derive request with impression params
            val enrichedRequest = currentItem.adRequest.withImpression(impressionInfo)

            // Create impression data for ad quality
            val impressionData = ImpressionData.from(
                impressionPayload,
                AdapterInfoMapper.toLoadResult(enrichedRequest),
                enrichedRequest.placementId,
                adSpace,
                enrichedRequest.adType
            )

            // A null result drops the impression entirely: no analytics event and no external
            // callback.
            if (impressionData == null) {
                LogHelper.warning("IAFFullscreenLoadable") { "Could not create impression data" }
                return
            }

            // Route analytics event BEFORE forwarding to app callbacks
            if (AnalyticsEventRouter.handler != null) {
                AnalyticsEventRouter.routeImpression(impressionData)
            }

            // Forward the impression to the external listener, if set.
            val listener = externalListener
            if (listener != null) {
                (listener as ShowListener).onImpression(impressionData)
            }
        } else {
            // Fallback: forward to the show listener directly
            if (impressionInfo != null) {
                // Keeps the distinction between impressions with and without adapter info when
                // forwarding.
                showListener?.onNetworkImpression(impressionInfo)
            } else {
                showListener?.onNetworkImpression()
            }
        }
    }

    private fun handleClicked() {
        LogHelper.debug("IAFFullscreenLoadable") { "onSubAdClicked" }
        // Because apply returns the non-null session, the fallback below runs only when there is
        // no session. Example: with a session and a null externalListener, the click is recorded
        // but no listener is told.
        activeSession?.apply {
            this.recordClick()
            externalListener?.run {
                (this as ShowListener).onClicked()
            }
        } ?: run {
            showListener?.onClicked()
        }
    }

    private fun handleShowed() {
        LogHelper.debug("IAFFullscreenLoadable") { "onSubAdShowed" }
        activeSession?.recordShown()

        // Only the item in the First position reports onShowed, so the app sees one show for the
        // whole sequence.
        if (currentItem.positions.contains(IafSequence.SequencePosition.First)) {
            // User sees the first ad
            showListener?.onShowed()
        }
        // Ignored for follow-up ads
    }

    private fun handleDismissedFromSequence() {
        LogHelper.info("IAFFullscreenLoadable") { "onSubAdDismissed" }
        // Started on every sub-ad dismissal, before the session records the dismiss.
        scope.launch {
            AdRequestBuilder(this@IAFFullscreenLoadable)
        }
        activeSession?.recordDismiss()

        // A single-item sequence whose item is both First and Last goes straight to
        // handleDismissed.
        if (currentItem.positions.contains(IafSequence.SequencePosition.Last)) {
            // Last ad of the sequence: finish it
            handleDismissed()
        } else {
            // Sequence continues
            showNextAd()
        }
    }

    private fun handleDismissed() {
        LogHelper.info("IAFFullscreenLoadable") { "onSequenceSuccess" }
        // Reward and onDismissed are delivered on the default dispatcher only after
        // awaitBackground returns; without the background activity they are delivered immediately.
        if (usingBackgroundActivity) {
            // Reset the coordinator FIRST, synchronously — before any async work.
            IAFBackgroundActivity.coordinator.reset()
            scope.launch {
                // Only the reward/dismiss callbacks are deferred — not the reset.
                IAFBackgroundActivity.coordinator.awaitBackground()
                withContext(dispatchers.defaultDispatcher.value) {
                    grantSimulatedReward()
                    showListener?.onDismissed()
                }
            }
        } else {
            grantSimulatedReward()
            showListener?.onDismissed()
        }
    }

    /**
     * Same shape as handleDismissed, except that the simulated reward depends on earnReward.
     */
    private fun finishSequence(earnReward: Boolean) {
        LogHelper.info("IAFFullscreenLoadable") { "onSequenceError earnReward=$earnReward" }
        if (usingBackgroundActivity) {
            // Same synchronous reset as in handleDismissed() — see comment there.
            IAFBackgroundActivity.coordinator.reset()
            scope.launch {
                IAFBackgroundActivity.coordinator.awaitBackground()
                withContext(dispatchers.defaultDispatcher.value) {
                    if (earnReward) {
                        grantSimulatedReward()
                    }
                    showListener?.onDismissed()
                }
            }
        } else {
            if (earnReward) {
                grantSimulatedReward()
            }
            showListener?.onDismissed()
        }
    }

    private fun handleRewardEarned() {
        LogHelper.debug("IAFFullscreenLoadable") { "onSubAdEarnReward" }
        // With rewardOnDismiss false, each sub-ad reward is forwarded at once; for example, three
        // rewarding sub-ads can produce three onEarnReward calls.
        if (!rewardOnDismiss) {
            grantRealReward()
        }
        // Ignore if rewardOnDismiss = true (granted when the sequence finishes)
    }

    private fun handleShowFailed(error: AdapterShowError) {
        LogHelper.info("IAFFullscreenLoadable") { "onSubAdFailedToShow: ${error.message}" }
        // The same coroutine as on dismissal is started for a failed show.
        scope.launch {
            AdRequestBuilder(this@IAFFullscreenLoadable)
        }

        // Adapter errors are translated to the public ShowError types before the session records
        // them; a blocked ad is recorded as no longer available.
        activeSession?.let { session ->
            val showError = when (error) {
                is AdapterShowError.ShowFailed -> ShowError.ShowFailed(error.adapterCode, error.errorName)
                is AdapterShowError.Blocked -> ShowError.NoLongerAvailable
            }
            session.recordShowError(showError)
        }

        // A failing first item reports onFailedToShow and does not advance or finish the sequence,
        // so no onDismissed follows from here; a later failure closes the sequence with the
        // simulated reward.
        if (currentItem.positions.contains(IafSequence.SequencePosition.First)) {
            // User sees error if first item fails
            showListener?.onFailedToShow(error)
        } else {
            // Later failures finish the sequence with earnReward = true
            finishSequence(earnReward = true)
        }
    }

    /**
     * Forwards [AdapterShowListener] events for the currently shown sub-ad to the
     * outer [IAFFullscreenLoadable] logic (sequence progression, reward, analytics).
     */
    private inner class ShowListenerForwarder : AdapterShowListener {
        /**
         * Both onNetworkImpression overloads go to handleImpression, with or without adapter info.
         */
        override fun onShowed() = handleShowed()
        override fun onDismissed() = handleDismissedFromSequence()
        override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) = handleImpression(impressionInfo)
        override fun onNetworkImpression() = handleImpression()
        override fun onClicked() = handleClicked()
        override fun onFailedToShow(error: AdapterShowError) = handleShowFailed(error)
    }

    /**
     * Forwards [RewardListener] events for the currently shown sub-ad to [handleRewardEarned].
     */
    private inner class RewardForwarder : RewardListener {
        /**
         * Only sub-ads that implement Rewardable get this forwarder, in showAd.
         */
        override fun onEarnReward() = handleRewardEarned()
    }
}
