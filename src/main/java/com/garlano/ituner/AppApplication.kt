/*
 * Bootstraps the whole app process, then wires ads, consent, billing, analytics and usage tracking
 * to one another and to activity and process lifecycle events. onCreate runs the setup steps in a
 * fixed order, because later steps read lateinit fields assigned by earlier ones: tracker, then
 * analytics, then unlock store, then consent, ads and billing. Ad network setup is deferred into a
 * coroutine that waits for consent and skips networks when the app is unlocked. Consent results
 * fan out through listeners to analytics and to each network. Subclasses supply keys, SKUs and
 * repositories through the abstract hooks at the end.
 */
package com.garlano.ituner

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdNetwork
import com.garlano.coreprovider.ads.networks.applovin.AppLovinAdNetwork
import com.garlano.coreprovider.ads.networks.bigo.BigoAdNetwork
import com.garlano.coreprovider.ads.networks.digitalturbine.DigitalTurbineAdNetwork
import com.garlano.coreprovider.ads.networks.hybid.HybidAdNetwork
import com.garlano.coreprovider.ads.networks.inmobi.InMobiAdNetwork
import com.garlano.coreprovider.ads.networks.mintegral.MintegralAdNetwork
import com.garlano.coreprovider.ads.networks.mobilefuse.MobileFuseAdNetwork
import com.garlano.coreprovider.ads.networks.moloco.MolocoConsentManager
import com.garlano.coreprovider.ads.networks.pangle.PangleConsentManager
import com.garlano.coreprovider.ads.networks.pubmatic.PubmaticConsentManager
import com.garlano.coreprovider.ads.networks.smaato.SmaatoConsentManager
import com.garlano.coreprovider.ads.networks.tappx.TappxConsentManager
import com.garlano.coreprovider.ads.networks.vungle.VunglePrivacy
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.GoogleConsentManager
import com.garlano.coreprovider.consent.awaitConsent
import com.garlano.coreprovider.consent.listeners.ConsentInfoListener
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.iabtcf.model.ConsentStatus
import com.garlano.iabtcf.utils.IabTcfConsentReader
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.ad.AdsImplementation
import com.garlano.ituner.ad.listener.AdEventListener2
import com.garlano.ituner.ad.listener.AdEventType
import com.garlano.ituner.ad.listener.AdListener2
import com.garlano.ituner.ad.stats.AdRatioTracker
import com.garlano.ituner.application.ActivityLifecycleAdapter
import com.garlano.ituner.application.AppState
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.appunlock.AppUnlockStore
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.AnalyticsManager.GdprUserState
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.auto.AutoModeHelper
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usagetracker.UsageSyncManager
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.ituner.usagetracker.UsageTrackerImpl
import com.garlano.ituner.utils.SleepTimerHelper
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.api.MetadataClient
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.garlano.xmode.XmodeWrapper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.tordato.cyvonex.CyvoNexSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import java.time.Instant
import com.garlano.monedata.MonedataWrapper
import com.tordato.utils.tracking.TrackingConsent
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Abstract base for the application class; a subclass fills in the abstract hooks, and companion
 * accessors expose the single instance once onCreate has stored it.
 */
abstract class AppApplication : MultiDexApplication() {

    /**
     * Startup performance trace, created in setupAppCreatedTrace and started by the first activity
     * start. stopStartupTrace stops it at most once, then nulls it.
     */
    private var startTrace: Trace? = null

    /**
     * Assigned early in onCreate; setup steps after that read its skipCount, zappingCount and
     * session state.
     */
    lateinit var appUsageTrackerModule: UsageTracker

    /**
     * Created by the subclass hook, and needed by the consent, billing and ad listeners registered
     * later in onCreate.
     */
    lateinit var analyticsManager: AnalyticsManager

    lateinit var appUnlockRepository: AppUnlockRepository

    /**
     * Assigned in setupBilling. Its unlock callbacks drive appUnlockRepository and AdManager.
     */
    lateinit var billingModule: BillingManager

    lateinit var homeTabsRepository: HomeTabsRepository

    /**
     * Assigned in setupConsentListener before initAdsSdk runs. Every ad network setup adds its own
     * listener to it.
     */
    lateinit var adsConsent: AdsConsent

    /**
     * Assigned in setupGamesAndLifecycle. That runs before setupAppCreatedTrace registers the ad
     * listener that decrements it on interstitial shows.
     */
    lateinit var gamesRepository: GamesRepository

    /**
     * Guards databaseRef so that the check and the reopen in getDatabase, and the replacement in
     * resetDatabase, never interleave.
     */
    private val lock = Any()

    /**
     * Cached greenDAO session, filled lazily by getDatabase or replaced by resetDatabase.
     */
    private val databaseRef = AtomicReference<DaoSession?>()

