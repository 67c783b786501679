/*
 * Loads one native ad through the Google Mobile Ads AdLoader, screens it with the ad-quality
 * service, and binds its assets into a publisher-supplied NativeView for rendering. load asks
 * requestFactory for an AdRequest and onRequestResult hands it to loadAd. The SDK then calls
 * onNativeAdLoaded, which either rejects the ad through onBlocked or stores it, marks it ready,
 * reports success and starts the expiration timer. The fields adReady, ad and adView are the
 * shared state: expiry and load failure clear the ready flag, and destroy also cancels the timer
 * and releases the ad and its view. render needs the stored ad, so it only succeeds after an
 * accepted load, and paid events from that ad become network impressions on the show listener.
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
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.native_.NativeAdapter;
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView;
import com.drabenex.xmediator.core.domain.native_.NativeComponent;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Keeps the expiration listener in an ExpirationHolder, so an expiry that fires before any
 * listener is set leaves its info in the holder instead of being dropped.
 */
public final class GoogleNativeAdapter implements NativeAdapter, Expirable {
    public final AdConfig adConfig;
    /**
     * The SDK ad currently held; any previous one is destroyed when a new ad arrives, and an
     * accepted ad replaces it.
     */
    public NativeAd ad;
    /**
     * Wrapper view built by the last successful bindNativeAd, kept so destroy can empty it.
     */
    public NativeAdView adView;
    /**
     * True only from an accepted load until the next expiry, load failure or destroy; isReady also
     * requires ad to be non-null.
     */
    public boolean adReady;
    public final AdLogger adLogger;
    public final Context context;
    public LoadableListener loadListener;
    public AdapterShowListener showListener;
    public final ExpirationHolder expirationHolder;
    public final String instanceId;
    public final Handler mainHandler;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the expiry that
     * scheduleExpiration posted.
     */
    public final Runnable expireTask;
    public final AdRequestFactory requestFactory;

    public GoogleNativeAdapter(AdConfig adConfig, Application context, AdLogger adLogger, AdRequestFactory requestFactory) {
        this.adConfig = adConfig;
        this.context = context;
        this.adLogger = adLogger;
        this.requestFactory = requestFactory;
        this.expirationHolder = new ExpirationHolder();
        String uuid = UUID.randomUUID().toString();
        // Derived from a fresh random UUID through f1 and Q0; withPrefix puts it in every log line
        // to tell adapter instances apart.
        this.instanceId = (String) kotlin.collections.g0.Q0(kotlin.text.f0.f1(uuid, new String[]{"-"}, false, 0, 6, null));
        // Bound to the main looper, so expireTask, and the listener call it makes, run on the main
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.expireTask = () -> onExpire(this);
    }

    /**
     * Formats the configured expiration, or the same one-hour fallback that scheduleExpiration
     * uses, for the expiry log line.
     */
    public static final String expiredMessage(GoogleNativeAdapter googleNativeAdapter) {
        StringBuilder builder = new StringBuilder("DidExpire { time_seconds: ");
        Duration duration = googleNativeAdapter.adConfig.expiration;
        return googleNativeAdapter.withPrefix(builder.append(Duration.B(duration != null ? duration.Y() : DurationKt.toDuration(3600, DurationUnit.SECONDS)))
                .append(" }").toString());
    }

    public final void scheduleExpiration() {
        Duration duration = this.adConfig.expiration;
        // Falls back to one hour when no expiration is configured
        final long delayMillis = Duration.y(duration != null ? duration.Y() : DurationKt.toDuration(3600, DurationUnit.SECONDS));
        // A configured expiration of zero or less gives a non-positive delay, so no timer is
        // posted and the ad stays ready until destroyed or a later load fails.
        if (delayMillis <= 0L) {
            return;
        }
        this.adLogger.logDebug(() -> scheduleMessage(this, delayMillis));
        // Cancelling first keeps at most one expiry pending, so a second accepted load restarts
        // the countdown instead of adding another timer.
        this.mainHandler.removeCallbacks(this.expireTask);
        this.mainHandler.postDelayed(this.expireTask, delayMillis);
    }

