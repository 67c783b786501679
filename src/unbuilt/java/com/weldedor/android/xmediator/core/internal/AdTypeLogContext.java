/*
 * Groups an ad type's name, logger, notifier settings and state into one immutable object. Each of
 * the four fields is set once in the constructor and never changes, so one instance can be passed
 * around as the logging context for a single ad type.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;

import org.jetbrains.annotations.NotNull;

public final class AdTypeLogContext {

    public AdTypeLogContext(
            @NotNull String adTypeName,
            @NotNull AdTypeLogger logger,
            @NotNull AdNotifierProvider adTypeSettings,
            @NotNull AdTypeState adTypeState,
            @NotNull UuidGenerator uuidGenerator
    ) {
        this.name = adTypeName;
        this.logger = logger;
        this.settings = adTypeSettings;
        this.state = adTypeState;
    }

    @NotNull
    public final String name;

    @NotNull
    public final AdTypeLogger logger;

    @NotNull
    public final AdNotifierProvider settings;

    @NotNull
    public final AdTypeState state;
}
