/*
 * Bridges Google Mobile Ads AdListener callbacks for a GoogleBannerBidderAdapter's view into a
 * suspended load and into the loader's show listener. A load outcome resumes the SafeContinuation
 * with a pair: the loader's adView and null on success, or null and a RequestFailed on failure.
 * Closed, impression and opened callbacks go to the show listener read from the loader at call
 * time, with a warning logged when it is absent.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;

public final class LoaderAdListener extends AdListener {
    public final GoogleBannerBidderAdapter loader;

    /**
     * May be null; then load success and failure callbacks do nothing, and a failure is not even
     * logged.
     */
    public final SafeContinuation continuation;

    public static final String closedMessage() {
        return "onAdClosed";
    }

    /**
     * Uses the loader's config, so targeting is included when set.
     */
    public static final String failedLoadMessage(LoadAdError loadAdError, GoogleBannerBidderAdapter googleBannerBidderAdapter) {
        return AdMessages.loadFailureMessage(loadAdError, googleBannerBidderAdapter.config);
    }

    public static final String impressionMessage() {
        return "onAdImpression";
    }

    public static final String openedMessage() {
        return "onAdOpened";
    }

    public LoaderAdListener(GoogleBannerBidderAdapter loader, SafeContinuation continuation) {
        super();
        this.continuation = continuation;
        this.loader = loader;
    }

    @Override
    public void onAdClosed() {
        loader.logger.logDebug(new Function0() {
            public final Object invoke() {
                return LoaderAdListener.closedMessage();
            }
        });
        GoogleBannerBidderAdapter googleBannerBidderAdapter = loader;
        AdapterShowListener showListener = googleBannerBidderAdapter.getShowListener();
        if (showListener != null) {
            showListener.onDismissed();
            return;
        }
        AdMessages.logMissingListener(googleBannerBidderAdapter.logger, "onDismissed");
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError error) {
        SafeContinuation continuation = this.continuation;
        if (continuation != null) {
            loader.logger.logInfo(new Function0() {
                public final Object invoke() {
                    return LoaderAdListener.failedLoadMessage(error, loader);
                }
            });
            // For example, a failure with code 3 resumes with null and a RequestFailed built from
            // 3, null and the error message.
            continuation.resume(TuplesKt.to(null, new AdapterLoadError.RequestFailed(error.getCode(), (String) null, error.getMessage(), 2, null)));
        }

    }

    @Override
    public void onAdImpression() {
        loader.logger.logDebug(new Function0() {
            public final Object invoke() {
                return LoaderAdListener.impressionMessage();
            }
        });
        GoogleBannerBidderAdapter googleBannerBidderAdapter = loader;
        AdapterShowListener showListener = googleBannerBidderAdapter.getShowListener();
        if (showListener != null) {
            showListener.onNetworkImpression();
            return;
        }
        AdMessages.logMissingListener(googleBannerBidderAdapter.logger, "onNetworkImpression");
    }

    @Override
    public void onAdLoaded() {
        SafeContinuation continuation = this.continuation;
        if (continuation != null) {
            // The view is read from the loader when the callback fires, not when this listener was
            // built.
            continuation.resume(TuplesKt.to(loader.adView, null));
        }

    }

    @Override
    public void onAdOpened() {
        loader.logger.logDebug(new Function0() {
            public final Object invoke() {
                return LoaderAdListener.openedMessage();
            }
        });
        GoogleBannerBidderAdapter googleBannerBidderAdapter = loader;
        AdapterShowListener showListener = googleBannerBidderAdapter.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
        } else {
            AdMessages.logMissingListener(googleBannerBidderAdapter.logger, "onClicked");
        }
        googleBannerBidderAdapter = loader;
        AdapterShowListener showedListener = googleBannerBidderAdapter.getShowListener();
        if (showedListener != null) {
            showedListener.onShowed();
            return;
        }
        AdMessages.logMissingListener(googleBannerBidderAdapter.logger, "onShowed");
    }
}
