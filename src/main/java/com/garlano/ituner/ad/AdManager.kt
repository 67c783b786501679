/*
 * Keeps one process-wide coordinator for the app's ad waterfalls (interstitial, banner, MREC
 * banner, native and app-open), tied to activity lifecycle callbacks and to Firebase Remote
 * Config. The required order is initialize() first, then onCreate/onStart/onStop/onDestroy from
 * each activity; these count activities to move a shared state through NOT_INITIALIZED,
 * INITIALIZED and RUNNING. Waterfalls are built lazily and reused, and read their timing rules
 * from two config objects that query Remote Config each time they are asked. Waterfall events flow
 * through one internal listener to revenue reporting and to the registered AdListener2 instances.
 * Every show or load call first checks the state and the unlocked flag, so nothing runs for
 * ad-free users.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.banners.WaterfallBannerController
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.interstitials.CombineMode
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.interstitials.InterstitialManager2
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.NativeAdsWrapper
import com.garlano.coreprovider.ads.networks.bigo.BigoAdNetwork
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdsPreferences
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.listener.AdEventListener2
import com.garlano.ituner.ad.listener.AdEventType
import com.garlano.ituner.ad.listener.AdListener2
import com.garlano.ituner.ad.usecase.AdRevenueTracker
import com.garlano.ituner.ad.usecase.TroasReporter
import com.garlano.ituner.ad.usecase.AdsUseCase
import com.garlano.ituner.ad.usecase.AdsUseCaseImpl
import com.garlano.ituner.application.AppState
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.log10
import kotlin.math.roundToLong
import timber.log.Timber

object AdManager : AdsPaidEventListener {
    /**
     * Lazy, because it needs application; touching it before initialize() assigns application
     * throws UninitializedPropertyAccessException.
     */
    private val adPreferencesDataSource: AdsPreferences by lazy { AdsPreferences(application) }

    private lateinit var application: Application
    private lateinit var useCase: AdsUseCase
    private lateinit var adsConsent: AdsConsent
    /**
     * Nullable because onDestroy drops the revenue tracker; paid events after that skip the LTV
     * report but still reach the TROAS reporter and the listeners.
     */
    private var reportAnalyticsLtv: AdRevenueTracker? = null
    private var troasReporter: TroasReporter? = null
    /**
     * Stays null until initRemoteConfig runs during a non-ad-free onCreate; every reader below
     * treats null as "use the built-in default".
     */
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var remoteConfigOnComplete: OnCompleteListener<Boolean>? = null

    /**
     * Each waterfall is created once by its init function and reused on later onCreate calls;
     * onDestroy nulls the interstitial, banner and app-open ones so the next onCreate builds them
     * again.
     */
    private var interstitialWaterfall: InterstitialManager2? = null
    private var bannerWaterfall: WaterfallBannerController? = null
    private var mrecBannersWaterfall: WaterfallBannerController? = null
    private var nativeWaterfall: NativeAdsWrapper? = null
    private var appOpenAdsWaterfall: AppOpenAdsWrapper? = null
    /**
     * A copy-on-write list, so notify iterates a snapshot and a listener added during dispatch is
     * only called from the next event on.
     */
    private val listeners = CopyOnWriteArrayList<AdListener2>()
    private var consentReady = false

    private var initializedSDKs: Boolean = false
    /**
     * Counts of created and started activities. The teardown in onDestroy and onStop happens only
     * when its count falls back to zero, e.g. two created activities need two onDestroy calls.
     */
    private var createdCount: Int = 0
    private var startedCount: Int = 0
    private var state = State.NOT_INITIALIZED

    val nativeWrapper: NativeAdsWrapper?
        get() = nativeWaterfall

    /**
     * Falls back to AppOpenRemoteParameters.DEFAULT when no app-open wrapper exists, which is
     * before the first onCreate or after the last onDestroy.
     */
    val appOpenParameters: AppOpenRemoteParameters
        get() = appOpenAdsWaterfall?.getRemoteParameters() ?: AppOpenRemoteParameters.DEFAULT

    /**
     * An outside listener that gets every paid event after the internal revenue reporting in
     * onPaidEvent has run.
     */
    var onPaidEventListener: AdsPaidEventListener? = null

    // region SDK Lifecycle
    /**
     * Called once by the application at start: the use case is built with the app's metadata
     * bundle, and the MibeFen key is the app's API key.
     */
    @Synchronized
    fun initialize(
        application: Application,
        adsConsent: AdsConsent,
        analyticsManager: AnalyticsManager,
        metadata: Bundle,
        apiKey: String,
        testMode: Boolean
    ) {
        // application must be set before anything reads adPreferencesDataSource, whose lazy
        // initializer uses it in the AdRevenueTracker built below.
        this.application = application
        this.adsConsent = adsConsent
        // The use case is given implementation(), so it always receives
        // AdsImplementation.DEFAULT_ADMOB.
        useCase = AdsUseCaseImpl(application, metadata, apiKey, implementation())
        reportAnalyticsLtv = AdRevenueTracker(
            analytics = analyticsManager,
            preferences = adPreferencesDataSource,
            crashReporter = CrashReporterImpl,
        )
        troasReporter = TroasReporter(analyticsManager, application)
    }

    /**
     * Answers whether initialize() has run, by checking the lateinit useCase field.
     */
    fun isInitialized(): Boolean = ::useCase.isInitialized

    /** AdMob waterfalls: the X3M engine is not part of this build. */
    fun implementation(): AdsImplementation = AdsImplementation.DEFAULT_ADMOB

    fun addListener(listener: AdListener2) {
        listeners.add(listener)
    }

    /** True until the consent flow has answered on this launch. */
    fun isFirstLaunch(): Boolean = !consentReady

    /**
     * Only flips the flag read by isFirstLaunch; nothing here resets it to false.
     */
    fun onConsentReady() {
        consentReady = true
    }

    fun onConsentInfoUpdated() {}

    /** Unlocking stops the running waterfalls; the free-user checks keep them off afterwards. */
    @Synchronized
    fun onUnlocked() {
        // The MREC banners go through stopMrecBanners, which takes the same lock again; this works
        // because JVM monitors are reentrant.
        interstitialWaterfall?.onStop()
        bannerWaterfall?.onStop()
        stopMrecBanners()
    }

    fun isAdFree(): Boolean = AppState.isUnlocked

    fun isEnabled(): Boolean = !isAdFree()

    /** Native ads are asked non-personalized where the consent does not allow personalized ads. */
    fun arePersonalizedAdsDisabled(): Boolean = adsConsent.arePersonalizedAdsDisabled()

    fun setupBigo() {
        BigoAdNetwork.initialize(application)
    }

    /** A play click counts as a zapping interaction for the interstitial rules. */
    fun onPlayClicked() = showInterstitial()

    @Synchronized
    fun onCreate(activity: Activity) {
        // The SDK setup below runs once per process, guarded by initializedSDKs, while the
        // waterfall init calls run on every onCreate and only build what is still null.
        createdCount += 1

        if (!initializedSDKs) {
            initializedSDKs = true
            useCase.initAds(activity) {}
        }

        val consent = adsConsent
        initInterstitials(consent)
        initBanners(consent)
        initMrecBanners(consent)
        initNatives()
        // state has just been set to INITIALIZED, so this check only comes down to isAdFree();
        // ad-free users never get a Remote Config instance.
        state = State.INITIALIZED

        if (isStateInitialized()) {
            initRemoteConfig()
        }

        // App-open setup comes after Remote Config so its first fetch and updateAppOpenState can
        // use remoteConfig; when it is null both return early and the wrapper keeps its own
        // parameters.
        initAppOpenAds(activity.application, consent)

    }

    @Synchronized
    fun onDestroy() {
        createdCount -= 1
        // Teardown waits until the last created activity is destroyed. The MREC and native
        // waterfalls are left as they are, and their later init calls reuse them.
        if (createdCount > 0) return

        state = State.NOT_INITIALIZED
        interstitialWaterfall?.onDestroy()
        interstitialWaterfall = null

        bannerWaterfall?.onDestroy()
        bannerWaterfall = null

        appOpenAdsWaterfall?.onDestroy()
        appOpenAdsWaterfall = null

        reportAnalyticsLtv = null
    }

    @Synchronized
    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {
        startedCount += 1
        // state is set to RUNNING before the check, so isRunning() here is false only for an
        // unlocked user, who gets a hidden banner container.
        state = State.RUNNING
        if (!isRunning()) {
            bannerContainer?.visibility = View.GONE
            return
        }

        // showAd and attach run on every start; the Remote Config fetch after them is throttled by
        // remoteConfigFetch.
        interstitialWaterfall?.showAd(activity)
        bannerContainer?.let {
            it.visibility = View.VISIBLE
            bannerWaterfall?.attach(activity, it)
        }

        remoteConfigFetch()
    }

    @Synchronized
    fun onStop() {
        startedCount -= 1
        // Only when no activity is started any more does the state drop back to INITIALIZED and
        // the interstitial and banner waterfalls stop.
        if (startedCount > 0) return

        state = State.INITIALIZED
        interstitialWaterfall?.onStop()
        bannerWaterfall?.onStop()
    }
    // endregion SDK Lifecycle

    // region WrapperLayer

    var interstitialEvents: InterstitialEvents = object : InterstitialEvents {
        override fun onDisplayed() {}

        override fun onLoadStart() {}

        override fun onShowFailed() {}
    }
        /**
         * Read on every interstitial event of the waterfall, so a value set later takes effect at
         * once.
         */
        @Synchronized get
        @Synchronized set

    /**
     * True only while running and only when the interstitial manager's isShowing() answers true;
     * with no manager it is false.
     */
    fun canLoadInterstitials(): Boolean {
        if (!isRunning()) return false
        return interstitialWaterfall?.isShowing() ?: false
    }

    fun showInterstitial() {
        if (!isRunning()) return
        interstitialWaterfall?.showInterstitial()
    }

    fun isAppOpenEnabled(): Boolean {
        return appOpenAdsWaterfall?.isEnabled() ?: false
    }

    fun preloadAppOpen() {
        // Loading and showing app-open ads is allowed in both INITIALIZED and RUNNING states,
        // unlike interstitials, which need RUNNING.
        if (!isAtLeastInitialized()) return
        appOpenAdsWaterfall?.loadAd()
    }

    fun showAppOpen(activity: Activity): Boolean {
        if (!isAtLeastInitialized()) return false
        return appOpenAdsWaterfall?.showAdIfAvailable(activity) ?: false
    }

    /** The app-open shown when the app comes back to the foreground; the same rules apply. */
    fun showAppOpen2(activity: Activity, onResume: Boolean): Boolean = showAppOpen(activity)

    fun isShowingAppOpen(): Boolean {
        if (!isAtLeastInitialized()) return false
        return appOpenAdsWaterfall?.isShowing() ?: false
    }

    @Synchronized
    fun startMrecBanners(activity: Activity, bannerContainer: ViewGroup) {
        // MREC banners attach only in RUNNING. This reads the raw state, not isRunning(), so the
        // unlocked flag is not checked here.
        if (state == State.RUNNING) {
            mrecBannersWaterfall?.attach(activity, bannerContainer)
        }
    }

    @Synchronized
    fun stopMrecBanners() {
        mrecBannersWaterfall?.onStop()
    }

    // endregion

    val userLTV: Long
        get() = adPreferencesDataSource.analyticsLtv

    /**
     * These three guards combine the lifecycle state with the unlocked flag; each returns false
     * for an ad-free user whatever the state is.
     */
    private fun isRunning(): Boolean = (state == State.RUNNING) && !isAdFree()
    private fun isStateInitialized(): Boolean = (state == State.INITIALIZED) && !isAdFree()
    private fun isAtLeastInitialized(): Boolean = if (isAdFree()) {
        false
    } else {
        when (state) {
            State.NOT_INITIALIZED -> false
            State.INITIALIZED, State.RUNNING -> true
        }
    }

    private fun initInterstitials(consent: AdsConsent) {
        if (interstitialWaterfall == null) {
            // The trailing lambda gives the manager a check that reads the current state each time
            // it is called, rather than a value captured now.
            interstitialWaterfall = InterstitialManager2(
                sequential = false,
                preloadOnStart = false,
                factory = useCase.getInterstitialFactory(),
                dynamicParameters = interstitialParameters,
                adsConsent = consent,
                adPreferences = adPreferencesDataSource,
                listener = adEvents,
            ) { isRunning() }
        }
        // Called on every onCreate, including for a manager kept from an earlier activity.
        interstitialWaterfall!!.onCreate()
    }

    private fun initBanners(consent: AdsConsent) {
        if (bannerWaterfall == null) {
            bannerWaterfall = WaterfallBannerController(
                mrec = false,
                waterfallName = "normal",
                factory = useCase.getPlayerBannerFactory(),
                dynamicParameters = bannerParameters,
                adsConsent = consent,
                listener = adEvents,
            )
        }
        bannerWaterfall!!.onCreate()
    }

    private fun initMrecBanners(consent: AdsConsent) {
        if (mrecBannersWaterfall == null) {
            // Uses the same bannerParameters and refresh interval as the normal banner, with a
            // different factory and the mrec flag set.
            mrecBannersWaterfall = WaterfallBannerController(
                mrec = true,
                waterfallName = "MREC",
                factory = useCase.getFooterBannerFactory(),
                dynamicParameters = bannerParameters,
                adsConsent = consent,
                listener = adEvents,
            )
        }
    }

    private fun initNatives() {
        if (nativeWaterfall == null) {
            nativeWaterfall = NativeAdsWrapper(
                nativeAdsFactory = useCase.getNativeAdFactory(),
            )
        }
    }

    private fun initAppOpenAds(application: Application, consent: AdsConsent) {
        if (appOpenAdsWaterfall == null) {
            appOpenAdsWaterfall = AppOpenAdsWrapper(
                factory = useCase.getAppOpenAdFactory(),
                consentModule = consent,
                application = application,
                paidEventListener = this,
            )
            // The fetch runs only when the wrapper is first built; after that, new values arrive
            // through the fetch in onStart and its completion listener.
            remoteConfigFetch()
        }
        updateAppOpenState()
    }

    private fun updateAppOpenState() {
        // Needs both Remote Config and the wrapper; if either is missing, nothing is pushed and
        // the wrapper keeps its current parameters.
        val remoteConfigLocal = remoteConfig ?: return
        val appOpenLocal = appOpenAdsWaterfall ?: return
        val enabled = remoteConfigLocal.getBoolean("APP_OPEN_ADS_ENABLED")
        val params = remoteConfigLocal.getString("APP_OPEN_PARAMS")
        appOpenLocal.updateRemoteParameters(enabled, AppOpenRemoteParameters.parse(params))
    }

    // region RemoteConfig
    private fun initRemoteConfig() {
        // Runs once; later onCreate calls keep the first instance and listener.
        if (remoteConfig != null) return
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // The completion listener reapplies the use case and the app-open flags after every fetch,
        // whether it succeeded or not, so activated values reach both.
        remoteConfigOnComplete = OnCompleteListener<Boolean> {
            Timber.d("Firebase finished fetching -> SUCCESS=${it.isSuccessful}")
            updateUseCase()
            updateAppOpenState()
        }

        // Applied once right away so the use case picks up values already active before any fetch
        // completes.
        updateUseCase()
    }

    /** The use case rereads its remote values (caps, ad spaces, fast app opens, MibeFen). */
    private fun updateUseCase() {
        // The use case rereads its remote values through a pause followed by a resume; the order
        // matters.
        useCase.pause()
        useCase.resume()
    }

    private fun remoteConfigFetch() {
        // Does nothing until initRemoteConfig has set both the instance and its listener, so
        // ad-free users never fetch.
        val remoteConfigLocal = remoteConfig ?: return
        val remoteConfigOnCompleteLocal = remoteConfigOnComplete ?: return

        val lastFetchTime = remoteConfigLocal.info.fetchTimeMillis
        val elapsedMillis = System.currentTimeMillis() - lastFetchTime
        // Fetches only when more than 960000 ms (960 s) have passed since the last fetch; e.g.
        // 300000 ms elapsed logs "300 seconds ago" and skips.
        if (elapsedMillis > 960000L) {
            remoteConfigLocal.fetchAndActivate()
                .addOnCompleteListener(remoteConfigOnCompleteLocal)
        } else {
            Timber.d("FirebaseRemoteConfig last fetch call was ${elapsedMillis / 1000} seconds ago, ignoring fetch")
        }
    }
    // endregion RemoteConfig

    // region Ad Parameters

    // Remote config values are only used when they come from the server or the in-app defaults
    private fun FirebaseRemoteConfigValueSourceOk(source: Int): Boolean =
        source == VALUE_SOURCE_REMOTE || source == VALUE_SOURCE_DEFAULT

    /**
     * Read by the interstitial manager through the overrides; each getter queries Remote Config at
     * call time, so activated values take effect at the next read.
     */
    private val interstitialParameters = object : InterstitialConfig {
            override fun isEnabled(): Boolean = true

            override fun isPreloadEnabled(): Boolean = false

            // The timeout the manager gets is the fixed gap between interstitials, and the
            // priority is the click count needed for zapping.
            override fun getTimeoutMillis(): Long = getFixedTimeBetweenInterstitialsMillis()

            override fun getPriority(): Int = getClicksNeededForZappingInterstitial()

            override fun getPlacement(): CombineMode = getClicksAndTimeCombination()

            // Hands over the use case's ad unit list without change.
            override fun getConfigurations(): List<Any?> = useCase.adUnits

            fun testWaterfallTimeoutMillis(): Long {
                // Falls back to 86400000 ms (one day) when there is no Remote Config, when the
                // value comes from an unaccepted source, or when conversion fails; a failure is
                // also recorded to Crashlytics.
                val timeout = remoteConfig?.getValue("TEST_INTERSTITIALS_TIMEOUT_MILLIS") ?: return 86400000L
                if (!FirebaseRemoteConfigValueSourceOk(timeout.source)) {
                    return 86400000L
                }

                return runCatching { timeout.asLong() }
                    .onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
                    .getOrDefault(86400000L)
            }

            fun getTimeToFirstInterstitialMillis(): Long {
                // A value in seconds, turned into milliseconds; the default 600 gives 600000 ms.
                val seconds = remoteConfig?.getValue("time_to_first_interstitial") ?: return 600L * 1000
                val finalSeconds = if (!FirebaseRemoteConfigValueSourceOk(seconds.source)) {
                    600L
                } else {
                    seconds.asLong()
                }

                return finalSeconds * 1000
            }

            fun getClicksNeededForZappingInterstitial(): Int {
                val clicks = remoteConfig?.getValue("interactions_between_interstitials")
                    ?: return 3

                // The value is read as a Long and narrowed with toInt(); without Remote Config or
                // with an unaccepted source it is 3.
                return if (!FirebaseRemoteConfigValueSourceOk(clicks.source)) {
                    3L
                } else {
                    clicks.asLong()
                }.toInt()
            }

            fun getClicksAndTimeCombination(): CombineMode {
                // Only the exact spellings "AND", "and", "E" or "e" after trimming select AND,
                // e.g. " and " gives AND but "And" gives OR; a missing value or an unaccepted
                // source also gives OR.
                return remoteConfig?.getValue("ADS_RULE_CLICKS_AND_TIME")?.takeIf { FirebaseRemoteConfigValueSourceOk(it.source) }
                    ?.asString()
                    ?.trim()
                    ?.run {
                        when (this) {
                            "AND", "and", "E", "e" -> CombineMode.AND
                            else -> CombineMode.OR
                        }
                    }
                    ?: CombineMode.OR
            }

            fun getFixedTimeBetweenInterstitialsMillis(): Long {
                val receivedSeconds = remoteConfig?.getValue("NEW_TIME_BETWEEN_INTERSTITIALS")

                // Defaults to 180 s. A value that cannot be read as a Long also falls back to 180,
                // and a negative one is raised to 0, e.g. -5 gives 0 ms and 200 gives 200000 ms.
                val fixedSeconds = if (receivedSeconds == null || !FirebaseRemoteConfigValueSourceOk(receivedSeconds.source)) {
                    180L
                } else {
                    runCatching { receivedSeconds.asLong() }.getOrElse { 180L }
                }.coerceAtLeast(0)

                val fixedTimeBetweenInterstitialsMillis = fixedSeconds * 1000L
                return fixedTimeBetweenInterstitialsMillis
            }

            fun getVariableTimeBetweenInterstitialsMillis(): Long {
                val firebaseTimeBetweenInterstitials = getFirebaseTimeBetweenInterstitials()
                // Divides the base seconds by log10(skipCount + 1) and then clamps the result to
                // 120..300 s. With the default 90 and skipCount 9: 90 / 1 = 90, raised to 120,
                // giving 120000 ms. With skipCount 0 the divisor is 0.0, the quotient is Infinity,
                // roundToLong gives Long.MAX_VALUE, and the clamp gives 300000 ms.
                val variableTimeBetweenInterstitials = firebaseTimeBetweenInterstitials / log10(MyApplication.instance.appUsageTrackerModule.skipCount + 1.0)
                val safeSeconds = variableTimeBetweenInterstitials.roundToLong().coerceIn(
                    120L,
                    300L,
                )
                return safeSeconds * 1000L
            }

            // The base for the variable gap, in seconds, defaulting to 90 without Remote Config or
            // for an unaccepted source.
            private fun getFirebaseTimeBetweenInterstitials(): Long {
                val firebaseTimeBetweenInterstitials = remoteConfig?.getValue("constant_time_between_interstitial")
                    ?: return 90L

                if (!FirebaseRemoteConfigValueSourceOk(firebaseTimeBetweenInterstitials.source)) {
                    return 90L
                }

                return firebaseTimeBetweenInterstitials.asLong()
            }

        }

    /**
     * The refresh interval is recomputed from Remote Config on each read: the seconds value times
     * 1000, with 120 s (120000 ms) when there is no config or the source is not accepted.
     */
    private val bannerParameters: BannerConfig = object : BannerConfig {
            override fun isEnabled(): Boolean = true

            override fun getRefreshIntervalMillis(): Long = restartTimeMillis

            val restartTimeMillis: Long
                get() {
                    val value = remoteConfig?.getValue("HUAWEI_RESTART_BANNER_SECONDS")
                        ?: return 120L * 1000

                    return (if (!FirebaseRemoteConfigValueSourceOk(value.source)) {
                        120L
                    } else {
                        value.asLong()
                    }) * 1000
                }
        }

    // endregion Ad Parameters

    // region Paid Events Listener
    override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
        // Maps the paid type to the waterfall ad type; the when has no else, so a new PaidAdType
        // entry needs a branch here.
        val adType = when (type) {
            PaidAdType.BANNER -> AdType2.BANNER
            PaidAdType.INTERSTITIAL -> AdType2.INTERSTITIAL
            PaidAdType.APP_OPEN -> AdType2.APP_OPEN_AD
            PaidAdType.NATIVE -> AdType2.NATIVE
        }
        // Internal revenue reporting and listener notification happen before the outside
        // onPaidEventListener is called.
        adEvents.onPaidEvent(adType, value)
        onPaidEventListener?.onPaidEvent(type, value)
    }

    /** The waterfalls' events, passed on to the interstitial events, the revenue report and the app's listeners. */
    private val adEvents = object : com.garlano.coreprovider.ads.listeners.AdListener2 {
        // Only interstitials reach interstitialEvents, and this getter is read on each event, so a
        // replaced object takes effect at once.
        override fun onAdRequested(adType: AdType2) {
            if (adType == AdType2.INTERSTITIAL) interstitialEvents.onLoadStart()
        }

        override fun onAdEvent(adEvent: AdEvent2, adType: AdType2, metadata: AdRequestLoadMetadata) {
            notify(AdEventListener2.OnAdEventMetadata(adEvent, adType, metadata))
        }

        override fun onAdLoaded(adType: AdType2) {
            notify(AdEventListener2.OnAdEvent(AdEventType.LOADED, adType))
        }

        // Load failures produce no notification to the app's listeners.
        override fun onAdFailed(adType: AdType2) {}

        override fun onPaidEvent(adType: AdType2, adValue: AdValue2) {
            // A paid event is reported to the LTV tracker (skipped once onDestroy has nulled it),
            // to the TROAS reporter, and then to the listeners with its value.
            reportAnalyticsLtv?.reportRevenue(adType, adValue)
            troasReporter?.reportTroas(adValue)
            notify(AdEventListener2.OnAdEvent(AdEventType.PAID, adType, adValue))
        }

        override fun onAdClicked() {
            // A click carries no ad type, so listeners receive null here.
            notify(AdEventListener2.OnAdEvent(AdEventType.CLICKED, null))
        }

        override fun onAdImpression(adType: AdType2) {
            if (adType == AdType2.INTERSTITIAL) interstitialEvents.onDisplayed()
            notify(AdEventListener2.OnAdEvent(AdEventType.SHOW, adType))
        }

        override fun onAdFailedToShow(adType: AdType2) {
            if (adType == AdType2.INTERSTITIAL) interstitialEvents.onShowFailed()
            notify(AdEventListener2.OnAdEvent(AdEventType.SHOW_FAILED, adType))
        }
    }

    /**
     * Delivers each event to every registered listener in order of registration, on the calling
     * thread.
     */
    private fun notify(event: AdEventListener2) = listeners.forEach { it.onAdEvent(event) }
    // endregion Paid Events Listener

    enum class State { NOT_INITIALIZED, INITIALIZED, RUNNING }
}
