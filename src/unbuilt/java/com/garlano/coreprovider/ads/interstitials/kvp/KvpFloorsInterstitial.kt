/*
 * Runs two interstitial requests side by side: an ADMOB request at a key-value floor index from
 * remote configuration, and a CLOUDX request on one placement. showAd stores the activity, sets
 * isActive and starts both loads. showInterstitial combines a persisted show counter and the time
 * since the last interstitial (AND or OR) to decide whether to show. It then picks a loaded
 * request through getReadyFloor and chooseBetterFloor, or stores showReason so a later load
 * callback can run showWithReason. Load failures lead to a retry after 3 s, a step to the next
 * ADMOB floor, or a five-minute cooldown, and dismiss callbacks reload. State is guarded by the
 * instance monitor, and both handlers need the constructing thread to have a Looper, since
 * myLooper()!! throws otherwise.
 */
package com.garlano.coreprovider.ads.interstitials.kvp

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.interstitials.CombineMode
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.interstitials.InterstitialController
import com.garlano.coreprovider.ads.interstitials.InterstitialListener2
import com.garlano.coreprovider.ads.interstitials.ShowReason
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.interstitials.kvp.internal.KvpFloorsProvider
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.ads.remoteconfig.AdsKvpFloorsConfiguration
import com.garlano.coreprovider.ads.remoteconfig.internal.FloorEntry
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdsPreferences
import com.garlano.coreprovider.utils.AdEnvironmentUtils
import com.garlano.coreprovider.utils.DebugBuildUtils
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/**
 * KVP Floors Interstitial Controller - AdMob (KVP floor) + CloudX (remoteConfig floor) in parallel.
 *
 * Both networks load simultaneously. When both are loaded, the better ad is chosen
 * based on eCPM comparison:
 * - CloudX eCPM > AdMob floor threshold -> show CloudX
 * - Otherwise -> show AdMob
 *
 * On AdMob dismiss: moves to a lower floor if the shown ad beat its floor eCPM, otherwise reloads the same floor.
 * On CloudX dismiss: reloads CloudX.
 */