    /**
     * Default shared preferences, opened on first access. The preference defaults, the ratio
     * tracker and sleep timer restore all read this one instance.
     */
    val sharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    /**
     * One Moshi instance shared by ApiClient, MetadataClient and HomeTabsRepository, built on
     * first use.
     */
    val moshi: Moshi by lazy { Moshi.Builder().build() }

    /**
     * Order matters throughout: each step below may depend on fields assigned by an earlier one.
     * For example, setupConsentListener calls initAdsSdk, which needs analyticsManager and
     * appUnlockRepository, so both are assigned first.
     */
    override fun onCreate() {
        super.onCreate()
        // Stored before any other work so that the companion accessors already work inside
        // subclass hooks and the helpers called below.
        sInstance = this
        // Subclass hook that runs before Crashlytics logging, preferences, the API clients or any
        // lateinit field is set up.
        onCreateStarted()
        setupMediaService()
        FirebaseCrashlytics.getInstance().log("MyApplication onCreate()")

        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {})
        initPicasso()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        PreferenceManager.setDefaultValues(this, R.xml.b, false)
        initPreferenceDefaults()

        // Manifest meta-data bundle. A missing bundle gives an empty API key here, but
        // initApplicationData and initAdsSdk throw on the same condition.
        val appDataVal = getAppMetaData()

        val apiKey = appDataVal?.getString(getString(R.string.T)) ?: ""
        ApiClient.init(this, moshi)
        MetadataClient.init(this, apiKey, getString(R.string.g0), moshi)

        // Must precede onUsageTrackerCreated and the coroutine below, which read this field.
        appUsageTrackerModule = UsageTrackerImpl(this)

        // Called before analyticsManager exists, so the hook must not touch it.
        onUsageTrackerCreated()

        analyticsManager = createAnalyticsManager()
        appUnlockRepository = AppUnlockStore(this)
        // On IO, a first session (skipCount 0 or 1 with no active session) records the current
        // epoch seconds and version name on the tracker and in analytics. Afterwards the subclass
        // startup tasks run, whether or not this was a first session.
        GlobalScope.launch(Dispatchers.IO) {
            val session = appUsageTrackerModule
            // first session: record the install time and version
            if (session.skipCount <= 1 && !appUsageTrackerModule.isSessionActive) {
                val eventTime = Instant.now().epochSecond
                appUsageTrackerModule.recordEvent(eventTime, getVersionName())
                analyticsManager.setFirstSessionTimestamp(eventTime)
                analyticsManager.setFirstSessionVersion(getVersionName())
            }
            runStartupTasks()
        }

        // Needs appUnlockRepository and appUsageTrackerModule, both assigned above.
        initApplicationData()
        recordFirstLaunch()

        // Uses the analytics manager assigned above to report the stored interstitial ratio.
        AdRatioTracker.shared.loadAndReport(sharedPreferences, analyticsManager)

        // Creates adsConsent and starts ad SDK initialization. setupBilling runs after it, so
        // AdManager.onUnlocked is never reached before AdManager.initialize.
        setupConsentListener()
        setupBilling()
        registerLifecycleCallbacks()
        homeTabsRepository = HomeTabsRepository(this, moshi)

        // Must run before setupAppCreatedTrace, whose ad listener uses gamesRepository.
        setupGamesAndLifecycle()