    public static final void onExpire(GoogleNativeAdapter googleNativeAdapter) {
        googleNativeAdapter.adLogger.logInfo(() -> expiredMessage(googleNativeAdapter));
        // Cleared before notifying, so isReady already reports false when the listener reacts.
        googleNativeAdapter.adReady = false;
        ExpirationHolder expirationHolder = googleNativeAdapter.expirationHolder;
        // Reason Time marks a timeout expiry, unlike the BlockedByAdQuality reason built in
        // AdapterExpirations.
        AdapterExpirationInfo info = new AdapterExpirationInfo(ExpirationReason.Time.INSTANCE, null, 2, null);
        AdapterExpirationListener listener = expirationHolder.listener;
        if (listener == null) {
            // No listener yet: keep the expiration info in the holder
            expirationHolder.pendingInfo = info;
            return;
        }
        listener.onExpired(info);
    }

    /**
     * Reports a rejected ad as a Blocked load error; onNativeAdLoaded destroys the rejected ad
     * itself after this returns.
     */
    public final void onBlocked() {
        AdapterLoadError.Blocked blocked = new AdapterLoadError.Blocked("Blocked by ad quality");
        this.adLogger.logWarning(() -> blockedMessage(this, blocked));
        AdMessages.notifyLoadFailed(this, blocked, this.adLogger);
    }

    @Override
    public void destroy() {
        this.adLogger.logInfo(() -> destroyMessage(this));
        this.adReady = false;
        // Without this, a pending expiry could still fire after destroy and reach the expiration
        // listener, which destroy does not clear.
        this.mainHandler.removeCallbacks(this.expireTask);
        ViewGroup viewGroup = this.adView;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        this.adView = null;
        NativeAd nativeAd = this.ad;
        if (nativeAd != null) {
            // Detached before the ad is destroyed, so no late paid event reaches onPaidEvent.
            nativeAd.setOnPaidEventListener(null);
        }
        NativeAd nativeAd2 = this.ad;
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
        this.ad = null;
        // After this, the load and show getters return null until new listeners are set.
        this.loadListener = null;
        this.showListener = null;
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return this.expirationHolder.listener;
    }

