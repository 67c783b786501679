/*
 * Holds one immutable error report: an id, a type, a timestamp, an optional component, message,
 * thread count, stack trace, toggle set and list of A/B test entries. Every field is set once in
 * the constructor, and toString prints all nine fields.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorReport {

    public final long timestamp;

    @Nullable
    public final String component;

    @Nullable
    public final String message;

    @NotNull
    public final String type;

    @NotNull
    public final String id;

    /**
     * Boxed and nullable, so a missing thread count stays distinct from a count of 0.
     */
    @Nullable
    public final Integer threadCount;

    @Nullable
    public final String stacktrace;

    /**
     * Nullable, so callers must tell a null set apart from an empty one.
     */
    @Nullable
    public final Set<String> toggles;

    @Nullable
    public final List<? extends AdRequestBuilderHelper> abTests;

    public ErrorReport(
            @NotNull String id,
            @NotNull String type,
            long timestamp,
            @Nullable String component,
            @Nullable String message,
            @Nullable Integer threadCount,
            @Nullable String stacktrace,
            @Nullable Set<String> toggles,
            @Nullable List<? extends AdRequestBuilderHelper> abTests
    ) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.component = component;
        this.message = message;
        this.threadCount = threadCount;
        this.stacktrace = stacktrace;
        this.toggles = toggles;
        this.abTests = abTests;
    }

    @NotNull
    @Override
    public String toString() {
        return "ErrorReport(id=" + this.id + ", type=" + this.type + ", timestamp=" + this.timestamp + ", component=" + this.component + ", message=" + this.message + ", threadCount=" + this.threadCount + ", stacktrace=" + this.stacktrace + ", toggles=" + this.toggles + ", abTests=" + this.abTests + ')';
    }
}