        // Creates startTrace, which the tracker registered on the next line starts.
        setupAppCreatedTrace()
        // Registered after the trace exists, so the first activity start has a trace to start.
        registerActivityTracker()
        detectLocationPermission()
    }

    /**
     * Reads the <meta-data> entries of this package's manifest. It returns null, after printing
     * the stack trace, when the package lookup fails, and also when the manifest declares no
     * meta-data.
     */
    fun getAppMetaData(): Bundle? {
        return try {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            appInfo.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Looks up this process's name by matching its pid among the running app processes. It returns
     * null when the system gives no list or no entry matches.
     */
    fun getCurrentProcessName(): String? {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        val processInfo = activityManager.runningAppProcesses ?: return null
        return processInfo.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * Unconditionally replaces the cached session with one freshly obtained from DatabaseManager,
     * under the same lock as getDatabase.
     */
    fun resetDatabase() {
        synchronized(lock) {
            val opened = DatabaseManager.getSession(this)
            databaseRef.set(opened)
        }
    }

    /**
     * Returns the cached session, obtaining a new one from DatabaseManager first if none is cached
     * or its database handle is null or closed. The lock makes concurrent callers share one
     * replacement instead of each opening their own.
     */
    fun getDatabase(): DaoSession {
        synchronized(lock) {
            // A session whose underlying database has been closed counts as stale and is replaced,
            // the same as a missing one.
            var db = databaseRef.get()
            // reopen when there is no session or its database was closed
            if (db == null || db.database == null || !db.database.isOpen) {
                db = DatabaseManager.getSession(this)
                databaseRef.set(db)
            }
            return db
        }
    }

    /**
     * Only an interstitial SHOW has its own handling here. Every event, including that one and
     * metadata events, is then forwarded to the subclass through onAdEvent.
     */
    private fun handleAdEvent(event: AdEventListener2) {
        when (event) {
            is AdEventListener2.OnAdEvent -> {
                when (event.type) {
                    AdEventType.SHOW -> {
                        when (event.format) {
                            // Each shown interstitial decrements the games repository and updates
                            // the stored interstitial ratio in preferences.
                            AdType2.INTERSTITIAL -> {
                                gamesRepository.decrement()
                                AdRatioTracker.shared.onInterstitialShown(sharedPreferences)
                            }
                            null,
                            AdType2.BANNER,
                            AdType2.BANNER_MREC,
                            AdType2.APP_OPEN_AD,
                            AdType2.REWARDED,
                            AdType2.REWARDED_INTERSTITIAL,
                            AdType2.NATIVE -> {
                            }
                        }
                    }
                    AdEventType.LOADED,
                    AdEventType.PAID,
                    AdEventType.CLICKED,
                    AdEventType.SHOW_FAILED -> {
                    }
                }
            }
            is AdEventListener2.OnAdEventMetadata -> {
            }
        }

        // Runs after the built-in handling, so the subclass sees the event once the repository and
        // ratio have been updated.
        onAdEvent(event)
    }

    /**
     * Shows an app open ad on resume only when the AdManager parameters enable it and the session
     * count has reached the threshold. For example, with showOnResumeAfterSession 3, a skipCount
     * of 2 shows nothing and 3 or more shows the ad.
     */
    private fun maybeShowAppOpenAd(activity: Activity) {
        val session = appUsageTrackerModule.skipCount
        val adManager = AdManager
        val params = adManager.appOpenParameters
        if (params.isEnabledShowOnResume && session >= params.showOnResumeAfterSession) {
            adManager.showAppOpen2(activity, true)
        }
    }

    /**
     * Returns the package version code, or -1 when the package info lookup throws
     * NameNotFoundException.
     */
    fun getVersionCode(): Int {
        try {
            return getPackageInfo2(this).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * Returns the package version name. Only NameNotFoundException is caught, and it becomes an
     * empty string.
     */
    fun getVersionName(): String {
        try {
            return getPackageInfo2(this).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Reports the strongest location permission currently granted to analytics.
     */
    fun detectLocationPermission() {
        val coarse = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val fine = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Fine wins over coarse. With both granted the value is "FINE"; with only coarse,
        // "COARSE"; with neither, "REJECTED".
        val granted = if (fine) "FINE" else if (coarse) "COARSE" else "REJECTED"

        analyticsManager.setLocationPermission(granted)
    }

    // Starts every ad network setup in parallel and waits for all of them
    private suspend fun loadRemoteConfigs(): Unit = coroutineScope {
        // Consent values are read once, before the children start, so every network sees the same
        // snapshot.
        val personalized = adsConsent.isPersonalized
        val tcString = adsConsent.tcString()
        // The children inherit the caller's dispatcher, so the setups run concurrently. If one
        // throws, coroutineScope cancels the rest and rethrows to the caller.
        joinAll(
            launch { setupAmazon() },
            launch { setupApplovin() },
            launch { setupBigo() },
            launch { setupDigitalTurbine() },
            launch { setupHybid() },
            launch { setupInMobi(personalized, tcString) },
            launch { setupMintegral() },
            launch { setupMobileFuse() },
            launch { setupMoloco() },
            launch { setupPangle() },
            launch { setupPubmatic() },
            launch { setupSmaato() },
            launch { setupTappx() },
            launch { setupConsentTracking() },
            launch { setupVungle() }
        )
    }

    /**
     * Initializes AdManager synchronously, then defers network setup and the consent listeners
     * until consent is available. It throws when the manifest meta-data bundle is missing.
     */
    fun initAdsSdk() {
        val data = getAppMetaData() ?: throw RuntimeException("App metadata bundle from AndroidManifest can't be null!")
        AdManager.initialize(this, adsConsent, analyticsManager, data, getApiKey(), isTestMode())

        // The order inside is fixed: wait for consent, notify AdManager, optionally set up every
        // network and wait for all of them, then register the consent info and analytics
        // listeners.
        GlobalScope.launch {
            adsConsent.awaitConsent()
            val adManager = AdManager
            adManager.onConsentReady()
            val isUnlocked = appUnlockRepository.isUnlocked()
            // The implementation is checked only after consent, once AdManager.onConsentReady has
            // run.
            val isNotX3M = adManager.implementation() != AdsImplementation.X3M
            // the ad networks are only set up for locked apps outside the X3M implementation
            if (!isUnlocked && isNotX3M) {
                // This suspends until every network setup has finished, so the listeners
                // registered below are added after the network ones.
                loadRemoteConfigs()
            }

            setupConsentInfoListener()
            setupAnalyticsConsent()
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {})
    }

    /**
     * Restores the sleep timer only in the main process, and only when the stored long preference
     * is nonzero. Other processes and a zero value leave the timer untouched.
     */
    fun checkFirstLaunchSettings() {
        if (getCurrentProcessName() == getMainProcessName() && PrefsHelper.getLong(this, R.string.U0, 0L) != 0L) {
            SleepTimerHelper.restore(this, sharedPreferences)
        }
    }

    /**
     * Reads nine string resources: the first is passed to initialize, and the other eight, in the
     * order listed, fill the slots object.
     */
    private fun setupAmazon() {
        val tokenP = getString(R.string.v)
        val tokenN = getString(R.string.z)
        val idP = getString(R.string.w)
        val tokenM = getString(R.string.A)
        val idL = getString(R.string.y)
        val idK = getString(R.string.B)
        val idH = getString(R.string.x)
        val idIMedium = getString(R.string.D)
        val idEMedium = getString(R.string.C)

        val slots = AmazonAdNetwork.Slots(tokenN, idP, tokenM, idL, idK, idH, idIMedium, idEMedium)

        // The consent listener is added after initialization, so consent changes reach an
        // initialized network.
        runSafely { AmazonAdNetwork.initialize(this, tokenP, slots) }
        adsConsent.addListener(AmazonConsentListener())
    }

    @Synchronized
    fun stopStartupTrace() {
        if (!AdManager.isInitialized()) {
            return
        }
        startTrace?.let { trace ->
            startTrace = null
            trace.stop()
        }
    }

    private fun initPreferenceDefaults() {
        val p = sharedPreferences
        val timerTimeKey = getString(R.string.k0)
        val hasTimerTime = p.contains(timerTimeKey)
        val timerFadeKey = getString(R.string.T0)
        val hasTimerFade = p.contains(timerFadeKey)
        // Only keys missing from the preferences are written, so values the user already set
        // survive. A fresh install gets "08:00" and 15.
        PrefsHelper.edit(this) { editor: SharedPreferences.Editor ->
            if (!hasTimerTime) {
                editor.putString(timerTimeKey, "08:00")
            }
            if (!hasTimerFade) {
                editor.putInt(timerFadeKey, 15)
            }
        }
        // Runs after the defaults are written, so the sleep timer restore reads a complete set of
        // preferences.
        checkFirstLaunchSettings()
    }

    private fun setupBilling() {
        val appData = getAppMetaData()
        // The billing key comes from the manifest meta-data, or an empty string when the bundle or
        // key is absent.
        val key = appData?.getString(getString(R.string.S)) ?: ""
        billingModule = BillingManager.instance(this, getBillingSkus(), key)
        // The unlock check drives both directions: true unlocks and notifies AdManager, false
        // relocks the repository.
        billingModule.checkUnlocked(object : BillingManager.UnlockCallback {
            override fun onUnlockChanged(isUnlocked: Boolean) {
                if (isUnlocked) {
                    appUnlockRepository.unlock()
                    AdManager.onUnlocked()
                } else {
                    appUnlockRepository.relock()
                }
            }
        })
        billingModule.addListener(object : BillingManager.PurchaseListener {
            override fun onPurchaseUpdated(skuPrice: SkuPrice?, alreadyOwned: Boolean) {
                // The provider reports a new, verified purchase with alreadyOwned false; an item
                // the store says is already owned is reported without verification and changes no
                // unlock state here (the verified restore of checkUnlocked covers it).
                val success = !alreadyOwned
                // The subclass is told about every purchase update, with success false for an
                // already-owned item.
                onPurchaseResult(skuPrice, success)
                if (success) {
                    appUnlockRepository.unlock()
                    AdManager.onUnlocked()
                }
            }
        })
    }

    /**
     * Starts observing the connection through AutoModeHelper as the first setup step after the
     * instance is stored.
     */
    private fun setupMediaService() {
        AutoModeHelper(this).observeConnection()
    }

    /**
     * Creates the consent manager, arranges a one-time consent info request, and then starts the
     * ad SDK.
     */
    private fun setupConsentListener() {
        adsConsent = GoogleConsentManager(this)

        // Consent info needs an Activity, so it is requested from the first created activity. The
        // callback then unregisters itself, so later activities do not request it again.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                adsConsent.requestConsentInfo(activity)
                unregisterActivityLifecycleCallbacks(this)
            }
        })
        initAdsSdk()
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter {})
    }

    /**
     * Registered in initAdsSdk only after consent and any network setup have completed.
     */
    private fun setupConsentInfoListener() {
        adsConsent.addConsentInfoListener(object : ConsentInfoListener {
            override fun onConsentInfoUpdated(
                isGdprApplicable: Boolean,
                isConsentRequired: Boolean,
                isFormAvailable: Boolean
            ) {
                // When consent is not required, AdManager is notified and the consent form is
                // preloaded on the main thread.
                if (!isConsentRequired) {
                    AdManager.onConsentInfoUpdated()
                    // A null loaded flag counts as not loaded, so the form is requested in that
                    // case too.
                    if (adsConsent.consentFormLoaded != true) {
                        Handler(Looper.getMainLooper()).post { adsConsent.loadConsentForm(true) }
                    }
                }
            }
        })
        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {}

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {}
        })
    }

    /**
     * Creates the startup trace and registers an ad listener that sends every event through
     * handleAdEvent.
     */
    private fun setupAppCreatedTrace() {
        startTrace = Trace.create("APP_CREATED_TO_PLAY_CLICKED_V2")
        // Starts true so the very first foreground entry is skipped; it flips to false on that
        // first start and stays false.
        val metadataReceived = AtomicBoolean(true)
        val activityResumeCounter = AtomicInteger(0)

        // The counter tracks started minus stopped activities, so a 0-to-1 transition means the
        // app came to the foreground.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter {
            override fun onActivityStarted(activity: Activity) {
                // show an app open ad when the app comes back to the foreground
                if (activityResumeCounter.getAndIncrement() == 0 && !metadataReceived.getAndSet(false)) {
                    // Worked case: at launch the counter is 0 and the flag is true, so no ad is
                    // shown. After all activities stop and one starts again, the counter is 0 and
                    // the flag is false, so an ad may be shown.
                    maybeShowAppOpenAd(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                activityResumeCounter.decrementAndGet()
            }
        })

        AdManager.addListener(object : AdListener2 {
            override fun onAdEvent(event: AdEventListener2) {
                handleAdEvent(event = event)
            }
        })
    }

    /**
     * Tracks consent outcomes in analytics. It is registered after consent is available, so
     * isPersonalized reflects the resolved state.
     */
    private fun setupAnalyticsConsent() {
        val isPersonalized = adsConsent.isPersonalized
        // When AdManager reports a first launch, the first consent result is treated as the
        // initial answer rather than a later change.
        val isFirstResult = AtomicBoolean(AdManager.isFirstLaunch())
        // Seeds whether personalized ads were already allowed. It is false when the ads are not
        // personalized; otherwise it is the stored personalized consent, with null read as false.
        val hadPersonalizedAds = if (!isPersonalized) {
            AtomicBoolean(false)
        } else {
            AtomicBoolean(adsConsent.personalizedAdsConsent ?: false)
        }
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentCompleted(granted: Boolean) {
                analyticsManager.logEvent(AnalyticsEvent.ConsentFlowCompleted)
                // Logs the no-consent event only when consent is no longer required, the user did
                // not grant it, and personalized ads were not allowed before.
                if (!adsConsent.isConsentRequired()) {
                    val hadPersonalized = hadPersonalizedAds.get()
                    if (!granted && !hadPersonalized) {
                        analyticsManager.logEvent(AnalyticsEvent.ConsentFlowCompletedWithoutConsent)
                    }
                }
            }

            override fun onDoNotSellChanged(optOut: Boolean) {}

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                // Read and cleared atomically, so exactly one update is treated as the first.
                val wasFirstResult = isFirstResult.getAndSet(false)
                reportConsentStatus()
                when (result.adsMode) {
                    ConsentStatus.PERSONALIZED -> analyticsManager.logEvent(AnalyticsEvent.CmpAllowPersonalizedAds)
                    ConsentStatus.NON_PERSONALIZED -> analyticsManager.logEvent(AnalyticsEvent.CmpNonPersonalizedAds)
                    ConsentStatus.LIMITED_ADS -> analyticsManager.logEvent(AnalyticsEvent.CmpLimitedAds)
                    ConsentStatus.NONE -> analyticsManager.logEvent(AnalyticsEvent.CmpUnknown)
                }
                // Only PERSONALIZED maps to CONSENTED; every other mode, including NONE, is
                // reported as REJECTED.
                val userState = when (result.adsMode) {
                    ConsentStatus.PERSONALIZED -> GdprUserState.CONSENTED
                    ConsentStatus.NON_PERSONALIZED,
                    ConsentStatus.LIMITED_ADS,
                    ConsentStatus.NONE -> GdprUserState.REJECTED
                }
                analyticsManager.setGdprPopupResult(userState)
                // a later change made by the user
                if (!wasFirstResult && !isCached) {
                    // A later, non-cached result updates the seed used by onConsentCompleted and
                    // logs whether the re-shown popup was accepted or rejected.
                    val personalized = when (result.adsMode) {
                        ConsentStatus.PERSONALIZED -> true
                        ConsentStatus.NON_PERSONALIZED,
                        ConsentStatus.LIMITED_ADS,
                        ConsentStatus.NONE -> false
                    }
                    hadPersonalizedAds.set(personalized)
                    if (personalized) {
                        analyticsManager.logEvent(AnalyticsEvent.CmpConsentAcceptedRepopup)
                        return
                    }
                    analyticsManager.logEvent(AnalyticsEvent.CmpConsentRejectedRepopup)
                }
            }
        })
    }

    /**
     * Launches a coroutine that reads the stored TCF purpose ids and passes four consent flags to
     * analytics; the returned Job is not awaited by the caller.
     */
    private fun reportConsentStatus(): Job {
        return GlobalScope.launch {
            runSafely {
                val reader = IabTcfConsentReader
                // Purposes the user consented to and those allowed by legitimate interest are
                // merged, so an id from either list counts.
                val purposes = reader.getConsentedPurposeIds(this@AppApplication) union
                    reader.getLegitimateInterestPurposeIds(this@AppApplication)
                // Example: purposes {1, 3} give basic ads and storage true but measurement false
                // (no 7) and personalized false (no 4).
                val basicAdsConsent = purposes.contains(1)
                val measurementConsent = purposes.contains(1) && purposes.contains(7)
                val personalizedAdsConsent = purposes.contains(3) && purposes.contains(4)
                val storageConsent = purposes.contains(1)
                analyticsManager.setConsent(
                    measurementConsent,
                    storageConsent,
                    basicAdsConsent,
                    personalizedAdsConsent
                )
            }
        }
    }

    /**
     * Creates the games repository and ties usage tracking and the start and stop game actions to
     * the process lifecycle.
     */
    private fun setupGamesAndLifecycle() {
        gamesRepository = createGamesRepository()
        // Reports the session count to the repository asynchronously, without blocking onCreate.
        GlobalScope.launch {
            val sessionCount = appUsageTrackerModule.skipCount
            gamesRepository.onSessionStarted(sessionCount)
        }
        // Process-level callbacks: onStart fires when the app as a whole enters the foreground,
        // and onStop when it leaves, not on each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            // An expired session is restarted before the game start action runs.
            override fun onStart(owner: LifecycleOwner) {
                UsageSyncManager.restartSessionIfExpired(appUsageTrackerModule)
                GlobalScope.launch { GamesStartAction(MyApplication.getInstance()).run() }
            }

            // The last sync time is recorded before the game stop action is launched.
            override fun onStop(owner: LifecycleOwner) {
                UsageSyncManager.updateLastSync(appUsageTrackerModule)
                GlobalScope.launch { GamesStopAction(MyApplication.getInstance()).run() }
            }
        })
    }

    val isDarkMode: Boolean
        get() {
            val current = resources.configuration.uiMode
            return (current and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        }

    /**
     * Returns false when there is no active network as well as when one exists but is not
     * connected.
     */
    fun isNetworkConnected(): Boolean {
        val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network: NetworkInfo? = cm.activeNetworkInfo
        return network != null && network.isConnected
    }

    val isTablet: Boolean
        get() = resources.getBoolean(R.bool.b)

    /**
     * Reads AUTO_CLOSE_SECONDS from Remote Config. If the value comes from neither the in-app
     * defaults nor the fetched config, it returns 15.
     */
    fun fetchAutoCloseSeconds(): Int {
        val value = FirebaseRemoteConfig.getInstance().getValue("AUTO_CLOSE_SECONDS")
        val source = value.source
        // Example: a fetched value of 30 returns 30; a key with no default and no remote value has
        // the static source and returns 15.
        if (source != FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT && source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return 15
        }
        return value.asLong().toInt()
    }

    private fun initPicasso() {
        try {
            // The disk cache limit is 5 * 1024 * 1024 = 5,242,880 bytes.
            val downloader = OkHttp3Downloader(this, (5 * 1024 * 1024).toLong())
            val piccasso = Picasso.Builder(this)
                .downloader(downloader)
                .build()
            Picasso.setSingletonInstance(piccasso)
        } catch (e: IllegalStateException) {
            // the singleton instance was already set
        }
    }

    /**
     * Starts the startup trace on the first foreground entry of the process only.
     */
    private fun registerActivityTracker() {
        // Same started-minus-stopped count as in setupAppCreatedTrace, kept separately here.
        val resumedCount = AtomicInteger(0)
        val primed = AtomicBoolean(false)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter {
            override fun onActivityStarted(activity: Activity) {
                // The first start sees count 0 and primed false, so the trace starts and primed
                // becomes true. Every later foreground entry finds primed true and does nothing.
                if (resumedCount.getAndIncrement() == 0 && !primed.getAndSet(true)) {
                    startTrace?.start()
                }
            }

            override fun onActivityStopped(activity: Activity) {
                resumedCount.decrementAndGet()
            }
        })
    }

    /**
     * Configures AppState from two manifest meta-data values plus the unlock store and usage
     * tracker. It throws Error if the meta-data bundle is missing.
     */
    private fun initApplicationData() {
        val appData = getAppMetaData() ?: throw Error("could not access metadata")
        val token = appData.getString(getString(R.string.T))
        val machineId = appData.getString(getString(R.string.R))
        // Both meta-data values must be present; a missing one fails the non-null assertion and
        // aborts onCreate.
        AppState.configure(token!!, machineId!!, appUnlockRepository, appUsageTrackerModule)
        // The geolocation load runs on IO and may still be running after onCreate returns.
        GlobalScope.launch(Dispatchers.IO) {
            AppState.loadGeolocation(this@AppApplication)
        }
    }

    /**
     * The boolean preference defaults to true, so the first call flips it to false and stores the
     * current time in milliseconds. Later calls change nothing.
     */
    fun recordFirstLaunch() {
        if (PrefsHelper.getBoolean(this, R.string.q0, true)) {
            PrefsHelper.putBoolean(this, R.string.q0, false)
            PrefsHelper.putLong(this, R.string.n0, System.currentTimeMillis())
        }
    }

    /**
     * Initializes HyBid with a key from string resources, then adds its consent listener.
     */
    private fun setupHybid() {
        runSafely { HybidAdNetwork.initialize(this, getString(R.string.P)) }

        adsConsent.addListener(HybidConsentListener())
    }

    /**
     * Initializes InMobi and forwards CCPA opt-out and TCF string changes to it.
     */
    private fun setupInMobi(x3mGamesPlaceholderOn: Boolean, key: String?) {
        runSafely { InMobiAdNetwork.init() }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                // Failures here are recorded to Crashlytics instead of being thrown out of the
                // listener.
                runCatching {
                    InMobiAdNetwork.setCcpaConsent(adsConsent.isPersonalized, optOut)
                }.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                runSafely { InMobiAdNetwork.setGdprConsent(true, result.tcString) }
            }
        })
    }

    /**
     * Initializes Mintegral and maps consent changes onto it.
     */
    private fun setupMintegral() {
        runSafely { MintegralAdNetwork.init() }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                // Opting out of sale becomes user consent false, and staying in becomes true.
                runSafely { MintegralAdNetwork.setUserConsent(this@AppApplication, !optOut) }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                val gdprApplies = result.gdprApplies
                runSafely { MintegralAdNetwork.setGdprConsent(this@AppApplication, gdprApplies) }
            }
        })
    }

    /**
     * Initializes MobileFuse and adds its consent listener.
     */
    private fun setupMobileFuse() {
        runSafely { MobileFuseAdNetwork.initialize(this) }

        adsConsent.addListener(MobileFuseConsentListener())
    }

    /**
     * Initializes the Moloco consent manager and adds its listener.
     */
    private fun setupMoloco() {
        runSafely { MolocoConsentManager.init(this) }

        adsConsent.addListener(MolocoConsentListener())
    }

    /**
     * Initializes Pangle and maps opt-out and additional consent onto it.
     */
    private fun setupPangle() {
        runSafely { PangleConsentManager.initSdk(this) }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                // The opt-out flag is inverted, so optOut true passes false.
                runSafely { PangleConsentManager.setPaConsent(this@AppApplication, !optOut) }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                runSafely {
                    PangleConsentManager.applyAdditionalConsent(this@AppApplication, result.isPersonalized, result.additionalConsent)
                }
            }
        })
    }

    /**
     * Passes the app store URL from AppState, which initApplicationData configured earlier in
     * onCreate, then adds the PubMatic listener.
     */
    private fun setupPubmatic() {
        runSafely {
            val appName = AppState.appStoreUrl
            PubmaticConsentManager.setAppStoreUrl(appName)
        }

        adsConsent.addListener(PubMaticConsentListener())
    }

    /**
     * Initializes Smaato and maps opt-out and additional consent onto it.
     */
    private fun setupSmaato() {
        runSafely { SmaatoConsentManager.initSdk(this, "SMAATO_PUBLISHER_ID") }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                runSafely { SmaatoConsentManager.applyCcpaConsent(this@AppApplication, !optOut) }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                runSafely {
                    SmaatoConsentManager.applyAdditionalConsent(this@AppApplication, result.isPersonalized, result.additionalConsent)
                }
            }
        })
    }

    /**
     * Turns off Tappx's automatic privacy disclaimer and maps consent changes onto it.
     */
    private fun setupTappx() {
        runSafely { TappxConsentManager.disableAutoPrivacyDisclaimer(this) }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                // As with InMobi, a failure is recorded to Crashlytics and not rethrown.
                runCatching {
                    TappxConsentManager.applyPersonalInfoConsent(this@AppApplication, !optOut)
                }.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                runSafely {
                    TappxConsentManager.applyGdprConsent(this@AppApplication, true, result.gdprApplies, result.tcString)
                }
            }
        })
    }

    /**
     * Refreshes tracking consent and starts Monedata with the current session and zapping counts
     * and the current personalization flag.
     */
    private fun setupConsentTracking() {
        TrackingConsent.refresh(this)
        MonedataWrapper.start(
            this,
            getString(R.string.monedata_asset_key),
            appUsageTrackerModule.skipCount,
            appUsageTrackerModule.zappingCount.toLong()
        )
        MonedataWrapper.setConsent(adsConsent.isPersonalized)
        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                GlobalScope.launch(Dispatchers.IO) { }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                // Each consent update pushes the personalization flag and TCF string to Monedata,
                // syncs CyvoNex and updates Xmode, all off the main thread.
                GlobalScope.launch(Dispatchers.IO) {
                    MonedataWrapper.setConsent(result.isPersonalized)
                    MonedataWrapper.onTcStringChanged(result.tcString)
                    CyvoNexSdk.syncState()
                    XmodeWrapper.updatedGdprStatus(this@AppApplication, result.isPersonalized)
                }
            }
        })
    }

    /**
     * Resets Vungle's privacy state.
     */
    private fun setupVungle() {
        runSafely { VunglePrivacy.INSTANCE.reset() }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {}

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {}
        })
    }

    /**
     * Initializes AppLovin and adds its consent listener.
     */
    private fun setupApplovin() {
        runSafely { AppLovinAdNetwork.initialize(this) }

        adsConsent.addListener(AppLovinConsentListener())
    }

    /**
     * Prepares Bigo and forwards do-not-sell and personalization changes to it.
     */
    private fun setupBigo() {
        runSafely { BigoAdNetwork.prepare(this) }

        adsConsent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {
                runSafely { BigoAdNetwork.setDoNotSell(this@AppApplication) }
            }

            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                runSafely { BigoAdNetwork.setConsent(this@AppApplication, result.isPersonalized) }
            }
        })
    }

    /**
     * Mutes DigitalTurbine video ads and adds its consent listener.
     */
    private fun setupDigitalTurbine() {
        runSafely { DigitalTurbineAdNetwork.muteVideo() }

        adsConsent.addListener(DigitalTurbineConsentListener())
    }

    /**
     * Called right after the instance is stored, before any other setup in onCreate.
     */
    abstract fun onCreateStarted()

    /**
     * Called after the usage tracker exists and before the unlock store, consent and billing are
     * set up.
     */
    abstract fun createAnalyticsManager(): AnalyticsManager

    /**
     * API key passed to AdManager.initialize in initAdsSdk.
     */
    abstract fun getApiKey(): String

    /**
     * SKUs handed to BillingManager in setupBilling.
     */
    abstract fun getBillingSkus(): List<String>

    /**
     * Compared with the current process name to limit the sleep timer restore to that process.
     */
    abstract fun getMainProcessName(): String

    /**
     * Called once in setupGamesAndLifecycle; the result is stored in gamesRepository.
     */
    abstract fun createGamesRepository(): GamesRepository

    /**
     * Receives every ad event after handleAdEvent's own handling.
     */
    abstract fun onAdEvent(event: AdEventListener2)

    /**
     * Receives each purchase update; success is false for items reported as already owned.
     */
    abstract fun onPurchaseResult(skuPrice: SkuPrice?, success: Boolean)

    /**
     * Passed to AdManager.initialize.
     */
    abstract fun isTestMode(): Boolean

    /**
     * Runs with the tracker assigned but before analyticsManager exists.
     */
    abstract fun onUsageTrackerCreated()

    /**
     * Runs on the IO dispatcher after the first-session check, concurrently with the rest of
     * onCreate.
     */
    abstract suspend fun runStartupTasks()

    /**
     * All three accessors return the same instance stored at the start of onCreate. Reading any of
     * them before that point throws UninitializedPropertyAccessException.
     */
    companion object {
        // Written only by onCreate, through the private setter.
        lateinit var sInstance: AppApplication
            private set

        @JvmStatic
        fun getInstance(): AppApplication {
            return sInstance
        }

        @JvmStatic
        fun currentInstance(): AppApplication = sInstance

        val sharedInstance: AppApplication get() = sInstance
    }
}
