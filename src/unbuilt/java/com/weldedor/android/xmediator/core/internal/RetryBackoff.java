/*
 * Computes the delay before the next reload attempt and hands it, with the reload trigger, to a
 * ReloadScheduler. currentDelayMs is the only state this class keeps and nothing here resets it,
 * so the delay carries over from one call to the next. Each scheduleRetry logs the previous and
 * new delay, stores the new delay and trigger in the scheduler, and starts scheduling only when
 * the scheduler is active, enabled and ready.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenKt;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class RetryBackoff {

    /**
     * Zero until the first call; zero selects the initial delay.
     */
    public long currentDelayMs;
    @NotNull
    public final RetryPolicy.RetryConfig config;
    @NotNull
    public final ReloadScheduler state;

    public RetryBackoff(@NotNull RetryPolicy.RetryConfig config, @NotNull ReloadScheduler state) {
        this.config = config;
        this.state = state;
    }

    public final void scheduleRetry(final boolean shouldIncreaseDelay, @NotNull Function0 trigger) {
        final long j = this.currentDelayMs;
        // The first call takes initialDelayMs; later calls multiply the delay by backoffMultiplier
        // only when shouldIncreaseDelay is true, and otherwise repeat it. With an initial delay of
        // 1000, a multiplier of 2 and a maximum of 8000, the sequence is 1000, 2000, 4000, 8000,
        // then 16000 capped to 8000.
        this.currentDelayMs = j == 0L ? this.config.initialDelayMs : shouldIncreaseDelay ? (long) this.config.backoffMultiplier * j : j;
        // The cap also applies to the first value, so an initialDelayMs above maxDelayMs is cut
        // down.
        this.currentDelayMs = Math.min(this.currentDelayMs, this.config.maxDelayMs);
        // j holds the value from before the update, so the message shows both the old and the new
        // delay.
        XMediatorLogger.INSTANCE.debug(AutoLoadingFullscreenKt.getAutoloadingAd(Category.Companion),
                () -> backoffMessage(j, this, shouldIncreaseDelay));
        ReloadScheduler scheduler = this.state;
        long delayMs = this.currentDelayMs;
        kotlinx.coroutines.z1 job = scheduler.job;
        if (job != null) {
            kotlinx.coroutines.z1.a.a(job, null, 1, null);
        }
        // The delay and trigger are stored even when scheduling is skipped below.
        scheduler.delayMs.set(delayMs);
        scheduler.trigger = trigger;
        // All three flags must be true; otherwise only the stored delay and trigger change.
        if (scheduler.active && scheduler.enabled && scheduler.ready) {
            scheduler.schedule(trigger);
        }
    }

    public static final String backoffMessage(long previous, RetryBackoff retryBackoff, boolean shouldIncreaseDelay) {
        return "RetryLoad backoff: previous=" + previous + " ms, next=" + retryBackoff.currentDelayMs + " ms (shouldIncreaseDelay=" + shouldIncreaseDelay + ")";
    }
}
