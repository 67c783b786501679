/*
 * Loads and renders Google Ad Manager native ads for the mediation layer. load builds an
 * AdManagerAdRequest and starts an AdLoader, and the loaded ad arrives in onNativeAdLoaded. That
 * method runs the ad-quality check, stores the ad, hooks paid events and starts an expiration
 * timer on a main-looper Handler. render wraps the caller's NativeView in a NativeAdView, filling
 * and registering each asset the ad provides, and destroy releases the view, ad, timer and
 * listeners. The nativeAd and adReady fields are the shared state: isReady needs both, and
 * expiration, load failure and destroy clear adReady.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drabenex.xmediator.core.api.NativeView;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.native_.NativeAdapter;
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView;
import com.drabenex.xmediator.core.domain.native_.NativeComponent;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.google.android.gms.ads.AbstractAdRequestBuilder;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Native ad adapter for Google Ad Manager.
 * Loads via AdLoader with forNativeAd(), renders into a NativeAdView.
 */
public final class GoogleAdsNativeAdapter implements NativeAdapter, Expirable {

    public final AdConfig config;
    public final Context context;
    public final WeakReference activityRef;
    public final AdLogger logger;
    /**
     * Short id derived from a random UUID, shown in every decorated log line to tell adapter
     * instances apart.
     */
    public final String adapterId;
    /**
     * Bound to the main looper; both the expiration timer and the deferred destroy after an
     * ad-quality block run through it.
     */
    public final Handler handler;
    public final ExpirationHolder expirationHolder;
    /**
     * Created once so scheduleExpiration and destroy can cancel the same Runnable instance with
     * removeCallbacks.
     */
    public final Runnable expireRunnable;

    /**
     * Current loaded ad; replaced on each accepted load and cleared by destroy.
     */
    public NativeAd nativeAd;
    /**
     * Set only after populateView succeeds, so destroy can strip its children.
     */
    public NativeAdView nativeAdView;
    /**
     * True from an accepted load until expiry, a load failure or destroy.
     */
    public boolean adReady;
    public LoadableListener loadListener;
    public AdapterShowListener showListener;

    public GoogleAdsNativeAdapter(AdConfig config, Application application, AdLogger logger, WeakReference activityRef) {
        super();
        this.config = config;
        this.context = application;
        this.logger = logger;
        this.activityRef = activityRef;
        this.expirationHolder = new ExpirationHolder();
        String adapterUUID = UUID.randomUUID().toString();
        this.adapterId = (String) kotlin.collections.g0.Q0(kotlin.text.f0.f1(adapterUUID, new String[]{"-"}, false, 0, 6, null));
        this.handler = new Handler(Looper.getMainLooper());
        this.expireRunnable = () -> onExpire(this);
    }

    @Override
    public final void load() {
        logger.logInfo(() -> loadStartLogMessage(this));
        // Request params and the request agent come from config; AdRequestExtras then adds
        // config.extras using the activity reference before the request is built.
        AbstractAdRequestBuilder adRequestBuilder = AdRequestBuilders.applyRequestParams(new AdManagerAdRequest.Builder(), config.requestParams).setRequestAgent(config.requestAgent);
        AdManagerAdRequest.Builder addExtras = AdRequestExtras.addExtras((AdManagerAdRequest.Builder) adRequestBuilder, activityRef, config.extras);
        AdManagerAdRequest adRequest = addExtras.build();
        // Native ads are delivered to onNativeAdLoaded, the ad listener receives this adapter, and
        // the options come from buildAdOptions.
        AdLoader adLoader = new AdLoader.Builder(context, config.adUnit).forNativeAd(this::onNativeAdLoaded).withAdListener(new BannerAdListener2(this)).withNativeAdOptions(buildAdOptions()).build();
        adLoader.loadAd(adRequest);
    }

    @Override
    public final boolean isReady() {
        // Ready only when a load was accepted and has not expired or been destroyed, and an ad
        // object is held; an expired ad is still held but reports false.
        boolean ready = (!adReady || nativeAd == null) ? false : true;
        logger.logDebug(() -> isReadyLogMessage(this, ready));
        return ready;
    }

