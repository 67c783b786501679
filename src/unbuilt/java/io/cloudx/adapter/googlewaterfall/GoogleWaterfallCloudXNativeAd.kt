/*
 * Wraps a Google native ad so it can be used as a CloudXNativeAd. The getters read assets straight
 * from the wrapped ad, and image assets become CloudXNativeAdImage values. prepareForInteraction
 * binds the ad to a NativeAdView inside the publisher's container. It reuses that view when it is
 * already the container's first child; otherwise it creates one around the existing content. In
 * both cases attachMediaView places a fresh MediaView in the media slot.
 */
package io.cloudx.adapter.googlewaterfall

import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.CloudXNativeAdView

internal class GoogleWaterfallCloudXNativeAd(
  private val ad: NativeAd,
  private val logger: CloudXLogger,
) : CloudXNativeAd {

  override var isExpired: Boolean = false
      private set

  private var mediaView: View? = null
  private var optionsView: View? = null

  override fun getAdvertiser(): String? = ad.advertiser

  override fun getBody(): String? = ad.body

  override fun getCallToAction(): String? = ad.callToAction

  override fun getTitle(): String? = ad.headline

  /**
   * Takes only the first image and prefers its drawable over its uri; the result is null when
   * there are no images or neither field is set.
   */
  override fun getMainImage(): CloudXNativeAdImage? = ad.images.firstOrNull()?.let { image ->
    image.drawable?.let { CloudXNativeAdImage(it) } ?: image.uri?.let { CloudXNativeAdImage(uri = it) }
  }

  /**
   * Returns 0f when the ad has no media content, so callers must handle a zero ratio.
   */
  override fun getMediaContentAspectRatio(): Float = ad.mediaContent?.aspectRatio ?: 0f

  override fun getMediaView(): View? = mediaView

  override fun getOptionsView(): View? = optionsView

  override fun getIcon(): CloudXNativeAdImage? = ad.icon?.let { icon ->
    icon.drawable?.let { CloudXNativeAdImage(it) } ?: icon.uri?.let { CloudXNativeAdImage(uri = it) }
  }

  override fun getStarRating(): Double? = ad.starRating

  override fun getVideoDuration(): Double = ad.mediaContent?.duration ?: 0.0

  override fun isVideoContent(): Boolean = ad.mediaContent?.hasVideoContent() ?: false

  /**
   * Any Throwable during binding is logged and turned into false, so a view-setup failure reaches
   * the caller as a result rather than a crash.
   */
  override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean = try {
    val rootChild = container.getChildAt(0)

    if (rootChild is NativeAdView) {
      // Publisher root is a NativeAdView — attach MediaView to its container if present.
      val cloudXRoot = container as? CloudXNativeAdView
      cloudXRoot?.mediaContentViewGroup?.let { mvg ->
        rootChild.mediaView = attachMediaView(mvg)
      }
      rootChild.setNativeAd(ad)
    } else {
      // Create a NativeAdView and adopt existing subviews.
      val cloudXRoot = container as? CloudXNativeAdView
      // The content to adopt is the CloudXNativeAdView main view if there is one, else the
      // container's first child, or nothing for an empty container.
      val existingContent: View? = cloudXRoot?.mainView
        ?: if (container.childCount > 0) container.getChildAt(0) else null
      val nativeAdView = NativeAdView(container.context)

      if (existingContent != null) {
        (existingContent.parent as? ViewGroup)?.removeView(existingContent)
        nativeAdView.addView(existingContent)
      }
      // Added last, so if the adopted content was the first child, the NativeAdView now takes its
      // place at the end of the container.
      container.addView(nativeAdView)

      // Bind asset views to NativeAdView slots.
      cloudXRoot?.let { root ->
        nativeAdView.headlineView = root.titleView
        nativeAdView.bodyView = root.bodyView
        nativeAdView.callToActionView = root.callToActionView
        nativeAdView.iconView = root.iconView
        nativeAdView.advertiserView = root.advertiserView
        root.starRatingContentViewGroup?.let { nativeAdView.starRatingView = it }
        root.mediaContentViewGroup?.let { mvg ->
          nativeAdView.mediaView = attachMediaView(mvg)
        }
      }

      // Called after every asset slot is assigned, so the ad is registered against the views set
      // just above.
      nativeAdView.setNativeAd(ad)
    }
    true
  } catch (t: Throwable) {
    logger.e("prepareForInteraction failed: ${t.message}")
    false
  }

  /** Replaces container children with a single [MediaView]; visible only if the ad has media. */
  private fun attachMediaView(container: ViewGroup): MediaView =
    MediaView(container.context).also { mv ->
      container.removeAllViews()
      container.addView(mv)
      // Hides the media slot with GONE when the ad has no media content, so the empty slot takes
      // no layout space.
      container.visibility = if (ad.mediaContent != null) View.VISIBLE else View.GONE
    }
}
