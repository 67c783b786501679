/*
 * Builds and hands out the factories for banners, MRECs, interstitials, native ads and app-open
 * ads, with the unit set chosen by adsImplementation. X3M mode uses X3M units, taken from a Remote
 * Config test JSON when present, plus optional CloudX units. Other modes use AdMob units, which
 * Remote Config ad-space JSON can replace. Construction reads the Remote Config flags first, then
 * builds the default unit lists from them and the factories from those lists, so property
 * declaration order matters. pause() re-reads Remote Config to refresh fast app-open settings,
 * frequency caps and banner/MREC ad spaces; resume() recomputes the MibeFen flag that the
 * factories read through lambdas.
 */
package com.garlano.ituner.ad.usecase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.mibefen.MibeFenManager
import com.garlano.coreprovider.ads.mibefen.MibeFenParams
import com.garlano.coreprovider.ads.appopen.AppOpenFastParameters
import com.garlano.coreprovider.ads.appopen.factory.AdapterMapFactory
import com.garlano.coreprovider.ads.appopen.factory.NetworkFactory
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.factory.DefaultInterstitialFactory
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.natives.factory.MapNativeAdFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory
import com.garlano.coreprovider.ads.network.AdNetworkFactory
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdNetwork
import com.garlano.ituner.ad.AdsImplementation
import com.garlano.ituner.ad.usecase.localdefaults.DefaultAppOpens
import com.garlano.ituner.ad.usecase.localdefaults.DefaultBanners
import com.garlano.ituner.ad.usecase.localdefaults.DefaultInterstitials
import com.garlano.ituner.ad.usecase.localdefaults.DefaultNativeAds
import com.garlano.ituner.ad.usecase.remote.RemoteBannerAdUnits
import com.garlano.ituner.ad.usecase.remote.RemoteInterstitialAdUnits
import com.garlano.ituner.ad.usecase.remote.RemoteX3mTestAdUnits
import com.garlano.itunerlib.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * Subclasses may override the build*Defaults and extra*AdUnits hooks, but those run while this
 * base class is being constructed, before any subclass property is initialized, so overrides can
 * rely only on the constructor values passed here.
 */
