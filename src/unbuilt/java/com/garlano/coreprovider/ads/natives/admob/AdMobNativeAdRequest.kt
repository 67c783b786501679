/*
 * Wraps one AdMob native-ad load in an RxJava Maybe. The AdLoader reports success to a verifying
 * listener and failure to AdLoadFailureListener, both sharing the subscription's emitter. The
 * verifying step either passes the ad straight on or first asks MibeFen on a coroutine whether to
 * block it. Delivery then registers the paid-event callback and posts view building to the main
 * thread. There a NativeAdView is inflated, linked, given the ad and bound before onSuccess.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import com.garlano.coreprovider.ads.domain.AdConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.PaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.NativeAdRequest.NativeAdLoaded
import com.garlano.coreprovider.ads.natives.data.NativeAdViewHolder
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
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.toDomain
import com.squareup.picasso.Picasso
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Loads one native ad per subscription. It succeeds with a NativeAdView, or completes empty on a
 * load failure or an MibeFen block.
 */
class AdMobNativeAdRequest(
    private val configuration: AdConfiguration,
   private val mibeFenEnabled: Boolean
) : NativeAdRequest() {

    override fun createAd(
        context: Context,
        applovin: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: PaidEventListener
    ): Maybe<NativeAdLoaded> {
        // Maybe.create runs this lambda once per subscriber, so subscribing twice issues two
        // separate loads.
        return Maybe.create<NativeAdLoaded> { emitter ->
            loadAd(this, context, viewInflater, paidEventListener, applovin, emitter)
        }
    }

    private fun createVerifiedLoadedListener(
        context: Context,
        emitter: MaybeEmitter<NativeAdLoaded>,
        viewInflater: NativeAdViewInflater,
        paidEventListener: PaidEventListener,
    ): NativeAd.OnNativeAdLoadedListener {
        // Every loaded ad first goes through verification, which may later call the listener from
        // createLoadedListener.
        return NativeAd.OnNativeAdLoadedListener { ad ->
            onNativeAdLoadedWithVerification(
                this,
                context,
                emitter,
                viewInflater,
                paidEventListener,
                ad
            )
        }
    }

    private fun createLoadedListener(
        context: Context,
        emitter: MaybeEmitter<NativeAdLoaded>,
        viewInflater: NativeAdViewInflater,
        paidEventListener: PaidEventListener,
    ): NativeAd.OnNativeAdLoadedListener {
        // Reached after verification, either directly or from the verification coroutine.
        return NativeAd.OnNativeAdLoadedListener { ad ->
            onNativeAdLoaded(
                paidEventListener,
                emitter,
                context,
                viewInflater,
                this,
                ad
            )
        }
    }

    private fun createAdListener(emitter: MaybeEmitter<NativeAdLoaded>): AdListener {
        return AdLoadFailureListener(emitter)
    }

    private fun bindAdToViews(holder: NativeAdViewHolder, ad: NativeAd) {
        val attribView = holder.attributionView
        val iconView = holder.iconView
        val btnInstall = holder.mediaContainer
        val tvHeadline = holder.headlineView
        val tvCta = holder.callToActionView
        val tvPrice = holder.priceView
        // The attribution view is shown or hidden here, but linkViews never registers it with the
        // NativeAdView.
        val showAttrib = NativeAdUtils.shouldShowAttribution(
            ad
        )
        attribView?.visibility = if (showAttrib) VISIBLE else GONE
        iconView?.let {
            // Clears any earlier image first; if the icon exists but has neither drawable nor uri,
            // the view keeps its current visibility.
            it.setImageResource(0)
            if (ad.icon == null) {
                iconView.visibility = GONE
            } else if (ad.icon?.drawable != null) {
                // A ready drawable is preferred over loading the uri through Picasso.
                iconView.setImageDrawable(ad.icon?.drawable)
                iconView.visibility = VISIBLE
            } else if (ad.icon?.uri != null) {
                Picasso.get().load(ad.icon?.uri).into(iconView)
                iconView.visibility = VISIBLE
            }
        }
        // The media container is hidden when the ad has no media content, even though linkViews
        // already placed a MediaView in it.
        btnInstall?.visibility = if (NativeAdUtils.hasMediaContent(
                ad
            )
        ) VISIBLE else GONE
        // Blank counts as missing: headline "  " with body "Try it" shows "Try it"; if all three
        // are blank, the text becomes null.
        tvHeadline?.text =
            ad.headline.takeIf { !it.isNullOrBlank() }
            ?: ad.body.takeIf { !it.isNullOrBlank() }
                    ?: ad.advertiser.takeIf { !it.isNullOrBlank() }
        (tvCta as? Button)?.text = ad.callToAction
        tvPrice?.let {
            it.text = ad.price
            // Only null or empty hides the price, so a price of spaces stays visible.
            if (ad.price.isNullOrEmpty()) tvPrice.visibility =
                GONE
        }
    }

    /**
     * NativeAdView reads its registered asset views when setNativeAd is called, so
     * deliverNativeAdView runs this before setNativeAd.
     */
    private fun linkViews(
        context: Context,
        adView: NativeAdView,
        holder: NativeAdViewHolder,
    ) {
        var mediaView: MediaView? = null
        if (holder.mediaContainer != null) {
            // A MediaView is created only when the holder has a media container; otherwise
            // adView.mediaView stays null.
            mediaView = MediaView(context)
            holder.mediaContainer?.addView(
                mediaView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        adView.iconView = holder.iconView
        adView.mediaView = mediaView
        adView.headlineView = holder.headlineView
        adView.callToActionView = holder.callToActionView
        adView.priceView = holder.priceView
    }

    companion object {

        private fun loadAd(
            admobNativeAdRequest: AdMobNativeAdRequest,
            context: Context,
            viewInflater: NativeAdViewInflater,
            paidEventListener: PaidEventListener,
            applovin: Boolean?,
            emitter: MaybeEmitter<NativeAdLoaded>,
        ) {
            val options = NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build()
            val loadedListener = admobNativeAdRequest.createVerifiedLoadedListener(
                context,
                emitter,
                viewInflater,
                paidEventListener
            )
            // Load success leads to onSuccess or an empty completion after a block. Load failure
            // leads to an empty completion.
            val adLoader = AdLoader.Builder(context, admobNativeAdRequest.configuration.adUnitId)
                .forNativeAd(loadedListener)
                .withNativeAdOptions(options)
                .withAdListener(admobNativeAdRequest.createAdListener(emitter)).build()
            val builder = AdRequest.Builder()
            // Only an exact true adds this bundle; null and false skip it.
            if (applovin == true) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            // These extras are added on every request, whatever the applovin flag says.
            AppLovinAdNetwork.addNetworkExtras(builder)
            adLoader.loadAd(builder.build())
        }

        private fun cancelVerification(
            job: Job,
            admobNativeAdRequest: AdMobNativeAdRequest
        ) {
            // Logs only when the job is still running, meaning disposal interrupted an unfinished
            // verification.
            if (job.isActive) {
                Timber.Forest.a("Native ad verification by MibeFen was cancelled")
            }
            // runCatching keeps any exception from cancel from escaping the emitter's disposal
            // path.
            runCatching {
                job.cancel("Native ad verification cancelled by parent rxJava Emitter")
            }
        }

        private fun onNativeAdLoadedWithVerification(
            admobNativeAdRequest: AdMobNativeAdRequest,
            context: Context,
            emitter: MaybeEmitter<NativeAdLoaded>,
            viewInflater: NativeAdViewInflater,
            paidEventListener: PaidEventListener,
            ad: NativeAd
        ) {
            val delegate = admobNativeAdRequest.createLoadedListener(
                context,
                emitter,
                viewInflater,
                paidEventListener
            )
            // Without MibeFen, the ad is handed on directly on the loader's callback thread.
            if (!admobNativeAdRequest.mibeFenEnabled) {
                delegate.onNativeAdLoaded(ad)
                return
            }
            // GlobalScope ties the job to no lifecycle; its only stop is the cancellable
            // registered below.
            val job: Job =
                GlobalScope.launch(Dispatchers.b()) {
                    // Each ensureActive throws CancellationException once the job is cancelled, so
                    // a disposed subscriber gets neither completion nor delivery.
                    ensureActive()
                    Timber.Forest.a("Verifying native ad with MibeFen...")
                    val result = MibeFen.shouldBlockNativeAd(
                        AdSdk.ADMOB,
                        ad,
                        admobNativeAdRequest.configuration.adUnitId
                    )
                    // Checked again because the subscriber may have disposed during the check.
                    ensureActive()
                    Timber.Forest.a("Verification result for ${admobNativeAdRequest.configuration
                        .name}, MibeFen STATE => ${result.adStateResult}   blockReasons=${result.blockReasons}")
                    // Only BLOCKED completes empty; any other state delivers the ad.
                    if (result.adStateResult == AdStateResult.BLOCKED) {
                        Timber.Forest.a("Native ad blocked by MibeFen")
                        if (!emitter.isDisposed) {
                            emitter.onComplete()
                        }
                    } else {
                        // Called on the coroutine's thread; the delegate itself moves view work to
                        // the main thread.
                        delegate.onNativeAdLoaded(ad)
                    }
                }
            // Disposing the Maybe now cancels the verification job through cancelVerification.
            emitter.setCancellable { cancelVerification(job, admobNativeAdRequest) }
        }

        private fun onNativeAdLoaded(
            paidEventListener: PaidEventListener,
            emitter: MaybeEmitter<NativeAdLoaded>,
            context: Context,
            viewInflater: NativeAdViewInflater,
            admobNativeAdRequest: AdMobNativeAdRequest,
            ad: NativeAd,
        ) {
            // Registered before the view is built, so paid events are reported as NATIVE even if
            // the subscriber disposes before delivery.
            ad.setOnPaidEventListener {
                reportPaidEvent(paidEventListener, it)
            }
            // Views must be built on the main thread, and this method may run on the verification
            // coroutine's thread.
            Handler(
                Looper.getMainLooper()
            ).post { deliverNativeAdView(emitter, context, viewInflater, admobNativeAdRequest, ad) }
        }

        private fun reportPaidEvent(paidEventListener: PaidEventListener, it: AdValue) {
            paidEventListener.onPaidEvent(PaidAdType.NATIVE, it.toDomain())
        }

        private fun deliverNativeAdView(
            emitter: MaybeEmitter<NativeAdLoaded>,
            context: Context,
            viewInflater: NativeAdViewInflater,
            admobNativeAdRequest: AdMobNativeAdRequest,
            ad: NativeAd,
        ) {
            // The posted task can run after disposal; then no views are built and nothing is
            // emitted.
            if (emitter.isDisposed) return
            val adView = NativeAdView(context)
            val inflater = LayoutInflater.from(context)
            val holder: NativeAdViewHolder =
                viewInflater.inflate(inflater, adView, true)
            admobNativeAdRequest.linkViews(context, adView, holder)
            adView.setNativeAd(ad)
            admobNativeAdRequest.bindAdToViews(holder, ad)
            // Subscribers receive the NativeAdView as the root of the finished ad.
            emitter.onSuccess(NativeAdLoaded(adView))
        }
    }
}
