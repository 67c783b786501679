/*
 * Records timing and context for one ad's show lifecycle and turns them into impression, close and
 * show-error events. onShowStarted stamps the show once loadStartTime is set. The three track
 * methods then resolve the load result from the ad provider's snapshot, using the stored
 * impression info, and hand records to the viewer event tracker. Impression and close events also
 * launch background tasks on the ad load owner's coroutine scope. The mutable fields are shared
 * between these calls, so their order decides which timings each event carries.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdShowTracker {

    public final AdType adType;
    public final AdProvider adProvider;
    public final ViewerEventTracker viewerEventTracker;
    public final Clock clock;
    public final RetryTracker retryTracker;
    public final AdLoadOwner adLoadOwner;
    public final Startable startable;
    /**
     * While this is null, onShowStarted stores the placement but sets none of the show timing
     * fields.
     */
    public Long loadStartTime;
    public Long showStartTime;
    /**
     * Gap between loadStartTime and the show start in clock units, which stays 0 if onShowStarted
     * never saw a load start.
     */
    public long timeToShow;
    public long showDuration;
    /**
     * Null until the first show error, after which later errors keep the first value.
     */
    public Long timeToError;
    /**
     * Starts at 0 in the constructor and is copied as it stands into every record.
     */
    public Long sequence;
    public String placement;
    public long showRequestTime;
    /**
     * Saved by trackImpression, and close and error events resolve their load result with it,
     * which is null if no impression came first.
     */
    public AdapterImpressionInfo impressionInfo;

    public AdShowTracker(@NotNull AdType adType, @NotNull AdProvider adProvider, @NotNull ViewerEventTracker viewerEventTracker, @NotNull Clock clock, @Nullable RetryTracker retryTracker, @NotNull AdLoadOwner adLoadOwner, @NotNull Startable startable) {
        // Calling getClass on each required argument throws NullPointerException at once for a
        // null, while viewerEventTracker and startable are not checked.
        adType.getClass();
        adProvider.getClass();
        clock.getClass();
        adLoadOwner.getClass();
        this.adType = adType;
        this.adProvider = adProvider;
        this.viewerEventTracker = viewerEventTracker;
        this.clock = clock;
        this.retryTracker = retryTracker;
        this.adLoadOwner = adLoadOwner;
        this.startable = startable;
        this.sequence = 0L;
    }

    public final void onShowStarted(@Nullable String placementName) {
        this.placement = placementName;
        // The placement is kept even without a load start. For example, a load start of 1000 with
        // the clock at 1600 gives timeToShow 600. The clock is read separately for each field, so
        // the stamps can differ slightly.
        Long startTime = this.loadStartTime;
        if (startTime != null) {
            this.timeToShow = this.clock.now() - startTime.longValue();
            this.showStartTime = Long.valueOf(this.clock.now());
            this.showRequestTime = this.clock.now();
        }
    }

    @NotNull
    public final String trackImpression(@Nullable AdapterImpressionInfo adapterImpressionInfo) {
        Object creativeTypeValue;
        this.impressionInfo = adapterImpressionInfo;
        // The provider's current snapshot turns the impression info into the load result that
        // every event below describes.
        LoadResult loadResult = this.adProvider.getSnapshot().resolve(this.impressionInfo);
        AdLoadOwner adLoadOwner = this.adLoadOwner;
        AdType adType = this.adType;
        String placementName = this.placement;
        adLoadOwner.getClass();
        adType.getClass();
        InstanceState.AdDetails adDetails = loadResult.getAdDetails();
        // The background stats tasks run only when the load result has ad details, while the
        // viewer events below are sent either way.
        if (adDetails != null) {
            float value = adDetails.value;
            AdType realAdType = loadResult.adType;
            // With the toggle on, the segmentation and details tasks get the load result's real ad
            // type, while the value and ad-type tasks always get the real type.
            if (XMediatorToggles.INSTANCE.getTrackRealAdTypeEnabled()) {
                adType = realAdType;
            }
            if (XMediatorToggles.INSTANCE.isSegmentationSessionStatsEnabled()) {
                // Each launch is fire-and-forget on the owner's scope, so these tasks run
                // alongside the rest of this method in no guaranteed order.
                BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SegmentImpressionTask(adLoadOwner, adType, value, null));
            }
            BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImpressionValueTask(adLoadOwner, realAdType, value, null));
            BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchAdTypeLambda(adLoadOwner, realAdType, null));
            BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImpressionDetailsTask(adLoadOwner, loadResult, adType, value, placementName, null));
        }
        Map<String, Object> extras;
        // The creative type counts only when creative_type maps to a String in the extras, and any
        // other value or a missing map gives null.
        if (adapterImpressionInfo != null && (extras = adapterImpressionInfo.getExtras()) != null) {
            creativeTypeValue = extras.get("creative_type");
        } else {
            creativeTypeValue = null;
        }
        String creativeType = creativeTypeValue instanceof String ? (String) creativeTypeValue : null;
        ViewerEventTracker viewerEventTracker = this.viewerEventTracker;
        long timeToShow = this.timeToShow;
        RetryTracker retryTracker = this.retryTracker;
        // The retry counters are read into a new snapshot now, so the event shows their state at
        // impression time.
        RetrySnapshot retrySnapshot = retryTracker != null ? new RetrySnapshot(retryTracker.attempts, retryTracker.failures, retryTracker.successes, retryTracker.firstLoadTime, retryTracker.lastLoadTime) : null;
        String currentPlacement = this.placement;
        Long sequence = this.sequence;
        Long timeToError = this.timeToError;
        // Stored requests are gathered only when impression events pass the filter, and otherwise
        // the log task gets null.
        ArrayList requests = !viewerEventTracker.eventFilter.isEnabled(EventType2.Impression) ? null : viewerEventTracker.requestStore.getAll();
        // The creative type is recorded only when its toggle is on.
        ImpressionRecord impressionRecord = new ImpressionRecord(timeToError, timeToShow, null, null, sequence, null, XMediatorToggles.INSTANCE.isTrackCreativeTypeEnabled() ? creativeType : null, 44);
        // A fresh random UUID labels this impression's log entry and is also returned to the
        // caller.
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        viewerEventTracker.logIfEnabled(EventType2.Impression, uuid, new ImpressionLogTask(viewerEventTracker, loadResult, impressionRecord, retrySnapshot, currentPlacement, requests, null));
        viewerEventTracker.reportEvent(EventType2.Impression, loadResult, impressionRecord);
        return uuid;
    }

    public final void trackClosed(@Nullable Boolean bool) {
        Long shownAt = this.showStartTime;
        // Without a show start, showDuration keeps its earlier value, or 0 if it was never set.
        // For example, shown at 2000 and closed at 7000 gives 5000.
        if (shownAt != null) {
            this.showDuration = this.clock.now() - shownAt.longValue();
        }
        LoadResult loadResult = this.adProvider.getSnapshot().resolve(this.impressionInfo);
        AdLoadOwner adLoadOwner = this.adLoadOwner;
        AdType adType = this.adType;
        long duration = this.showDuration;
        adLoadOwner.getClass();
        adType.getClass();
        AdType realAdType = loadResult.adType;
        // Only the segmentation task follows the real-ad-type toggle, while the fetch task always
        // gets the real type.
        AdType type = XMediatorToggles.INSTANCE.getTrackRealAdTypeEnabled() ? realAdType : adType;
        if (XMediatorToggles.INSTANCE.isSegmentationSessionStatsEnabled()) {
            BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadAdLambda(adLoadOwner, type, duration, null));
        }
        BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchAdTypeLambda(adLoadOwner, realAdType, null));
        BuildersKt.launch(adLoadOwner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClosedDetailsTask(adLoadOwner, loadResult, duration, null));
        ViewerEventTracker viewerEventTracker = this.viewerEventTracker;
        long timeToShow = this.timeToShow;
        long showDuration = this.showDuration;
        String placement = this.placement;
        Long sequence = this.sequence;
        Long timeToError = this.timeToError;
        // Unlike the impression record, this one carries the show duration and the close flag,
        // passed as given even when null, but no creative type.
        ImpressionRecord impressionRecord = new ImpressionRecord(timeToError, timeToShow, showDuration, null, sequence, bool, null, 72);
        viewerEventTracker.logIfEnabled(EventType2.Closed, null, new ClosedLogTask(viewerEventTracker, loadResult, impressionRecord, placement, null));
        viewerEventTracker.reportEvent(EventType2.Closed, loadResult, impressionRecord);
    }

    public final void trackShowError(@NotNull ShowError showError) {
        showError.getClass();
        // For example, a show requested at 3000 with a first error at 3400 gives 400. A second
        // error at 3900 still reports 400 because the field is already set.
        if (this.timeToError == null) {
            this.timeToError = this.clock.now() - this.showRequestTime;
        }
        ViewerEventTracker viewerEventTracker = this.viewerEventTracker;
        LoadResult loadResult = this.adProvider.getSnapshot().resolve(this.impressionInfo);
        long timeToShow = this.timeToShow;
        RetryTracker retryTracker = this.retryTracker;
        // Errors launch no background tasks and go straight to the viewer tracker with a fresh
        // retry snapshot, the placement and the sequence.
        viewerEventTracker.reportImpressionError(loadResult, timeToShow, showError, retryTracker != null ? new RetrySnapshot(retryTracker.attempts, retryTracker.failures, retryTracker.successes, retryTracker.firstLoadTime, retryTracker.lastLoadTime) : null, this.placement, this.sequence, this.timeToError);
    }
}