    @Override
    public LoadableListener getLoadListener() {
        return this.loadListener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    public boolean isReady() {
        // Both checks matter: expiry and load failure drop adReady while ad may still be set, and
        // destroy nulls ad.
        final boolean z = this.adReady && this.ad != null;
        this.adLogger.logDebug(() -> isReadyMessage(this, z));
        return z;
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener adapterExpirationListener) {
        // Delegates to the holder, which is also where onExpire parks expiry info when no listener
        // is present.
        this.expirationHolder.set(adapterExpirationListener);
    }

    @Override
    public void setLoadListener(LoadableListener loadableListener) {
        this.loadListener = loadableListener;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        this.showListener = adapterShowListener;
    }

    public final String withPrefix(String str) {
        // Example: instanceId abc and adUnit unit1 produce "Native { adapter_id: abc, ad_unit:
        // unit1} - Load".
        return "Native { adapter_id: " + this.instanceId + ", ad_unit: " + this.adConfig.adUnit + "} - " + str;
    }

    @Override
    public void load() {
        this.adLogger.logInfo(() -> loadMessage(this));
        // The built request, or the error from building it, is delivered to onRequestResult, which
        // starts the SDK load or reports a load failure.
        this.requestFactory.buildRequest(either -> onRequestResult(this, (Either) either));
    }

    /**
     * Translates config numbers into SDK option constants; a null or out-of-range number leaves
     * that option at the SDK default.
     */
    public final NativeAdOptions buildAdOptions() {
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        Number num = this.adConfig.adChoicesPlacement;
        // Positions 0 and 1 are swapped to match the SDK's placement constants; other values leave the option unset
        Integer adChoicesPlacement = num == null ? null
                : num.intValue() == 0 ? Integer.valueOf(1)
                : num.intValue() == 1 ? Integer.valueOf(0)
                : num.intValue() == 2 ? Integer.valueOf(2)
                : num.intValue() == 3 ? Integer.valueOf(3)
                : null;
        // Example: adChoicesPlacement 0 becomes 1 and is logged as top_right, while 5 maps to null
        // and nothing is set.
        if (adChoicesPlacement != null) {
            final int placement = adChoicesPlacement.intValue();
            this.adLogger.logDebug(() -> adChoicesPlacementMessage(this, placement));
            builder.setAdChoicesPlacement(placement);
        }
        Number num2 = this.adConfig.mediaAspectRatio;
        // Aspect ratio passes 0 to 4 through unchanged; any other number, such as 7, leaves the
        // option unset.
        Integer mediaAspectRatio = num2 == null ? null
                : num2.intValue() == 0 ? Integer.valueOf(0)
                : num2.intValue() == 1 ? Integer.valueOf(1)
                : num2.intValue() == 2 ? Integer.valueOf(2)
                : num2.intValue() == 3 ? Integer.valueOf(3)
                : num2.intValue() == 4 ? Integer.valueOf(4)
                : null;
        if (mediaAspectRatio != null) {
            final int aspectRatio = mediaAspectRatio.intValue();
            this.adLogger.logDebug(() -> mediaAspectRatioMessage(this, aspectRatio));
            builder.setMediaAspectRatio(aspectRatio);
        }
        NativeAdOptions options = builder.build();
        return options;
    }

    public final void loadAd(AdRequest adRequest) {
        // A new AdLoader is built on every call: native results go to onNativeAdLoaded, other ad
        // events go to a FullscreenAdListener bound to this adapter, and options come from
        // buildAdOptions.
        AdLoader adLoader = new AdLoader.Builder(this.context, this.adConfig.adUnit).forNativeAd(this::onNativeAdLoaded)
                .withAdListener(new FullscreenAdListener(this)).withNativeAdOptions(buildAdOptions()).build();
        adLoader.loadAd(adRequest);
    }

    public final void onLoadFailed(LoadAdError loadAdError) {
        // Clearing readiness means a failed reload leaves isReady false even while an earlier ad
        // is still held.
        this.adReady = false;
        this.adLogger.logInfo(() -> loadFailMessage(this, loadAdError));
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        // The waterfall summary goes to the shared XMediatorLogger under LogTags.category, apart
        // from the per-adapter log.
        logger.info(LogTags.category, () -> loadFailWaterfallMessage(this, loadAdError));
        // Carries the SDK error code and message into RequestFailed for the mediation layer.
        AdMessages.notifyLoadFailed(this, new AdapterLoadError.RequestFailed(Integer.valueOf(loadAdError.getCode()), null, loadAdError.getMessage(), 2, null), this.adLogger);
    }

    public final void onNativeAdLoaded(final NativeAd nativeAd) {
        this.adLogger.logInfo(() -> loadedMessage(this, nativeAd));
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.info(LogTags.category, () -> loadedWaterfallMessage(this, nativeAd));
        // The previously held ad is destroyed before the new one is screened, whatever the
        // screening result.
        NativeAd nativeAd2 = this.ad;
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
        // The ad-quality service inspects the new ad with its unit, NATIVE type and ADMOB
        // mediation; when canShow is false the ad is reported as blocked, then destroyed, and
        // nothing below runs.
        if (!AdQualityServiceProvider.INSTANCE.getService().monitor(new AdQualityAdInfo(nativeAd, this.adConfig.adUnit, AdType.NATIVE, AdQualityMediation.ADMOB)).canShow()) {
            onBlocked();
            nativeAd.destroy();
            return;
        }
        // Set before notifyLoaded, so a listener that checks isReady at once sees true.
        this.ad = nativeAd;
        this.adReady = true;
        // Only accepted ads get the paid listener, and each paid event turns into an impression
        // through onPaidEvent.
        nativeAd.setOnPaidEventListener(paidEventListener());
        AdMessages.notifyLoaded(this, nativeAd.getResponseInfo(), this.adLogger, null);
        // The expiry countdown starts here, after the load has been reported.
        scheduleExpiration();
    }

    @Override
    public Object render(NativeView view, String str, Continuation continuation) {
        this.adLogger.logInfo(() -> renderMessage(this));
        NativeAd nativeAd = this.ad;
        // Fails with ad_not_loaded when no ad is held, for example before any accepted load or
        // after destroy.
        if (nativeAd == null) {
            this.adLogger.logError(() -> nullAdMessage(this));
            return new Either.Error<>(new AdapterShowError.ShowFailed(null, "ad_not_loaded", 1, null));
        }
        // An expired ad is still held and is rendered here; only adReady reflects expiry.
        return renderAd(view, nativeAd);
    }

    public final Either renderAd(NativeView nativeView, NativeAd nativeAd) {
        // Any exception while building or binding views becomes a ShowFailed result with code
        // 100600 instead of propagating.
        try {
            return bindNativeAd(nativeView, nativeAd);
        } catch (Exception e) {
            this.adLogger.logError(() -> renderFailMessage(this, e));
            return EitherKt.error(new AdapterShowError.ShowFailed(Integer.valueOf(100600), null, 2, null));
        }
    }

    public final Either.Success bindNativeAd(NativeView nativeView, NativeAd nativeAd) {
        // The publisher's root view goes inside a NativeAdView wrapper; for each asset the ad
        // supplies, the component is recorded, the matching publisher view is filled if it exists,
        // and it is registered with the wrapper.
        NativeAdView nativeAdView = new NativeAdView(this.context);
        nativeAdView.addView(nativeView.getRoot());
        // Only logs a warning; rendering goes on whatever components are missing.
        checkMissingComponents(nativeView, nativeAd);
        // Collects, in insertion order, the components filled from this ad; it is returned with
        // the wrapper view.
        Set<NativeComponent> linkedHashSet = new LinkedHashSet<>();
        String headline = nativeAd.getHeadline();
        if (headline != null) {
            linkedHashSet.add(NativeComponent.TITLE_LABEL);
            TextView title = nativeView.getTitle();
            if (title != null) {
                title.setText(headline);
            }
            // Registered even when the publisher's view is null, in which case the wrapper gets
            // null for this asset.
            nativeAdView.setHeadlineView(nativeView.getTitle());
        }
        String body = nativeAd.getBody();
        if (body != null) {
            linkedHashSet.add(NativeComponent.BODY_LABEL);
            TextView body2 = nativeView.getBody();
            if (body2 != null) {
                body2.setText(body);
            }
            nativeAdView.setBodyView(nativeView.getBody());
        }
        String callToAction = nativeAd.getCallToAction();
        if (callToAction != null) {
            linkedHashSet.add(NativeComponent.CALL_TO_ACTION_BUTTON);
            TextView callToAction2 = nativeView.getCallToAction();
            if (callToAction2 != null) {
                callToAction2.setText(callToAction);
            }
            nativeAdView.setCallToActionView(nativeView.getCallToAction());
        }
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            linkedHashSet.add(NativeComponent.ICON_IMAGE_VIEW);
            ImageView icon2 = nativeView.getIcon();
            if (icon2 != null) {
                icon2.setImageDrawable(icon.getDrawable());
            }
            nativeAdView.setIconView(nativeView.getIcon());
        }
        String advertiser = nativeAd.getAdvertiser();
        if (advertiser != null) {
            linkedHashSet.add(NativeComponent.ADVERTISER_LABEL);
            TextView advertiser2 = nativeView.getAdvertiser();
            if (advertiser2 != null) {
                advertiser2.setText(advertiser);
            }
            nativeAdView.setAdvertiserView(nativeView.getAdvertiser());
        }
        Double starRating = nativeAd.getStarRating();
        if (starRating != null) {
            linkedHashSet.add(NativeComponent.STAR_RATING_VIEW);
            // The rating bar is created here and placed inside the publisher's container rather
            // than taken from the publisher.
            RatingBar ratingBar = new RatingBar(this.context, null, android.R.attr.ratingBarStyleSmall);
            // With step 0.1 and five stars, a rating of 4.3 is drawn as 4.3 stars.
            ratingBar.setStepSize(0.1f);
            ratingBar.setNumStars(5);
            ViewGroup starRating2 = nativeView.getStarRating();
            if (starRating2 != null) {
                starRating2.addView(ratingBar);
            }
            ratingBar.setRating(starRating != null ? (float) starRating.doubleValue() : 0.0f);
            nativeAdView.setStarRatingView(ratingBar);
        }
        String store = nativeAd.getStore();
        if (store != null) {
            linkedHashSet.add(NativeComponent.STORE_LABEL);
            TextView store2 = nativeView.getStore();
            if (store2 != null) {
                store2.setText(store);
            }
            nativeAdView.setStoreView(nativeView.getStore());
        }
        String price = nativeAd.getPrice();
        if (price != null) {
            linkedHashSet.add(NativeComponent.PRICE_LABEL);
            TextView price2 = nativeView.getPrice();
            if (price2 != null) {
                price2.setText(price);
            }
            nativeAdView.setPriceView(nativeView.getPrice());
        }
        // A MediaView is created for any media content, and the wrapper receives it even when the
        // publisher has no media container.
        if (nativeAd.getMediaContent() != null) {
            linkedHashSet.add(NativeComponent.MEDIA_VIEW);
            MediaView mediaView = new MediaView(this.context);
            ViewGroup media = nativeView.getMedia();
            if (media != null) {
                media.addView(mediaView);
            }
            nativeAdView.setMediaView(mediaView);
        }
        // An AdChoices view is built only when the publisher provides a container for it.
        if (nativeView.getOptions() != null) {
            AdChoicesView adChoicesView = new AdChoicesView(this.context);
            ViewGroup options = nativeView.getOptions();
            if (options != null) {
                options.addView(adChoicesView);
            }
            nativeAdView.setAdChoicesView(adChoicesView);
        }
        // OPTIONS_VIEW is reported on every render, whether or not an AdChoices view was attached.
        linkedHashSet.add(NativeComponent.OPTIONS_VIEW);
        // Attached after every asset view is registered, so the SDK binds the ad against the full
        // set of views.
        nativeAdView.setNativeAd(nativeAd);
        // Kept so destroy can remove its children.
        this.adView = nativeAdView;
        // Example: an ad with only a headline and a body and no media content yields TITLE_LABEL,
        // BODY_LABEL and OPTIONS_VIEW.
        return new Either.Success<>(new NativeAdapterView(nativeAdView, linkedHashSet));
    }

