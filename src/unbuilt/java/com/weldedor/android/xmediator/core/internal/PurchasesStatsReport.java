/*
 * Wraps a list of purchase records and keeps the given list reference.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PurchasesStatsReport {
    @NotNull
    public final List<PurchaseRecord> purchases;

    public PurchasesStatsReport(@NotNull List<PurchaseRecord> list) {
        this.purchases = list;
    }

    @Override
    @NotNull
    public final String toString() {
        // Builds text such as "PurchasesStatsReport(purchases=[...])", using the list's own string
        // form inside.
        return CollectionAppender.appendAndGet(new StringBuilder("PurchasesStatsReport(purchases="), this.purchases, ')');
    }
}
