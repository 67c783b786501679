package com.garlano.ituner.ad

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.banners.BannerDynamicParameters
import com.garlano.coreprovider.ads.banners.BannerWrapper
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialsCombinationRule
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.NativeWrapper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.usecase.AdsUseCase
import com.garlano.ituner.ad.usecase.AdsUseCaseImpl
import com.garlano.ituner.ad.usecase.ReportAnalyticsLtvUseCase
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
import kotlin.math.log10
import kotlin.math.roundToLong
import timber.log.Timber

object AdManager : AdsPaidEventListener {
    private val adPreferencesDataSource: AdPreferencesUseCase by lazy(::AdPreferencesDataSourceInitializer)

    private lateinit var application: Application
    private lateinit var useCase: AdsUseCase
    private var reportAnalyticsLtv: ReportAnalyticsLtvUseCase? = null
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var remoteConfigOnComplete: OnCompleteListener<Boolean>? = null

    private var interstitialWaterfall: InterstitialWrapper? = null
    private var bannerWaterfall: BannerWrapper? = null
    private var mrecBannersWaterfall: BannerWrapper? = null
    private var nativeWaterfall: NativeWrapper? = null
    private var appOpenAdsWaterfall: AppOpenAdsWrapper? = null

    private var initializedSDKs: Boolean = false
    private var createdCount: Int = 0
    private var startedCount: Int = 0
    private var state = State.NOT_INITIALIZED

    val nativeWrapper: NativeWrapper?
        get() = nativeWaterfall

    val appOpenParameters: AppOpenRemoteParameters?
        get() = appOpenAdsWaterfall?.remoteParameters

    var onPaidEventListener: AdsPaidEventListener? = null

    // region SDK Lifecycle
    @Synchronized
    fun onCreate(activity: Activity) {
        createdCount += 1
        val myApp = MyApplication.instance

        if (!initializedSDKs) {
            initializedSDKs = true
            application = activity.application
            useCase = AdsUseCaseImpl(application, myApp.metadataBundle)
            useCase.initAdSdks()
            reportAnalyticsLtv = ReportAnalyticsLtvUseCase(
                analyticsManager = myApp.analyticsManager,
                adPreferencesDataSource = adPreferencesDataSource,
                crashReporter = CrashReporterImpl,
            )
        }

        val consent = myApp.adsConsent
        initInterstitials(consent)
        initBanners(consent)
        initMrecBanners(consent)
        initNatives()
        state = State.INITIALIZED

        // State was just set to INITIALIZED, so this only tests isFree: remote config is never set
        // up for non-free users.
        if (isInitialized()) {
            initRemoteConfig()
        }

        // Runs after initRemoteConfig so that the first remoteConfigFetch and updateAppOpenState
        // here already have a config to read.
        initAppOpenAds(activity.application, consent)

    }

    @Synchronized
    fun onDestroy() {
        createdCount -= 1
        // Activities are counted so that only the last onDestroy tears the waterfalls down.
        // Earlier calls only decrement.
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
        // State is set to RUNNING before the check, so the check below only fails for non-free
        // users. Those users get the banner hidden and no waterfall started.
        state = State.RUNNING
        if (!isRunning()) {
            bannerContainer?.visibility = View.GONE
            return
        }

        interstitialWaterfall?.onStart(activity)
        bannerContainer?.let {
            it.visibility = View.VISIBLE
            bannerWaterfall?.onStart(activity, it)
        }

        remoteConfigFetch()
    }

