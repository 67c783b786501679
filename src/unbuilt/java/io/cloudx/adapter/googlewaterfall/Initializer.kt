/*
 * Checks the app manifest for a Google app id or the Ad Manager flag, initializes the Google
 * Mobile Ads SDK, then sets up ad prefetching for the placements in the server extras. initialize
 * validates the manifest, shuts down any worker, registry and lifecycle observer left from an
 * earlier call, and calls MobileAds.initialize. The completion callback, onAdsInitialized, does
 * the rest. Interstitial, rewarded and app open go to a PreloaderRegistry. Banner, MREC and native
 * go to a GooglePrefetchWorker, whose loaders come from createLoader and which is paused and
 * resumed with the process lifecycle.
 */
package io.cloudx.adapter.googlewaterfall

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import io.cloudx.adapter.googlecommon.GooglePrefetchWorker
import io.cloudx.adapter.googlecommon.PlacementConfig
import io.cloudx.adapter.googlecommon.PlacementFormat
import io.cloudx.adapter.googlecommon.PreloaderRegistry
import io.cloudx.adapter.googlecommon.WaterfallAdLoader
import io.cloudx.adapter.googlewaterfall.prefetch.AdViewLoader
import io.cloudx.adapter.googlewaterfall.prefetch.GoogleAdSource
import io.cloudx.adapter.googlewaterfall.prefetch.NativeLoader
import io.cloudx.adapter.googlewaterfall.prefetch.adSource
import io.cloudx.adapter.googlewaterfall.prefetch.appOpenPreloaderFacade
import io.cloudx.adapter.googlewaterfall.prefetch.interstitialPreloaderFacade
import io.cloudx.adapter.googlewaterfall.prefetch.rewardedPreloaderFacade
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Google Mobile Ads adapter initializer. Reads the publisher's Manifest `<meta-data>` entries,
 * calls [MobileAds.initialize], then starts a [PreloaderRegistry] for fullscreen formats and a
 * [GooglePrefetchWorker] for banner/native formats under the ProcessLifecycle gate.
 *
 * Manifest `<meta-data>` keys:
 *  * `com.google.android.gms.ads.AD_MANAGER_APP` (Boolean, optional) declares Ad Manager publisher
 *  * `com.google.android.gms.ads.APPLICATION_ID` (String, required when not Ad Manager) the AdMob app id
 */
@Keep
object Initializer : CloudXAdapterInitializer() {

    /**
     * An app must declare a non-blank app id or set the Ad Manager flag to true, or initialize
     * fails with a configuration error.
     */
    private const val APP_ID_META_KEY = "com.google.android.gms.ads.APPLICATION_ID"
    private const val AD_MANAGER_APP_META_KEY = "com.google.android.gms.ads.AD_MANAGER_APP"

    /**
     * Formats the prefetch worker serves. Keeping fullscreen formats out of this set is what keeps
     * them away from the error branch in createLoader.
     */
    private val WORKER_FORMATS = setOf(
        PlacementFormat.Banner,
        PlacementFormat.Mrec,
        PlacementFormat.Native,
    )

    /**
     * The observer now added to the process lifecycle, or null. It is kept so that unwiring
     * removes exactly the instance that was added, and it is Volatile so a write made on one
     * thread is seen by a later call on another.
     */
    @Volatile
    private var lifecycleObserver: DefaultLifecycleObserver? = null

