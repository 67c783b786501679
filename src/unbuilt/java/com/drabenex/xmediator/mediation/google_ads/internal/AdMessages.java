/*
 * Shared helpers for the Google adapters: formatters that turn Google Mobile Ads errors, response
 * info and native ads into single-line log text, and notifiers that pass load, impression and paid
 * events to the mediation listeners. Each notifier reads its listener from the adapter at call
 * time and, when the listener is absent, logs a warning through logMissingListener in place of the
 * callback. Absent optional parts, such as a missing cause or response info, usually appear as the
 * text null, because StringBuilder.append writes a null String that way.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Iterator;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class AdMessages {
    /**
     * For example, code 3, message No fill, no cause and domain D give
     * 'onAdFailedToShowFullScreenContent: 3 No fill - cause null - domain D'; only the cause's
     * message is printed, not its code.
     */
    public static final String showFailureMessage(AdError adError) {
        StringBuilder sb = new StringBuilder("onAdFailedToShowFullScreenContent: ");
        String message = sb.append(adError.getCode()).append(" ").append(adError.getMessage()).append(" - cause ").append(adError.getCause() != null ? adError.getCause().getMessage() : null).append(" - domain ").append(adError.getDomain()).toString();
        return message;
    }

    /**
     * Same layout as showFailureMessage plus the flattened response info. The targeting part is
     * appended only when config2.targeting is non-null, so it is absent rather than printed as
     * null.
     */
    public static final String loadFailureMessage(LoadAdError loadAdError, AdConfig2 config2) {
        StringBuilder sb = new StringBuilder("onAdFailedToLoad: ");
        String message = sb.append(loadAdError.getCode()).append(" ").append(loadAdError.getMessage()).append(" - cause ").append(loadAdError.getCause() != null ? loadAdError.getCause().getMessage() : null).append(" - domain ").append(loadAdError.getDomain()).append(" - responseInfo ").append(loadAdError.getResponseInfo() != null ? responseInfoText(loadAdError.getResponseInfo()) : null).toString();
        sb = new StringBuilder(message);
        if (config2.targeting != null) {
            sb.append(" - targeting " + config2.targeting);
        }

        message = sb.toString();
        return message;
    }

    /**
     * A null responseInfo yields 'onAdLoaded: responseInfo null'.
     */
    public static final String loadedMessage(ResponseInfo responseInfo) {
        StringBuilder sb = new StringBuilder("onAdLoaded: responseInfo ");
        String message = sb.append(responseInfo != null ? responseInfoText(responseInfo) : null).toString();
        return message;
    }

    // Joins the lines of the response info, each one trimmed
    public static final String responseInfoText(final ResponseInfo responseInfo) {
        String str = responseInfo.toString();
        return kotlin.sequences.z.V(kotlin.sequences.z.X(kotlin.text.f0.h1(str, new char[]{'\n'}, false, 0, 6, null),
                line -> trimmed((String) line)), "", null, null, 0, null, null, 62, null);
    }

    /**
     * Appends one entry per adapter response, Success or Failure depending on whether getAdError()
     * returns null, each with the adapter class name and latency in milliseconds; entries are
     * joined with no separator and an empty list yields an empty string.
     */
    public static final String adapterResponsesSummary(final ResponseInfo responseInfo) {
        StringBuilder sb = new StringBuilder();
        Iterable adapterResponses = (Iterable) responseInfo.getAdapterResponses();
        Iterator iterator = adapterResponses.iterator();

        while(true) {
            while(iterator.hasNext()) {
                Object element = iterator.next();
                AdapterResponseInfo adapterResponse = (AdapterResponseInfo) element;
                AdError error = adapterResponse.getAdError();
                if (error != null) {
                    sb.append("Failure: ");
                    sb.append(adapterResponse.getAdapterClassName());
                    sb.append(" - latency: ");
                    sb.append(adapterResponse.getLatencyMillis());
                    sb.append(" - ");
                    error.getCode();
                    error.getMessage();
                    AdError cause = error.getCause();
                    if (cause != null) {
                        cause.getMessage();
                    }
                    error.getDomain();
                } else {
                    sb.append("Success: ");
                    sb.append(adapterResponse.getAdapterClassName());
                    sb.append(" - latency: ");
                    sb.append(adapterResponse.getLatencyMillis());
                    Unit unit = Unit.INSTANCE;
                }
            }

            String summary = sb.toString();
            return summary;
        }
    }

    /**
     * Lists the native asset fields in a fixed order; the icon part adds its URI and whether a
     * drawable is present, and the mediaContent part adds aspect ratio, video and main-image
     * flags, each printed as null when the asset is absent.
     */
    public static final String nativeAdDescription(final NativeAd nativeAd) {
        String description = (new StringBuilder()).append("headline: " + nativeAd.getHeadline()).append(" - body: " + nativeAd.getBody()).append(" - callToAction: " + nativeAd.getCallToAction()).append(" - icon: " + (nativeAd.getIcon() != null ? ("uri: " + nativeAd.getIcon().getUri()) + "has imagen: " + (nativeAd.getIcon().getDrawable() != null) : null)).append(" - image_count: " + nativeAd.getImages().size()).append(" - starRating: " + nativeAd.getStarRating()).append(" - store: " + nativeAd.getStore()).append(" - price: " + nativeAd.getPrice()).append(" - advertiser: " + nativeAd.getAdvertiser()).append(" - mediaContent: " + (nativeAd.getMediaContent() != null ? ((("aspect_ratio: " + nativeAd.getMediaContent().getAspectRatio()) + " - has_video: " + nativeAd.getMediaContent().hasVideoContent()) + " - has_image: " + (nativeAd.getMediaContent().getMainImage() != null)) : null)).toString();
        return description;
    }

    public static final String missingListenerMessage(final String waypoint) {
        return "Could not notify " + waypoint + ". Listener not present.";
    }

    /**
     * The warning goes through the adapter's own logger, so it carries that adapter's network,
     * placement and instance prefix.
     */
    public static final void logMissingListener(final AdLogger adLogger, final String waypoint) {
        adLogger.logWarning(new Function0() {
            public final Object invoke() {
                return missingListenerMessage(waypoint);
            }
        });
    }

    /**
     * Does nothing unless reportEcpm is true. The impression value is the micros value divided by
     * 1000 as a float, e.g. 2,500,000 micros gives 2500.0.
     */
    public static final void notifyPaidEvent(InterstitialAdapter adapter, AdLogger logger, boolean reportEcpm, AdValue adValue) {
        if (reportEcpm) {
            AdapterShowListener showListener = adapter.getShowListener();
            if (showListener != null) {
                showListener.onNetworkImpression(new AdapterImpressionInfo(Float.valueOf((float) adValue.getValueMicros() / 1000.0F), kotlin.collections.x0.k()));
            } else {
                logMissingListener(logger, "onPaidEvent");
            }
        }
    }

    /**
     * The listener is read once at call time; the error is passed through unchanged.
     */
    public static final void notifyLoadFailed(Loadable loadable, AdapterLoadError adapterLoadError, AdLogger logger) {
        LoadableListener loadListener = loadable.getLoadListener();
        if (loadListener != null) {
            loadListener.onFailedToLoad(adapterLoadError);
        } else {
            logMissingListener(logger, "onFailedToLoad");
        }

    }

    /**
     * Response id and resolved network name are both null when responseInfo is null; a non-null
     * reportedCpm is sent under the key reported_ecpm.
     */
    public static final void notifyLoaded(Loadable loadable, ResponseInfo responseInfo, AdLogger logger, Float reportedCpm) {
        LoadableListener loadListener = loadable.getLoadListener();
        if (loadListener != null) {
            loadListener.onLoaded(new AdapterLoadInfo(responseInfo != null ? responseInfo.getResponseId() : null, responseInfo != null ? AdNetworkNames.resolveName(responseInfo) : null, reportedCpm != null ? kotlin.collections.w0.g(TuplesKt.to("reported_ecpm", reportedCpm)) : kotlin.collections.x0.k()));
        } else {
            logMissingListener(logger, "onLoaded");
        }

    }

    /**
     * When skipNetworkImpression is true nothing is sent or logged, not even the missing-listener
     * warning.
     */
    public static final void notifyImpression(Showable showable, AdLogger logger, boolean skipNetworkImpression) {
        if (!skipNetworkImpression) {
            AdapterShowListener showListener = showable.getShowListener();
            if (showListener != null) {
                showListener.onNetworkImpression();
            } else {
                logMissingListener(logger, "onNetworkImpression");
            }
        }
    }

    public static final String trimmed(final String text) {
        return kotlin.text.u.n(text);
    }
}
