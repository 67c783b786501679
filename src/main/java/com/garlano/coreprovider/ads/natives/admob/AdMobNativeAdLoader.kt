/*
 * Loads one AdMob native ad, can screen it with MibeFen, and delivers it as a view already bound
 * to the ad's assets. load wraps the request in a Maybe: a failed load or a blocked ad completes
 * it empty, and an accepted ad succeeds with a NativeAdView that holds the inflated layout.
 * Control runs from subscribeAd through the SDK's loaded callback to verifyAd, then to
 * handleLoadedAd. That step switches to the main thread for emitBoundAd, bindAssets and bindViews.
 * The emitter is passed along the whole path and is checked for disposal before a result is
 * emitted.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.natives.NativeAdLoader.NativeAdHolder
import com.garlano.coreprovider.ads.natives.data.NativeAdViewBindings
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.networks.applovin.AppLovinAdNetwork
import com.garlano.coreprovider.ads.networks.applovin.addNetworkExtras
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * verifyAds decides whether each loaded ad is screened before it is bound. configuration supplies
 * the ad unit id for the request and the nickname used in logs.
 */
class AdMobNativeAdLoader(
    private val configuration: SimpleAdsConfiguration,
    private val verifyAds: Boolean,
) : NativeAdLoader() {

    override fun load(
        context: Context, nonPersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater,
    ): Maybe<NativeAdHolder> {
        // Maybe.create runs this block on every subscription, so subscribing twice sends two ad
        // requests.
        return Maybe.create { emitter ->
            subscribeAd(context, viewInflater, nonPersonalizedAds, emitter)
        }
    }

    private fun subscribeAd(
        context: Context, viewInflater: NativeAdViewInflater,
        nonPersonalizedAds: Boolean?, emitter: MaybeEmitter<NativeAdHolder>,
    ) {
        val adOptions = NativeAdOptions.Builder()
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build();

        // The native ad callback goes through verification first; the ad listener handles load
        // failures by completing the Maybe empty.
        val adLoader = AdLoader.Builder(context, configuration.adUnitId)
            .forNativeAd(createVerifiedListener(context, emitter, viewInflater))
            .withNativeAdOptions(adOptions)
            .withAdListener(createAdListener(emitter))
            .build()

        val adRequest = AdRequest.Builder().apply {
            // Only an explicit true requests non-personalized ads; null and false both send the
            // request without the "npa" extra.
            if (nonPersonalizedAds == true) {
                val extras = Bundle()
                extras.putString("npa", "1")
                addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            AppLovinAdNetwork.addNetworkExtras(this)
        }.build()

        adLoader.loadAd(adRequest)
    }

    private fun createVerifiedListener(
        context: Context,
        emitter: MaybeEmitter<NativeAdHolder>,
        viewInflater: NativeAdViewInflater,
    ) : NativeAd.OnNativeAdLoadedListener {
        return NativeAd.OnNativeAdLoadedListener { nativeAd ->
            verifyAd(context, emitter, viewInflater, nativeAd)
        }
    }

    private fun verifyAd(
        context: Context, emitter: MaybeEmitter<NativeAdHolder>,
        viewInflater: NativeAdViewInflater, nativeAd: NativeAd,
    ) {
        val loadedListener = createLoadedListener(context, emitter, viewInflater)

        if (!verifyAds) {
            // If we are not verifying the ad, open it as soon as we get it
            loadedListener.onNativeAdLoaded(nativeAd)
            return
        }

        // MibeFen will verify that the Ad is OK
        val verificationJob = GlobalScope.launch(Dispatchers.IO) {
            // The job runs on the IO dispatcher outside any lifecycle scope, so only the emitter's
            // cancellable below stops it. The ensureActive checks before and after the evaluation
            // skip the work and any emission once the subscriber has disposed.
            ensureActive()
            Timber.d("Verifying native ad")

            val evalAdResult =
                MibeFen.shouldBlockNativeAd(AdSdk.ADMOB, nativeAd, configuration.adUnitId)

            ensureActive()
            val adUnit = configuration.nickname
            Timber.d("Native ad $adUnit evaluated: state=${evalAdResult.adStateResult}, reasons=${evalAdResult.blockReasons}")
            // Only BLOCKED stops the ad; any other state falls through and the ad is bound.
            if (evalAdResult.adStateResult == AdStateResult.BLOCKED) {
                Timber.d("Native ad $adUnit blocked")
                if (!emitter.isDisposed) emitter.onComplete()
                return@launch
            }

            // Open the AD if it hasn't been rejected
            loadedListener.onNativeAdLoaded(nativeAd)
        }
        // This is registered after launch, so disposing the Maybe cancels a verification that is
        // still running. runCatching keeps a failing cancel from throwing out of disposal.
        emitter.setCancellable {
            if (verificationJob.isActive) Timber.d("Cancelling native ad verification")
            runCatching {
                verificationJob.cancel("Native ad verification cancelled by parent rxJava Emitter")
            }
        }
    }

    private fun createLoadedListener(
        context: Context, emitter: MaybeEmitter<NativeAdHolder>,
        viewInflater: NativeAdViewInflater,
    ): NativeAd.OnNativeAdLoadedListener {
        return NativeAd.OnNativeAdLoadedListener { nativeAd ->
            handleLoadedAd(emitter, context, viewInflater, nativeAd)
        }
    }

    /**
     * Completes the emitter when the ad fails to load
     */
    private fun createAdListener(emitter: MaybeEmitter<NativeAdHolder>): AdListener {
        return AdMobAdListener(emitter)
    }

    /**
     * Completing empty instead of signalling an error lets callers treat a failed load as "no ad".
     */
    class AdMobAdListener(private val emitter: MaybeEmitter<NativeAdHolder>) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("Failed to load native ad! Error code: ${error.code}")
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }

    private fun handleLoadedAd(
        emitter: MaybeEmitter<NativeAdHolder>,
        context: Context,
        viewInflater: NativeAdViewInflater,
        nativeAd: NativeAd,
    ) {
        nativeAd.setOnPaidEventListener { adValue -> onPaidEvent(adValue) }

        // The loaded callback can arrive on the IO verification thread, so view creation and
        // binding are posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            emitBoundAd(emitter, context, viewInflater, nativeAd)
        }
    }

    private fun onPaidEvent(value: AdValue) {
        // Paid events are not tracked here
    }

    private fun emitBoundAd(
        emitter: MaybeEmitter<NativeAdHolder>,
        context: Context,
        viewInflater: NativeAdViewInflater,
        nativeAd: NativeAd,
    ) {
        // The subscriber may have disposed while the post was queued; returning here avoids
        // building views that nobody will receive.
        if (emitter.isDisposed) return

        val adView = NativeAdView(context)

        val inflater = LayoutInflater.from(context)
        // The layout is inflated straight into adView with attach set to true, so adView becomes
        // the root that NativeAdHolder carries.
        val views = viewInflater.inflate(inflater, adView, true)

        // Asset views are registered on adView before setNativeAd, and their text and images are
        // filled in afterwards by bindViews.
        bindAssets(context, adView, views)
        adView.setNativeAd(nativeAd)
        bindViews(views, nativeAd)

        emitter.onSuccess(NativeAdHolder(adView))
    }

    private fun bindAssets(context: Context, adView: NativeAdView, views: NativeAdViewBindings) {
        // A MediaView is created only when the layout supplies a container, and it fills that
        // container; with no container, adView.mediaView is set to null.
        val adMobMediaView = views.mediaViewContainer?.let { container ->
            MediaView(context).also { mediaView ->
                container.addView(
                    mediaView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }

        adView.iconView = views.iconView
        adView.mediaView = adMobMediaView
        adView.headlineView = views.headlineView
        adView.callToActionView = views.callToActionView
        adView.priceView = views.priceView
    }

    /**
     * Fills the inflated views with the ad's data, hiding the views that have nothing to show.
     */
    private fun bindViews(def: NativeAdViewBindings, ad: NativeAd) {
        val iconFrame = def.iconFrame
        val iconView = def.iconView
        val mediaFrame = def.mediaViewContainer
        val headline = def.headlineView
        val callToAction = def.callToActionView
        val price = def.priceView

        // icon frame
        val showIconInFrame = shouldShowIcon(ad)
        // With no icon, the whole icon frame is hidden, not just the image.
        iconFrame?.isVisible = showIconInFrame

        // icon
        if (iconView != null) {
            // Clear any icon left over from a previously bound ad
            iconView.setImageResource(0)

            val adIcon = ad.icon
            if (adIcon == null) {
                iconView.hide()
            } else {
                val drawable = adIcon.drawable
                val uri = adIcon.uri
                // A drawable already supplied by the SDK wins over the uri; only an icon that has
                // just a uri is fetched into the view with Picasso.
                when {
                    drawable != null -> {
                        iconView.setImageDrawable(drawable)
                        iconView.show()
                    }

                    uri != null -> {
                        Picasso.get().load(uri).into(iconView)
                        iconView.show()
                    }
                }
            }
        }

        // media
        if (mediaFrame != null) {
            // The media container is shown only when the ad has video content or at least one
            // image.
            val mediaVisible = shouldShowMedia(ad)
            mediaFrame.isVisible = mediaVisible
        }

        // The headline slot falls back to body, then advertiser. An ad with a blank headline and a
        // body of "Try it" shows "Try it", and if all three are blank the text is cleared.
        headline?.text = when {
            !ad.headline.isNullOrBlank() -> ad.headline
            !ad.body.isNullOrBlank() -> ad.body
            !ad.advertiser.isNullOrBlank() -> ad.advertiser
            else -> null
        }
        (callToAction as? Button)?.text = ad.callToAction
        // The price text is always set, and the view is hidden when the price is null or empty.
        price?.apply {
            this.text = ad.price
            if (ad.price.isNullOrEmpty()) hide()
        }
    }
}

/**
 * Shorthands for toggling visibility, private to this file.
 */
private fun View.show() {
    this.isVisible = true
}

private fun View.hide() {
    this.isVisible = false
}
