/*
 * Immutable value pairing a history length in hours with its maximum, equal only when both fields
 * match and printed for logs.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryStats {

    public final int historyHours;
    public final int maxHistoryHours;

    public HistoryStats(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryStats)) {
            return false;
        }
        HistoryStats historyStats = (HistoryStats) o;
        return this.historyHours == historyStats.historyHours && this.maxHistoryHours == historyStats.maxHistoryHours;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so historyHours=2 and maxHistoryHours=24 give
        // 24 + 2*31 = 86, and equal objects always hash alike.
        return Integer.hashCode(this.maxHistoryHours) + (Integer.hashCode(this.historyHours) * 31);
    }

    @Override
    @NotNull
    public final String toString() {
        // The printed prefix is Stats, for example Stats(historyHours=2, maxHistoryHours=24).
        return "Stats(historyHours=" + this.historyHours + ", maxHistoryHours=" + this.maxHistoryHours + ')';
    }
}
