/*
 * Receives Google Mobile Ads AdListener callbacks and ad-quality block events for one
 * BannerAdHolder and turns them into calls on the mediation listeners that holder exposes. Each
 * callback first logs through the holder's logger, then forwards to the show, load or expiration
 * listener; a missing show or load listener is logged as a warning. onAdLoaded either reports the
 * load at once or, when the config asks for eCPM reporting, launches a BannerEcpmReporter
 * coroutine on a scope stored on the holder.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class GoogleInterstitialListener extends AdListener implements AdQualityAdMonitorListener {
    /**
     * All state is read from this holder: logger, config, adView, show listener and expiration
     * holder.
     */
    public final BannerAdHolder adapter;

    public static final String closedLogMessage() {
        return "onAdClosed";
    }

    public static final String blockedLogMessage(AdQualityAdInfo adQualityAdInfo, AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
        return "onAdBlocked for adUnit: " + adQualityAdInfo.getAdUnitId() + ". Info: " + adQualityAdBlockedInfo;
    }

    /**
     * The adView may still be null, in which case the response info part reads null.
     */
    public static final String responseInfoLogMessage(final BannerAdHolder bannerAdHolder) {
        BaseAdView adView = bannerAdHolder.adView;
        return AdMessages.loadedMessage(adView != null ? adView.getResponseInfo() : null);
    }

    public static final String failedLoadLogMessage(LoadAdError loadAdError, BannerAdHolder bannerAdHolder) {
        return AdMessages.loadFailureMessage(loadAdError, bannerAdHolder.config);
    }

    public static final String impressionLogMessage() {
        return "onAdImpression";
    }

    public static final String openedLogMessage() {
        return "onAdOpened";
    }

    public GoogleInterstitialListener(BannerAdHolder adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onAdBlocked(final AdQualityAdInfo info, final AdQualityAdBlockedInfo blockInfo) {
        adapter.logger.logInfo(new Function0() {
            public final Object invoke() {
                return GoogleInterstitialListener.blockedLogMessage(info, blockInfo);
            }
        });
        // A block is reported as an expiration built by AdapterExpirations.fromBlockedInfo, not as
        // a load failure. pendingExpiration is a single slot, so a second block before a listener
        // is set overwrites the first.
        ExpirationHolder expirationHolder = adapter.expirationHolder;
        AdapterExpirationInfo expirationInfo = AdapterExpirations.fromBlockedInfo(blockInfo);
        AdapterExpirationListener expirationListener = expirationHolder.listener;
        if (expirationListener == null) {
            // Kept until an expiration listener is set
            expirationHolder.pendingExpiration = expirationInfo;
            return;
        }
        expirationListener.onExpired(expirationInfo);
    }

    @Override
    public void onAdClosed() {
        adapter.logger.logDebug(new Function0() {
            public final Object invoke() {
                return GoogleInterstitialListener.closedLogMessage();
            }
        });
        BannerAdHolder bannerAdHolder = adapter;
        AdapterShowListener showListener = bannerAdHolder.getShowListener();
        if (showListener != null) {
            showListener.onDismissed();
            return;
        }
        AdMessages.logMissingListener(bannerAdHolder.logger, "onDismissed");
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError error) {
        // Logged at info level, with targeting when set, then reported as RequestFailed carrying
        // the Google error code and message.
        adapter.logger.logInfo(new Function0() {
            public final Object invoke() {
                return GoogleInterstitialListener.failedLoadLogMessage(error, adapter);
            }
        });
        AdMessages.notifyLoadFailed(adapter, new AdapterLoadError.RequestFailed(error.getCode(), (String) null, error.getMessage(), 2, null), adapter.logger);
    }

    @Override
    public void onAdImpression() {
        adapter.logger.logDebug(new Function0() {
            public final Object invoke() {
                return GoogleInterstitialListener.impressionLogMessage();
            }
        });
        BannerAdHolder bannerAdHolder = adapter;
        // With skipNetworkImpression set, Google's impression is dropped without calling the
        // listener or logging a missing-listener warning.
        if (bannerAdHolder.config.skipNetworkImpression) {
            return;
        }
        AdapterShowListener showListener = bannerAdHolder.getShowListener();
        if (showListener != null) {
            showListener.onNetworkImpression();
            return;
        }
        AdMessages.logMissingListener(bannerAdHolder.logger, "onNetworkImpression");
    }

    @Override
    public void onAdLoaded() {
        adapter.logger.logInfo(new Function0() {
            public final Object invoke() {
                return GoogleInterstitialListener.responseInfoLogMessage(adapter);
            }
        });
        BannerAdHolder bannerAdHolder = adapter;
        // Without eCPM reporting the load is reported at once, with the view's response info when
        // a view exists and no reported_ecpm value.
        if (!bannerAdHolder.config.reportEcpm) {
            BaseAdView adView = bannerAdHolder.adView;
            AdMessages.notifyLoaded(bannerAdHolder, adView != null ? adView.getResponseInfo() : null, adapter.logger, null);
            return;
        }
        // A new scope is created on every eCPM-reporting load and replaces any earlier one on the
        // holder; the reporter is launched in it, and the load is not reported from this method.
        bannerAdHolder.scope = kotlinx.coroutines.o0.a(kotlinx.coroutines.c1.c());
        bannerAdHolder = adapter;
        CoroutineScope scope = bannerAdHolder.scope;
        if (scope != null) {
            kotlinx.coroutines.i.d(scope, null, null, new BannerEcpmReporter(bannerAdHolder, null), 3, null);
        }
    }

    @Override
    public void onAdOpened() {
        adapter.logger.logDebug(new Function0() {
            public final Object invoke() {
                return GoogleInterstitialListener.openedLogMessage();
            }
        });
        BannerAdHolder bannerAdHolder = adapter;
        AdapterShowListener showListener = bannerAdHolder.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
        } else {
            AdMessages.logMissingListener(bannerAdHolder.logger, "onClicked");
        }
        bannerAdHolder = adapter;
        AdapterShowListener showedListener = bannerAdHolder.getShowListener();
        if (showedListener != null) {
            showedListener.onShowed();
            return;
        }
        AdMessages.logMissingListener(bannerAdHolder.logger, "onShowed");
    }
}