    // Warns about components the view lacks but the ad could fill
    public final void checkMissingComponents(NativeView nativeView, NativeAd nativeAd) {
        Set<NativeComponent> linkedHashSet = new LinkedHashSet<>();
        // Ad badge, title and call to action count as missing whenever the view lacks them; media
        // counts only if the ad has video and icon only if the ad has one, so an image-only ad
        // raises no media warning.
        if (nativeView.getAdBadge() == null) {
            linkedHashSet.add(NativeComponent.AD_BADGE);
        }
        if (nativeView.getTitle() == null) {
            linkedHashSet.add(NativeComponent.TITLE_LABEL);
        }
        if (nativeView.getMedia() == null) {
            MediaContent mediaContent = nativeAd.getMediaContent();
            if (mediaContent != null && mediaContent.hasVideoContent()) {
                linkedHashSet.add(NativeComponent.MEDIA_VIEW);
            }
        }
        if (nativeView.getIcon() == null && nativeAd.getIcon() != null) {
            linkedHashSet.add(NativeComponent.ICON_IMAGE_VIEW);
        }
        if (nativeView.getCallToAction() == null) {
            linkedHashSet.add(NativeComponent.CALL_TO_ACTION_BUTTON);
        }
        if (!linkedHashSet.isEmpty()) {
            this.adLogger.logWarning(() -> missingComponentsMessage(this, linkedHashSet));
        }
    }

