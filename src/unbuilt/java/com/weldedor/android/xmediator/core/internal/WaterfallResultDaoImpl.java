/*
 * Room-backed data access for waterfall results. Each interface method hands a block to
 * DBUtil.performSuspending, which runs it on a database connection inside the coroutine. The block
 * calls one static helper that prepares SQL, binds parameters by 1-based index, steps through rows
 * and closes the statement in a finally. Reads ask for a read-only connection outside a
 * transaction, while the insert and both deletes ask for a writable one inside a transaction.
 * Methods returning Unit pass COROUTINE_SUSPENDED straight back and otherwise return Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase_Impl;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WaterfallResultDaoImpl implements DataSource {
    @NotNull
    public final RoomDatabase __db;
    /**
     * Built once per DAO and used by runInsert for every insertResult call.
     */
    @NotNull
    public final EntityInserter __insertAdapterOfEvent;

    /**
     * The generated database is kept as a plain RoomDatabase, which is all performSuspending
     * needs.
     */
    public WaterfallResultDaoImpl(@NotNull XMediatorDatabase_Impl database) {
        this.__db = database;
        this.__insertAdapterOfEvent = new EntityInserter();
    }

    @Override
    @Nullable
    public final Object insertResult(@NotNull WaterfallResult impressionData, @NotNull Continuation<? super Unit> completion) {
        Object result = DBUtil.performSuspending(this.__db, false, true,
                connection -> runInsert(this, impressionData, (SQLiteConnection) connection), completion);
        // Under Kotlin's suspend convention COROUTINE_SUSPENDED means the result arrives later
        // through completion, so it must be returned untouched; any other value means the insert
        // finished, and Unit stands for it.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public final Object getEcpmsSince(@NotNull String adUnit, long timestamp, @NotNull Continuation<? super List<Float>> completion) {
        // The timestamp bound is inclusive and rows come oldest first, so a result stored at
        // exactly timestamp is included.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryEcpms("select ecpm from waterfall_results where ad_unit = ? and timestamp >= ? order by timestamp asc",
                adUnit, timestamp, (SQLiteConnection) connection), completion);
    }

    @Override
    @Nullable
    public final Object getLastSessionCounter(@NotNull Continuation<? super Long> completion) {
        // No ad unit filter: the counter comes from the newest row across all ad units, or null on
        // an empty table.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryLastSessionCounter("select session_counter from waterfall_results order by timestamp desc limit 1",
                (SQLiteConnection) connection), completion);
    }

    @Override
    @Nullable
    public final Object getDetailsForSession(@NotNull String adUnit, long sessionCounter, int limit, @NotNull Continuation<? super List<WaterfallNetwork>> completion) {
        // Rows of a single session, oldest first, capped at limit rows.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryDetailsForSession("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = ? and session_counter = ? order by timestamp asc limit ?",
                adUnit, sessionCounter, limit, (SQLiteConnection) connection), completion);
    }

    @Override
    @Nullable
    public final Object getLastTimestamp(@NotNull String adUnit, @NotNull Continuation<? super Long> completion) {
        // Newest timestamp for the ad unit, or null when it has no rows.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryLastTimestamp("select timestamp from waterfall_results where ad_unit = ? order by timestamp desc limit 1",
                adUnit, (SQLiteConnection) connection), completion);
    }

    @Override
    @Nullable
    public final Object deleteWaterfallResults(int limit, long olderThan, @NotNull Continuation<? super Unit> completion) {
        // Keeps only rows that are both at or after olderThan and among the newest limit of those,
        // and deletes everything else: with limit 100, every row older than olderThan goes, and of
        // the newer rows only the 100 most recent remain.
        Object result = DBUtil.performSuspending(this.__db, false, true,
                connection -> executeDeleteWaterfallResults("delete from  waterfall_results \n                        where id NOT IN (\n                            select id from waterfall_results \n                            where timestamp >= ?\n                            order by timestamp desc limit ?)",
                olderThan, limit, (SQLiteConnection) connection), completion);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public final Object deleteImpressionDetails(int limit, long olderThan, @NotNull Continuation<? super Unit> completion) {
        // Same retention rule as deleteWaterfallResults, applied to impression_details.
        Object result = DBUtil.performSuspending(this.__db, false, true,
                connection -> executeDeleteImpressionDetails("delete from  impression_details \n                        where id NOT IN (\n                            select id from impression_details \n                            where timestamp >= ?\n                            order by timestamp desc limit ?)",
                olderThan, limit, (SQLiteConnection) connection), completion);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public final Object countSessionResults(long sessionCounter, @NotNull String adUnit, @NotNull Continuation<? super Long> completion) {
        // Parameter order differs from the other queries: the session counter binds first and the
        // ad unit second.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryCountSessionResults("select count(*) from waterfall_results where session_counter = ? and ad_unit = ?",
                sessionCounter, adUnit, (SQLiteConnection) connection), completion);
    }

    @Override
    @Nullable
    public final Object getDetailsForSessionRange(@NotNull String adUnit, long sessionCounter, int limit, @NotNull Continuation<? super List<WaterfallNetwork>> completion) {
        // Covers the limit sessions before sessionCounter, excluding sessionCounter itself:
        // sessionCounter 10 and limit 3 return sessions 7, 8 and 9, oldest first, with no cap on
        // row count.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryDetailsForSessionRange("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = ? and session_counter >= (? - ?) and session_counter < ? order by timestamp asc",
                adUnit, sessionCounter, limit, (SQLiteConnection) connection), completion);
    }

    @Override
    @Nullable
    public final Object getRecentDetails(@NotNull String adUnit, int limit, @NotNull Continuation<? super List<WaterfallNetwork>> completion) {
        // Newest rows first, unlike the other detail queries, capped at limit.
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> queryRecentDetails("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = ? order by timestamp desc limit ?",
                adUnit, limit, (SQLiteConnection) connection), completion);
    }

    /**
     * Returns Unit so the block has the result type performSuspending is given for the insert.
     */
    public static final Unit runInsert(WaterfallResultDaoImpl dao, WaterfallResult impressionData, SQLiteConnection connection) {
        dao.__insertAdapterOfEvent.insert(connection, impressionData);
        return Unit.INSTANCE;
    }

    public static final List queryEcpms(String sql, String adUnit, long timestamp, SQLiteConnection connection) {
        // The statement must be closed even when binding or stepping throws, hence the try/finally
        // around everything after prepare.
        SQLiteStatement statement = connection.prepare(sql);
        List result;
        try {
            statement.bindText(1, adUnit);
            statement.bindLong(2, timestamp);
            result = new ArrayList<>();
            while (statement.step()) {
                // ecpm is read as a double and narrowed to float, so digits beyond float precision
                // are lost.
                result.add(Float.valueOf((float) statement.getDouble(0)));
            }
        } finally {
            statement.close();
        }
        return result;
    }

    public static final Long queryLastSessionCounter(String sql, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Null is returned both when no row exists and when the newest row holds NULL in
            // session_counter.
            return statement.step() && !statement.isNull(0) ? Long.valueOf(statement.getLong(0)) : null;
        } finally {
            statement.close();
        }
    }

    public static final List queryDetailsForSession(String sql, String adUnit, long sessionCounter, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        List result;
        try {
            statement.bindText(1, adUnit);
            statement.bindLong(2, sessionCounter);
            // limit is bound as a long for the LIMIT clause; under SQLite a negative value means
            // no limit, so all matching rows come back.
            statement.bindLong(3, limit);
            result = new ArrayList<>();
            while (statement.step()) {
                // Column indexes follow the select list order ecpm, network, session_counter,
                // timestamp; reordering that list means changing these reads.
                float ecpm = (float) statement.getDouble(0);
                String network = statement.getText(1);
                long rowSessionCounter = statement.getLong(2);
                long rowTimestamp = statement.getLong(3);
                result.add(new WaterfallNetwork(ecpm, network, rowSessionCounter, rowTimestamp));
            }
        } finally {
            statement.close();
        }
        return result;
    }

    /**
     * Same null rule as queryLastSessionCounter: no row for the ad unit or a NULL timestamp gives
     * null.
     */
    public static final Long queryLastTimestamp(String sql, String adUnit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, adUnit);
            return statement.step() && !statement.isNull(0) ? Long.valueOf(statement.getLong(0)) : null;
        } finally {
            statement.close();
        }
    }

    public static final Unit executeDeleteWaterfallResults(String sql, long olderThan, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindLong(1, olderThan);
            statement.bindLong(2, limit);
            // A single step runs the delete; there are no rows to read.
            statement.step();
        } finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }

    public static final Unit executeDeleteImpressionDetails(String sql, long olderThan, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // The first placeholder is the timestamp cutoff inside the subquery and the second is
            // the LIMIT, matching their order in the SQL text.
            statement.bindLong(1, olderThan);
            statement.bindLong(2, limit);
            statement.step();
        } finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }

    public static final long queryCountSessionResults(String sql, long sessionCounter, String adUnit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindLong(1, sessionCounter);
            statement.bindText(2, adUnit);
            // count(*) always yields one row, so the 0 fallback applies only if step returns
            // false.
            return statement.step() ? statement.getLong(0) : 0L;
        } finally {
            statement.close();
        }
    }

    public static final List queryDetailsForSessionRange(String sql, String adUnit, long sessionCounter, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        List result;
        try {
            statement.bindText(1, adUnit);
            // Placeholders 2 and 3 form sessionCounter - limit and placeholder 4 repeats
            // sessionCounter for the upper bound, so sessionCounter is bound twice.
            statement.bindLong(2, sessionCounter);
            statement.bindLong(3, limit);
            statement.bindLong(4, sessionCounter);
            result = new ArrayList<>();
            while (statement.step()) {
                float ecpm = (float) statement.getDouble(0);
                String network = statement.getText(1);
                long rowSessionCounter = statement.getLong(2);
                long rowTimestamp = statement.getLong(3);
                result.add(new WaterfallNetwork(ecpm, network, rowSessionCounter, rowTimestamp));
            }
        } finally {
            statement.close();
        }
        return result;
    }

    /**
     * Same row mapping as queryDetailsForSession, but rows arrive newest first, as the SQL orders
     * them.
     */
    public static final List queryRecentDetails(String sql, String adUnit, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        List result;
        try {
            statement.bindText(1, adUnit);
            statement.bindLong(2, limit);
            result = new ArrayList<>();
            while (statement.step()) {
                float ecpm = (float) statement.getDouble(0);
                String network = statement.getText(1);
                long rowSessionCounter = statement.getLong(2);
                long rowTimestamp = statement.getLong(3);
                result.add(new WaterfallNetwork(ecpm, network, rowSessionCounter, rowTimestamp));
            }
        } finally {
            statement.close();
        }
        return result;
    }
}
