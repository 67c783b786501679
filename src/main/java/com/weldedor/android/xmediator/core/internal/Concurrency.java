/*
 * Immutable value holder for one parallelism count. Two instances are equal exactly when their
 * counts match, and the hash code is derived from that count alone, so instances behave as keys in
 * hash-based collections. toString prints the count in a fixed "Concurrency(parallelism=N)" form.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Concurrency {

    public final int parallelism;

    public Concurrency(int parallelism) {
        this.parallelism = parallelism;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof Concurrency)) return false;
        Concurrency that = (Concurrency) other;
        return parallelism == that.parallelism;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(parallelism);
    }

    @Override
    @NotNull
    public final String toString() {
        return "Concurrency(parallelism=" + parallelism + ')';
    }
}