    override fun initialize(params: CloudXAdapterInitParams) {
        val context = params.context
        val l = params.logger
        val listener = params.listener
        val details = params.serverExtras

        // Any failure while reading the package metadata is treated as missing metadata, so it
        // ends in the configuration failure below.
        val appInfo = try {
            context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
        } catch (_: Throwable) {
            null
        }

        val appId = appInfo?.metaData?.getString(APP_ID_META_KEY)
        // The getBoolean default and the elvis both give false, so a missing flag, metadata or
        // appInfo all count as not Ad Manager.
        val isAdManager = appInfo?.metaData?.getBoolean(AD_MANAGER_APP_META_KEY, false) ?: false

        // Example: a blank id with no flag fails here, while the flag set to true with no id goes
        // on.
        if (appId.isNullOrBlank() && !isAdManager) {
            l.e(
                "Google APPLICATION_ID (or AD_MANAGER_APP flag) missing from publisher manifest. " +
                    "See https://developers.google.com/admob/android/quick-start"
            )
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError(
                    "APPLICATION_ID or AD_MANAGER_APP missing from manifest"
                )
            )
            return
        }

        // Tear down any prior init's resources before re-initializing.
        unwireProcessLifecycle()
        // Each holder is cleared after shutdown, so the rechecks in onAdsInitialized do not shut
        // down the same instance a second time.
        WorkerHolder.get()?.let { prior ->
            l.w("Existing GooglePrefetchWorker found; shutting down before re-init")
            prior.shutdown()
            WorkerHolder.set(null)
        }
        PreloaderHolder.get()?.let { prior ->
            l.w("Existing PreloaderRegistry found; shutting down before re-init")
            prior.shutdown()
            PreloaderHolder.set(null)
        }

