/*
 * Pairs a map of behavioral stats reports keyed by Long with an optional map of the last session's
 * reports keyed by String. The constructor stores both maps as given, and toString prints both of
 * them.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BehavioralStatsReportTimeSeries {
    @NotNull
    public final Map<Long, BehavioralStatsReport> reports;
    @Nullable
    public final LinkedHashMap<String, BehavioralStatsReport> lastSessionReports;

    public BehavioralStatsReportTimeSeries(@NotNull final Map<Long, BehavioralStatsReport> reports, @Nullable final LinkedHashMap<String, BehavioralStatsReport> lastSessionReports) {
        this.reports = reports;
        this.lastSessionReports = lastSessionReports;
    }

    @Override
    @NotNull
    public final String toString() {
        return "BehavioralStatsReportTimeSeries(reports=" + this.reports + ", lastSessionReports=" + this.lastSessionReports + ')';
    }
}