    public final OnPaidEventListener paidEventListener() {
        // Captures this adapter; it is set on each accepted ad and removed in destroy.
        return adValue -> onPaidEvent(this, adValue);
    }

    public static final void onPaidEvent(GoogleNativeAdapter googleNativeAdapter, AdValue adValue) {
        googleNativeAdapter.adLogger.logInfo(() -> paidEventMessage(googleNativeAdapter, adValue));
        AdLogger adLogger = googleNativeAdapter.adLogger;
        // Impressions are forwarded only when impressionEnabled is set; otherwise the event is
        // only logged.
        if (googleNativeAdapter.adConfig.impressionEnabled) {
            AdapterShowListener adapterShowListener = googleNativeAdapter.getShowListener();
            if (adapterShowListener != null) {
                // Revenue is valueMicros divided by 1000 in float, so 2,500,000 micros gives
                // 2500.0.
                adapterShowListener.onNetworkImpression(new AdapterImpressionInfo(Float.valueOf(adValue.getValueMicros() / 1000.0f), kotlin.collections.x0.k()));
            } else {
                // With no show listener the impression is dropped and only the missing listener is
                // logged.
                AdMessages.logMissingListener(adLogger, "onPaidEvent");
            }
        }
    }

    public static final String scheduleMessage(GoogleNativeAdapter googleNativeAdapter, long j) {
        return googleNativeAdapter.withPrefix("Schedule expiration timer: " + j + " ms");
    }

