/*
 * Reports the app process's lifecycle as two text values. Each collectInfo call reads the current
 * state from ProcessLifecycleOwner and maps it to a visibility value and a status value. It
 * returns a Map from two keys, normalized through LocaleStrings with Locale.US, to lower-case enum
 * names.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class LifecycleContextProvider implements WebViewInfoSource {

    @Override
    public void setApplication(@NotNull Application application) {

    }

    @Override
    public void close() {

    }

    @NotNull
    @Override
    public Map<String, Object> collectInfo(@NotNull ConnectionInfoRequest connectionInfoRequest) {
        // Read anew on every call, so the values reflect the state at the moment of collection.
        Lifecycle.State appPresenceState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        // Only RESUMED counts as foreground, so a STARTED process reports "background".
        ServiceLocator appVisibilityState = appPresenceState.isAtLeast(Lifecycle.State.RESUMED)
                ? ServiceLocator.FOREGROUND
                : ServiceLocator.BACKGROUND;
        // This local is never read.
        DeviceInfoKey connectionTypeKey = DeviceInfoKey.CONNECTION_TYPE;
        // Locale.US keeps lower-casing stable regardless of the device locale.
        Locale locale = Locale.US;
        return kotlin.collections.x0.n(
                new kotlin.q[]{
                        kotlin.x.a(
                                LocaleStrings.normalize(locale, "LIFECYCLE_APP_VISIBILITY", locale),
                                appVisibilityState.name().toLowerCase(locale)
                        ),
                        kotlin.x.a(
                                LocaleStrings.normalize(locale, "LIFECYCLE_STATUS", locale),
                                (appPresenceState.isAtLeast(Lifecycle.State.RESUMED)
                                        ? LifecycleStatus.RESUMED
                                        : appPresenceState.isAtLeast(Lifecycle.State.STARTED)
                                                ? LifecycleStatus.PAUSED
                                                : appPresenceState.isAtLeast(Lifecycle.State.CREATED)
                                                        ? LifecycleStatus.CREATED
                                                        : LifecycleStatus.UNKNOWN
                                ).name().toLowerCase(locale)
                        )
                }
        );
    }
}