    @Synchronized
    fun onStop() {
        startedCount -= 1
        // Only the last started activity to stop drops the state back to INITIALIZED and stops
        // interstitials and banners.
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
         * The value is only handed to the interstitial wrapper when it is constructed. Setting it
         * after that does not reach an existing wrapper.
         */
        @Synchronized get
        @Synchronized set

    fun canLoadInterstitials(): Boolean {
        if (!isRunning()) return false
        return interstitialWaterfall?.canLoadInterstitials() ?: false
    }

    fun showInterstitial() {
        if (!isRunning()) return
        interstitialWaterfall?.showInterstitial()
    }

    fun isAppOpenEnabled(): Boolean {
        return appOpenAdsWaterfall?.isEnabled ?: false
    }

    fun preloadAppOpen() {
        if (!isAtLeastInitialized()) return
        appOpenAdsWaterfall?.loadAd()
    }

    fun showAppOpen(activity: Activity): Boolean {
        if (!isAtLeastInitialized()) return false
        return appOpenAdsWaterfall?.showAdIfAvailable(activity) ?: false
    }

    fun isShowingAppOpen(): Boolean {
        if (!isAtLeastInitialized()) return false
        return appOpenAdsWaterfall?.isShowing ?: false
    }

    @Synchronized
    fun startMrecBanners(activity: Activity, bannerContainer: ViewGroup) {
        // Only starts while at least one activity is started (state RUNNING).
        if (state == State.RUNNING) {
            mrecBannersWaterfall?.onStart(activity, bannerContainer)
        }
    }

    @Synchronized
    fun stopMrecBanners() {
        mrecBannersWaterfall?.onStop()
    }

    // endregion

    val userLTV: Long
        get() = adPreferencesDataSource.getAnalyticsLtv()

    private fun isRunning(): Boolean = (state == State.RUNNING) && AppSettingsManager.isFree
    private fun isInitialized(): Boolean = (state == State.INITIALIZED) && AppSettingsManager.isFree
    /**
     * Non-free users are never treated as initialized, so every app-open call below is a no-op for
     * them.
     */
    private fun isAtLeastInitialized(): Boolean = if (!AppSettingsManager.isFree) {
        false
    } else {
        when (state) {
            State.NOT_INITIALIZED -> false
            State.INITIALIZED, State.RUNNING -> true
        }
    }

    private fun initInterstitials(consent: AdsConsent) {
        if (interstitialWaterfall == null) {
            interstitialWaterfall = InterstitialWrapper(
                interstitialFactory = useCase.interstitialFactory,
                interstitialDynamicParameters = interstitialParameters,
                adsConsent = consent,
                adPreferencesDataSource = adPreferencesDataSource,
                adsPaidEventListener = this,
                interstitialEvents = interstitialEvents,
            )
        }
        // The wrapper is kept across activities, but onCreate is forwarded on every activity
        // creation. The !! holds because it is assigned just above.
        interstitialWaterfall!!.onCreate()
    }

    private fun initBanners(consent: AdsConsent) {
        if (bannerWaterfall == null) {
            bannerWaterfall = BannerWrapper(
                bannerName = "normal",
                bannerFactory = useCase.bannerFactory,
                bannerDynamicParameters = bannerParameters,
                adsConsent = consent,
                adsPaidEventListener = this,
            )
        }
        bannerWaterfall!!.onCreate()
    }

    private fun initMrecBanners(consent: AdsConsent) {
        if (mrecBannersWaterfall == null) {
            mrecBannersWaterfall = BannerWrapper(
                bannerName = "MREC",
                bannerFactory = useCase.mrecBannerFactory,
                bannerDynamicParameters = bannerParameters,
                adsConsent = consent,
                adsPaidEventListener = this,
            )
        }
    }

    private fun initNatives() {
        if (nativeWaterfall == null) {
            nativeWaterfall = NativeWrapper(
                nativeAdsFactory = useCase.nativeAdsFactory,
                adsPaidEventListener = this,
            )
        }
    }

    private fun initAppOpenAds(application: Application, consent: AdsConsent) {
        if (appOpenAdsWaterfall == null) {
            appOpenAdsWaterfall = AppOpenAdsWrapper(
                appOpenAdsFactory = useCase.appOpenAdsFactory,
                adsConsent = consent,
                application = application,
                adsPaidEventListener = this,
            )
            // The first fetch is only attempted when the app-open wrapper is first created. Later
            // fetches come from onStart.
            remoteConfigFetch()
        }
        updateAppOpenState()
    }

    private fun updateAppOpenState() {
        // Returns silently until both remote config and the app-open wrapper exist. The fetch
        // listener calls this again later.
        val remoteConfigLocal = remoteConfig ?: return
        val appOpenLocal = appOpenAdsWaterfall ?: return
        val enabled = remoteConfigLocal.getBoolean("APP_OPEN_ADS_ENABLED")
        val params = remoteConfigLocal.getString("APP_OPEN_PARAMS")
        appOpenLocal.updateRemoteParameters(enabled, AppOpenRemoteParameters.parse(params))
    }

    // region RemoteConfig
    private fun initRemoteConfig() {
        if (remoteConfig != null) return
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // After every fetch the activated values are pushed to the use case and the app-open
        // wrapper, so changes apply without a restart.
        remoteConfigOnComplete = OnCompleteListener<Boolean> {
            Timber.d("Firebase finished fetching -> SUCCESS=${it.isSuccessful}")
            useCase.updateRemoteConfig()
            updateAppOpenState()
        }

        // Applies whatever values are already active before any fetch completes.
        useCase.updateRemoteConfig()
    }

    private fun remoteConfigFetch() {
        val remoteConfigLocal = remoteConfig ?: return
        val remoteConfigOnCompleteLocal = remoteConfigOnComplete ?: return

        val lastFetchTime = remoteConfigLocal.info.fetchTimeMillis
        val elapsedMillis = System.currentTimeMillis() - lastFetchTime
        // Fetches are throttled to one per 960000 ms (16 minutes) since the last fetch. Calls
        // inside that window only log.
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

    private val interstitialParameters: InterstitialDynamicParameters = object : InterstitialDynamicParameters {
            override fun testWaterfallTimeoutMillis(): Long {
                // Defaults to 86400000 ms (24 h) when there is no config, the source is static or
                // the value does not parse. A parse failure is also recorded to Crashlytics.
                val timeout = remoteConfig?.getValue("TEST_INTERSTITIALS_TIMEOUT_MILLIS") ?: return 86400000L
                if (!FirebaseRemoteConfigValueSourceOk(timeout.source)) {
                    return 86400000L
                }

                return runCatching { timeout.asLong() }
                    .onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
                    .getOrDefault(86400000L)
            }

            override fun getTimeToFirstInterstitialMillis(): Long {
                // The remote value is in seconds. The default is 600 s, returned as 600000 ms.
                val seconds = remoteConfig?.getValue("time_to_first_interstitial") ?: return 600L * 1000
                val finalSeconds = if (!FirebaseRemoteConfigValueSourceOk(seconds.source)) {
                    600L
                } else {
                    seconds.asLong()
                }

                return finalSeconds * 1000
            }

            override fun getClicksNeededForZappingInterstitial(): Int {
                // Without a usable remote value, 3 interactions are needed between interstitials.
                val clicks = remoteConfig?.getValue("interactions_between_interstitials")
                    ?: return 3

                return if (!FirebaseRemoteConfigValueSourceOk(clicks.source)) {
                    3L
                } else {
                    clicks.asLong()
                }.toInt()
            }

            override fun getClicksAndTimeCombination(): InterstitialsCombinationRule {
                return remoteConfig?.getValue("ADS_RULE_CLICKS_AND_TIME")?.takeIf { FirebaseRemoteConfigValueSourceOk(it.source) }
                    ?.asString()
                    ?.trim()
                    ?.run {
                        // The trimmed value selects AND only for "AND", "and", "E" or "e". Any
                        // other text, a missing config or a static source gives OR.
                        when (this) {
                            "AND", "and", "E", "e" -> InterstitialsCombinationRule.AND
                            else -> InterstitialsCombinationRule.OR
                        }
                    }
                    ?: InterstitialsCombinationRule.OR
            }

            override fun getFixedTimeBetweenInterstitialsMillis(): Long {
                val receivedSeconds = remoteConfig?.getValue("NEW_TIME_BETWEEN_INTERSTITIALS")

                // Missing, static-source or unparsable values fall back to 180 s. Negative values
                // become 0, so 180 s returns 180000 ms.
                val fixedSeconds = if (receivedSeconds == null || !FirebaseRemoteConfigValueSourceOk(receivedSeconds.source)) {
                    180L
                } else {
                    runCatching { receivedSeconds.asLong() }.getOrElse { 180L }
                }.coerceAtLeast(0)

                val fixedTimeBetweenInterstitialsMillis = fixedSeconds * 1000L
                return fixedTimeBetweenInterstitialsMillis
            }

            override fun getVariableTimeBetweenInterstitialsMillis(): Long {
                val firebaseTimeBetweenInterstitials = getFirebaseTimeBetweenInterstitials()
                // Sessions damp the remote base over log10(sessions + 1), then the result is
                // clamped to 120..300 s. With a base of 90: 1 session gives 90 / 0.301 ≈ 299 s, 2
                // sessions give 90 / 0.477 ≈ 189 s, and 9 sessions give 90 / 1 = 90, raised to 120
                // s. With 0 sessions the divisor is 0, so a positive base gives Infinity, which
                // rounds to Long.MAX_VALUE and clamps to 300 s.
                val variableTimeBetweenInterstitials = firebaseTimeBetweenInterstitials / log10(MyApplication.instance.appUsageTrackerModule.sessionsCount + 1.0)
                val safeSeconds = variableTimeBetweenInterstitials.roundToLong().coerceIn(
                    120L,
                    300L,
                )
                return safeSeconds * 1000L
            }

            private fun getFirebaseTimeBetweenInterstitials(): Long {
                // Base for the variable interval in seconds, 90 when there is no usable remote
                // value.
                val firebaseTimeBetweenInterstitials = remoteConfig?.getValue("constant_time_between_interstitial")
                    ?: return 90L

                if (!FirebaseRemoteConfigValueSourceOk(firebaseTimeBetweenInterstitials.source)) {
                    return 90L
                }

                return firebaseTimeBetweenInterstitials.asLong()
            }

        }

    private val bannerParameters: BannerDynamicParameters = object : BannerDynamicParameters {
            override val restartTimeMillis: Long
                get() {
                    // The remote value is in seconds. The default is 120 s, returned as 120000 ms.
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
        // After the last onDestroy, reportAnalyticsLtv is null, so LTV is no longer recorded, but
        // the external listener is still notified.
        reportAnalyticsLtv?.invoke(type, value)
        onPaidEventListener?.onPaidEvent(type, value)
    }
    // endregion Paid Events Listener

    enum class State { NOT_INITIALIZED, INITIALIZED, RUNNING }
}
