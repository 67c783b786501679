/*
 * Tracks one banner impression for a named network. addListener stores a status listener and
 * starts a job from the obstruction checker's being-shown flow and a VisibilityCollector that is
 * given both the session and this tracker. reset reports ImpressionSuccess to the listener. stop
 * reports a missing-impression error only while the session's tracking flag is set. Both then
 * cancel the job and drop the job and the listener. Debug output goes through logDebug, which adds
 * the network name to each message.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerImpressionTracker implements ListenableTask {
    @NotNull
    public final String networkName;
    @NotNull
    public final TrackingSession session;
    @NotNull
    public final TrackerState state;
    /**
     * Null until addListener runs, and null again after reset or stop, so a later reset or stop
     * reports nothing.
     */
    @Nullable
    public Function1 statusListener;

    /**
     * Groups the per-tracking data: the running job, the tracking flag, and the scope and
     * visibility source the job is built from.
     */
    public final class TrackingSession {
        @Nullable
        public Job job;
        @NotNull
        public final CoroutineScope scope;
        /**
         * Starts false. stop only reports a missing impression when this is true, and no method of
         * this class sets it.
         */
        public boolean tracking;
        @NotNull
        public final ObstructionChecker visibilitySource;

        public TrackingSession(@NotNull CoroutineScope scope, @NotNull ObstructionChecker visibilitySource) {
            this.scope = scope;
            this.visibilitySource = visibilitySource;
        }
    }

    public BannerImpressionTracker(@NotNull CoroutineScope scope, @NotNull ObstructionChecker obstructionChecker, @NotNull String networkName) {
        this.networkName = networkName;
        this.session = new TrackingSession(scope, obstructionChecker);
        this.state = TrackerState.Created;
    }

    @Override
    public final void addListener(@NotNull Function1 statusListener) {
        logDebug(BannerImpressionTracker::startTrackingMessage);
        this.statusListener = statusListener;
        TrackingSession session = this.session;
        // The listener is stored before the job is created. The job is kept in the session so that
        // reset and stop can cancel it.
        session.job = kotlinx.coroutines.flow.k.J(kotlinx.coroutines.flow.k.O(session.visibilitySource.getBeingShownFlow(),
                new VisibilityCollector(session, this, null)), session.scope);
    }

    public static final String startTrackingMessage() {
        return "start tracking ";
    }

    @Override
    public final boolean isRunning() {
        return this.state != TrackerState.Finished;
    }

    @Override
    public final void reset() {
        logDebug(BannerImpressionTracker::networkImpressionMessage);
        Function1 statusListener = this.statusListener;
        if (statusListener != null) {
            // The outcome is reported before cancelling, so the listener hears it even though the
            // job stops right after.
            statusListener.invoke(ImpressionResult.ImpressionSuccess.INSTANCE);
        }
        TrackingSession session = this.session;
        Job job = session.job;
        if (job != null) {
            // Cancels with no explicit cause.
            Job.DefaultImpls.cancel$default(job, null, 1, null);
        }
        // Clearing the job and listener makes a repeated reset or stop do nothing beyond logging.
        session.job = null;
        this.statusListener = null;
    }

    @Override
    public final void stop() {
        if (this.session.tracking) {
            logDebug(BannerImpressionTracker::missingImpressionMessage);
            Function1 statusListener = this.statusListener;
            if (statusListener != null) {
                // The missing-impression report depends only on the tracking flag, not on whether
                // the job is still running.
                statusListener.invoke(ImpressionResult.ImpressionError.Companion.missingImpression);
            }
        }
        TrackingSession session = this.session;

        Job job = session.job;
        if (job != null) {
            Job.DefaultImpls.cancel$default(job, null, 1, null);
        }
        session.job = null;
        this.statusListener = null;
    }

    public static final String missingImpressionMessage() {
        return "record missing impression error";
    }

    public static final String networkImpressionMessage() {
        return "record network impression ";
    }

    /**
     * The message is passed on as a lambda, so the prefixed text is only built when the logger
     * evaluates it.
     */
    public final void logDebug(Function0 message) {
        XMediatorLogger.INSTANCE.debug(Category.Companion.getBanner_07kVy60(), () -> formatMessage(this, message));
    }

    public static final String formatMessage(BannerImpressionTracker tracker, Function0 message) {
        // With networkName "NetA" and startTrackingMessage, this gives "(NetA)
        // BannerNetworkBasedImpressionTracker: start tracking ".
        return "(" + tracker.networkName + ") BannerNetworkBasedImpressionTracker: " + (String) message.invoke();
    }
}