        // Only a throw from the call itself is reported here, as an initialization error. The
        // fallback text keeps the message non-null when the throwable has none.
        try {
            MobileAds.initialize(context) { status ->
                onAdsInitialized(l, details, listener, context, status)
            }
        } catch (t: Throwable) {
            l.e("MobileAds.initialize threw", t)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                    t.message ?: "MobileAds.initialize failed"
                )
            )
        }
    }

    /**
     * Runs from the MobileAds completion callback. The holders are checked again here because
     * their state may have changed after initialize tore them down.
     */
    private fun onAdsInitialized(
        l: CloudXLogger,
        details: Bundle,
        listener: CloudXAdapterInitListener,
        context: Context,
        @Suppress("UNUSED_PARAMETER") status: InitializationStatus,
    ) {
        l.d("MobileAds.initialize complete (${MobileAds.getVersion()})")

        val configs = getGoogleWaterfallPlacements(details)
        // With no placements, everything is torn down and success is still reported, so the
        // adapter stays idle instead of failing.
        if (configs.isEmpty()) {
            l.d("No googleWaterfallPlacements provisioned; adapter idle")
            WorkerHolder.get()?.let { prior ->
                l.w("Existing GooglePrefetchWorker found at init-complete with no placements; shutting down")
                prior.shutdown()
                WorkerHolder.set(null)
            }
            PreloaderHolder.get()?.let { prior ->
                prior.shutdown()
                PreloaderHolder.set(null)
            }
            unwireProcessLifecycle()
            listener.onInitialized()
            return
        }

        // The old registry is shut down, but its holder is not cleared because the set below
        // overwrites it.
        PreloaderHolder.get()?.let { prior ->
            l.w("Existing PreloaderRegistry found at init-complete; shutting down before replacing")
            prior.shutdown()
        }
        val registry = PreloaderRegistry(
            preloaders = mapOf(
                PlacementFormat.Interstitial to interstitialPreloaderFacade(),
                PlacementFormat.Rewarded to rewardedPreloaderFacade(),
                PlacementFormat.AppOpen to appOpenPreloaderFacade(),
            ),
            l = l,
        )
        // startAll gets the full config list, banner and native included, not only the fullscreen
        // entries.
        registry.startAll(configs)
        PreloaderHolder.set(registry)

        // Example: Banner, Interstitial and Native configs give two worker configs. Interstitial
        // alone gives none, and the worker path is skipped.
        val workerConfigs = configs.filter { it.format in WORKER_FORMATS }
        if (workerConfigs.isEmpty()) {
            l.d("No banner/native placements; GooglePrefetchWorker not started")
            WorkerHolder.get()?.let { prior ->
                l.w("Existing GooglePrefetchWorker found with no banner/native placements; shutting down")
                prior.shutdown()
                WorkerHolder.set(null)
            }
            // With no worker there is nothing to pause or resume, so the observer is removed.
            unwireProcessLifecycle()
            listener.onInitialized()
            return
        }
        l.d("Starting GooglePrefetchWorker with ${workerConfigs.size} placements")
        // SupervisorJob keeps one failing child from cancelling its siblings. Main.immediate runs
        // work inline when already on the main thread.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        val worker = GooglePrefetchWorker(
            configs = workerConfigs,
            l = l,
            scope = scope,
            loaderFactory = { cfg -> createLoader(context, l, cfg) },
        )
        // The new worker is built before the old one is shut down, and then it replaces the old
        // one in the holder. Wiring comes after start, so the onStart that addObserver can send at
        // once reaches a started worker.
        WorkerHolder.get()?.let { prior ->
            l.w("Existing GooglePrefetchWorker found at init-complete; shutting down before replacing")
            prior.shutdown()
        }
        WorkerHolder.set(worker)
        worker.start()
        wireProcessLifecycle(worker)
        listener.onInitialized()
    }

    /**
     * Builds the loader that the worker uses for one placement and passes the ad source's request
     * function into it. Banner and MREC get a sized ad view, native gets a native loader, and
     * fullscreen formats throw IllegalStateException.
     */
    private fun createLoader(
        context: Context,
        l: CloudXLogger,
        cfg: PlacementConfig,
    ): WaterfallAdLoader {
        val source = adSource(cfg)
        return when (cfg.format) {
            PlacementFormat.Banner, PlacementFormat.Mrec -> {
                val view = buildAdView(context, cfg, source)
                AdViewLoader(view, l, source::request)
            }
            PlacementFormat.Native ->
                NativeLoader(context, cfg.adUnitId, l, source::request)
            PlacementFormat.Interstitial, PlacementFormat.Rewarded, PlacementFormat.AppOpen ->
                error("fullscreen format ${cfg.format} is served from the preloader registry")
        }
    }

    /**
     * Takes the view from the ad source and sets the unit id and a fixed size: Banner gets
     * AdSize.BANNER and Mrec gets MEDIUM_RECTANGLE. Any other format throws.
     */
    private fun buildAdView(
        context: Context,
        cfg: PlacementConfig,
        source: GoogleAdSource,
    ): BaseAdView {
        val view = source.bannerView(context)
        view.adUnitId = cfg.adUnitId
        view.setAdSize(
            when (cfg.format) {
                PlacementFormat.Banner -> AdSize.BANNER
                PlacementFormat.Mrec -> AdSize.MEDIUM_RECTANGLE
                PlacementFormat.Interstitial, PlacementFormat.Rewarded,
                PlacementFormat.Native, PlacementFormat.AppOpen ->
                    error("buildAdView called for non-AdView format ${cfg.format}")
            },
        )
        return view
    }

    /**
     * Adding and removing lifecycle observers must happen on the main thread. So the block runs
     * inline there, and from any other thread it is posted to the main looper.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Unwires first so that at most one observer from this object is added at a time. Going to the
     * foreground (onStart) calls resumeAll, and going to the background (onStop) calls pauseAll.
     */
    private fun wireProcessLifecycle(worker: GooglePrefetchWorker) {
        unwireProcessLifecycle()
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) { worker.resumeAll() }
            override fun onStop(owner: LifecycleOwner) { worker.pauseAll() }
        }
        lifecycleObserver = observer
        runOnMain { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
    }

    private fun unwireProcessLifecycle() {
        // The field is cleared at once, so a repeated call returns early. Removal is wrapped in
        // runCatching so a failure during teardown does not escape.
        val prev = lifecycleObserver ?: return
        lifecycleObserver = null
        runOnMain {
            runCatching { ProcessLifecycleOwner.get().lifecycle.removeObserver(prev) }
        }
    }
}