    @Override
    public final Object render(NativeView nativeView, String str, kotlin.coroutines.f continuation) {
        logger.logInfo(() -> renderLogMessage(this));
        NativeAd nativeAdInstance = nativeAd;
        // Rendering without a loaded ad returns a ShowFailed error with reason "ad_not_loaded"
        // instead of throwing.
        if (nativeAdInstance == null) {
            logger.logError(() -> nullAdLogMessage(this));
            return new Either.Error(new AdapterShowError.ShowFailed(null, "ad_not_loaded", 1, null));
        }
        return renderAd(nativeView, nativeAdInstance);
    }

    @Override
    public final void destroy() {
        logger.logInfo(() -> destroyLogMessage(this));
        adReady = false;
        // Cancelling the timer first keeps onExpire from firing on a destroyed adapter.
        handler.removeCallbacks(expireRunnable);
        if (nativeAdView != null) {
            // Detaches the caller's root and the adapter-created asset views from the
            // NativeAdView.
            nativeAdView.removeAllViews();
        }
        nativeAdView = null;
        if (nativeAd != null) {
            // The paid-event listener is detached before the ad is destroyed, so revenue callbacks
            // no longer reach this adapter.
            nativeAd.setOnPaidEventListener(null);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
        loadListener = null;
        showListener = null;
    }

    @Override
    public final void setExpirationListener(AdapterExpirationListener expirationListener) {
        expirationHolder.setListener(expirationListener);
    }

    @Override
    public final AdapterExpirationListener getExpirationListener() {
        return expirationHolder.listener;
    }

    @Override
    public final void setLoadListener(LoadableListener loadableListener) {
        loadListener = loadableListener;
    }

    @Override
    public final LoadableListener getLoadListener() {
        return loadListener;
    }

    @Override
    public final void setShowListener(AdapterShowListener adapterShowListener) {
        showListener = adapterShowListener;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return showListener;
    }

    public final String decorateLog(String str) {
        // Produces, for example, "Native (AdManager) { adapter_id: <id>, ad_unit: <unit>} - Load".
        return "Native (AdManager) { adapter_id: " + adapterId + ", ad_unit: " + config.adUnit + "} - " + str;
    }

    public final NativeAdOptions buildAdOptions() {
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        // Translate the configured position into an AdChoices placement value
        Integer adChoicesPlacement = null;
        if (config.adChoicesPlacement != null) {
            int value = config.adChoicesPlacement.intValue();
            // Configured positions 0 and 1 swap, while 2 and 3 pass unchanged. For example, config
            // 0 yields placement 1, which is logged as "top_right". Any other value leaves the SDK
            // option unset.
            if (value == 0) {
                adChoicesPlacement = 1;
            } else if (value == 1) {
                adChoicesPlacement = 0;
            } else if (value == 2) {
                adChoicesPlacement = 2;
            } else if (value == 3) {
                adChoicesPlacement = 3;
            }
        }
        if (adChoicesPlacement != null) {
            int placement = adChoicesPlacement.intValue();
            logger.logDebug(() -> adChoicesPositionLogMessage(this, placement));
            builder.setAdChoicesPlacement(placement);
        }
        Integer mediaAspectRatio = null;
        if (config.mediaAspectRatio != null) {
            // Aspect ratios 0 to 4 pass through unchanged; any other value, or no configured
            // value, leaves the SDK option unset.
            int value = config.mediaAspectRatio.intValue();
            if (value == 0) {
                mediaAspectRatio = 0;
            } else if (value == 1) {
                mediaAspectRatio = 1;
            } else if (value == 2) {
                mediaAspectRatio = 2;
            } else if (value == 3) {
                mediaAspectRatio = 3;
            } else if (value == 4) {
                mediaAspectRatio = 4;
            }
        }
        if (mediaAspectRatio != null) {
            int aspectRatio = mediaAspectRatio.intValue();
            logger.logDebug(() -> mediaAspectRatioLogMessage(this, aspectRatio));
            builder.setMediaAspectRatio(aspectRatio);
        }
        NativeAdOptions build = builder.build();
        return build;
    }

    public final void onNativeAdLoaded(NativeAd nativeAd) {
        logger.logInfo(() -> loadedLogMessage(this, nativeAd));
        // This second log goes to the shared XMediatorLogger under LogTags.category, separate from
        // the adapter's own logger.
        XMediatorLogger.INSTANCE.info(LogTags.category, () -> loadWaterfallLogMessage(this, nativeAd));
        // A previously loaded ad is destroyed before the new one is checked.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        AdQualityService service = AdQualityServiceProvider.INSTANCE.getService();
        AdQualityAdInfo adInfo = new AdQualityAdInfo(nativeAd, config.adUnit, AdType.NATIVE, AdQualityMediation.ADMANAGER);
        // Ad-quality monitoring decides whether the ad may be shown. A blocked ad is reported as a
        // load failure and destroyed. The whole adapter is then destroyed later on the main
        // looper, after this callback returns.
        if (!service.monitor(adInfo).canShow()) {
            reportBlocked();
            nativeAd.destroy();
            handler.post(() -> {
                destroyInstance(this);
            });
            return;
        }
        // The ad is stored and marked ready before notifyLoaded, so a listener that checks isReady
        // sees true. The expiration timer starts only for accepted ads.
        this.nativeAd = nativeAd;
        adReady = true;
        nativeAd.setOnPaidEventListener(paidEventListener());
        AdMessages.notifyLoaded(this, nativeAd.getResponseInfo(), logger, null);
        scheduleExpiration();
    }

    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        adReady = false;
        logger.logInfo(() -> failLoadLogMessage(this, loadAdError));
        XMediatorLogger.INSTANCE.info(LogTags.category, () -> failWaterfallLogMessage(this, loadAdError));
        // The SDK error code becomes the RequestFailed code and the SDK message its detail text.
        AdMessages.notifyLoadFailed(this, new AdapterLoadError.RequestFailed(Integer.valueOf(loadAdError.getCode()), null, loadAdError.getMessage(), 2, null), logger);
    }

