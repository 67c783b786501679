package com.tordato.countryradios

import androidx.lifecycle.MutableLiveData
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.mytuner.dataprovider.db.objects.Radio
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.garlano.gamesapi.GamesSdk
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.listener.AdEventListener2
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.CompositeAnalyticsTracker
import com.garlano.xmode.XmodeWrapper
import com.tordato.countryradios.analytics.FirstKvpSuccessTracker
import com.tordato.countryradios.analytics.facebook.FacebookAnalytics
import com.tordato.countryradios.analytics.facebook.FacebookGoalEvents
import com.tordato.countryradios.di.AnalyticsTrackersModule
import com.tordato.countryradios.localpushes.LocalPushScheduler
import com.tordato.countryradios.notifications.recentcontent.RecentContentAlarms
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.tordato.cyvonex.CyvoNexSdk
import com.tordato.geotruth.GeoTruthInitializer
import com.tordato.weplan.WeplanSdkFactory
import com.tordato.weplan.data.WeplanSdkGateway

/**
 * The application of the country radios app: the shell's pieces filled into the core's hooks.
 */
class CountryRadiosApplication : MyApplication(), Configuration.Provider {

    /** WorkManager's settings when it starts on first use (where its start-up initializer has not run). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    lateinit var uiRemoteConfig: RemoteConfigManager
        private set

    /** The radio last started from the app's lists: the mini player shows it until the session has metadata. */
    val playableLiveData = MutableLiveData<Radio>()

    val facebookAnalytics: FacebookAnalytics by lazy {
        FacebookAnalytics(this, getString(R.string.facebook_app_id), getString(R.string.facebook_client_token))
    }

    val facebookGoalEvents: FacebookGoalEvents by lazy {
        FacebookGoalEvents(this, getString(R.string.facebook_app_id), getString(R.string.facebook_client_token))
    }

    override fun onCreateStarted() {
        // Normally done by FirebaseInitProvider before onCreate; a no-op when it already ran.
        FirebaseApp.initializeApp(this)
        uiRemoteConfig = RemoteConfigManager(this)
        CyvoNexSdk.setup(this, getString(R.string.cyvonex_app_id))
        GeoTruthInitializer.initGeoTruthSdk()
        XmodeWrapper.configureStatusLogs()
    }

    override fun onCreate() {
        super.onCreate()
        createWeplan(this) { isConsentGranted() }.syncSdkState()
    }

    /** The user's answer on personalised data: the consent screen's stored choice, else the stored TCF consent. */
    fun isConsentGranted(): Boolean = adsConsent.personalizedAdsConsent ?: adsConsent.isPersonalized

    override fun createAnalyticsManager(): AnalyticsManager =
        CompositeAnalyticsTracker(AnalyticsTrackersModule.provideAnalyticsTrackers(this))

    override fun getApiKey(): String = getString(R.string.w0)

    override fun getBillingSkus(): List<String> = CountryRadiosBillingSkus.APP_UNLOCK_SKUS

    override fun getMainProcessName(): String = packageName

    override fun createGamesRepository(): GamesRepository =
        GamesSdk(this, packageName, getVersionName(), isTestMode()).getRepository()

    private val firstKvpSuccessTracker by lazy { FirstKvpSuccessTracker(analyticsManager, facebookAnalytics, sharedPreferences) }

    override fun onAdEvent(event: AdEventListener2) {
        if (event is AdEventListener2.OnAdEventMetadata) firstKvpSuccessTracker.onAdEvent(event)
    }

    override fun onPurchaseResult(skuPrice: SkuPrice?, success: Boolean) {}

    override fun isTestMode(): Boolean = false

    override fun onUsageTrackerCreated() = RecentContentAlarms.scheduleAlarm(this)

    override suspend fun runStartupTasks() = LocalPushScheduler.initLocalPushes(this)

    companion object {
        @JvmStatic
        fun getInstance(): CountryRadiosApplication = MyApplication.getInstance() as CountryRadiosApplication

        val instance: CountryRadiosApplication
            @JvmName("instance") get() = getInstance()

        fun createWeplan(application: CountryRadiosApplication, getUserConsent: () -> Boolean): WeplanSdkGateway =
            WeplanSdkFactory.createDataSource(
                application,
                application.getString(R.string.weplan_client_id),
                application.getString(R.string.weplan_client_secret),
                getUserConsent,
            )
    }
}
