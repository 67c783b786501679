/*
 * Pairs a session report, typed AdConfig2, with a purchases stats report, both fixed at
 * construction. It overrides only toString, so instances compare by identity.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class BehavioralStatsReport {

    @NotNull
    public final AdConfig2 sessionReport;

    @NotNull
    public final PurchasesStatsReport purchasesReport;

    public BehavioralStatsReport(@NotNull AdConfig2 sessionReport, @NotNull PurchasesStatsReport purchasesReport) {
        this.sessionReport = sessionReport;
        this.purchasesReport = purchasesReport;
    }

    @Override
    @NotNull
    public final String toString() {
        return "BehavioralStatsReport(sessionReport=" + sessionReport + ", purchasesReport=" + purchasesReport + ")";
    }
}