    public final void scheduleExpiration() {
        kotlin.time.c expiration = config.expiration;
        // Uses config.expiration when set, otherwise a default built from 3600 and SECONDS; a
        // non-positive result disables expiry entirely.
        long ttlMillis = kotlin.time.c.y(expiration != null ? expiration.Y() : kotlin.time.e.C(3600, kotlin.time.f.SECONDS));
        if (ttlMillis <= 0) {
            return;
        }
        logger.logDebug(() -> expirationScheduleLogMessage(this, ttlMillis));
        // Removing first means a reload restarts the countdown rather than leaving two timers
        // pending.
        handler.removeCallbacks(expireRunnable);
        handler.postDelayed(expireRunnable, ttlMillis);
    }

    public static final void onExpire(GoogleAdsNativeAdapter adapter) {
        adapter.logger.logInfo(() -> expiredLogMessage(adapter));
        // Expiry only clears readiness; the ad object is kept until destroy or the next load.
        adapter.adReady = false;
        ExpirationHolder expirationHolder = adapter.expirationHolder;
        AdapterExpirationInfo info = new AdapterExpirationInfo();
        AdapterExpirationListener listener = expirationHolder.listener;
        if (listener == null) {
            // Keep the expiration until a listener is set
            expirationHolder.pendingInfo = info;
            return;
        }
        listener.onExpired(info);
    }

    public final OnPaidEventListener paidEventListener() {
        return adValue -> onPaidEventStatic(this, adValue);
    }

