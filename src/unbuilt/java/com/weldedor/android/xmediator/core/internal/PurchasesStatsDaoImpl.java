/*
 * Reads and writes the purchases table of a Room database through suspending calls. Each method
 * passes an SQL block to DBUtil.performSuspending together with the caller's continuation. Within
 * each block a statement is prepared, bound, stepped and closed in a finally clause. Rows are
 * mapped to PurchaseRecord objects, and the per-SKU aggregates are mapped to
 * PurchasesStatsReportEntity objects.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PurchasesStatsDaoImpl implements PurchaseDao {
    /**
     * The SessionStatsDatabase_Impl given to the constructor, against which every query and update
     * runs.
     */
    @NotNull public final RoomDatabase database;
    /**
     * Created once per DAO and used only by insertPurchase.
     */
    @NotNull public final EntityInsertOperation insertionAdapter;

    public PurchasesStatsDaoImpl(@NotNull SessionStatsDatabase_Impl sessionStatsDatabase_Impl) {
        this.database = sessionStatsDatabase_Impl;
        this.insertionAdapter = new EntityInsertOperation();
    }

    @Override
    @Nullable
    public Object insertPurchase(@NotNull PurchaseRecord purchase, @NotNull WaterfallContinuation waterfallContinuation) {
        // The flags passed are Room's isReadOnly=false and inTransaction=true, so the insert runs
        // as a write inside a transaction.
        return DBUtil.performSuspending(this.database, false, true,
                (connection) -> insertionAdapter.insertAndReturnId(connection, purchase), waterfallContinuation);
    }

    @Override
    @Nullable
    public Object getUnconvertedPurchases(@NotNull ResultContinuation resultContinuation) {
        // Selects only rows whose USD amount is still NULL.
        final String sql = "\n" +
                "            SELECT *\n" +
                "            FROM purchases\n" +
                "            WHERE amount_usd IS NULL\n" +
                "        ";
        // Runs read-only and outside a transaction. A table with no matching rows gives an empty
        // list.
        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                // Column indexes are looked up by name because of SELECT *, and
                // getColumnIndexOrThrow fails if any of the eight columns is missing.
                int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                int sessionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "session_id");
                int dateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "date");
                int amountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "amount");
                int currencyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "currency");
                int amountUsdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "amount_usd");
                int skuColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sku");
                int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                List<PurchaseRecord> result = new ArrayList<>();

                while (statement.step()) {
                    // id, session_id and currency are read with getText without a null check, so
                    // these columns are expected to hold values.
                    String id = statement.getText(idColumn);
                    String sessionId = statement.getText(sessionIdColumn);
                    long date = statement.getLong(dateColumn);
                    double amount = statement.getDouble(amountColumn);
                    String currency = statement.getText(currencyColumn);
                    // The query only returns rows where this column is NULL, but it is still read
                    // as nullable so that PurchaseRecord receives null.
                    Double amountUsd = statement.isNull(amountUsdColumn) ? null : statement.getDouble(amountUsdColumn);
                    // sku and name may be NULL, and each is passed through as Java null.
                    String sku = statement.isNull(skuColumn) ? null : statement.getText(skuColumn);
                    String name = statement.isNull(nameColumn) ? null : statement.getText(nameColumn);
                    result.add(new PurchaseRecord(id, sessionId, date, amount, currency, amountUsd, sku, name));
                }

                return result;
            } finally {
                // Closing in finally releases the statement even if a column lookup or a step
                // throws.
                statement.close();
            }
        }, resultContinuation);
    }

    @Override
    @Nullable
    public Object updateAmountUsd(@NotNull String purchaseId, double amountUsd, @NotNull ShowContinuation showContinuation) {
        // Updates at most the rows whose id matches; an unknown id changes nothing and raises no
        // error.
        final String sql = "\n" +
                "        UPDATE purchases\n" +
                "        SET amount_usd = ?\n" +
                "        WHERE id = ?\n" +
                "        ";

        // Runs as a write inside a transaction.
        Object result = DBUtil.performSuspending(this.database, false, true, (connection) -> {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                // Bind indexes are 1-based and follow the order of the placeholders, with 1 for
                // amount_usd and 2 for id.
                statement.bindDouble(1, amountUsd);
                statement.bindText(2, purchaseId);
                // A single step executes the UPDATE, since it returns no rows.
                statement.step();
            } finally {
                statement.close();
            }
            return kotlin.h0.a;
        }, showContinuation);
        // When the call returns the marker given by kotlin.coroutines.intrinsics.c.g(), that
        // marker is passed back unchanged; any other result is replaced by kotlin.h0.a.
        if (result == kotlin.coroutines.intrinsics.c.g()) return result;
        return kotlin.h0.a;
    }

    @Override
    @Nullable
    public Object getSkuSummariesBetween(long start, long end, @NotNull PurchaseStatsBetweenContinuation continuation) {
        // BETWEEN includes both ends, so start=100 and end=200 match dates 100 and 200; if start
        // is greater than end, no rows match.
        final String sql = "\n" +
                "            SELECT\n" +
                "                sku                 AS sku,\n" +
                "                COUNT(id)           AS purchaseCount,\n" +
                "                SUM(amount_usd)     AS totalAmount,\n" +
                "                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n" +
                "            FROM purchases\n" +
                "            WHERE date BETWEEN ? AND ?\n" +
                "            GROUP BY sku\n" +
                "        ";

        // Runs read-only and outside a transaction.
        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindLong(1, start);
                statement.bindLong(2, end);

                // Holds one entry per distinct sku, and all NULL skus form a single group.
                List<PurchasesStatsReportEntity> result = new ArrayList<>();
                while (statement.step()) {
                    // Columns are read by position in SELECT order (sku, purchaseCount,
                    // totalAmount, unconvertedCount), so reordering the SELECT list changes what
                    // each variable holds.
                    String sku = statement.isNull(0) ? null : statement.getText(0);
                    // COUNT is a long in SQLite and is narrowed to int here.
                    int purchaseCount = (int) statement.getLong(1);
                    // SUM skips NULL amounts: a group holding 1.5, NULL and 2.0 gives a
                    // totalAmount of 3.5, a purchaseCount of 3 and an unconvertedCount of 1. A
                    // group whose amounts are all NULL sums to NULL, which is read here without an
                    // isNull check.
                    double totalAmount = statement.getDouble(2);
                    // Counts the rows whose USD amount was not included in totalAmount.
                    int unconvertedCount = (int) statement.getLong(3);
                    result.add(new PurchasesStatsReportEntity(sku, purchaseCount, totalAmount, unconvertedCount));
                }

                return result;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    @Override
    @Nullable
    public Object getSkuSummariesForSession(@NotNull String sessionId, @NotNull PurchaseStatsBySessionContinuation continuation) {
        // Same aggregation as getSkuSummariesBetween, but limited to one session; an unknown
        // session id gives an empty list.
        final String sql = "\n" +
                "            SELECT\n" +
                "                sku                 AS sku,\n" +
                "                COUNT(id)           AS purchaseCount,\n" +
                "                SUM(amount_usd)     AS totalAmount,\n" +
                "                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n" +
                "            FROM purchases\n" +
                "            WHERE session_id = ?\n" +
                "            GROUP BY sku\n" +
                "        ";

        // Runs read-only and outside a transaction.
        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindText(1, sessionId);

                List<PurchasesStatsReportEntity> result = new ArrayList<>();
                while (statement.step()) {
                    // Reads columns by position, the same way as in getSkuSummariesBetween.
                    String sku = statement.isNull(0) ? null : statement.getText(0);
                    int purchaseCount = (int) statement.getLong(1);
                    double totalAmount = statement.getDouble(2);
                    int unconvertedCount = (int) statement.getLong(3);
                    result.add(new PurchasesStatsReportEntity(sku, purchaseCount, totalAmount, unconvertedCount));
                }

                return result;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    @Override
    @Nullable
    public Object getAllSkuSummaries(@NotNull PurchaseStatsContinuation continuation) {
        // Same aggregation as the other summary queries, but over the whole table with no filter.
        final String sql = "\n" +
                "            SELECT\n" +
                "                sku                 AS sku,\n" +
                "                COUNT(id)           AS purchaseCount,\n" +
                "                SUM(amount_usd)     AS totalAmount,\n" +
                "                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n" +
                "            FROM purchases\n" +
                "            GROUP BY sku\n" +
                "        ";

        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                List<PurchasesStatsReportEntity> result = new ArrayList<>();
                // An empty table gives an empty list.
                while (statement.step()) {
                    String sku = statement.isNull(0) ? null : statement.getText(0);
                    int purchaseCount = (int) statement.getLong(1);
                    double totalAmount = statement.getDouble(2);
                    int unconvertedCount = (int) statement.getLong(3);
                    result.add(new PurchasesStatsReportEntity(sku, purchaseCount, totalAmount, unconvertedCount));
                }

                return result;
            } finally {
                statement.close();
            }
        }, continuation);
    }
}
