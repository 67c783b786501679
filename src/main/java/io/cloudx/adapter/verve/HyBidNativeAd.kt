/*
 * Exposes a loaded HyBid native ad through the CloudX native ad interface. Title, text and rating
 * are read from the HyBid ad on every access. The icon, main image and media view are rebuilt on
 * every access from its bitmaps and URLs. prepareForInteraction starts HyBid tracking on the
 * host's views with a fresh listener, which forwards impressions and clicks to the CloudX
 * listener.
 */
package io.cloudx.adapter.verve

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener

import net.pubnative.lite.sdk.models.NativeAd

class HyBidNativeAd(
    private val context: Context,
    private val nativeAd: NativeAd,
    private val listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXNativeAd {

    private var expired: Boolean = false
    override var advertiser: String? = null

    private var mediaAspectRatio: Float = 0f

    private fun createNativeListener(): NativeAd.Listener {
        return object : NativeAd.Listener {
            override fun onAdImpression(ad: NativeAd?, view: View?) {
                logger.d("Native ad impression")
                listener?.onAdImpression()
            }

            override fun onAdClick(ad: NativeAd?, view: View?) {
                logger.d("Native ad clicked")
                listener?.onAdClicked()
            }
        }
    }

    override val title: String?
        get() = nativeAd.title

    override val callToAction: String?
        get() = nativeAd.callToActionText

    override val body: String?
        get() = nativeAd.description

    override val starRating: Double?
        get() = nativeAd.rating.takeIf { it > 0 }?.toDouble()

    override val icon: CloudXNativeAdImage?
        get() {
            // An image is returned when either the bitmap or the URL converts; the result is null
            // only when both are missing.
            val drawable = AdapterUtils.toDrawable(nativeAd.iconBitmap, context.resources)
            val uri = AdapterUtils.toUri(nativeAd.iconUrl)
            return if (drawable != null || uri != null) {
                CloudXNativeAdImage(drawable = drawable, uri = uri)
            } else {
                null
            }
        }

    override val mainImage: CloudXNativeAdImage?
        get() {
            val drawable = AdapterUtils.toDrawable(nativeAd.bannerBitmap, context.resources)
            val uri = AdapterUtils.toUri(nativeAd.bannerUrl)
            return if (drawable != null || uri != null) {
                CloudXNativeAdImage(drawable = drawable, uri = uri)
            } else {
                null
            }
        }

    override val mediaView: View?
        get() {
            // The media view is a new ImageView holding the banner bitmap, cropped to fill.
            // Without a bitmap there is no media view, even if a banner URL exists.
            val bitmap = nativeAd.bannerBitmap
            return if (bitmap != null) {
                ImageView(context).apply {
                    setImageBitmap(bitmap)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            } else {
                null
            }
        }

    override val mediaContentAspectRatio: Float
        get() = mediaAspectRatio

    override val optionsView: View?
        get() = nativeAd.getContentInfo(context)

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
        return try {
            // The first clickable view becomes the only click target; with an empty list the whole
            // container is clickable.
            val container2 = clickableViews.firstOrNull() ?: container
            nativeAd.startTracking(
                /* containerView = */ container,
                /* clickableView = */ container2,
                /* listener = */ createNativeListener(),
            )
            true
        } catch (e: Exception) {
            // A tracking failure is logged and returned as false instead of being thrown.
            logger.e("Native ad interaction registration failed", e)
            false
        }
    }

    override val isExpired: Boolean
        get() = expired
}
