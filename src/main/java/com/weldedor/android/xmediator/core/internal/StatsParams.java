/*
 * Value holder for two hour counts, historyHours and maxHistoryHours, with equality, hashing and
 * text form all based on both fields.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatsParams {
    public final int historyHours;
    public final int maxHistoryHours;

    public StatsParams(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsParams)) {
            return false;
        }
        StatsParams statsParams = (StatsParams) obj;
        return this.historyHours == statsParams.historyHours && this.maxHistoryHours == statsParams.maxHistoryHours;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times historyHours plus maxHistoryHours, since Integer.hashCode returns
        // the value itself; for example (24, 72) gives 744 + 72 = 816.
        return Integer.hashCode(this.maxHistoryHours) + (Integer.hashCode(this.historyHours) * 31);
    }

    @Override
    @NotNull
    public final String toString() {
        StringBuilder sb = new StringBuilder("StatsParams(historyHours=");
        sb.append(this.historyHours);
        sb.append(", maxHistoryHours=");
        return StringAppender.appendIntChar(sb, this.maxHistoryHours, ')');
    }
}
