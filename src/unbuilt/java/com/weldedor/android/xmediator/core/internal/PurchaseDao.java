/*
 * Room DAO for a purchases table, with continuation-based methods that return Object. It inserts
 * purchases, finds those whose USD amount is not yet set, fills in that amount by id, and sums
 * purchases per SKU. The summaries can cover one session, a date range or every row. A row counts
 * as unconverted while amount_usd is NULL, and updateAmountUsd clears that state.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface PurchaseDao {

    @Insert(onConflict = 5)
    @Nullable
    Object insertPurchase(@NotNull PurchaseEntity purchaseEntity, @NotNull InsertPurchaseContinuation continuation);

    /**
     * Returns the purchases still waiting for a USD amount; each can then be passed to
     * updateAmountUsd.
     */
    @Query("""
            SELECT *
            FROM purchases
            WHERE amount_usd IS NULL
        """)
    @Nullable
    Object getUnconvertedPurchases(@NotNull UnconvertedPurchasesContinuation continuation);

    /**
     * Updates at most the row with this id; an unknown id changes nothing.
     */
    @Query("""
        UPDATE purchases
        SET amount_usd = :usdAmount
        WHERE id = :purchaseId
        """)
    @Nullable
    Object updateAmountUsd(@NotNull String purchaseId, double usdAmount, @NotNull UpdateAmountContinuation continuation);

    /**
     * Groups one session's purchases by SKU. For a SKU with amounts 1.5, NULL and 2.0, the result
     * is count 3, total 3.5 and unconvertedCount 1. SUM skips NULLs, and gives NULL when all of a
     * SKU's amounts are NULL.
     */
    @Query("""
            SELECT
                sku                 AS sku,
                COUNT(id)           AS purchaseCount,
                SUM(amount_usd)     AS totalAmount,
                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount
            FROM purchases
            WHERE session_id = :sessionId
            GROUP BY sku
        """)
    @Nullable
    Object getSkuSummariesForSession(@NotNull String sessionId, @NotNull ResultContinuation resultContinuation);

    /**
     * BETWEEN includes both ends, so purchases dated exactly startDate or endDate count. If
     * startDate is greater than endDate, no rows match.
     */
    @Query("""
            SELECT
                sku                 AS sku,
                COUNT(id)           AS purchaseCount,
                SUM(amount_usd)     AS totalAmount,
                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount
            FROM purchases
            WHERE date BETWEEN :startDate AND :endDate
            GROUP BY sku
        """)
    @Nullable
    Object getSkuSummariesBetween(long startDate, long endDate, @NotNull WaterfallContinuation waterfallContinuation);

    /**
     * The same per-SKU aggregation as the session and date queries, over the whole table.
     */
    @Query("""
            SELECT
                sku                 AS sku,
                COUNT(id)           AS purchaseCount,
                SUM(amount_usd)     AS totalAmount,
                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount
            FROM purchases
            GROUP BY sku
        """)
    @Nullable
    Object getAllSkuSummaries(@NotNull AllSummariesContinuation continuation);
}
