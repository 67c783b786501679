/*
 * Immutable record of seven public final fields, all set once by the constructor, with a toString
 * that prints them in declaration order inside a "ReportedPurchase(...)" wrapper. sku and name may
 * be null, and id, sessionId and currency are annotated non-null.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * equals and hashCode are not overridden, so two instances holding the same values compare
 * unequal.
 */
public final class AdUnitConfig2 {
    @NotNull
    public final String id;
    @NotNull
    public final String sessionId;
    public final long date;
    public final double amount;
    @NotNull
    public final String currency;
    @Nullable
    public final String sku;
    @Nullable
    public final String name;

    public AdUnitConfig2(@NotNull String id, @NotNull String sessionId, long date, double amount, @NotNull String currency, @Nullable String sku, @Nullable String name) {
        super();
        this.id = id;
        this.sessionId = sessionId;
        this.date = date;
        this.amount = amount;
        this.currency = currency;
        this.sku = sku;
        this.name = name;
    }

    @Override
    @NotNull
    public final String toString() {
        return "ReportedPurchase(id=" + this.id + ", sessionId=" + this.sessionId + ", date=" + this.date + ", amount=" + this.amount + ", currency=" + this.currency + ", sku=" + this.sku + ", name=" + this.name + ')';
    }
}
