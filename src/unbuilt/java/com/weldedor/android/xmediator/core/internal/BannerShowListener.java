/*
 * Receives show callbacks from a banner's network adapter and logs each one through the
 * AdTypeLogger. It forwards each callback to the listener currently set on the Banner, and skips
 * the forward when none is set. Clicks are also recorded through the banner ad's AdShowTracker.
 * Both onNetworkImpression overloads go through handleImpression. Depending on a toggle, it either
 * hands the impression to the banner ad's ImpressionNotifier or reports it here, building
 * ImpressionData for the analytics router and the app listener.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.api.BannerKt;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.InstanceResult;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.listeners.ShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.drabenex.xmediator.core.utils.logging.Level;
import com.weldedor.android.xmediator.core.banner.BannerAd;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class BannerShowListener implements AdapterShowListener {
    @NotNull
    public final Banner banner;
    @NotNull
    public final BannerAd bannerAd;
    @NotNull
    public final LoadResult2 adapterResolver;
    @NotNull
    public final AdTypeLogger logger;
    @NotNull
    public final ViewabilityConfigService impressionConfig;

    public BannerShowListener(@NotNull Banner banner, @NotNull BannerAd bannerAd, @NotNull LoadResult2 adapterResolver, @NotNull AdTypeLogger logger, @NotNull ViewabilityConfigService impressionConfig) {
        super();
        this.banner = banner;
        this.bannerAd = bannerAd;
        this.adapterResolver = adapterResolver;
        this.logger = logger;
        this.impressionConfig = impressionConfig;
    }

    @Override  // com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
    public final void onClicked() {
        Level level = Level.INFO;
        Function0 message = () -> BannerShowListener.clickedMessage(this);
        this.logger.log(level, message);
        // The click record uses the adapter that the tracker provider's snapshot returns for the
        // tracker's impression info, not this listener's adapterResolver. It also takes the
        // tracker's load duration, show id, sequence and elapsed time.
        AdShowTracker adShowTracker = this.bannerAd.getAdNotifier();
        ViewerEventTracker eventTracker = adShowTracker.eventTracker;
        LoadResult2 clickedResult = adShowTracker.adProvider.getSnapshot().getAdapter(adShowTracker.impressionInfo);
        long loadDuration = adShowTracker.loadDuration;
        String showId = adShowTracker.showId;
        Long sequence = adShowTracker.sequence;
        Long elapsedTime = adShowTracker.elapsedTime;
        ImpressionRecord record = new ImpressionRecord(elapsedTime, loadDuration, null, null, sequence, null, null, 108);
        EventType eventType = EventType.Click;
        // The click is handled and reported before the app's onClicked runs, so the tracking is
        // already done if that callback throws.
        eventTracker.handle(eventType, null, new ImpressionEventTask(eventTracker, clickedResult, record, showId, null));
        eventTracker.report(eventType, clickedResult, record);
        ShowListener showListener = this.banner.getListener();
        if(showListener != null) {
            showListener.onClicked();
        }
    }

    @Override  // com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
    public final void onDismissed() {
        Level level = Level.DEBUG;
        // Dismiss and show callbacks log at DEBUG, while clicks and impressions log at INFO.
        Function0 message = BannerShowListener::dismissedMessage;
        this.logger.log(level, message);
        Banner.Listener listener = this.banner.getListener();
        if(listener != null) {
            listener.onDismissed();
        }
    }

    @Override  // com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
    public final void onFailedToShow(@NotNull AdapterShowError reason) {
    }

    @Override  // com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
    public final void onNetworkImpression() {
        // This overload passes null as the impression info.
        this.handleImpression((AdapterImpressionInfo) null);
    }

    @Override  // com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
    public final void onNetworkImpression(@NotNull AdapterImpressionInfo info) {
        this.handleImpression(info);
    }

    @Override  // com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
    public final void onShowed() {
        Level level = Level.DEBUG;
        Function0 message = BannerShowListener::showedMessage;
        this.logger.log(level, message);
        Banner.Listener listener = this.banner.getListener();
        if(listener != null) {
            listener.onShowed();
        }
    }

    public static final String dismissedMessage() {
        return "Received showListener#onDismissed";
    }

    public static final String showedMessage() {
        return "Received showListener#onShowed";
    }

    public static final String clickedMessage(BannerShowListener listener) {
        return "(lid:" + listener.adapterResolver.lifecycle.id + ") Received showListener#onClicked";
    }

    public static final String networkImpressionMessage(BannerShowListener listener) {
        return "(lid:" + listener.adapterResolver.lifecycle.id + ") Received showListener#onNetworkImpression - " + listener.adapterResolver.describe();
    }

    public static final String impressionMessage(LoadResult result, BannerShowListener listener) {
        // For lifecycle id 7 with a success naming mediation m and network n, and ad space s, the
        // text is "(lid:7) Banner Impression - Mediation: m - Network: n - AdSpace: s". Without a
        // success, the mediation part is empty.
        StringBuilder builder = new StringBuilder("(lid:").append(result.getLifecycleId()).append(") Banner Impression - ");
        InstanceResult.Success success = result.successResultOrNull();
        return builder.append(success != null ? "Mediation: " + success.getMediation() + " - Network: " + success.getAdNetwork() : "")
                .append(" - AdSpace: ").append(listener.banner.getAdSpace()).toString();
    }

    public final void handleImpression(AdapterImpressionInfo info) {
        // With the toggle on, the impression goes only to the ImpressionNotifier. If bannerAd has
        // none, the method does nothing: no logging and no listener call.
        if(XMediatorToggles.INSTANCE.getBannerNetworkMissingImpression()) {
            ImpressionNotifier impressionNotifier = this.bannerAd.getImpressionNotifier();
            if(impressionNotifier != null) {
                impressionNotifier.onImpression(info);
                return;
            }
        }
        else {
            Level level = Level.INFO;
            Function0 message = () -> BannerShowListener.networkImpressionMessage(this);
            this.logger.log(level, message);
            LoadResult loadResult = AdapterInfoMapper.toLoadResult(this.adapterResolver.withImpressionInfo(info));
            Banner.Listener listener = this.banner.getListener();
            if(listener != null) {
                listener.onNetworkImpression(loadResult);
            }
            // In this branch the app listener's onNetworkImpression runs on every call. The full
            // impression flow in notifyImpression runs only when useImpressionCallback approves
            // the adapter under impressionConfig.
            if(BannerKt.useImpressionCallback(this.adapterResolver, this.impressionConfig)) {
                this.notifyImpression(loadResult, info);
            }
        }
    }

    public final void notifyImpression(LoadResult loadResult, AdapterImpressionInfo info) {
        Level level = Level.INFO;
        Function0 message = () -> BannerShowListener.impressionMessage(loadResult, this);
        this.logger.log(level, message);
        // onShowStarted runs before trackImpression, and the id that trackImpression returns
        // becomes the impression id inside ImpressionData.
        this.bannerAd.getAdNotifier().onShowStarted(this.banner.getAdSpace());
        String impressionId = this.bannerAd.getAdNotifier().trackImpression(info);
        ImpressionData impressionData = ImpressionData.Companion.from(impressionId, loadResult, this.adapterResolver.placementId, this.banner.getAdSpace(), this.adapterResolver.extras);
        // ImpressionData.from may return null, and then neither the analytics router nor the app
        // listener hears of the impression.
        if(impressionData != null) {
            // Routing is skipped when no AnalyticsEventRouter instance exists, but the app
            // listener is still called.
            if(AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(impressionData);
            }
            ShowListener showListener = this.banner.getListener();
            if(showListener != null) {
                showListener.onImpression(impressionData);
            }
        }
    }
}