    /**
     * Wraps the caller's root view in a new NativeAdView. For each asset the ad provides, it
     * records the component, fills the matching caller view when present and registers that view
     * with the NativeAdView. Returns the view together with the components in the order they were
     * handled.
     */
    public final Either.Success populateView(NativeView nativeView, NativeAd nativeAdInstance) {
        NativeAdView adView = new NativeAdView(context);
        adView.addView(nativeView.getRoot());
        // Only logs a warning; rendering continues with whatever views exist.
        reportMissingComponents(nativeView, nativeAdInstance);
        Set<NativeComponent> registeredComponents = new LinkedHashSet();
        if (nativeAdInstance.getHeadline() != null) {
            registeredComponents.add(NativeComponent.TITLE_LABEL);
            TextView titleView = nativeView.getTitle();
            if (titleView != null) {
                titleView.setText(nativeAdInstance.getHeadline());
            }
            adView.setHeadlineView(nativeView.getTitle());
        }
        if (nativeAdInstance.getBody() != null) {
            registeredComponents.add(NativeComponent.BODY_LABEL);
            TextView bodyView = nativeView.getBody();
            if (bodyView != null) {
                bodyView.setText(nativeAdInstance.getBody());
            }
            adView.setBodyView(nativeView.getBody());
        }
        if (nativeAdInstance.getCallToAction() != null) {
            registeredComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON);
            TextView ctaView = nativeView.getCallToAction();
            if (ctaView != null) {
                ctaView.setText(nativeAdInstance.getCallToAction());
            }
            adView.setCallToActionView(nativeView.getCallToAction());
        }
        if (nativeAdInstance.getIcon() != null) {
            registeredComponents.add(NativeComponent.ICON_IMAGE_VIEW);
            ImageView iconView = nativeView.getIcon();
            if (iconView != null) {
                NativeAd.Image icon = nativeAdInstance.getIcon();
                iconView.setImageDrawable(icon != null ? icon.getDrawable() : null);
            }
            adView.setIconView(nativeView.getIcon());
        }
        if (nativeAdInstance.getAdvertiser() != null) {
            registeredComponents.add(NativeComponent.ADVERTISER_LABEL);
            TextView advertiserView = nativeView.getAdvertiser();
            if (advertiserView != null) {
                advertiserView.setText(nativeAdInstance.getAdvertiser());
            }
            adView.setAdvertiserView(nativeView.getAdvertiser());
        }
        if (nativeAdInstance.getStarRating() != null) {
            registeredComponents.add(NativeComponent.STAR_RATING_VIEW);
            // The rating bar is created here rather than taken from the caller; with five stars
            // and 0.1 steps, a rating of 4.3 shows as 4.3 stars.
            RatingBar rbStarRating = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
            rbStarRating.setStepSize(0.1f);
            rbStarRating.setNumStars(5);
            ViewGroup starRatingContainer = nativeView.getStarRating();
            if (starRatingContainer != null) {
                starRatingContainer.addView(rbStarRating);
            }
            Double starRating = nativeAdInstance.getStarRating();
            // A null on this second read falls back to 0 stars.
            rbStarRating.setRating(starRating != null ? (float) starRating.doubleValue() : 0.0f);
            adView.setStarRatingView(rbStarRating);
        }
        if (nativeAdInstance.getStore() != null) {
            registeredComponents.add(NativeComponent.STORE_LABEL);
            TextView storeView = nativeView.getStore();
            if (storeView != null) {
                storeView.setText(nativeAdInstance.getStore());
            }
            adView.setStoreView(nativeView.getStore());
        }
        if (nativeAdInstance.getPrice() != null) {
            registeredComponents.add(NativeComponent.PRICE_LABEL);
            TextView priceView = nativeView.getPrice();
            if (priceView != null) {
                priceView.setText(nativeAdInstance.getPrice());
            }
            adView.setPriceView(nativeView.getPrice());
        }
        if (nativeAdInstance.getMediaContent() != null) {
            registeredComponents.add(NativeComponent.MEDIA_VIEW);
            // The MediaView is created by the adapter and placed inside the caller's media
            // container when one exists.
            MediaView mediaView = new MediaView(context);
            ViewGroup mediaContainer = nativeView.getMedia();
            if (mediaContainer != null) {
                mediaContainer.addView(mediaView);
            }
            adView.setMediaView(mediaView);
        }
        // An AdChoicesView is added only when the caller supplies an options container.
        if (nativeView.getOptions() != null) {
            AdChoicesView adChoicesView = new AdChoicesView(context);
            ViewGroup optionsContainer = nativeView.getOptions();
            if (optionsContainer != null) {
                optionsContainer.addView(adChoicesView);
            }
            adView.setAdChoicesView(adChoicesView);
        }
        registeredComponents.add(NativeComponent.OPTIONS_VIEW);
        // Called after all asset views are registered so the ad binds to them.
        adView.setNativeAd(nativeAdInstance);
        // Stored only on success, so destroy clears the view that was actually returned.
        this.nativeAdView = adView;
        return new Either.Success(new NativeAdapterView(adView, registeredComponents));
    }

    public final Either renderAd(NativeView nativeView, NativeAd nativeAdInstance) {
        try {
            return populateView(nativeView, nativeAdInstance);
        } catch (Exception renderException) {
            logger.logError(() -> renderFailedLogMessage(this, renderException));
            return EitherKt.error(new AdapterShowError.ShowFailed(Integer.valueOf(100600), null, 2, null));
        }
    }

    public final void reportMissingComponents(NativeView nativeView, NativeAd nativeAdInstance) {
        // Badge, title and call-to-action views are always expected; a media view only when the ad
        // carries video, and an icon view only when the ad has an icon.
        Set<NativeComponent> missingComponents = new LinkedHashSet();
        if (nativeView.getAdBadge() == null) {
            missingComponents.add(NativeComponent.AD_BADGE);
        }
        if (nativeView.getTitle() == null) {
            missingComponents.add(NativeComponent.TITLE_LABEL);
        }
        if (nativeView.getMedia() == null) {
            MediaContent mediaContent = nativeAdInstance.getMediaContent();
            if (mediaContent != null && mediaContent.hasVideoContent()) {
                missingComponents.add(NativeComponent.MEDIA_VIEW);
            }
        }
        if (nativeView.getIcon() == null && nativeAdInstance.getIcon() != null) {
            missingComponents.add(NativeComponent.ICON_IMAGE_VIEW);
        }
        if (nativeView.getCallToAction() == null) {
            missingComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON);
        }
        if (!missingComponents.isEmpty()) {
            logger.logWarning(() -> missingComponentsLogMessage(this, missingComponents));
        }
    }

    public final void reportBlocked() {
        // Blocking is reported through the same load-failure path as a network failure, with
        // reason "Blocked by ad quality".
        AdapterLoadError.Blocked blockedError = new AdapterLoadError.Blocked("Blocked by ad quality");
        logger.logWarning(() -> blockedLogMessage(this, blockedError));
        AdMessages.notifyLoadFailed(this, blockedError, logger);
    }

    public static final void destroyInstance(GoogleAdsNativeAdapter adapter) {
        // Static form used by the Runnable posted from onNativeAdLoaded.
        adapter.destroy();
    }

    public static final String loadStartLogMessage(GoogleAdsNativeAdapter adapter) {
        return adapter.decorateLog("Load");
    }

    public static final String renderLogMessage(GoogleAdsNativeAdapter adapter) {
        return adapter.decorateLog("Render");
    }

    public static final String nullAdLogMessage(GoogleAdsNativeAdapter adapter) {
        return adapter.decorateLog("Native Ad is null");
    }

    public static final String destroyLogMessage(GoogleAdsNativeAdapter adapter) {
        return adapter.decorateLog("Destroy");
    }

    public static final String adChoicesPositionLogMessage(GoogleAdsNativeAdapter adapter, int placement) {
        // The labels are for logging only; the integer passed to the SDK is unchanged.
        String positionName;
        if (placement == 0) {
            positionName = "top_left";
        } else if (placement == 1) {
            positionName = "top_right";
        } else if (placement == 2) {
            positionName = "bottom_right";
        } else if (placement == 3) {
            positionName = "bottom_left";
        } else {
            positionName = "unknow_" + placement;
        }
        return adapter.decorateLog("Set adChoicesPosition " + positionName);
    }

    public static final String mediaAspectRatioLogMessage(GoogleAdsNativeAdapter adapter, int aspectRatio) {
        String ratioName;
        if (aspectRatio == 0) {
            ratioName = "unknown";
        } else if (aspectRatio == 1) {
            ratioName = "any";
        } else if (aspectRatio == 2) {
            ratioName = "landscape";
        } else if (aspectRatio == 3) {
            ratioName = "portrait";
        } else if (aspectRatio == 4) {
            ratioName = "square";
        } else {
            ratioName = "unknow_" + aspectRatio;
        }
        return adapter.decorateLog("Set mediaAspectRatio " + ratioName);
    }

    public static final String loadedLogMessage(GoogleAdsNativeAdapter adapter, NativeAd nativeAd) {
        return adapter.decorateLog("Native Ad Loaded. " + AdMessages.loadedMessage(nativeAd.getResponseInfo()) + " - native_ad: " + AdMessages.nativeAdDescription(nativeAd));
    }

    public static final String loadWaterfallLogMessage(GoogleAdsNativeAdapter adapter, NativeAd nativeAd) {
        ResponseInfo responseInfo = nativeAd.getResponseInfo();
        // When the ad has no response info, the message reads "Waterfall: null".
        return adapter.decorateLog("Waterfall: " + (responseInfo != null ? AdMessages.adapterResponsesSummary(responseInfo) : null));
    }

    public static final String failLoadLogMessage(GoogleAdsNativeAdapter adapter, LoadAdError loadAdError) {
        return adapter.decorateLog("Fail to Load.  " + AdMessages.loadFailureMessage(loadAdError, adapter.config));
    }

    public static final String failWaterfallLogMessage(GoogleAdsNativeAdapter adapter, LoadAdError loadAdError) {
        ResponseInfo responseInfo = loadAdError.getResponseInfo();
        return adapter.decorateLog("Waterfall: " + (responseInfo != null ? AdMessages.adapterResponsesSummary(responseInfo) : null));
    }

    public static final String renderFailedLogMessage(GoogleAdsNativeAdapter adapter, Exception renderException) {
        return adapter.decorateLog("Render view failed: Exception: " + renderException.getClass().getSimpleName() + " | message " + renderException.getMessage());
    }

    public static final String missingComponentsLogMessage(GoogleAdsNativeAdapter adapter, Set missingComponents) {
        return adapter.decorateLog("Missing required components: " + missingComponents);
    }

    public static final String isReadyLogMessage(GoogleAdsNativeAdapter adapter, boolean ready) {
        return adapter.decorateLog("isReady() = " + ready);
    }

    public static final String expirationScheduleLogMessage(GoogleAdsNativeAdapter adapter, long ttlMillis) {
        return adapter.decorateLog("Schedule expiration timer: " + ttlMillis + " ms");
    }

    public static final String blockedLogMessage(GoogleAdsNativeAdapter adapter, AdapterLoadError.Blocked blockedError) {
        return adapter.decorateLog("Failed to load native ad: " + blockedError.getReason());
    }

    public static final String expiredLogMessage(GoogleAdsNativeAdapter adapter) {
        kotlin.time.c expiration = adapter.config.expiration;
        // Logs the configured expiration, falling back to the same 3600 SECONDS default that
        // scheduleExpiration uses.
        return adapter.decorateLog("DidExpire { time_seconds: " + kotlin.time.c.B(expiration != null ? expiration.Y() : kotlin.time.e.C(3600, kotlin.time.f.SECONDS)) + " }");
    }

    public static final String paidEventLogMessage(GoogleAdsNativeAdapter adapter, AdValue adValue) {
        return adapter.decorateLog("onPaidEvent: currencyCode=" + adValue.getCurrencyCode() + ", precisionType=" + adValue.getPrecisionType() + ", valueMicros=" + adValue.getValueMicros());
    }

    public static final void onPaidEventStatic(GoogleAdsNativeAdapter adapter, AdValue adValue) {
        adapter.logger.logInfo(() -> {
            return paidEventLogMessage(adapter, adValue);
        });
        AdLogger adLogger = adapter.logger;
        // The paid event is always logged, but an impression reaches the show listener only when
        // reportImpressions is on.
        if (!adapter.config.reportImpressions) {
            return;
        }
        AdapterShowListener showListener = adapter.getShowListener();
        if (showListener != null) {
            // The impression value is valueMicros divided by 1000 as a float, e.g. 2500000 micros
            // gives 2500.0.
            showListener.onNetworkImpression(new AdapterImpressionInfo(Float.valueOf(((float) adValue.getValueMicros()) / 1000.0f), kotlin.collections.x0.k()));
        } else {
            // Without a show listener, the event is logged as missing rather than dropped
            // silently.
            AdMessages.logMissingListener(adLogger, "onPaidEvent");
        }
    }
}
