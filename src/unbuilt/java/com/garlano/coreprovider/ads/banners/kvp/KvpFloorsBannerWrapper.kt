/*
 * Shows an AdMob banner or MREC by walking a list of price floors, each with its own ad unit id
 * and optional key-value target. When the floors run out it falls back to a CloudX banner.
 * reloadBanner picks a floor and calls loadBannerAt. The per-floor listener then either saves the
 * winning floor and attaches its view, or passes the failure to handleFailureAtIndex, which
 * retries the same floor when offline or moves down the list when online. Indexes, counters, the
 * current banner and the failure timestamp are shared fields that the lifecycle methods reset.
 */
package com.garlano.coreprovider.ads.banners.kvp

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.banners.BannerController
import com.garlano.coreprovider.ads.banners.BannerListener2
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.interstitials.kvp.internal.KvpFloorsProvider
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.ads.remoteconfig.AdsKvpFloorsConfiguration
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdsPreferences
import com.garlano.coreprovider.utils.AdEnvironmentUtils
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

internal class KvpFloorsBannerWrapper(
    private val application: Application,
    private val useMrec: Boolean,
    private val waterfallName: String,
    private val factory: BannerFactory,
    private val dynamicParameters: BannerConfig,
    private val adsConsent: AdsConsent,
    private val adPreferences: AdsPreferences,
    private val listener: AdListener2,
    private val configuration: AdsKvpFloorsConfiguration,
    private val getCountryCode: () -> String
) : BannerController {

    private var activity: Activity? = null
    private var bannerContainer: ViewGroup? = null
    /**
     * Every path that loads a new provider destroys this one first through destroyCurrentBanner.
     */
    private var currentBanner: BannerAdProvider? = null
    private var isActive: Boolean = false

    private val handler = Handler(Looper.getMainLooper())

    /**
     * A non-zero value starts a five-minute block that reloadBanner checks. startCooldown sets it
     * together with inCooldown; recordFailureTime sets it alone.
     */
    private var lastFailureTimeMillis: Long = 0L
    /**
     * retryCount counts offline retries of one floor and loadRetryCount counts them for the CloudX
     * fallback. Both stop at MAX_RETRY_ATTEMPTS.
     */
    private var retryCount = 0
    private var inCooldown = false
    /**
     * Decides which failure handler a null banner view is sent to.
     */
    private var usingFallback = false
    private var loadRetryCount = 0

    /**
     * primaryIndex is resolved at most once per instance and is where loading restarts after a
     * full cooldown. currentIndex is the floor to try next.
     */
    private var primaryIndex = INDEX_NONE
    private var currentIndex = INDEX_NONE

    /**
     * Chosen once at construction: MREC floors or banner floors from the remote configuration.
     */
    private val configurations =
        if (useMrec) configuration.android.mrecFloors else configuration.android.bannerFloors
    private val countryCode: String get() = getCountryCode()
    /**
     * Looked up on each access, so it follows later updates to the factory's configurations.
     */
    private val admobNickname: String
        get() = factory.configurations
            .first { it.adSdk == AdNetwork2.ADMOB }
            .nickname
    /**
     * Evaluated once at construction. Null disables the CloudX fallback, so running out of floors
     * goes straight to cooldown.
     */
    private val cloudXNickname: String? = factory.configurations
        .firstOrNull { it.adSdk == AdNetwork2.CLOUDX }
        ?.nickname

    /**
     * Keyed by waterfallName, so each waterfall keeps its own saved floor and timestamp.
     */
    private val savedIndex: Int? get() = adPreferences.waterfallFloorStore.getFloorIndex(waterfallName)
    private val savedTimestamp: Long? get() = adPreferences.waterfallFloorStore.getFloorTimestamp(waterfallName)

    private fun cancelPendingCallbacks() {
        // Removes every runnable posted on this handler, which means any pending delayed retry.
        handler.removeCallbacksAndMessages(null)
    }

    @Synchronized
    override fun attach(activity: Activity, container: ViewGroup?) {
        this.activity = activity
        this.bannerContainer = container
        // The activity and container are stored even when the container is null, but nothing
        // loads.
        if (container == null) return

        // Skipped once primaryIndex is set. After onDestroy, which clears only currentIndex, the
        // next attach therefore starts at primaryIndex rather than the saved floor, unless
        // onCreate runs first.
        if (primaryIndex == INDEX_NONE) {
            initializeIndexes()
        }

        // Counters reset here, but lastFailureTimeMillis and inCooldown are kept, so a running
        // block still stops reloadBanner.
        isActive = true
        retryCount = 0
        usingFallback = false
        loadRetryCount = 0
        reloadBanner()
    }

    @Synchronized
    override fun onCreate() {
        // Passes currentIndex through resolveCurrentIndex even when it is already set.
        initializeIndexes()
    }

    @Synchronized
    override fun onDestroy() {
        isActive = false
        cancelPendingCallbacks()
        destroyCurrentBanner(detachFromParent = true)
        currentIndex = INDEX_NONE
        inCooldown = false
        retryCount = 0
        lastFailureTimeMillis = 0L
        usingFallback = false
        loadRetryCount = 0
    }

    @Synchronized
    override fun onStop() {
        // Unlike onDestroy, this keeps indexes, counters and cooldown state, so the next attach
        // resumes from them.
        isActive = false
        cancelPendingCallbacks()
        destroyCurrentBanner(detachFromParent = true)
    }

    private fun initializeIndexes() {
        val adFormat =
            if (useMrec) KvpFloorsProvider.KvpAdFormat.MREC else KvpFloorsProvider.KvpAdFormat.BANNERS

        if (primaryIndex == INDEX_NONE) {
            val primary = KvpFloorsProvider.resolvePrimaryIndex(
                application = application,
                configuration = configuration,
                adFormat = adFormat,
                countryCode = countryCode,
                initialConsent = adsConsent.initialConsent
            )
            // The primary index is persisted each time it is resolved.
            adPreferences.waterfallFloorStore.savePrimaryFloorIndex(primary, waterfallName)
            primaryIndex = primary
        }

        if (currentIndex == INDEX_NONE) {
            val restored = savedIndex
            // A saved index outside the current floor list, for example 4 when only 3 floors
            // exist, is ignored in favour of primaryIndex.
            currentIndex = if (restored != null && restored in configurations.indices) {
                restored
            } else {
                primaryIndex
            }
        }

        // Runs on every call, with the saved timestamp, which may be null.
        currentIndex = KvpFloorsProvider.resolveCurrentIndex(
            configuration = configuration,
            adFormat = adFormat,
            currentIndex = currentIndex,
            floorObtainedAt = savedTimestamp
        )
    }

    private fun resetAndRetry() {
        loadRetryCount = 0
        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' fallback success, attaching banner.")
        // Reached only from the fallback listener, where usingFallback is true. attachBannerView
        // therefore never uses this INDEX_NONE.
        attachBannerView(INDEX_NONE)
    }

    private fun handleLoadFailure(reason: AdFailureReason, isInternetIssue: Boolean = false) {
        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' failed: $reason.")
        destroyCurrentBanner(detachFromParent = true)

        // With no activity, the fallback chain ends and its counter resets.
        val currentActivity = activity ?: run {
            loadRetryCount = 0
            return
        }
        val hasInternet = AdEnvironmentUtils.hasInternetCapability(currentActivity)

        // An offline fallback failure retries CloudX after a delay. An online failure goes
        // straight to cooldown.
        if (isInternetIssue || !hasInternet) {
            Timber.tag(TAG).d("[KVP] Banner '$waterfallName' internet issue/offline. Scheduling retry fallback.")
            scheduleFailureRetry()
            return
        }

        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' definitive failure while online triggered 5min cooldown.")
        startCooldown()
    }

    private fun handleFailureAtIndex(index: Int, reason: AdFailureReason, isInternetIssue: Boolean = false) {
        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' failed at index $index: $reason.")
        destroyCurrentBanner(detachFromParent = true)

        val currentActivity = activity ?: run {
            retryCount = 0
            return
        }
        val hasInternet = AdEnvironmentUtils.hasInternetCapability(currentActivity)

        // An offline failure retries the same floor. An online failure counts as a miss and moves
        // to the next floor.
        if (isInternetIssue || !hasInternet) {
            Timber.tag(TAG).d("[KVP] Banner '$waterfallName' internet issue/offline at index $index. Scheduling retry.")
            scheduleRetry(index)
            return
        }

        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' definitive failure at index $index while online. Moving to next floor.")
        loadNextOnFailure(index)
    }

    private fun scheduleFailureRetry() {
        val currentActivity = activity ?: return
        // Example: the first offline failure makes the count 1 and schedules a retry in 3 s. The
        // second makes it 2 and retries again. The third reaches 3 and starts the cooldown, so at
        // most two delayed retries happen.
        loadRetryCount++
        if (loadRetryCount >= MAX_RETRY_ATTEMPTS) {
            startCooldown()
            return
        }
        handler.postDelayed({
            loadFallbackBanner(currentActivity)
        }, RETRY_DELAY_MS)
    }

    private fun scheduleRetry(index: Int) {
        val currentActivity = activity ?: return
        // Counts the same way as the fallback path. The third failure sets only
        // lastFailureTimeMillis and leaves inCooldown false, so after the block reloadBanner
        // resumes at currentIndex rather than primaryIndex.
        retryCount++
        if (retryCount >= MAX_RETRY_ATTEMPTS) {
            recordFailureTime()
            return
        }
        handler.postDelayed({
            loadBannerAt(currentActivity, index)
        }, RETRY_DELAY_MS)
    }

    private fun attachBannerView(index: Int) {
        val currentActivity = activity
        // If any prerequisite is missing, pending retries are dropped and the banner stays
        // unattached.
        if (currentActivity == null || configurations.isEmpty() || bannerContainer == null || !isActive) {
            cancelPendingCallbacks()
            return
        }

        val providerBanner = currentBanner ?: return
        val bannerView: View? = providerBanner.banner

        // A null view is treated as a load failure, routed to the fallback or per-floor handler
        // according to usingFallback.
        if (bannerView == null) {
            if (usingFallback) {
                handleLoadFailure(AdFailureReason.NULL_VIEW)
                return
            }
            handleFailureAtIndex(index, AdFailureReason.NULL_VIEW)
            return
        }

        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' attaching banner view.")
        // Remove from previous parent if needed
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)

        // Posted on a new main-looper Handler rather than on handler, so cancelPendingCallbacks
        // does not remove it.
        Handler(Looper.getMainLooper()).post {
            showBannerView(bannerView)
        }
    }

    private fun showBannerView(view: View) {
        bannerContainer?.apply {
            // The container ends up holding only this banner, filling its whole area.
            removeAllViews()
            addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            visibility = View.VISIBLE
        }
    }


    private fun reloadBanner() {
        cancelPendingCallbacks()

        val currentActivity = activity
        if (currentActivity == null || bannerContainer == null || !isActive) return

        // Example: a failure 4 min 59 s ago truncates to 4 minutes, below COOLDOWN_MINUTES, so the
        // reload is skipped. At 5 minutes the reload proceeds and all failure state is cleared.
        if (lastFailureTimeMillis > 0L) {
            val timeElapsed = System.currentTimeMillis() - lastFailureTimeMillis
            val minutesElapsed = TimeUnit.MILLISECONDS.toMinutes(timeElapsed)

            if (minutesElapsed < COOLDOWN_MINUTES) {
                if (inCooldown) {
                    val nextAvailableMoment = Date(lastFailureTimeMillis + COOLDOWN_MILLIS)
                    Timber.d("[KVP] Banner '$waterfallName' in cooldown. Next block available at: $nextAvailableMoment")
                } else if (retryCount >= MAX_RETRY_ATTEMPTS) {
                    val nextAvailableMoment = Date(lastFailureTimeMillis + COOLDOWN_MILLIS)
                    Timber.d("[KVP] Banner '$waterfallName' retry block in progress. Next action allowed at: $nextAvailableMoment")
                }
                return
            } else {
                retryCount = 0
                val wasInCooldown = inCooldown
                inCooldown = false
                lastFailureTimeMillis = 0L
                usingFallback = false
                loadRetryCount = 0

                // Only a full cooldown restarts at primaryIndex. A retry block keeps the floor
                // that was failing.
                if (wasInCooldown) {
                    currentIndex = primaryIndex
                }
            }
        }

        // Covers the INDEX_NONE left by onDestroy and an index past the end of the floor list.
        if (currentIndex == INDEX_NONE || currentIndex !in configurations.indices) {
            currentIndex = primaryIndex
        }

        destroyCurrentBanner(detachFromParent = true)
        loadBannerAt(currentActivity, currentIndex)
    }

    @Synchronized
    private fun loadBannerAt(currentActivity: Activity, index: Int) {
        cancelPendingCallbacks()

        val container = bannerContainer
        if (configurations.isEmpty() || container == null || !isActive) return

        usingFallback = false

        val config = configurations[index]
        val provider = try {
            // Every floor loads through the AdMob configuration, using the floor's own ad unit id
            // as the override.
            factory.createBanner(
                nickname = admobNickname,
                dynamicParameters = dynamicParameters,
                overrideAdUnitId = config.admobAdUnitId
            )
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException from the factory is caught here. It takes the normal
            // per-floor failure path, which also checks connectivity.
            Timber.tag(TAG).e(e, "[KVP] Banner '$waterfallName' exception loading AdMob ${config.admobAdUnitId}. Moving to next floor.")
            handleFailureAtIndex(index, AdFailureReason.EXCEPTION_BEFORE_REQUEST)
            return
        }

        // Stored before loading so that failure handlers can destroy it.
        currentBanner = provider

        try {
            Timber.d("[KVP] Loading banner '$waterfallName'...\nFloor index: $index from latest remote configuration to AdMob id ${config.admobAdUnitId}...")
            val kvps = createCustomParams(index)
            Timber.tag(TAG).d("[KVP] Custom parameters applied: $kvps")

            val bannerListener = createIndexedListener(index)
            provider.load(
                activity = currentActivity,
                canRequestAds = adsConsent.canRequestAds,
                customParameters = kvps,
                listener = bannerListener
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "[KVP] Banner '$waterfallName' exception loading AdMob ${config.admobAdUnitId}. Moving to next floor.")
            handleFailureAtIndex(index, AdFailureReason.EXCEPTION_BEFORE_REQUEST)
        }
    }

    private fun loadFallbackBanner(currentActivity: Activity) {
        // Without a CloudX configuration nothing loads and no state changes.
        val nickname = cloudXNickname ?: return

        cancelPendingCallbacks()
        if (bannerContainer == null || !isActive) return

        usingFallback = true
        destroyCurrentBanner(detachFromParent = true)

        try {
            // No override id and no key-values, so CloudX is used exactly as the factory has it
            // configured.
            val provider = factory.createBanner(nickname, dynamicParameters)
            currentBanner = provider
            Timber.tag(TAG).d("[KVP] Loading fallback banner '$waterfallName' via CloudX.")
            provider.load(
                activity = currentActivity,
                canRequestAds = adsConsent.canRequestAds,
                customParameters = null,
                listener = createListener()
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "[KVP] Banner '$waterfallName' exception loading CloudX fallback.")
            handleLoadFailure(AdFailureReason.EXCEPTION_BEFORE_REQUEST)
        }
    }

    private fun createCustomParams(index: Int): Pair<String, String>? {
        // Example: a floor value of "1.50" yields (admobKvpRequestKey, "1.50"). A floor without a
        // value sends no key-value.
        val cpm = configurations[index].value ?: return null
        return configuration.admobKvpRequestKey to cpm
    }

    private fun destroyCurrentBanner(detachFromParent: Boolean) {
        // Detach errors are swallowed, and destroy still runs afterwards.
        runCatching {
            if (detachFromParent) {
                val bannerView = currentBanner?.banner
                val parent = bannerView?.parent as? ViewGroup
                if (parent != null && bannerView != null) {
                    parent.removeView(bannerView)
                }
            }
        }
        currentBanner?.destroy()
        currentBanner = null
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun selectIndex(index: Int) {
        retryCount = 0
        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' success")

        if (index >= 0 && index < configurations.size) {
            // The write runs on GlobalScope, off the calling thread. Attaching the view does not
            // wait for it.
            GlobalScope.launch {
                saveIndexTimestamp(index, System.currentTimeMillis())
            }
        }
        attachBannerView(index)
    }

    private fun loadNextOnFailure(index: Int) {
        val currentActivity = activity ?: return
        retryCount = 0

        val nextIndex = index + 1
        // Example: with 3 floors, a failure at index 2 leaves currentIndex at 2, while nextIndex 3
        // triggers the fallback or the cooldown.
        currentIndex = nextIndex.coerceAtMost(configurations.lastIndex)

        if (nextIndex >= configurations.size) {
            if (cloudXNickname != null) {
                Timber.tag(TAG).d("[KVP] No more KVP floors available for banner '$waterfallName'. Switching to CloudX fallback.")
                loadFallbackBanner(currentActivity)
            } else {
                startCooldown()
            }
            return
        }

        loadBannerAt(currentActivity, nextIndex)
    }

    /**
     * Takes effect on the next reloadBanner call, which restarts at primaryIndex once five minutes
     * have passed.
     */
    private fun startCooldown() {
        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' exhausted all floors. Activating cooldown.")
        inCooldown = true
        lastFailureTimeMillis = System.currentTimeMillis()
    }

    private fun recordFailureTime() {
        Timber.tag(TAG).d("[KVP] Banner '$waterfallName' exceeded retry attempts. Activating cooldown.")
        lastFailureTimeMillis = System.currentTimeMillis()
    }

    private fun saveIndexTimestamp(index: Int, timestamp: Long) {
        // Only floors for which hasFloor() is true are persisted; a win elsewhere leaves the saved
        // index unchanged.
        if (!configurations[index].hasFloor()) return
        adPreferences.waterfallFloorStore.saveFloorIndex(index, timestamp, waterfallName)
    }

    /**
     * Listener for the CloudX fallback. It forwards events with bannerSize and sends failures to
     * handleLoadFailure.
     */
    private fun createListener(): BannerListener2 {
        return object : BannerListener2 {
            override fun onAdLoaded() {
                listener.onAdLoaded(bannerSize)
                resetAndRetry()
            }
            override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
                listener.onAdEvent(type, bannerSize, metadata)
            }
            override fun onPaidEvent(value: AdValue2) = listener.onPaidEvent(bannerSize, value)
            override fun onAdFailed(cause: AdFailureReason, isInternetIssue: Boolean) {
                handleLoadFailure(cause, isInternetIssue)
            }
            override fun onAdClicked() = listener.onAdClicked()
            override fun onAdImpression() = listener.onAdImpression(bannerSize)
        }
    }

    /**
     * Captures index so that late callbacks map back to the floor that was requested, even after
     * currentIndex has moved.
     */
    private fun createIndexedListener(index: Int): BannerListener2 {
        return object : BannerListener2 {
            override fun onAdLoaded() {
                listener.onAdLoaded(bannerSize)
                selectIndex(index)
            }
            override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
                listener.onAdEvent(type, bannerSize, metadata)
            }
            override fun onPaidEvent(value: AdValue2) = listener.onPaidEvent(bannerSize, value)
            override fun onAdFailed(cause: AdFailureReason, isInternetIssue: Boolean) {
                handleFailureAtIndex(index, cause, isInternetIssue)
            }
            override fun onAdClicked() = listener.onAdClicked()
            override fun onAdImpression() = listener.onAdImpression(bannerSize)
        }
    }

    private val bannerSize: AdType2
        get() = if (useMrec) AdType2.BANNER_MREC else AdType2.BANNER

    private companion object {
        const val TAG = "KvpFloorsBannerWrapper"
        const val INDEX_NONE = -1
        const val MAX_RETRY_ATTEMPTS = 3
        const val RETRY_DELAY_MS = 3000L
        const val COOLDOWN_MINUTES = 5L
        /**
         * COOLDOWN_MILLIS is five minutes and appears only in the logged next-available times. The
         * gate itself uses COOLDOWN_MINUTES.
         */
        const val COOLDOWN_MILLIS = 300_000L
    }
}
