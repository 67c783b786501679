/*
 * Tracks the current app session: a generated key stamped with a time, exposed as this tracker's
 * name. The constructor starts collecting app visibility changes on a scope using the provider's
 * default dispatcher, feeding them into SessionTimerTick with this tracker. startNewSession swaps
 * in a fresh key and notifies every registered listener.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppSessionTracker implements NamedValue {

    @NotNull
    public final ComponentHolder config;

    @NotNull
    public final Clock sessionIds;

    @NotNull
    public final Clock clock;

    @NotNull
    public final LinkedHashSet listeners;

    public long inactiveTimeout;

    @NotNull
    public TimedKey session;

    @Nullable
    public kotlin.time.Duration backgroundedAt;

    public AppSessionTracker(ComponentHolder componentHolder, CoroutineScopeProvider coroutineScopeProvider) {
        Clock clockAs = new SystemClockTimeSource();
        Clock clockA = new SystemClock2();
        AppVisibilityMonitor appVisibilityMonitor = new AppVisibilityMonitor();
        this.config = componentHolder;
        this.sessionIds = clockAs;
        this.clock = clockA;
        this.listeners = new LinkedHashSet();
        // 1800 seconds, that is thirty minutes; newSessionMessage reports this value alongside the
        // time spent in background.
        this.inactiveTimeout = kotlin.time.DurationKt.toDuration(1800L, kotlin.time.DurationUnit.SECONDS);
        kotlinx.coroutines.CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.u2.b(null, 1, null).plus((kotlin.coroutines.CoroutineContext) coroutineScopeProvider.defaultDispatcher.getValue()));
        // The first session is assigned before the visibility flow is launched, so the field is
        // set before any collection runs.
        this.session = new TimedKey(componentHolder.cache.generate(), componentHolder.clock.now());
        kotlinx.coroutines.flow.FlowKt.launchIn(kotlinx.coroutines.flow.FlowKt.O(appVisibilityMonitor.visibility, new SessionTimerTick(this, null)), scope);
    }

    @Override
    @NotNull
    public final String getName() {
        return this.session.key;
    }

    @NotNull
    public final DataRequest getSessionInfo() {
        TimedKey session = this.session;
        String key = session.key;
        long ttl = session.ttl;
        long lastAccess = session.lastAccess;
        // Reads this.clock, while sessions are stamped with config.clock. Example: now 5000, ttl
        // 1000 and lastAccess 1500 give elapsed 4000 and a third value of 2500.
        long elapsed = this.clock.now() - ttl;
        return new DataRequest(key, ttl, elapsed - lastAccess, elapsed);
    }

    /**
     * millis only feeds the log message. Listeners run in insertion order after the new session is
     * in place, so they see the new key.
     */
    public final void startNewSession(long millis) {
        this.session = new TimedKey(this.config.cache.generate(), this.config.clock.now());
        XMediatorLogger.INSTANCE.info(LogTags2.category, () -> newSessionMessage(this, millis));
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Completable) it.next()).complete();
        }
    }

    public static final String newSessionMessage(AppSessionTracker appSessionTracker, long millis) {
        StringBuilder sb = new StringBuilder("New session ");
        sb.append(appSessionTracker.session.key);
        sb.append(" after spending ");
        sb.append(kotlin.time.Duration.V(millis));
        sb.append(" in background. Inactive time is ");
        sb.append(kotlin.time.Duration.V(appSessionTracker.inactiveTimeout));
        sb.append(" ");
        return sb.toString();
    }
}