    public static final String blockedMessage(GoogleNativeAdapter googleNativeAdapter, AdapterLoadError.Blocked blocked) {
        return googleNativeAdapter.withPrefix("Failed to load native ad: " + blocked.getReason());
    }

    public static final String destroyMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Destroy");
    }

    public static final String isReadyMessage(GoogleNativeAdapter googleNativeAdapter, boolean z) {
        return googleNativeAdapter.withPrefix("isReady() = " + z);
    }

    public static final String loadMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Load");
    }

    /**
     * Callback for requestFactory.buildRequest: a success carries the AdRequest to load and an
     * error carries the AdapterLoadError to report; any other Either subtype throws, and Unit is
     * the callback's result.
     */
    public static final Unit onRequestResult(GoogleNativeAdapter googleNativeAdapter, Either either) {
        if (either instanceof Either.Success) {
            googleNativeAdapter.loadAd((AdRequest) ((Either.Success) either).getValue());
        } else {
            if (!(either instanceof Either.Error)) {
                throw new NoWhenBranchMatchedException();
            }
            AdMessages.notifyLoadFailed(googleNativeAdapter, (AdapterLoadError) ((Either.Error) either).getError(), googleNativeAdapter.adLogger);
        }
        return Unit.INSTANCE;
    }

    /**
     * Names the SDK value after buildAdOptions has translated it, so config 0 is logged as
     * top_right; values outside 0 to 3 get the unknow_ label.
     */
    public static final String adChoicesPlacementMessage(GoogleNativeAdapter googleNativeAdapter, int i) {
        String str;
        switch (i) {
            case 0:
                str = "top_left";
                break;
            case 1:
                str = "top_right";
                break;
            case 2:
                str = "bottom_right";
                break;
            case 3:
                str = "bottom_left";
                break;
            default:
                str = "unknow_" + i;
                break;
        }
        return googleNativeAdapter.withPrefix("Set adChoicesPosition ".concat(str));
    }

    /**
     * Names the aspect ratio handed to the SDK; buildAdOptions passes only 0 to 4.
     */
    public static final String mediaAspectRatioMessage(GoogleNativeAdapter googleNativeAdapter, int i) {
        String str;
        switch (i) {
            case 0:
                str = "unknown";
                break;
            case 1:
                str = "any";
                break;
            case 2:
                str = "landscape";
                break;
            case 3:
                str = "portrait";
                break;
            case 4:
                str = "square";
                break;
            default:
                str = "unknow_" + i;
                break;
        }
        return googleNativeAdapter.withPrefix("Set mediaAspectRatio ".concat(str));
    }

    public static final String loadFailMessage(GoogleNativeAdapter googleNativeAdapter, LoadAdError loadAdError) {
        // The detail text comes from AdMessages.loadFailureMessage, given the error and this
        // adapter's config.
        return googleNativeAdapter.withPrefix("Fail to Load.  ".concat(AdMessages.loadFailureMessage(loadAdError, googleNativeAdapter.adConfig)));
    }

    public static final String loadFailWaterfallMessage(GoogleNativeAdapter googleNativeAdapter, LoadAdError loadAdError) {
        StringBuilder builder = new StringBuilder("Waterfall: ");
        ResponseInfo responseInfo = loadAdError.getResponseInfo();
        // When the error has no response info, the appended text is the literal null.
        return googleNativeAdapter.withPrefix(builder.append(responseInfo != null ? AdMessages.adapterResponsesSummary(responseInfo) : null).toString());
    }

    public static final String loadedMessage(GoogleNativeAdapter googleNativeAdapter, NativeAd nativeAd) {
        return googleNativeAdapter.withPrefix("Native Ad Loaded. " + AdMessages.loadedMessage(nativeAd.getResponseInfo()) + " - native_ad: " + AdMessages.nativeAdDescription(nativeAd));
    }

    public static final String loadedWaterfallMessage(GoogleNativeAdapter googleNativeAdapter, NativeAd nativeAd) {
        StringBuilder builder = new StringBuilder("Waterfall: ");
        ResponseInfo responseInfo = nativeAd.getResponseInfo();
        // Same layout as loadFailWaterfallMessage, but read from the loaded ad's response info.
        return googleNativeAdapter.withPrefix(builder.append(responseInfo != null ? AdMessages.adapterResponsesSummary(responseInfo) : null).toString());
    }

    public static final String renderMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Render");
    }

    public static final String nullAdMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Native Ad is null");
    }

    public static final String renderFailMessage(GoogleNativeAdapter googleNativeAdapter, Exception exc) {
        // Shows the exception's simple class name and its message, which prints as null when
        // absent.
        return googleNativeAdapter.withPrefix("Render view failed: Exception: " + exc.getClass().getSimpleName() + " | message " + exc.getMessage());
    }

    public static final String missingComponentsMessage(GoogleNativeAdapter googleNativeAdapter, Set set) {
        // The set is printed with its own toString, in the order checkMissingComponents added
        // entries.
        return googleNativeAdapter.withPrefix("Missing required components: " + set);
    }

    public static final String paidEventMessage(GoogleNativeAdapter googleNativeAdapter, AdValue adValue) {
        // Logs the raw micro value before the conversion done in onPaidEvent, along with the
        // currency and precision type.
        return googleNativeAdapter.withPrefix("onPaidEvent: currencyCode=" + adValue.getCurrencyCode() + ", precisionType=" + adValue.getPrecisionType() + ", valueMicros=" + adValue.getValueMicros());
    }
}
