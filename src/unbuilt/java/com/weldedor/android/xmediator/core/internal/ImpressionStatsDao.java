/*
 * Data access for an impressions table, run through Room's DBUtil.performSuspending against the
 * database given at construction. Each public method picks its SQL and hands performSuspending a
 * lambda that calls a static bindAnd helper on a connection Room supplies. The filtered queries
 * build their SQL per call because the placeholder count depends on the ad type and ad space list
 * sizes. Each helper prepares the statement, binds values in placeholder order, steps once, reads
 * column 0 when there is a result, and closes the statement in finally. Reads run read-only
 * without a transaction, writes run in a transaction, and suspending writes return
 * COROUTINE_SUSPENDED or Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImpressionStatsDao implements ImpressionDao {

    /**
     * Every query and write runs against this database; it is typed as RoomDatabase although the
     * constructor only accepts the generated SessionStatsDatabase_Impl.
     */
    @NotNull
    public final RoomDatabase database;

    /**
     * Only bindAndInsert uses this adapter, to write ImpressionEntity rows.
     */
    @NotNull
    public final ImpressionInsertAdapter insertionAdapter;

    public ImpressionStatsDao(@NotNull SessionStatsDatabase_Impl database) {
        // getClass() throws NullPointerException at once for a null database, before any field is
        // assigned.
        database.getClass();
        this.database = database;
        // Each DAO builds its own insert adapter rather than sharing one.
        this.insertionAdapter = new ImpressionInsertAdapter();
    }

    /**
     * Binds the filter arguments in placeholder order: the session id and both dates are bound twice
     * for their "? IS NULL OR ..." checks, followed by the ad type flag and values, then the ad space
     * flag and values.
     */
    public static final double bindAndAverageEcpm(String sql, String sessionId, Long fromDate, Long toDate,
            int adTypeFilter, List<String> adTypes, int adTypesCount, int adSpaceFilter, List<String> adSpaces,
            SQLiteConnection connection) {
        // The SQL from the caller must hold exactly 8 + adTypes.size() + adSpaces.size()
        // placeholders, which is the number this method binds.
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // A null sessionId puts NULL in both of its slots, so "? IS NULL" is true and the
            // session filter drops out; otherwise both slots get the id and only that session's
            // rows match.
            if (sessionId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, sessionId);
            }
            if (sessionId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, sessionId);
            }
            // fromDate uses the same pair pattern: null turns the lower bound off, and a value
            // keeps rows with date >= fromDate, inclusive.
            if (fromDate == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, fromDate);
            }
            if (fromDate == null) {
                statement.bindNull(4);
            } else {
                statement.bindLong(4, fromDate);
            }
            // toDate is the inclusive upper bound, and null turns it off.
            if (toDate == null) {
                statement.bindNull(5);
            } else {
                statement.bindLong(5, toDate);
            }
            if (toDate == null) {
                statement.bindNull(6);
            } else {
                statement.bindLong(6, toDate);
            }
            // With flag 0 the CASE yields 1 and ad types are ignored; any other value applies the
            // IN list bound next.
            statement.bindLong(7, adTypeFilter);
            Iterator<String> iterator = adTypes.iterator();
            // Ad type values fill slots 8 onward, one per list element, in list order.
            int index = 8;
            while (iterator.hasNext()) {
                statement.bindText(index, iterator.next());
                index++;
            }
            // The ad space flag takes the slot after the last ad type. For example, two ad types
            // fill slots 8 and 9, so the flag goes to 10 and a single ad space goes to 11.
            // adTypesCount must equal adTypes.size(), or this slot and every later one shift away
            // from the SQL placeholders.
            statement.bindLong(adTypesCount + 8, adSpaceFilter);
            int spaceIndex = adTypesCount + 9;
            for (String adSpace : adSpaces) {
                statement.bindText(spaceIndex, adSpace);
                spaceIndex++;
            }
            // The query's COALESCE already turns AVG's NULL for no matching rows into 0.0; this
            // 0.0 only covers step() finding no row at all.
            return statement.step() ? statement.getDouble(0) : 0.0;
        } finally {
            // Closing in finally releases the statement even when a bind or step throws.
            statement.close();
        }
    }

    /**
     * Binds the filter arguments into the same slots as bindAndAverageEcpm and returns the single
     * COUNT(*) value; COUNT gives one row even when nothing matches, so zero matches read as 0.
     */
    public static final int bindAndCount(String sql, String sessionId, Long fromDate, Long toDate,
            int adTypeFilter, List<String> adTypes, int adTypesCount, int adSpaceFilter, List<String> adSpaces,
            SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (sessionId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, sessionId);
            }
            if (sessionId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, sessionId);
            }
            if (fromDate == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, fromDate);
            }
            if (fromDate == null) {
                statement.bindNull(4);
            } else {
                statement.bindLong(4, fromDate);
            }
            if (toDate == null) {
                statement.bindNull(5);
            } else {
                statement.bindLong(5, toDate);
            }
            if (toDate == null) {
                statement.bindNull(6);
            } else {
                statement.bindLong(6, toDate);
            }
            statement.bindLong(7, adTypeFilter);
            Iterator<String> iterator = adTypes.iterator();
            int index = 8;
            while (iterator.hasNext()) {
                statement.bindText(index, iterator.next());
                index++;
            }
            statement.bindLong(adTypesCount + 8, adSpaceFilter);
            int spaceIndex = adTypesCount + 9;
            for (String adSpace : adSpaces) {
                statement.bindText(spaceIndex, adSpace);
                spaceIndex++;
            }
            // The long count is narrowed to int to match the Integer that the countImpressions
            // lambda returns.
            return statement.step() ? (int) statement.getLong(0) : 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Uses the same slot layout as bindAndAverageEcpm and reads column 0 as a long, the summed
     * duration of matching rows.
     */
    public static final long bindAndSumDuration(String sql, String sessionId, Long fromDate, Long toDate,
            int adTypeFilter, List<String> adTypes, int adTypesCount, int adSpaceFilter, List<String> adSpaces,
            SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (sessionId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, sessionId);
            }
            if (sessionId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, sessionId);
            }
            if (fromDate == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, fromDate);
            }
            if (fromDate == null) {
                statement.bindNull(4);
            } else {
                statement.bindLong(4, fromDate);
            }
            if (toDate == null) {
                statement.bindNull(5);
            } else {
                statement.bindLong(5, toDate);
            }
            if (toDate == null) {
                statement.bindNull(6);
            } else {
                statement.bindLong(6, toDate);
            }
            statement.bindLong(7, adTypeFilter);
            Iterator<String> iterator = adTypes.iterator();
            int index = 8;
            while (iterator.hasNext()) {
                statement.bindText(index, iterator.next());
                index++;
            }
            statement.bindLong(adTypesCount + 8, adSpaceFilter);
            int spaceIndex = adTypesCount + 9;
            for (String adSpace : adSpaces) {
                statement.bindText(spaceIndex, adSpace);
                spaceIndex++;
            }
            // COALESCE in the query already maps an empty match to 0; 0L only covers step()
            // returning no row.
            return statement.step() ? statement.getLong(0) : 0L;
        } finally {
            statement.close();
        }
    }

    /**
     * Uses the same slot layout as bindAndAverageEcpm and reads column 0 as a double, the summed
     * ecpm of matching rows.
     */
    public static final double bindAndSumEcpm(String sql, String sessionId, Long fromDate, Long toDate,
            int adTypeFilter, List<String> adTypes, int adTypesCount, int adSpaceFilter, List<String> adSpaces,
            SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (sessionId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, sessionId);
            }
            if (sessionId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, sessionId);
            }
            if (fromDate == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, fromDate);
            }
            if (fromDate == null) {
                statement.bindNull(4);
            } else {
                statement.bindLong(4, fromDate);
            }
            if (toDate == null) {
                statement.bindNull(5);
            } else {
                statement.bindLong(5, toDate);
            }
            if (toDate == null) {
                statement.bindNull(6);
            } else {
                statement.bindLong(6, toDate);
            }
            statement.bindLong(7, adTypeFilter);
            Iterator<String> iterator = adTypes.iterator();
            int index = 8;
            while (iterator.hasNext()) {
                statement.bindText(index, iterator.next());
                index++;
            }
            statement.bindLong(adTypesCount + 8, adSpaceFilter);
            int spaceIndex = adTypesCount + 9;
            for (String adSpace : adSpaces) {
                statement.bindText(spaceIndex, adSpace);
                spaceIndex++;
            }
            return statement.step() ? statement.getDouble(0) : 0.0;
        } finally {
            statement.close();
        }
    }

    /**
     * Runs bindAndInsert as a write inside a transaction. If performSuspending suspends, the
     * COROUTINE_SUSPENDED marker is passed back so the caller resumes later through the
     * continuation; otherwise the insert already finished and Unit is returned.
     */
    @Override
    @Nullable
    public final Object insert(@NotNull ImpressionEntity entity, @NotNull InsertImpressionContinuation continuation) {
        Object result = DBUtil.performSuspending(
            database,
            false,
            true,
            (Function1<SQLiteConnection, kotlin.Unit>) (connection -> bindAndInsert(this, entity, connection)),
            continuation
        );
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Static so the lambda can pass the DAO in explicitly; it writes the entity through that DAO's
     * insertionAdapter on the transaction's connection.
     */
    public static final kotlin.Unit bindAndInsert(ImpressionStatsDao dao, ImpressionEntity entity, SQLiteConnection connection) {
        dao.insertionAdapter.insert(connection, entity);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Returns the number of rows that pass the session, date, ad type and ad space filters, or
     * COROUTINE_SUSPENDED while the read is pending.
     */
    @Override
    @Nullable
    public final Object countImpressions(
        @Nullable String sessionId,
        @Nullable Long fromDate,
        @Nullable Long toDate,
        @NotNull java.util.List<String> adTypes,
        int adTypeFilter,
        @NotNull java.util.List<String> adSpaces,
        int adSpaceFilter,
        @NotNull CountImpressionsContinuation continuation
    ) {
        StringBuilder sb = new StringBuilder();
        // The first six placeholders are the session id and the two dates, each bound twice so one
        // value serves both the IS NULL test and the comparison.
        sb.append("\n        SELECT COUNT(*) FROM impressions\n        WHERE (? IS NULL OR session_id = ?)\n        AND (? IS NULL OR date >= ?)\n        AND (? IS NULL OR date <= ?)\n        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_type IN (");
        int adTypesCount = adTypes.size();
        // appendPlaceholders writes adTypesCount comma-separated "?" marks. An empty list leaves
        // "IN ()", which SQLite accepts and which matches nothing, so a non-zero flag with an
        // empty list excludes every row.
        StringUtil.appendPlaceholders(sb, adTypesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_space IN (");
        int adSpacesCount = adSpaces.size();
        // Ad space placeholders follow the ad space flag, in the same way as the ad type ones;
        // their count comes from adSpaces.size().
        StringUtil.appendPlaceholders(sb, adSpacesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("    ");
        // The text depends on both list sizes, so it is rebuilt on each call instead of being kept
        // as a constant.
        String sql = sb.toString();
        // The read runs read-only without a transaction (true, false); the lambda captures sql and
        // the filter values and binds them once Room supplies a connection.
        return DBUtil.performSuspending(
            database,
            true,
            false,
            (Function1<SQLiteConnection, Integer>) (connection -> bindAndCount(
                sql,
                sessionId,
                fromDate,
                toDate,
                adTypeFilter,
                adTypes,
                adTypesCount,
                adSpaceFilter,
                adSpaces,
                connection
            )),
            continuation
        );
    }

    /**
     * Uses the same filter as countImpressions but sums duration. COALESCE turns SUM's NULL for no
     * matching rows into 0, so a date range with no impressions yields 0 rather than null.
     */
    @Override
    @Nullable
    public final Object sumDuration(
        @Nullable String sessionId,
        @Nullable Long fromDate,
        @Nullable Long toDate,
        @NotNull java.util.List<String> adTypes,
        int adTypeFilter,
        @NotNull java.util.List<String> adSpaces,
        int adSpaceFilter,
        @NotNull SumDurationContinuation continuation
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n        SELECT COALESCE(SUM(duration), 0) FROM impressions\n        WHERE (? IS NULL OR session_id = ?)\n        AND (? IS NULL OR date >= ?)\n        AND (? IS NULL OR date <= ?)\n        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_type IN (");
        int adTypesCount = adTypes.size();
        StringUtil.appendPlaceholders(sb, adTypesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_space IN (");
        int adSpacesCount = adSpaces.size();
        StringUtil.appendPlaceholders(sb, adSpacesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("    ");
        String sql = sb.toString();
        return DBUtil.performSuspending(
            database,
            true,
            false,
            (Function1<SQLiteConnection, Long>) (connection -> bindAndSumDuration(
                sql,
                sessionId,
                fromDate,
                toDate,
                adTypeFilter,
                adTypes,
                adTypesCount,
                adSpaceFilter,
                adSpaces,
                connection
            )),
            continuation
        );
    }

    /**
     * Sums ecpm over the filtered rows; the 0.0 default in COALESCE keeps an empty match a double
     * zero.
     */
    @Override
    @Nullable
    public final Object sumEcpm(
        @Nullable String sessionId,
        @Nullable Long fromDate,
        @Nullable Long toDate,
        @NotNull java.util.List<String> adTypes,
        int adTypeFilter,
        @NotNull java.util.List<String> adSpaces,
        int adSpaceFilter,
        @NotNull SumEcpmContinuation continuation
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n        SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions\n        WHERE (? IS NULL OR session_id = ?)\n        AND (? IS NULL OR date >= ?)\n        AND (? IS NULL OR date <= ?)\n        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_type IN (");
        int adTypesCount = adTypes.size();
        StringUtil.appendPlaceholders(sb, adTypesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_space IN (");
        int adSpacesCount = adSpaces.size();
        StringUtil.appendPlaceholders(sb, adSpacesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("    ");
        String sql = sb.toString();
        return DBUtil.performSuspending(
            database,
            true,
            false,
            (Function1<SQLiteConnection, Double>) (connection -> bindAndSumEcpm(
                sql,
                sessionId,
                fromDate,
                toDate,
                adTypeFilter,
                adTypes,
                adTypesCount,
                adSpaceFilter,
                adSpaces,
                connection
            )),
            continuation
        );
    }

    /**
     * Averages duration over the filtered rows. AVG returns NULL when no rows match, which
     * COALESCE maps to 0.0. For example, durations 100 and 300 average 200.0.
     */
    @Override
    @Nullable
    public final Object averageDuration(
        @Nullable String sessionId,
        @Nullable Long fromDate,
        @Nullable Long toDate,
        @NotNull java.util.List<String> adTypes,
        int adTypeFilter,
        @NotNull java.util.List<String> adSpaces,
        int adSpaceFilter,
        @NotNull AverageDurationContinuation continuation
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n        SELECT COALESCE(AVG(duration), 0.0) FROM impressions\n        WHERE (? IS NULL OR session_id = ?)\n        AND (? IS NULL OR date >= ?)\n        AND (? IS NULL OR date <= ?)\n        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_type IN (");
        int adTypesCount = adTypes.size();
        StringUtil.appendPlaceholders(sb, adTypesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_space IN (");
        int adSpacesCount = adSpaces.size();
        StringUtil.appendPlaceholders(sb, adSpacesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("    ");
        String sql = sb.toString();
        return DBUtil.performSuspending(
            database,
            true,
            false,
            (Function1<SQLiteConnection, Double>) (connection -> bindAndAverageDuration(
                sql,
                sessionId,
                fromDate,
                toDate,
                adTypeFilter,
                adTypes,
                adTypesCount,
                adSpaceFilter,
                adSpaces,
                connection
            )),
            continuation
        );
    }

    /**
     * Uses the same slot layout as bindAndAverageEcpm and reads column 0 as a double, the average
     * duration.
     */
    public static final double bindAndAverageDuration(String sql, String sessionId, Long fromDate, Long toDate,
            int adTypeFilter, List<String> adTypes, int adTypesCount, int adSpaceFilter, List<String> adSpaces,
            SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (sessionId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, sessionId);
            }
            if (sessionId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, sessionId);
            }
            if (fromDate == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, fromDate);
            }
            if (fromDate == null) {
                statement.bindNull(4);
            } else {
                statement.bindLong(4, fromDate);
            }
            if (toDate == null) {
                statement.bindNull(5);
            } else {
                statement.bindLong(5, toDate);
            }
            if (toDate == null) {
                statement.bindNull(6);
            } else {
                statement.bindLong(6, toDate);
            }
            statement.bindLong(7, adTypeFilter);
            Iterator<String> iterator = adTypes.iterator();
            int index = 8;
            while (iterator.hasNext()) {
                statement.bindText(index, iterator.next());
                index++;
            }
            statement.bindLong(adTypesCount + 8, adSpaceFilter);
            int spaceIndex = adTypesCount + 9;
            for (String adSpace : adSpaces) {
                statement.bindText(spaceIndex, adSpace);
                spaceIndex++;
            }
            return statement.step() ? statement.getDouble(0) : 0.0;
        } finally {
            statement.close();
        }
    }

    /**
     * Averages ecpm over the filtered rows, with 0.0 when none match. For example, ecpm values
     * 1.0, 2.0 and 6.0 give 3.0.
     */
    @Override
    @Nullable
    public final Object averageEcpm(
        @Nullable String sessionId,
        @Nullable Long fromDate,
        @Nullable Long toDate,
        @NotNull java.util.List<String> adTypes,
        int adTypeFilter,
        @NotNull java.util.List<String> adSpaces,
        int adSpaceFilter,
        @NotNull AverageEcpmContinuation continuation
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n        SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions\n        WHERE (? IS NULL OR session_id = ?)\n        AND (? IS NULL OR date >= ?)\n        AND (? IS NULL OR date <= ?)\n        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_type IN (");
        int adTypesCount = adTypes.size();
        StringUtil.appendPlaceholders(sb, adTypesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("        AND (CASE WHEN ");
        sb.append("?");
        sb.append(" = 0 THEN 1 ELSE ad_space IN (");
        int adSpacesCount = adSpaces.size();
        StringUtil.appendPlaceholders(sb, adSpacesCount);
        sb.append(") END)");
        sb.append("\n");
        sb.append("    ");
        String sql = sb.toString();
        return DBUtil.performSuspending(
            database,
            true,
            false,
            (Function1<SQLiteConnection, Double>) (connection -> bindAndAverageEcpm(
                sql,
                sessionId,
                fromDate,
                toDate,
                adTypeFilter,
                adTypes,
                adTypesCount,
                adSpaceFilter,
                adSpaces,
                connection
            )),
            continuation
        );
    }

    /**
     * The SQL has a single placeholder, so it is a fixed string rather than built per call; the
     * count runs read-only.
     */
    @Override
    @Nullable
    public final Object countByAdType(@NotNull String adType, @NotNull CountByAdTypeContinuation continuation) {
        String sql = "SELECT COUNT(*) FROM impressions WHERE ad_type = ?";
        return DBUtil.performSuspending(
            database,
            true,
            false,
            (Function1<SQLiteConnection, Integer>) (connection -> bindAndCountByAdType(sql, adType, connection)),
            continuation
        );
    }

    /**
     * Binds the ad type into slot 1 and returns the count, narrowed to int.
     */
    public static final int bindAndCountByAdType(String sql, String adType, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, adType);
            return statement.step() ? (int) statement.getLong(0) : 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Overwrites the duration of the row with this id; an unknown id changes no rows and raises
     * nothing. It runs as a write in a transaction, and suspension is handled as in insert.
     */
    @Override
    @Nullable
    public final Object updateDuration(@NotNull String impressionId, long duration, @NotNull UpdateDurationContinuation continuation) {
        String sql = "UPDATE impressions SET duration = ? WHERE id = ?";
        Object result = DBUtil.performSuspending(
            database,
            false,
            true,
            (Function1<SQLiteConnection, kotlin.Unit>) (connection -> bindAndUpdateDuration(sql, duration, impressionId, connection)),
            continuation
        );
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return kotlin.Unit.INSTANCE;
    }

    public static final kotlin.Unit bindAndUpdateDuration(String sql, long duration, String impressionId, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Slot 1 is the SET value and slot 2 the WHERE id, in the order they appear in the
            // SQL.
            statement.bindLong(1, duration);
            statement.bindText(2, impressionId);
            // step() carries out the UPDATE; its boolean is ignored because an UPDATE returns no
            // result row.
            statement.step();
        } finally {
            statement.close();
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Deletes rows dated strictly before date, so a row whose date equals it is kept.
     */
    @Override
    @Nullable
    public final Object deleteOlderThan(long date, @NotNull DeleteOlderThanContinuation continuation) {
        String sql = "DELETE FROM impressions WHERE date < ?";
        Object result = DBUtil.performSuspending(
            database,
            false,
            true,
            (Function1<SQLiteConnection, kotlin.Unit>) (connection -> bindAndDeleteBefore(sql, date, connection)),
            continuation
        );
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Binds the cut-off date and steps once to run the DELETE.
     */
    public static final kotlin.Unit bindAndDeleteBefore(String sql, long date, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindLong(1, date);
            statement.step();
        } finally {
            statement.close();
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * The subquery picks up to limit ids of this ad type in ascending date order, and the outer
     * DELETE removes them. For example, five rows of one type with limit 3 lose their three
     * earliest; limit 0 deletes none. Rows sharing the cut-off date may be picked in any order.
     */
    @Override
    @Nullable
    public final Object deleteOldestByAdType(@NotNull String adType, int limit, @NotNull DeleteOldestByAdTypeContinuation continuation) {
        String sql = "DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = ? ORDER BY date ASC LIMIT ?)";
        Object result = DBUtil.performSuspending(
            database,
            false,
            true,
            (Function1<SQLiteConnection, kotlin.Unit>) (connection -> bindAndDeleteOldestByAdType(sql, adType, limit, connection)),
            continuation
        );
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return kotlin.Unit.INSTANCE;
    }

    public static final kotlin.Unit bindAndDeleteOldestByAdType(String sql, String adType, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, adType);
            // SQLite treats a negative LIMIT as having no upper bound, so a negative limit deletes
            // every row of that ad type.
            statement.bindLong(2, limit);
            statement.step();
        } finally {
            statement.close();
        }
        return kotlin.Unit.INSTANCE;
    }
}