class KvpFloorsInterstitial(
    private val application: Application,
    private val factory: InterstitialFactory,
    private val dynamicParameters: InterstitialConfig,
    private val adsConsent: AdsConsent,
    private val adPreferences: AdsPreferences,
    private val listener: AdListener2,
    private val configuration: AdsKvpFloorsConfiguration,
    private val getCountryCode: () -> String,
    private val canLoadAndShowInterstitials: () -> Boolean
) : InterstitialController {

    /**
     * Set only by showAd and never cleared here. Load and show paths return early while it is
     * null.
     */
    private var activity: Activity? = null
    /**
     * Both handlers post to the same looper. They are kept apart so that
     * removeCallbacksAndMessages on mainHandler cancels only ADMOB retries, and on
     * backgroundHandler only CLOUDX retries.
     */
    private val mainHandler = Handler(Looper.myLooper()!!)
    private val backgroundHandler = Handler(Looper.myLooper()!!)

    /**
     * A value other than None means a show was asked for while a request was still loading.
     * onAdmobLoaded and onCloudXLoaded run it through showWithReason.
     */
    private var showReason: ShowReason = ShowReason.None
    /**
     * True from showAd until onStop or onDestroy. Loads, shows and delayed retries check it and
     * stop while it is false.
     */
    private var isActive = false
    /**
     * Lets a showInterstitial call go to the show step even when neither priority nor timeout is
     * met. It is cleared after a successful show and set again by onDestroy.
     */
    private var firstShow = true
    private var pendingShow = false
    /**
     * True only when advanceAdmobFloor ran past the last floor. Inside the cooldown it only picks
     * the log message, and it is cleared when the cooldown ends.
     */
    private var timerBlocked = false

    // Timer cooldown (AdMob floors, 5 min)
    private var lastTimerTime = 0L

    // Load cooldown (CloudX, 5 min)
    private var lastLoadTime = 0L

    // Current floor of each network
    private var admobFloor: KvpRequestInfo? = null
    /**
     * Always built with a null kvpFloorIndex, so only the ADMOB request has a floor index.
     */
    private var cloudXFloor: KvpRequestInfo? = null

    // Floor configs from remoteConfig KVP
    private val floorConfigs: List<FloorEntry> = configuration.android.floors

    // CloudX placement ID
    private val cloudXPlacementId: String? = factory.configurations
        .find { it.adSdk == AdNetwork2.CLOUDX }?.nickname

    /**
     * Zeros the persisted show counter each time an instance is built, so priority counting
     * restarts per controller.
     */
    init {
        resetShowCount()
    }

    // ========== PUBLIC API ==========

    @Synchronized
    override fun loadAd() {
        // No-op: both networks load independently in loadAdmobFloorAsync/loadCloudXFloorAsync
    }

    /**
     * Must be called before showInterstitial, because it stores the activity and sets isActive. It
     * also drops any deferred show.
     */
    @Synchronized
    override fun showAd(activity: Activity) {
        this.activity = activity
        isActive = true
        pendingShow = false
        showReason = ShowReason.None

        // The gate is checked after activity and isActive are set, so no load starts, but later
        // showInterstitial calls still pass their own early checks and then hit this same gate.
        if (!canLoadAndShowInterstitials()) {
            Timber.tag(TAG).d("Cannot load interstitials")
            return
        }

        // With refresh = false, a request still loading or loaded less than an hour ago is kept.
        // Each load may still return early because of its own cooldown.
        loadAdmobFloorAsync(refresh = false)
        loadCloudXFloorAsync(refresh = false)
    }

    /**
     * Each call that gets past the not-loaded check below adds one to the persisted show counter,
     * whether or not an ad is then shown.
     */
    @Synchronized
    override fun showInterstitial() {
        activity ?: return
        if (!isActive) return
        val currentTime = System.currentTimeMillis()

        if (!canLoadAndShowInterstitials()) {
            Timber.d("Cannot show interstitials")
            return
        }

        // Cannot show without any loaded floor — ensure both networks are refreshing
        if (admobFloor?.isNotLoaded() == true || cloudXFloor?.isNotLoaded() == true) {
            // A null request doesn't match this check, because null == true is false. With both
            // requests null, the code goes on to count the call and, finding nothing loading,
            // reports the ad as not shown.
            if (admobFloor?.isNotLoaded() == true) loadAdmobFloorAsync(refresh = true)
            if (cloudXFloor?.isNotLoaded() == true) loadCloudXFloorAsync(refresh = true)
            return
        }

        // Priority and timeout evaluation
        val timesPassed = incrementShowCount()
        val lastInterstitialTime = adPreferences.lastInterstitialTime
        pendingShow = false

        // Example: with priority 3 and two earlier counted calls, timesPassed is 3, so
        // priorityResult is true. With a timeout of 60000 ms, last shown at 100000 and now 150000,
        // 50000 < 60000, so timeoutResult is false. OR then shows with reason Zapping, while AND
        // shows only if firstShow is set.
        val priorityResult = timesPassed >= dynamicParameters.priority
        val timeoutResult = (currentTime - lastInterstitialTime) >= dynamicParameters.timeoutMillis
        logShowCheck(activity, currentTime)

        val shouldShow = when (dynamicParameters.placement) {
            CombineMode.OR -> priorityResult || timeoutResult
            CombineMode.AND -> priorityResult && timeoutResult
        }

        // The reason is Zapping whenever the priority test passed, including when both passed, and
        // Timer otherwise, even if only firstShow let the call through.
        if (shouldShow || firstShow) {
            val reason = if (priorityResult) ShowReason.Zapping else ShowReason.Timer
            // Gives a result only for requests in the LOADED state. With both loaded, the eCPM
            // comparison decides.
            val readyFloor = getReadyFloor()
            if (readyFloor != null) {
                // Cancel any deferred show
                showReason = ShowReason.None
                showFloorResult(readyFloor, reason)
            } else if (hasLoadedFloor()) {
                // Floor still loading — defer show until load completes
                showReason = reason
            } else {
                // No floor loaded nor loading
                showReason = ShowReason.None
                // Nothing is loaded or loading, so the outer listener is told at once and no
                // deferred show is kept.
                listener.onAdNotShown(AdType2.INTERSTITIAL)
            }
        }
    }

    override fun onPause() = Unit

    /**
     * Reports only the external gate, not whether either request has loaded.
     */
    override fun isLoaded() = canLoadAndShowInterstitials()

    /**
     * A full reset: both requests are dropped and firstShow returns to true. lastTimerTime,
     * lastLoadTime and activity are left as they are, so running cooldowns still apply after a new
     * showAd.
     */
    @Synchronized
    override fun onDestroy() {
        destroyFloors()
        mainHandler.removeCallbacksAndMessages(null)
        backgroundHandler.removeCallbacksAndMessages(null)
        showReason = ShowReason.None
        isActive = false
        firstShow = true
    }

    @Synchronized
    override fun onCreate() = Unit

    /**
     * Cancels pending retries and deactivates, but keeps both requests. A later showAd with
     * refresh = false can then reuse a request loaded less than an hour ago.
     */
    @Synchronized
    override fun onStop() {
        mainHandler.removeCallbacksAndMessages(null)
        backgroundHandler.removeCallbacksAndMessages(null)
        showReason = ShowReason.None
        isActive = false
        pendingShow = false
    }

    // ========== INTERNAL - FLOOR LOADING ==========

    /**
     * Loads AdMob KVP floor. When [refresh] is true, always creates a fresh KVP floor.
     * When [refresh] is false, keeps existing floor if it is still loading or loaded less than an hour ago.
     */
    @Synchronized
    private fun loadAdmobFloorAsync(refresh: Boolean) {
        val admobRequestInfo = admobFloor

        // Check time cooldown
        val currentTime = System.currentTimeMillis()
        // While lastTimerTime is set, every ADMOB load is refused until five whole minutes have
        // passed. toMinutes truncates, so 4 min 59 s gives 4 and blocks, and 5 min gives 5 and
        // clears both cooldown fields.
        if (lastTimerTime > 0) {
            val timeDifference = currentTime - lastTimerTime
            val minutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference)
            if (minutes < 5) {
                val formattedTime = Date(lastTimerTime + 300000)
                if (timerBlocked) {
                    Timber.d("Floors aborted until $formattedTime as there are no floors left.")
                } else if (admobRequestInfo != null && admobRequestInfo.loadAttempts >= 3) {
                    Timber.d("Floors aborted until $formattedTime due to ads non available.")
                }
                return
            }
            timerBlocked = false
            lastTimerTime = 0L
        }

        // destroyFloors also resets and drops cloudXFloor, so a fresh ADMOB load leaves no CLOUDX
        // request until loadCloudXFloorAsync runs again.
        if (refresh || admobRequestInfo == null) {
            mainHandler.removeCallbacksAndMessages(null)
            destroyFloors()
        } else when (admobRequestInfo.state) {
            // This relies on successTime being non-null for a LOADED request. LOADING requests are
            // left alone, and error or not-loaded requests are reset and replaced below.
            FloorStatus.LOADED -> {
                // Example: with successTime 0, a request at now = 3,599,999 ms is kept, and at
                // 3,600,000 it is reset and reloaded.
                if (!isOlderThanOneHour(currentTime, admobRequestInfo.successTime!!)) return
                admobRequestInfo.reset()
            }
            FloorStatus.LOADING -> return
            FloorStatus.LOAD_ERROR -> admobRequestInfo.reset()
            FloorStatus.NOT_LOADED -> admobRequestInfo.reset()
        }

        // If there is no activity, the code returns here, after any reset or destroy above has
        // already happened, so no ADMOB request is left.
        val localActivity = activity ?: return
        val storedIndex = getStoredFloorIndex()
        if (storedIndex != null) {
            Timber.tag(TAG).d("Reusing existing floor: $storedIndex")
        }

        // A stored index is reused only if it fits floorConfigs. For example, with 5 floors a
        // stored 7 falls back to selectFloorIndex, and the new choice is persisted for later
        // instances.
        val floorIndex = if (storedIndex != null && storedIndex in floorConfigs.indices) {
            storedIndex
        } else {
            val selectedFloor = KvpFloorsProvider.selectFloorIndex(
                application, configuration, KvpFloorsProvider.KvpAdFormat.INTERSTITIALS,
                getCountryCodeValue(), adsConsent.floorsConsent()
            )
            adPreferences.interstitialFloorStore.saveFloorIndex(selectedFloor)
            selectedFloor
        }

        val storedTime = getStoredLoadTime()
        // The stored index and the stored load time together give the index that is actually
        // requested, which may differ from floorIndex.
        val admobParams = KvpFloorsProvider.resolveFloorIndex(
            configuration, KvpFloorsProvider.KvpAdFormat.INTERSTITIALS, floorIndex, storedTime
        )

        admobFloor = createAdmobFloor(admobParams)
        showAdmobAd(localActivity)
    }

    /**
     * Creates and loads the CloudX floor using remote placement ID.
     * On failure, retries CloudX after 3s or enters the load cooldown.
     */
    @Synchronized
    private fun loadCloudXFloorAsync(refresh: Boolean) {
        cloudXPlacementId ?: return

        val cloudXRequestInfo = cloudXFloor

        // Check cooldown for time
        val currentTime = System.currentTimeMillis()
        if (lastLoadTime > 0) {
            if (currentTime - lastLoadTime < 5 * 60.seconds.inWholeMilliseconds) {
                val formattedTime = Date(lastLoadTime + 5 * 60.seconds.inWholeMilliseconds)
                Timber.tag(TAG).d("Floors aborted until $formattedTime due to ads non available.")
                return
            }
            lastLoadTime = 0L
        }

        if (refresh || cloudXRequestInfo == null) {
            backgroundHandler.removeCallbacksAndMessages(null)
            cloudXFloor?.reset()
            cloudXFloor = null
        } else when (cloudXRequestInfo.state) {
            FloorStatus.LOADED -> {
                if (!isOlderThanOneHour(currentTime, cloudXRequestInfo.successTime!!)) return
                cloudXRequestInfo.reset()
            }
            FloorStatus.LOADING -> return
            FloorStatus.LOAD_ERROR -> cloudXRequestInfo.reset()
            FloorStatus.NOT_LOADED -> cloudXRequestInfo.reset()
        }

        val localActivity = activity ?: return
        cloudXFloor = KvpRequestInfo(AdNetwork2.CLOUDX, cloudXPlacementId, null)
        showCloudXAd(localActivity)
    }

    /**
     * Loads the current AdMob KVP floor.
     */
    private fun showAdmobAd(activity: Activity) {
        // Returns while inactive, so a request created after onStop stays unloaded.
        if (!isActive) return
        val admobRequestInfo = admobFloor ?: return
        val listenerOfFloor = createAdmobListener(admobRequestInfo)
        val nickname = admobRequestInfo.networkNickname

        // ADMOB requests always carry an index. That index selects both the ad unit and the
        // key-value pair sent with the request.
        val floorIndex = admobRequestInfo.kvpFloorIndex!!
        val floorConfig = floorConfigs[floorIndex]
        Timber.tag(TAG).d("ADMOB: Loading floor $floorIndex (${floorConfig.admobAdUnitId})")

        try {
            val interstitial = factory.createKvpInterstitial(nickname, dynamicParameters, floorConfig.admobAdUnitId)
            // This is the kvpKey paired with the floor's value, or null when the floor has no
            // value, in which case no targeting is sent.
            val params = buildCloudXParams(floorIndex)
            Timber.tag(TAG).d("ADMOB: Load request with local params: ${params?.toString() ?: "none"}")

            interstitial.load(activity, adsConsent.adRequestConsent(), params, listenerOfFloor, "kvp_floors")
            // startLoading runs only after load returns without throwing, and it puts the request
            // into the state that the failure handler requires.
            admobRequestInfo.startLoading(interstitial)
        } catch (e: Exception) {
            Timber.tag(TAG).w("ADMOB: Failed to load floor $floorIndex: ${e.message}")
            Timber.tag(TAG).d(e)
            // onAdmobLoadResult acts only on a LOADING request, and startLoading was skipped here.
            // So this call has an effect only if the request was already LOADING.
            onAdmobLoadResult(admobRequestInfo, false)
        }
    }

    /**
     * Creates a CloudX interstitial using the remote global placement ID.
     */
    private fun showCloudXAd(activity: Activity) {
        if (!isActive) return
        val cloudXRequestInfo = cloudXFloor ?: return
        val nickname = cloudXRequestInfo.networkNickname

        Timber.tag(TAG).d("CLOUDX: Loading with placement $nickname")

        try {
            val interstitial = factory.createInterstitial(nickname, dynamicParameters)

            // CLOUDX requests never get key-value parameters.
            interstitial.load(activity, adsConsent.adRequestConsent(), null, createCloudXListener(cloudXRequestInfo), "cloudx_alongside_kvp")
            cloudXRequestInfo.startLoading(interstitial)
        } catch (e: Exception) {
            Timber.tag(TAG).w("CLOUDX: Failed to load: ${e.message}")
            Timber.tag(TAG).d(e)
            // As on the ADMOB side, this has an effect only if the request was already LOADING,
            // since startLoading was skipped.
            onCloudXLoadResult(cloudXRequestInfo, false)
        }
    }

    /**
     * Called when CloudX successfully loads - fires deferred show if pending.
     */
    private fun onCloudXLoaded(cloudXRequestInfo: KvpRequestInfo) {
        // Uses the same monitor as the @Synchronized methods. There is no state check, so it marks
        // whichever request this listener was built for as loaded.
        synchronized(this) {
            if (activity == null) return
            cloudXRequestInfo.markLoaded(System.currentTimeMillis())

            Timber.tag(TAG).d("CLOUDX: Loaded (${cloudXRequestInfo.networkNickname})")

            // Deferred show: execute pending show if conditions met
            if (showReason != ShowReason.None) {
                // The deferred show re-runs selection, so it may show the ADMOB request if both
                // are loaded by now.
                showWithReason(showReason)
            }
        }
    }

    /**
     * Called when CloudX fails to load.
     * Either enters the load cooldown or retries CloudX after 3s.
     */
    @Synchronized
    private fun onCloudXLoadResult(cloudXRequestInfo: KvpRequestInfo, isInternetAvailable: Boolean) {
        val localActivity = activity ?: return
        // Ignores failures for requests that are no longer LOADING, such as repeated callbacks or
        // requests already replaced.
        if (cloudXRequestInfo.state != FloorStatus.LOADING) return

        Timber.tag(TAG).d("CLOUDX: UnableToLoad floor '${cloudXRequestInfo.networkNickname}' - attempt #${cloudXRequestInfo.loadAttempts}")
        cloudXRequestInfo.markLoadError()

        val internetAvailable = AdEnvironmentUtils.hasInternetCapability(localActivity)
        // Enters the cooldown only when the callback reported no internet while the device reports
        // internet capability. Every other combination retries after 3 s.
        if (!isInternetAvailable && internetAvailable) {
            Timber.tag(TAG).d("CLOUDX: Stopping loads until cooldown has passed.")
            backgroundHandler.removeCallbacksAndMessages(null)
            markLoadTime()
        } else {
            Timber.tag(TAG).d("CLOUDX: Retrying to load.")
            // scheduleCloudXShow itself enters the load cooldown once the request's loadAttempts
            // reaches 3.
            scheduleCloudXShow(cloudXRequestInfo, true)
        }
    }

    /**
     * Called when AdMob fails to load.
     * Either advances to the next AdMob floor or retries the same floor after 3s.
     */
    @Synchronized
    private fun onAdmobLoadResult(admobRequestInfo: KvpRequestInfo, isInternetAvailable: Boolean) {
        val localActivity = activity ?: return
        // Same guard as on the CLOUDX side: only a LOADING request is handled.
        if (admobRequestInfo.state != FloorStatus.LOADING) return

        Timber.tag(TAG).d(
            "ADMOB: UnableToLoad floor '${admobRequestInfo.networkNickname}' " +
                    "- attempt #${admobRequestInfo.loadAttempts} - " +
                    "index: ${admobRequestInfo.kvpFloorIndex!!}"
        )
        admobRequestInfo.markLoadError()

        val internetAvailable = AdEnvironmentUtils.hasInternetCapability(localActivity)
        // Same predicate as on the CLOUDX side, but here it moves to the next floor index instead
        // of entering a cooldown.
        if (!isInternetAvailable && internetAvailable) {
            Timber.tag(TAG).d("ADMOB: Advancing to next kvp floor value.")
            advanceAdmobFloor(admobRequestInfo)
        } else {
            Timber.tag(TAG).d("ADMOB: Retrying the same kvp floor value.")
            // Retries the same floor index after 3 s, or enters the ADMOB cooldown once
            // loadAttempts reaches 3.
            scheduleAdmobShow(admobRequestInfo, true)
        }
    }

    /**
     * Called when AdMob successfully loads - saves load time and fires deferred show if pending.
     */
    private fun onAdmobLoaded(admobRequestInfo: KvpRequestInfo) {
        synchronized(this) {
            if (activity == null) return
            val currentTime = System.currentTimeMillis()
            admobRequestInfo.markLoaded(currentTime)
            val actualFloorIndex = admobRequestInfo.kvpFloorIndex!!
            Timber.tag(TAG).d("ADMOB: Loaded floor (${admobRequestInfo.networkNickname})")
            // The success time is persisted per floor, and later read back by loadAdmobFloorAsync
            // to resolve the next floor index.
            saveFloorLoadTime(actualFloorIndex, currentTime)

            // Deferred show: execute pending show if conditions met
            if (showReason != ShowReason.None) {
                showWithReason(showReason)
            }
        }
    }

    // ========== INTERNAL - SHOW LOGIC ==========

    /**
     * Shows a floor result (either AdMob or CloudX).
     */
    private fun showFloorResult(result: FloorResult, reason: ShowReason) {
        when (result) {
            is FloorResult.AdMob -> showAdmobFloorNow(result.floor, reason)
            is FloorResult.CloudX -> showCloudXFloorNow(result.floor, reason)
        }
    }

    /**
     * Executes a deferred show once a floor has loaded.
     */
    private fun showWithReason(reason: ShowReason) {
        // Reached from load callbacks. When inactive it tells the outer listener the ad was not
        // shown and shows nothing.
        if (!isActive) {
            listener.onAdNotShown(AdType2.INTERSTITIAL)
            return
        }
        val readyFloor = getReadyFloor()
        if (readyFloor == null) {
            listener.onAdNotShown(AdType2.INTERSTITIAL)
            showReason = ShowReason.None
            return
        }
        showReason = ShowReason.None
        showFloorResult(readyFloor, reason)
    }

    /**
     * This relies on a loaded request having its interstitial set.
     */
    private fun showAdmobFloorNow(admobRequestInfo: KvpRequestInfo, showReason: ShowReason) {
        if (!isActive) return
        val localActivity = activity ?: return

        val interstitialAd = admobRequestInfo.interstitial!!
        val successFullyShown = interstitialAd.show(localActivity)
        val floorIndex = admobRequestInfo.kvpFloorIndex!!
        // On success the counter is zeroed, so the priority test starts over from the next call.
        if (successFullyShown) {
            firstShow = false
            resetShowCount()
            Timber.tag(TAG).d("ADMOB: Shown floor $floorIndex (${admobRequestInfo.networkNickname}), reason: $showReason")
            return
        }
        Timber.tag(TAG).d("ADMOB: Failed to show floor $floorIndex (${admobRequestInfo.networkNickname}), reason: $showReason")
        // A failed show steps to the next floor index instead of retrying. At the last index this
        // starts the no-floors cooldown.
        advanceAdmobFloor(admobRequestInfo)
    }

    private fun showCloudXFloorNow(cloudXRequestInfo: KvpRequestInfo, showReason: ShowReason) {
        if (!isActive) return
        val localActivity = activity ?: return

        val interstitialAd = cloudXRequestInfo.interstitial!!
        val successFullyShown = interstitialAd.show(localActivity)
        if (successFullyShown) {
            firstShow = false
            resetShowCount()
            Timber.tag(TAG).d("CLOUDX: Shown (${cloudXRequestInfo.networkNickname}), reason: $showReason")
        } else {
            Timber.tag(TAG).d("CLOUDX: Failed to show (${cloudXRequestInfo.networkNickname}), reason: $showReason")
            // The failed request is dropped and a fresh one requested. That new load is skipped if
            // the CLOUDX cooldown is still running.
            cloudXFloor = null
            cloudXRequestInfo.reset()
            loadCloudXFloorAsync(refresh = true)
        }
    }

    // ========== INTERNAL - FLOOR ADVANCEMENT & SCHEDULING ==========

    /**
     * Advances to the next AdMob floor index and loads it, or enters the cooldown if none is left.
     */
    private fun advanceAdmobFloor(fromRequestInfo: KvpRequestInfo) {
        val localActivity = activity ?: return
        val lastLevel = fromRequestInfo.kvpFloorIndex!!
        // Example: with 4 floors at index 3, floorIndex 4 >= 4, so the cooldown starts and the old
        // request stays in admobFloor unchanged.
        val floorIndex = lastLevel + 1
        if (floorIndex >= floorConfigs.size) {
            markFailedCooldown()
            return
        }

        admobFloor?.reset()
        // The new request gets no attempt count from the old one, so each floor index gets its own
        // retry budget.
        admobFloor = KvpRequestInfo(
            AdNetwork2.ADMOB,
            fromRequestInfo.networkNickname,
            floorIndex
        )
        showAdmobAd(localActivity)
    }

    /**
     * Reloads CloudX (after 3s if [delayed]) unless attempts are exhausted.
     */
    private fun scheduleCloudXShow(fromRequestInfo: KvpRequestInfo, delayed: Boolean) {
        if (!isActive) return
        val localActivity = activity ?: return

        // Clears earlier CLOUDX posts so at most one delayed retry is pending at a time.
        backgroundHandler.removeCallbacksAndMessages(null)
        if (fromRequestInfo.loadAttempts >= 3) {
            markLoadTime()
            return
        }
        // The replacement request inherits loadAttempts, so the count builds up across retries of
        // the same placement until the check above stops them.
        val reload = {
            cloudXFloor = KvpRequestInfo(
                AdNetwork2.CLOUDX, fromRequestInfo.networkNickname,
                null, fromRequestInfo.loadAttempts
            )
            fromRequestInfo.reset()
            showCloudXAd(localActivity)
        }
        if (delayed) {
            backgroundHandler.postDelayed({
                // Checks isActive again when the post fires, since onStop may have run during the
                // 3000 ms wait.
                if (!isActive) return@postDelayed
                reload()
            }, 3000)
        } else {
            reload()
        }
    }

    /**
     * Reloads the same AdMob floor (after 3s if [delayed]) unless attempts are exhausted.
     */
    private fun scheduleAdmobShow(fromRequestInfo: KvpRequestInfo, delayed: Boolean) {
        if (!isActive) return
        val localActivity = activity ?: return

        // Only ADMOB posts are cleared, so a pending CLOUDX retry survives.
        mainHandler.removeCallbacksAndMessages(null)
        if (fromRequestInfo.loadAttempts >= 3) {
            markTimerCooldown()
            return
        }
        // Keeps kvpFloorIndex and loadAttempts, so this is a retry of the same floor. Called from
        // a dismiss with delayed = false, it reloads at once.
        val reload = {
            admobFloor = KvpRequestInfo(
                AdNetwork2.ADMOB, fromRequestInfo.networkNickname,
                fromRequestInfo.kvpFloorIndex, fromRequestInfo.loadAttempts
            )
            fromRequestInfo.reset()
            showAdmobAd(localActivity)
        }
        if (delayed) {
            mainHandler.postDelayed({
                if (!isActive) return@postDelayed
                reload()
            }, 3000)
        } else {
            reload()
        }
    }

    /**
     * Marks AdMob timer cooldown (3 attempts exhausted).
     */
    private fun markTimerCooldown() {
        Timber.tag(TAG).d("AdMob Floors lock until cooldown has passed")
        // Sets only lastTimerTime. timerBlocked stays false, so the cooldown check logs the
        // attempts message.
        lastTimerTime = System.currentTimeMillis()
    }

    /**
     * Marks AdMob cooldown when no floor is left to advance on.
     */
    private fun markFailedCooldown() {
        Timber.tag(TAG).d("Floors aborted as there are no AdMob floors left.")
        // Both fields are set. The flag only changes the log text, and the five-minute timing is
        // the same as for markTimerCooldown.
        timerBlocked = true
        lastTimerTime = System.currentTimeMillis()
    }

    /**
     * Marks CloudX load cooldown.
     */
    private fun markLoadTime() {
        Timber.tag(TAG).d("Load time saved and cooldown enabled")
        // The CLOUDX cooldown is measured in exact milliseconds from this stamp, at 5 × 60 s =
        // 300000 ms.
        lastLoadTime = System.currentTimeMillis()
    }

    // ========== INTERNAL - HELPERS ==========

    private fun destroyFloors() {
        admobFloor?.reset()
        admobFloor = null
        cloudXFloor?.reset()
        cloudXFloor = null
    }

    private fun getReadyFloor(): FloorResult? {
        // Only requests in the LOADED state count. A LOADING request gives no result here and is
        // handled by hasLoadedFloor in showInterstitial.
        val admob = admobFloor?.takeIf { it.isLoaded }
        val cloudX = cloudXFloor?.takeIf { it.isLoaded }

        Timber.d("Selecting better ad, admob: ${admob != null}, cloudx: ${cloudX != null}")

        return when {
            admob != null && cloudX != null -> chooseBetterFloor(admob, cloudX)
            admob != null -> FloorResult.AdMob(admob)
            cloudX != null -> FloorResult.CloudX(cloudX)
            else -> null
        }
    }

    private fun chooseBetterFloor(admob: KvpRequestInfo, cloudX: KvpRequestInfo): FloorResult {
        // Integer division: a paid value of 2,500,000 gives 2500, and 999 gives 0. A missing value
        // counts as 0.
        val cloudXEcpm = (cloudX.interstitial?.metadata?.paidAdValue?.value ?: 0L) / 1000
        val floorIndex = admob.kvpFloorIndex!!

        val floorECPM = floorConfigs[floorIndex].floorECPM
        return if (floorECPM != null) {
            // Ties go to ADMOB. Example: with floor 2000, CLOUDX at 2500 wins and CLOUDX at 2000
            // does not.
            if (cloudXEcpm > floorECPM) {
                Timber.tag(TAG).d("Selecting CloudX floor (eCPM $cloudXEcpm > floor $floorECPM)")
                FloorResult.CloudX(cloudX)
            } else {
                Timber.tag(TAG).d("Selecting AdMob floor (CloudX eCPM $cloudXEcpm <= floor $floorECPM)")
                FloorResult.AdMob(admob)
            }
        } else {
            Timber.tag(TAG).d("Floor has no explicit ECPM, selecting AdMob by default")
            FloorResult.AdMob(admob)
        }
    }

    /**
     * Builds the key-value targeting pair of the given floor, or null if the floor has no value.
     */
    private fun buildCloudXParams(
        floorIndex: Int
    ) = floorConfigs[floorIndex].value?.let { placementId -> configuration.kvpKey to placementId }

    private fun getCountryCodeValue(): String = getCountryCode()

    private fun getStoredFloorIndex(): Int? = adPreferences.interstitialFloorStore.getFloorIndex()

    /**
     * Load times are stored only for in-range floors where hasFloor() is true.
     */
    private fun saveFloorLoadTime(floorIndex: Int, successTime: Long) {
        if (floorIndex < 0 || floorIndex >= floorConfigs.size) return
        if (!floorConfigs[floorIndex].hasFloor()) return

        adPreferences.interstitialFloorStore.saveFloorLoadTime(floorIndex, successTime)
    }

    /**
     * Read and write back through adPreferences, so the count survives across calls but not across
     * constructions, since init zeroes it.
     */
    private fun incrementShowCount(): Int {
        val count = adPreferences.interstitialShowCount + 1
        adPreferences.interstitialShowCount = count
        return count
    }

    private fun resetShowCount() {
        adPreferences.interstitialShowCount = 0
    }

    private fun getStoredLoadTime(): Long? = adPreferences.interstitialFloorStore.getFloorLoadTime()

    /**
     * Checks if the successTime is more than one hour older
     */
    private fun isOlderThanOneHour(nowTime: Long, successTime: Long): Boolean {
        // The boundary is inclusive: exactly one hour counts as older.
        return nowTime - successTime >= 1.hours.inWholeMilliseconds
    }

    private fun getCombineMode(): String = when (dynamicParameters.placement) {
        CombineMode.OR -> "OR"
        CombineMode.AND -> "AND"
    }

    /**
     * True when either request is still LOADING. showInterstitial uses this to defer the show
     * instead of reporting not shown.
     */
    private fun hasLoadedFloor(): Boolean = admobFloor?.isLoading() == true || cloudXFloor?.isLoading() == true

    private fun logShowCheck(activity: Activity?, currentTime: Long) {
        // Logs only in debuggable builds.
        if (activity == null || !DebugBuildUtils.isDebuggable(activity)) return

        val targetPriority = dynamicParameters.priority
        val targetTimeout = dynamicParameters.timeoutMillis
        val pastPriority = adPreferences.interstitialShowCount
        val pastTimeout = adPreferences.lastInterstitialTime

        // Example: priority 3 with count 1 gives 2. The count is read after this call's increment.
        // A timeout of 60000 ms with 45000 ms elapsed gives 15 seconds.
        val remainingPriority = maxOf<Int>(0, targetPriority - pastPriority)
        val remainingTimeout = maxOf<Long>(0, targetTimeout - (currentTime - pastTimeout)) / 1000

        Timber.tag(TAG).d("Interstitial remaining Zapping/Seconds: $remainingPriority/$remainingTimeout")
        Timber.tag(TAG).d("Interstitial Combine Mode: ${getCombineMode()}")
    }

    // ========== LISTENER FACTORIES ==========

    private fun createCloudXListener(floor: KvpRequestInfo): InterstitialListener2 {
        // Each listener is tied to one request object, so callbacks from a replaced request still
        // refer to that old request.
        return object : InterstitialListener2 {
            override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
                listener.onAdEvent(type, AdType2.INTERSTITIAL, metadata)
            }

            override fun onAdClicked() = listener.onAdClicked()

            override fun onAdFailedToLoad(
                cause: AdFailureReason,
                isInternetAvailable: Boolean
            ) {
                onCloudXLoadResult(floor, isInternetAvailable)
            }

            override fun onAdImpression() = listener.onAdImpression(AdType2.INTERSTITIAL)

            override fun onPaidEvent(value: AdValue2) = listener.onPaidEvent(AdType2.INTERSTITIAL, value)

            override fun onAdLoaded() {
                listener.onAdLoaded(AdType2.INTERSTITIAL)
                // The outer listener hears about the load before the internal state is updated and
                // any deferred show runs.
                onCloudXLoaded(floor)
            }

            override fun onDismiss() {
                // The dismiss time becomes lastInterstitialTime, which the timeout test in
                // showInterstitial measures from. Only CLOUDX is refreshed, and the ADMOB request
                // is left as it is.
                synchronized(this@KvpFloorsInterstitial) {
                    // Update last ad timestamps
                    val currentTime = System.currentTimeMillis()
                    adPreferences.lastInterstitialTime = currentTime
                    pendingShow = true

                    Timber.d("CloudX ad dismissed, refreshing CloudX")

                    // Refresh CloudX for next round
                    cloudXFloor?.reset()
                    cloudXFloor = null
                    loadCloudXFloorAsync(refresh = true)
                }
            }
        }
    }

    private fun createAdmobListener(floor: KvpRequestInfo): InterstitialListener2 {
        return object : InterstitialListener2 {
            override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
                listener.onAdEvent(type, AdType2.INTERSTITIAL, metadata)
            }

            override fun onAdClicked() = listener.onAdClicked()

            override fun onAdFailedToLoad(
                cause: AdFailureReason,
                isInternetAvailable: Boolean
            ) {
                onAdmobLoadResult(floor, isInternetAvailable)
            }

            override fun onAdImpression() = listener.onAdImpression(AdType2.INTERSTITIAL)

            override fun onAdLoaded() {
                listener.onAdLoaded(AdType2.INTERSTITIAL)
                onAdmobLoaded(floor)
            }

            override fun onPaidEvent(value: AdValue2) = listener.onPaidEvent(AdType2.INTERSTITIAL, value)

            override fun onDismiss() {
                // Uses the dismissed request's own floor index, not whatever admobFloor holds now.
                synchronized(this@KvpFloorsInterstitial) {
                    // Update last ad timestamps
                    val currentTime = System.currentTimeMillis()
                    adPreferences.lastInterstitialTime = currentTime
                    pendingShow = true

                    // Compare the dismissed ad's eCPM with its floor before loading the next one.
                    val actualFloorIndex = floor.kvpFloorIndex!!
                    val floorConfig = floorConfigs[actualFloorIndex]
                    val betterValueEcpm = (floor.interstitial?.metadata?.paidAdValue?.value ?: 0L) / 1000

                    val floorECPM = floorConfig.floorECPM
                    // Example: with floorECPM 1500 and a paid value of 2,000,000, 2000 > 1500, so
                    // the floor steps back to the previous index. This happens only when preload
                    // is enabled. Otherwise the same floor reloads at once, with its attempt count
                    // carried over.
                    if (dynamicParameters.isPreloadEnabled && floorECPM != null && betterValueEcpm > floorECPM) {
                        Timber.d("Floor '$floorConfig' has lower ECPM than current dismissed, setting up previous floor.")
                        retreatAdmobFloor(floor)
                    } else {
                        Timber.d("Reloading floor '$floorConfig'.")
                        scheduleAdmobShow(floor, false)
                    }
                }
            }
        }
    }

    private fun retreatAdmobFloor(fromRequestInfo: KvpRequestInfo) {
        val localActivity = activity ?: return
        val currentIndex = fromRequestInfo.kvpFloorIndex!!
        // At index 0 this passes -1. findFloorIndex decides which index is then loaded.
        val previousFloorIndex = KvpFloorsProvider.findFloorIndex(floorConfigs, currentIndex - 1)
        admobFloor?.reset()
        admobFloor = KvpRequestInfo(
            AdNetwork2.ADMOB, fromRequestInfo.networkNickname, previousFloorIndex
        )
        showAdmobAd(localActivity)
    }

    /**
     * Needs an ADMOB entry in factory.configurations, because first throws NoSuchElementException
     * when there is none.
     */
    private fun createAdmobFloor(index: Int): KvpRequestInfo = factory.configurations
        .first { it.adSdk == AdNetwork2.ADMOB }
        .let { admob -> KvpRequestInfo(admob.adSdk, admob.nickname, index) }

    companion object {
        /**
         * Most log lines use this tag, but some Timber calls log without it.
         */
        private const val TAG = "KvpFloorsInterstitialWrapper"
    }
}