internal abstract class BaseAdsUseCase(
    protected val application: Application,
    protected val bundle: Bundle?,
    private val mibeFenApiKey: String,
    protected val adapters: Map<AdNetwork2, AdNetworkFactory>,
    protected val adsImplementation: AdsImplementation
) : AdUseCase {

    /** Whether CloudX should be treated as a network even in KVP mode. */
    protected val cloudXKvpEnabled: Boolean = isCloudXKvpEnabled()

    /** CloudX configuration: the active one from [CloudXConfigProvider] in X3M mode with a CloudX
     * adapter, otherwise [X3mCloudConfig.DEFAULT]. */
    protected val adsConfig: X3mCloudConfig = run {
        // If any of the three conditions fails, for example X3M mode with no CLOUDX key in
        // adapters, the result is X3mCloudConfig.DEFAULT; this value also backs isAdsEnabled and
        // isBannerEnabled below.
        val hasCloudXAdapter = adapters.containsKey(AdNetwork2.CLOUDX)
        val config = CloudXConfigProvider.getActiveCloudXConfig()
        val resolved = if (isX3mMode && hasCloudXAdapter && config != null) config else X3mCloudConfig.DEFAULT
        Timber.d("BaseAdsUseCase: config=$resolved adsImplementation=$adsImplementation")
        resolved
    }

    /** Test ad unit IDs from RC. Non-null only in X3M mode (null otherwise). */
    private val cloudXTestAdUnits: RemoteX3mTestAdUnits.BranchFormats? = fetchCloudXTestAdUnits()

    /**
     * The default builders must run after adsConfig and cloudXTestAdUnits, because their X3M
     * branches read both; in other modes they read only the bundle and application.
     */
    private val bannerDefaults = buildBannerDefaults()
    private val mrecDefaults = buildMrecDefaults()
    private val interstitialDefaults = buildInterstitialDefaults()
    private val nativeDefaults: DefaultNativeAds = buildNativeDefaults()
    private val appOpenDefaults = buildAppOpenDefaults()

    // KVP defaults used by the lazily created factories
    private val bannerAdmobDefaults = buildBannerAdmobDefaults()
    private val mrecAdmobDefaults = buildMrecAdmobDefaults()
    private val interstitialAdmobDefaults = buildInterstitialAdmobDefaults()

    /**
     * The factories are built from the defaults above, so the defaults must be declared first.
     * Each factory takes a `{ mibeFenActive }` lambda that reads the field on every call, so
     * resume() changes reach factories that already exist.
     */
    private val bannerFactory = createRemoteBannerFactory()
    /**
     * Each remote factory starts from its defaults and, outside X3M mode, is immediately overlaid
     * with an active Remote Config ad space if one is present.
     */
    private val mrecFactory = createRemoteMrecFactory()
    private val interstitialFactory = createRemoteInterstitialFactory()
    private val nativeFactory = createNativeFactory()
    private val appOpenFactory = createAppOpenFactory()

    // KVP-based factories, created on first use
    private val lazyBannerFactory: Lazy<BannerFactory> = lazy { createBannerFactory() }
    /**
     * Kotlin's default lazy is synchronized, so each KVP factory is built once even when first
     * requested from several threads; loadAdSpaces never touches these, so they keep their
     * construction-time units.
     */
    private val lazyAltBannerFactory: Lazy<BannerFactory> = lazy { createAltBannerFactory() }
    private val lazyInterstitialFactory: Lazy<InterstitialFactory> = lazy { createInterstitialFactory() }

    /**
     * Starts false, so every factory lambda sees MibeFen as off until the first resume().
     */
    private var mibeFenActive: Boolean = false
    /**
     * Last parameters passed to MibeFenManager; they are kept when MibeFen is switched off, so
     * reactivating with equal parameters skips re-initialization.
     */
    private var mibeFenParams: MibeFenParams? = null

    /**
     * Raw JSON the current adUnits were parsed from; it is declared before adUnits because
     * fetchFrequencyCaps reads and writes it inside the adUnits initializer.
     */
    private var frequencyCapsSource: String = ""
    override var adUnits: List<RemoteFrequencyCap> = fetchFrequencyCaps()

    /**
     * Reloads banner and MREC ad spaces from Remote Config and updates the Banner Factory and MREC
     * Factory configurations, falling back to the local defaults.
     */
    private fun loadAdSpaces() {
        // In X3M mode the banner and MREC factories keep their construction-time units and nothing
        // is re-read.
        if (!isX3mMode) {
            // Banner and MREC sit in separate try blocks, so a failure while parsing one still
            // lets the other update.
            try {
                val pair = fetchBannerAdSpaces()
                if (pair != null && pair.isActive()) {
                    bannerFactory.updateConfigurations(pair.configurations, pair.defaultNetworksOrder)
                } else {
                    // An absent or inactive Remote Config entry resets the factory to the local
                    // defaults, replacing any remote configuration applied earlier.
                    bannerFactory.updateConfigurations(bannerDefaults.configurations, bannerDefaults.defaultNetworksOrder)
                }
            } catch (e: Throwable) {
                recordError(e)
            }

            try {
                val pair = fetchMrecAdSpaces()
                if (pair != null && pair.isActive()) {
                    mrecFactory.updateConfigurations(pair.configurations, pair.defaultNetworksOrder)
                } else {
                    mrecFactory.updateConfigurations(mrecDefaults.configurations, mrecDefaults.defaultNetworksOrder)
                }
            } catch (e: Throwable) {
                recordError(e)
            }
        }
    }

    // ---- protected methods (subclassable) ----

    /** In X3M mode uses the RC test app open unit or the bundled X3M one; otherwise AdMob with the fast app open parameters from RC. */
    protected open fun buildAppOpenDefaults(): DefaultAppOpens {
        if (isX3mMode) {
            // A Remote Config app-open unit is used only if its adSdk is X3M; any other network
            // falls back to the bundled X3M unit.
            val appOpenCaps = cloudXTestAdUnits?.appopen?.takeIf { it.adSdk == AdNetwork2.X3M }
            val defaultAppOpen = appOpenCaps ?: AdUnitFactory.createX3mSingleAd(application)
            // The same unit serves as both the regular and the fast configuration, with fast mode
            // off.
            return DefaultAppOpens(defaultAppOpen, defaultAppOpen, false)
        }

        val defaultAppOpen = AdUnitFactory.createAdmobNormalAd(application, bundle)
        // Fast mode and its unit come from USE_FAST_APP_OPENS, or from
        // AppOpenFastParameters.DEFAULT when the value is missing or unparseable.
        val baseFastConfig = fetchFastAppOpenParams()
        val fastConfig = baseFastConfig.toConfiguration()
        return DefaultAppOpens(defaultAppOpen, fastConfig, baseFastConfig.isFastModeEnabled)
    }

    /** Hook for subclasses to add extra native units. */
    protected open fun extraAppOpenAdUnits(): List<SimpleAdsConfiguration> = emptyList()

    /** True when ads are served through the X3M implementation. */
    val isX3mMode: Boolean
        get() = adsImplementation == AdsImplementation.X3M

    /**
     * X3M mode uses X3M units from the test JSON or the bundled list, plus a CloudX banner when
     * enabled; other modes use the AdMob group banners followed by the subclass extras, all of
     * them in the default network order.
     */
    protected open fun buildBannerDefaults(): DefaultBanners {
        if (isX3mMode) {
            return buildDefaultsFromConfig(
                formatCaps = cloudXTestAdUnits?.banners,
                fallback = AdUnitFactory.createX3mBanners(application),
                mrec = false
            )
        }

        val units = AdUnitFactory.createAdmobGroupBanners(application, bundle) + extraBannerAdUnits()
        return DefaultBanners(units.map { it.nickname }, units)
    }

    /** Hook for subclasses to add extra banner units. */
    protected open fun extraBannerAdUnits(): List<BannerAdsConfiguration> = emptyList()

    /**
     * Unlike banners and MRECs, the X3M interstitial default order includes the CloudX unit,
     * because the nicknames are taken from the combined list.
     */
    protected open fun buildInterstitialDefaults(): DefaultInterstitials {
        if (isX3mMode) {
            // Entries from the test JSON whose adSdk is not X3M are dropped; if none remain, the
            // bundled X3M interstitials are used.
            val capsItems = cloudXTestAdUnits?.interstitials?.configurations
                ?.filter { it.adSdk == AdNetwork2.X3M }
                ?.takeIf { it.isNotEmpty() }
            val units = capsItems
                ?: AdUnitFactory.createX3mInterstitials(application)

            val cloudXSingle = buildCloudXInterstitialAdUnit()
            val combined = units + listOfNotNull(cloudXSingle)
            return DefaultInterstitials(
                combined.map { it.nickname },
                combined
            )
        }

        // Units from extraNativeAdUnits are appended here to the AdMob interstitial defaults.
        val units = AdUnitFactory.createAdmobMixedAds(application, bundle) + extraNativeAdUnits()
        return DefaultInterstitials(units.map { it.nickname }, units)
    }

    /** Hook for subclasses to add extra interstitial units. */
    protected open fun extraNativeAdUnits(): List<InterstitialAdsConfiguration> = emptyList()

    /**
     * Mirrors buildBannerDefaults, but uses the MREC test units, the bundled X3M MRECs and the
     * 300x250 CloudX unit.
     */
    protected open fun buildMrecDefaults(): DefaultBanners {
        if (isX3mMode) {
            return buildDefaultsFromConfig(
                formatCaps = cloudXTestAdUnits?.mrec,
                fallback = AdUnitFactory.createX3mMrecs(application),
                mrec = true
            )
        }
        val units = AdUnitFactory.createAdmobMrecs(application, bundle) + extraMrecAdUnits()
        return DefaultBanners(units.map { it.nickname }, units)
    }

    /** Hook for subclasses to add extra MREC units. */
    protected open fun extraMrecAdUnits(): List<BannerAdsConfiguration> = emptyList()

    /**
     * Unlike the other default builders this one is not open, and the extra units it appends come
     * from extraAppOpenAdUnits.
     */
    private fun buildNativeDefaults(): DefaultNativeAds {
        // In X3M mode native defaults are empty.
        if (isX3mMode) return DefaultNativeAds(emptyList(), emptyList())

        val units = AdUnitFactory.createAdmobFullscreenAds(application, bundle) + extraAppOpenAdUnits()
        val defaultConfigs = units
        val nicknames = units.map { it.nickname }
        return DefaultNativeAds(nicknames, defaultConfigs)
    }

    // ---- Ad factory builders ----

    private fun createNativeFactory(): NativeAdFactory {
        return MapNativeAdFactory(adapters, nativeDefaults.configurations, nativeDefaults.defaultNetworksOrder) { mibeFenActive }
    }

    private fun createAppOpenFactory(): NetworkFactory {
        // The app-open factory takes no MibeFen lambda; its fast settings are refreshed through
        // updateFastConfig in pause().
        return AdapterMapFactory(adapters, appOpenDefaults.regular, appOpenDefaults.fast, appOpenDefaults.isFastModeEnabled)
    }

    private fun createRemoteBannerFactory(): BannerFactory {
        val defaultFactory = DefaultBannerFactory(
            adapters, bannerDefaults.configurations, bannerDefaults.defaultNetworksOrder
        ) { mibeFenActive }

        // Remote ad spaces replace the defaults only when they parse and are active; in X3M mode
        // the fetch returns null, so the X3M defaults stay.
        val pair = fetchBannerAdSpaces()
        if (pair != null && pair.isActive()) {
            defaultFactory.updateConfigurations(pair.configurations, pair.defaultNetworksOrder)
        }

        return defaultFactory
    }

    private fun createRemoteInterstitialFactory(): InterstitialFactory {
        val defaultFactory = DefaultInterstitialFactory(
            adapters, interstitialDefaults.configurations, interstitialDefaults.defaultNetworksOrder
        ) { mibeFenActive }

        // Interstitial ad spaces are applied only here, at construction; loadAdSpaces refreshes
        // banners and MRECs but not this factory.
        val pair = fetchInterstitialAdSpaces()
        if (pair != null && pair.isActive()) {
            defaultFactory.updateConfigurations(pair.configurations, pair.defaultNetworksOrder)
        }

        return defaultFactory
    }

    /**
     * The KVP banner factory uses the AdMob KVP unit as its only default network, with the CloudX
     * unit present as a configuration when cloudXKvpEnabled is true.
     */
    private fun createBannerFactory(): BannerFactory {
        return DefaultBannerFactory(
            adapters,
            bannerAdmobDefaults.configurations,
            bannerAdmobDefaults.defaultNetworksOrder
        ) { mibeFenActive }
    }

    /**
     * Built from the MREC KVP defaults, so the secondary banner factory serves 300x250 units.
     */
    private fun createAltBannerFactory(): BannerFactory {
        return DefaultBannerFactory(
            adapters,
            mrecAdmobDefaults.configurations,
            mrecAdmobDefaults.defaultNetworksOrder
        ) { mibeFenActive }
    }

    private fun createInterstitialFactory(): InterstitialFactory {
        return DefaultInterstitialFactory(
            adapters,
            interstitialAdmobDefaults.configurations,
            interstitialAdmobDefaults.defaultNetworksOrder
        ) { mibeFenActive }
    }

    private fun createRemoteMrecFactory(): BannerFactory {
        val defaultFactory = DefaultBannerFactory(
            adapters, mrecDefaults.configurations, mrecDefaults.defaultNetworksOrder
        ) { mibeFenActive }

        val pair = fetchMrecAdSpaces()
        if (pair != null && pair.isActive()) {
            defaultFactory.updateConfigurations(pair.configurations, pair.defaultNetworksOrder)
        }

        return defaultFactory
    }

    // ---- RC config builders ----

    private fun fetchMibeFenParams(): MibeFenParams {
        val config = FirebaseRemoteConfig.getInstance()
        val value = config.getValue("MIBEFEN_PARAMS")
        // Only values from in-app defaults or a fetch are accepted; a key set in neither place
        // falls back to MibeFenParams.default, as does JSON for which fromJson returns null.
        if (value.source == DEFAULT || value.source == REMOTE) {
            return MibeFenParams.fromJson(value.asString()) ?: MibeFenParams.default
        } else {
            return MibeFenParams.default
        }
    }

    private fun fetchFastAppOpenParams(): AppOpenFastParameters {
        val config = FirebaseRemoteConfig.getInstance()
        val value = config.getValue("USE_FAST_APP_OPENS")
        val defaultParams = AppOpenFastParameters.DEFAULT
        if (value.source != DEFAULT && value.source != REMOTE) return defaultParams
        // Any parse exception is caught, so a malformed value cannot break construction or
        // pause(); the default parameters are used instead.
        return try {
            AppOpenFastParameters.parse(value.asString())
        } catch (e: Throwable) {
            defaultParams
        }
    }

    /**
     * A key present in neither the defaults nor a fetch counts as disabled.
     */
    private fun isMibeFenEnabled(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        val value = config.getValue("ENABLE_MIBEFEN")
        if (value.source == DEFAULT || value.source == REMOTE) {
            return value.asBoolean()
        } else {
            return false
        }
    }

    // ---- CloudX helpers ----

    /** Uses the X3M test units from RC or the fallback, then appends the CloudX unit when available. */
    private fun buildDefaultsFromConfig(
        formatCaps: RemoteX3mTestAdUnits.FormatAdUnits<BannerAdsConfiguration>?,
        fallback: List<BannerAdsConfiguration>,
        mrec: Boolean
    ): DefaultBanners {
        // Example: a test JSON with two X3M units and one AdMob unit gives the two X3M units; with
        // no X3M units, takeIf yields null and the fallback list is used.
        val capsItems = formatCaps?.configurations
            ?.filter { it.adSdk == AdNetwork2.X3M }
            ?.takeIf { it.isNotEmpty() }

        val units = capsItems ?: fallback
        val cloudXUnit = buildCloudXAdUnit(mrec)
        val combined = units + listOfNotNull(cloudXUnit)
        // Nicknames come from units rather than combined, so the CloudX unit is available as a
        // configuration but left out of the default network order.
        return DefaultBanners(units.map { it.nickname }, combined)
    }

    private fun buildCloudXAdUnit(mrec: Boolean): BannerAdsConfiguration? {
        val config = adsConfig
        val shouldAdd = if (mrec) config.mrec else config.banners
        // The mrec flag selects both the adsConfig switch and the string resource, so banners and
        // MRECs are enabled independently.
        if (!shouldAdd) return null

        val resId = if (mrec) R.string.I else R.string.G
        val adUnitId = application.getString(resId)

        // A blank resource value means no unit is set up; returning null lets listOfNotNull drop
        // it from the combined list.
        if (adUnitId.isBlank()) {
            Timber.w("BaseAdsUseCase: CloudX ${if (mrec) "MREC" else "banner"} ad unit is enabled but not configured — omitting")
            return null
        }
        // MRECs get an explicit 300x250 size; banners pass a null size.
        val cloudXSize = if (mrec) BannerAdsConfiguration.CustomSize(300, 250) else null

        Timber.d("BaseAdsUseCase: cloudX ${if (mrec) "mrec" else "banner"} adUnitId='${adUnitId}'")
        return BannerAdsConfiguration("cloudx", AdNetwork2.CLOUDX, adUnitId, false, cloudXSize, null)
    }

    /** CloudX interstitial unit, or null when disabled in [adsConfig] or not configured. */
    private fun buildCloudXInterstitialAdUnit(): InterstitialAdsConfiguration? {
        val config = adsConfig
        if (!config.interstitials) return null
        val adUnitId = application.getString(R.string.H)
        if (adUnitId.isBlank()) {
            Timber.w("BaseAdsUseCase: CloudX interstitial is enabled but ad unit id is blank — omitting")
            return null
        }
        Timber.d("BaseAdsUseCase: cloudX interstitial adUnitId='$adUnitId'")
        return InterstitialAdsConfiguration("cloudx", AdNetwork2.CLOUDX, adUnitId, false, null)
    }

    // ---- KVP default builders ----

    private fun buildBannerAdmobDefaults(): DefaultBanners {
        // The ad unit ID is read from the bundle under a key taken from a string resource; a null
        // bundle or a missing key gives an empty ID rather than an error.
        val kvpAdUnitId = bundle?.getString(application.getString(R.string.Z)) ?: ""
        val kvpConfig = BannerAdsConfiguration(
            "admob_kvp",
            AdNetwork2.ADMOB,
            kvpAdUnitId,
            false,
            amazonSlotGroupId = "GROUP_BANNERS_KVP"
        )
        // This CloudX unit is controlled only by ENABLE_CLOUDX_KVP, with no adsConfig switch or
        // blank-ID check, unlike buildCloudXAdUnit.
        val cloudXConfig = if (cloudXKvpEnabled) {
            BannerAdsConfiguration("cloudx", AdNetwork2.CLOUDX, application.getString(R.string.G), false, amazonSlotGroupId = null)
        } else null
        val units = listOfNotNull(kvpConfig, cloudXConfig)
        // Only the KVP nickname goes into the default order, so CloudX is a configured unit but
        // not a default network.
        val nicknames = listOf(kvpConfig.nickname)
        return DefaultBanners(nicknames, units)
    }

    private fun buildMrecAdmobDefaults(): DefaultBanners {
        // Same shape as the banner KVP defaults, with a different key resource, a 300x250 size and
        // the GROUP_MREC_KVP slot group.
        val kvpAdUnitId = bundle?.getString(application.getString(R.string.b0)) ?: ""
        val kvpConfig = BannerAdsConfiguration(
            "admob_kvp",
            AdNetwork2.ADMOB,
            kvpAdUnitId,
            false,
            BannerAdsConfiguration.CustomSize(300, 250),
            "GROUP_MREC_KVP"
        )
        val cloudXConfig = if (cloudXKvpEnabled) {
            BannerAdsConfiguration("cloudx", AdNetwork2.CLOUDX, application.getString(R.string.I), false, BannerAdsConfiguration.CustomSize(300, 250), null)
        } else null
        val units = listOfNotNull(kvpConfig, cloudXConfig)
        val nicknames = listOf(kvpConfig.nickname)
        return DefaultBanners(nicknames, units)
    }

    private fun buildInterstitialAdmobDefaults(): DefaultInterstitials {
        // The Amazon slot is passed as a lambda reading AmazonAdNetwork.interstitialKvpSlotId, so
        // the value is read when the lambda runs, not when these defaults are built.
        val kvpAdUnitId = bundle?.getString(application.getString(R.string.a0)) ?: ""
        val kvpConfig = InterstitialAdsConfiguration(
            "admob_kvp",
            AdNetwork2.ADMOB,
            kvpAdUnitId,
            false,
            { AmazonAdNetwork.interstitialKvpSlotId }
        )
        val cloudXConfig = if (cloudXKvpEnabled) {
            InterstitialAdsConfiguration("cloudx", AdNetwork2.CLOUDX, application.getString(R.string.H), false, null)
        } else null
        val units = listOfNotNull(kvpConfig, cloudXConfig)
        val nicknames = listOf(kvpConfig.nickname)
        return DefaultInterstitials(nicknames, units)
    }

    /**
     * Parsing is skipped when the JSON equals the last string seen, so a pause() with an unchanged
     * value returns the current adUnits. The string is stored before parsing, so JSON whose parse
     * throws yields an empty list now and the stored list on later calls with the same string.
     */
    private fun fetchFrequencyCaps(): List<RemoteFrequencyCap> {
        val config = FirebaseRemoteConfig.getInstance()
        val value = config.getValue("INTERSTITIAL_FREQUENCY_CAPS")
        // A key present in neither the defaults nor a fetch gives no caps at all.
        if (value.source != DEFAULT && value.source != REMOTE) return emptyList()
        return try {
            val jsonString = value.asString()

            if (frequencyCapsSource != jsonString) {
                frequencyCapsSource = jsonString
                RemoteFrequencyCap.parseCapsFromJson(jsonString)
            } else {
                adUnits
            }
        } catch (e: Throwable) {
            emptyList()
        }
    }

    // ---- Lazy getters ----

    protected fun getLazyBannerValue(): BannerFactory = lazyBannerFactory.value
    protected fun getLazyInterstitialValue(): InterstitialFactory = lazyInterstitialFactory.value
    /**
     * Public, unlike the other two lazy getters; the first call builds the MREC KVP factory.
     */
    fun getLazyAltBannerValue(): BannerFactory = lazyAltBannerFactory.value

    /**
     * X3M mode never reads remote ad spaces. For a key with no value, getString returns an empty
     * string, which is treated as absent; fromJson may also return null.
     */
    private fun fetchBannerAdSpaces(): RemoteBannerAdUnits? {
        if (isX3mMode) return null
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val jsonStr = remoteConfig.getString("banners_adspaces_android")
        if (jsonStr.isBlank()) return null
        return RemoteBannerAdUnits.fromJson(jsonStr, isMediumRectangle = false)
    }

    private fun fetchMrecAdSpaces(): RemoteBannerAdUnits? {
        if (isX3mMode) return null
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val jsonStr = remoteConfig.getString("mrec_adspaces_android")
        if (jsonStr.isBlank()) return null
        return RemoteBannerAdUnits.fromJson(jsonStr, isMediumRectangle = true)
    }

    private fun fetchInterstitialAdSpaces(): RemoteInterstitialAdUnits? {
        if (isX3mMode) return null
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val jsonStr = remoteConfig.getString("interstitials_adspaces_android")
        if (jsonStr.isBlank()) return null
        return RemoteInterstitialAdUnits.fromJson(jsonStr)
    }

    /**
     * Read once during construction, before the KVP defaults are built; later changes to the flag
     * in Remote Config do not affect this instance.
     */
    private fun isCloudXKvpEnabled(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        val value = config.getValue("ENABLE_CLOUDX_KVP")
        return if (value.source == DEFAULT || value.source == REMOTE) value.asBoolean() else false
    }

    /**
     * Fetches test ad units JSON from RC (X3M mode only).
     * Returns null if not in X3M mode or JSON is blank/unparseable.
     */
    private fun fetchCloudXTestAdUnits(): RemoteX3mTestAdUnits.BranchFormats? {
        // Only the X3M branch of the parsed JSON is kept; a null parse result gives null.
        if (!isX3mMode) return null

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val jsonStr = remoteConfig.getString("TEST_X3M_AD_UNITS")
        if (jsonStr.isBlank()) return null
        val parsed = RemoteX3mTestAdUnits.fromJson(jsonStr)
        return parsed?.branchX3m
    }

    /** Logs the error and reports it to Crashlytics. */
    private fun recordError(e: Throwable) {
        Timber.e(e, "BaseAdsUseCase")
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    override fun initAds(activity: Activity, onReady: () -> Unit) {
        AdQualityManager.initialize(application, application.getString(R.string.Q))

        // onReady fires once every adapter has finished
        val latch = AtomicInteger(adapters.size)
        // Example: three adapters start the counter at 3, and the third consent callback takes it
        // to 0 and calls onReady once. With no adapters the counter starts at 0 and no callback
        // runs, so onReady is not called. AtomicInteger keeps the count right when callbacks
        // arrive on different threads.
        adapters.values.forEach { adapter ->
            adapter.showConsent(activity) {
                if (latch.decrementAndGet() == 0) onReady()
            }
        }
    }

    /**
     * Each step is guarded, so a failure while refreshing one piece of Remote Config state does
     * not stop the others.
     */
    override fun pause() {
        // Check fast app open params
        if (!isX3mMode) {
            try {
                val fastParams = fetchFastAppOpenParams()
                val fastConfig = fastParams.toConfiguration()
                // Only the fast app-open settings change here; the regular app-open unit stays as
                // built.
                appOpenFactory.updateFastConfig(fastParams.isFastModeEnabled, fastConfig)
            } catch (_: Throwable) {}
        }
        // Refresh interstitial frequency caps
        try {
            val newCaps = fetchFrequencyCaps()
            adUnits = newCaps
        } catch (_: Throwable) {}

        // Check RC AdSpaces, (only in non-X3M mode)
        this.loadAdSpaces()
    }

    /**
     * Runs on every resume, so a change to ENABLE_MIBEFEN takes effect at the next resume without
     * rebuilding any factory.
     */
    override fun resume() {
        // A blank API key keeps MibeFen off whatever the Remote Config flag says.
        mibeFenActive = mibeFenApiKey.isNotBlank() && isMibeFenEnabled()
        if (mibeFenActive) {
            val harbrParams = fetchMibeFenParams()
            // Re-initializes MibeFen only on the first activation or when the parameters from
            // Remote Config have changed. Equal parameters skip the call.
            if (mibeFenParams == null || mibeFenParams != harbrParams) {
                mibeFenParams = harbrParams
                MibeFenManager.initializeDeferred(application, mibeFenApiKey, harbrParams)
            }
        }
    }

    /**
     * isAdsEnabled follows adsConfig.banners and isBannerEnabled follows adsConfig.mrec; unless
     * X3M mode, a CloudX adapter and an active config all hold, both reflect
     * X3mCloudConfig.DEFAULT.
     */
    override val isAdsEnabled: Boolean get() = adsConfig.banners
    override val isBannerEnabled: Boolean get() = adsConfig.mrec

    /**
     * The player and footer factories are the Remote Config-driven ones that pause() refreshes;
     * the banner, secondary banner and alt interstitial factories are the lazily built KVP ones.
     */
    override fun getPlayerBannerFactory(): BannerFactory = bannerFactory
    override fun getBannerFactory(): BannerFactory = getLazyBannerValue()
    override fun getSecondaryBannerFactory(): BannerFactory = getLazyAltBannerValue()
    override fun getFooterBannerFactory(): BannerFactory = mrecFactory
    /**
     * The remote interstitial factory, with Remote Config ad spaces applied once at construction.
     */
    override fun getInterstitialFactory(): InterstitialFactory = interstitialFactory
    override fun getAltInterstitialFactory(): InterstitialFactory = getLazyInterstitialValue()
    override fun getNativeAdFactory(): NativeAdFactory = nativeFactory
    override fun getAppOpenAdFactory(): NetworkFactory = appOpenFactory

    /**
     * Aliases for the Firebase value sources; every getValue read in this class accepts only these
     * two and treats any other source as unset.
     */
    private companion object {
        private const val DEFAULT = FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        private const val REMOTE = FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
    }
}
