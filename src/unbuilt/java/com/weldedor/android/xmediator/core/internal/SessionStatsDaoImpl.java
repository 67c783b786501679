/*
 * Stores per-session ad statistics in the SQLite table segmentation_session_stats through Room and
 * reads them back as aggregated reports. Each public method builds its SQL text and hands a lambda
 * to DBUtil, which supplies a SQLiteConnection; the lambda calls one of the static helpers below,
 * which prepares the statement, binds arguments, steps it and closes it in a finally block. Writes
 * are run with read-only false inside a transaction, and reads are run read-only without one.
 * Every method except updateSessionDurations suspends through a continuation. Every counter update
 * matches by session_id, so a session row must be inserted before updates can change it.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Room DAO whose only state is the two final fields set in the constructor; every operation goes
 * through the database held in __db.
 */
public final class SessionStatsDaoImpl implements SessionStatsDao {
   /**
    * Every read and write is routed through this database. The constructor receives the concrete
    * SessionStatsDatabase_Impl, but only the RoomDatabase view is kept.
    */
   @NotNull
   public final RoomDatabase __db;
   /**
    * Built once in the constructor and reused by every insert call through insertSession.
    */
   @NotNull
   public final SessionEntityInsertAdapter __insertAdapterOfSessionEntity;

   /**
    * Both final fields are assigned here, so after construction the DAO is ready for any of its
    * methods.
    */
   public SessionStatsDaoImpl(@NotNull SessionStatsDatabase_Impl database) {
      super();
      this.__db = database;
      this.__insertAdapterOfSessionEntity = new SessionEntityInsertAdapter();
   }

   /**
    * Adds a new session row by running insertSession inside a writable transaction. The value from
    * performSuspending is either the coroutine suspension marker, meaning the continuation will be
    * resumed later, or the block's own result, which is replaced by Unit.
    */
   @Override
   @Nullable
   public final Object insert(@NotNull final SessionEntity session, @NotNull InsertSessionContinuation continuation) {
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> insertSession(this, session, connection), continuation);
      // Pass the suspension marker through; otherwise the write has completed.
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      // The Unit returned by insertSession is discarded; callers only learn that the write
      // finished.
      return Unit.INSTANCE;
   }

   /**
    * Counts one banner impression and adds its eCPM to the running sum for the session. For
    * example, a row with ban_imps 2 and sum_ban_ecpm 3.5 becomes 3 and 4.75 after an ecpm of 1.25.
    * If no row has this session_id, the UPDATE changes nothing and no error is raised.
    */
   @Override
   @Nullable
   public final Object recordBannerImpression(@NotNull final String sessionId, final double ecpm, @NotNull RecordImpressionContinuation continuation) {
      // The placeholders are positional: the first ? takes the eCPM and the second takes the
      // session id, in the order updateBannerImpression binds them. Reordering the SET or WHERE
      // clause needs the same change in that helper.
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET ban_imps = ban_imps + 1,\n            sum_ban_ecpm = sum_ban_ecpm + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateBannerImpression(_sql, ecpm, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Same pattern as the banner method, but it changes itt_imps and sum_itt_ecpm through
    * updateInterstitialImpression.
    */
   @Override
   @Nullable
   public final Object recordInterstitialImpression(@NotNull final String sessionId, final double ecpm, @NotNull RecordImpressionContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET itt_imps = itt_imps + 1,\n            sum_itt_ecpm = sum_itt_ecpm + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateInterstitialImpression(_sql, ecpm, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Same pattern as the banner method, but it changes rew_imps and sum_rew_ecpm through
    * updateRewardedImpression.
    */
   @Override
   @Nullable
   public final Object recordRewardedImpression(@NotNull final String sessionId, final double ecpm, @NotNull RecordImpressionContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET rew_imps = rew_imps + 1,\n            sum_rew_ecpm = sum_rew_ecpm + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateRewardedImpression(_sql, ecpm, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Same pattern as the banner method, but it changes apo_imps and sum_apo_ecpm through
    * updateAppOpenImpression.
    */
   @Override
   @Nullable
   public final Object recordAppOpenImpression(@NotNull final String sessionId, final double ecpm, @NotNull RecordImpressionContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET apo_imps = apo_imps + 1,\n            sum_apo_ecpm = sum_apo_ecpm + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateAppOpenImpression(_sql, ecpm, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Same pattern as the banner method, but it changes nat_imps and sum_nat_ecpm through
    * updateNativeImpression.
    */
   @Override
   @Nullable
   public final Object recordNativeImpression(@NotNull final String sessionId, final double ecpm, @NotNull RecordImpressionContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET nat_imps = nat_imps + 1,\n            sum_nat_ecpm = sum_nat_ecpm + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateNativeImpression(_sql, ecpm, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Counts one interstitial close and adds the given duration to sum_itt_duration, bound as an
    * integer. For example, a row with itt_closes 1 and sum_itt_duration 5000 becomes 2 and 8000
    * after a duration of 3000. The duration is stored in whatever unit the caller passes; nothing
    * here converts it.
    */
   @Override
   @Nullable
   public final Object recordInterstitialClose(@NotNull final String sessionId, final long duration, @NotNull RecordCloseContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET itt_closes = itt_closes + 1,\n            sum_itt_duration = sum_itt_duration + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateInterstitialClose(_sql, duration, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Same close-counting pattern as the interstitial method, but it changes rew_closes and
    * sum_rew_duration.
    */
   @Override
   @Nullable
   public final Object recordRewardedClose(@NotNull final String sessionId, final long duration, @NotNull RecordCloseContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET rew_closes = rew_closes + 1,\n            sum_rew_duration = sum_rew_duration + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateRewardedClose(_sql, duration, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Same close-counting pattern as the interstitial method, but it changes apo_closes and
    * sum_apo_duration.
    */
   @Override
   @Nullable
   public final Object recordAppOpenClose(@NotNull final String sessionId, final long duration, @NotNull RecordCloseContinuation continuation) {
      String _sql = "\n        UPDATE segmentation_session_stats\n        SET apo_closes = apo_closes + 1,\n            sum_apo_duration = sum_apo_duration + ?\n        WHERE session_id = ?\n        ";
      Object result = DBUtil.performSuspending(this.__db, false, true, (connection) -> updateAppOpenClose(_sql, duration, sessionId, connection), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }

   /**
    * Unlike the counter methods, this one overwrites active_duration and total_duration instead of
    * adding to them. Calling it with 10 and then with 20 leaves 20, not 30. It runs through
    * performBlocking, so the caller is blocked until the transaction finishes.
    */
   @Override
   public final void updateSessionDurations(@NotNull final String sessionId, final long activeDuration, final long totalDuration) {
      String _sql = "\n            UPDATE segmentation_session_stats\n            SET active_duration = ?,\n                total_duration = ?\n            WHERE session_id = ?\n        ";
      // There are three placeholders, which updateDurations binds as active duration, then total
      // duration, then session id.
      DBUtil.performBlocking(this.__db, false, true, (connection) -> updateDurations(_sql, activeDuration, totalDuration, sessionId, connection));
   }

   /**
    * Aggregates only the rows whose session_id matches the argument, and COUNT reports how many
    * rows matched. The read runs read-only without a transaction. The value returned is either the
    * suspension marker or the SessionStatsReportEntity built by readReportForSession.
    */
   @Override
   @Nullable
   public final Object queryReportForSession(@NotNull final String sessionId, @NotNull SessionReportContinuation continuation) {
      // The order of the aliases defines column indexes 0 to 18, which readReportForSession reads
      // by position. The three report queries share this SELECT list, so adding or moving a column
      // must be mirrored in all three read helpers.
      String _sql = "\n        SELECT\n            COUNT(session_id)       AS sessionCount,\n            SUM(active_duration)    AS activeTime,\n            SUM(total_duration)     AS totalTime,\n            SUM(ban_imps)           AS bannerImpressions,\n            SUM(itt_imps)           AS interstitialImpressions,\n            SUM(rew_imps)           AS rewardedImpressions,\n            SUM(apo_imps)           AS appOpenImpressions,\n            SUM(nat_imps)           AS nativeImpressions,\n            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n            SUM(sum_nat_ecpm)       AS sumNativeEcpm,\n            SUM(itt_closes)         AS interstitialCloses,\n            SUM(rew_closes)         AS rewardedCloses,\n            SUM(apo_closes)         AS appOpenCloses,\n            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n            SUM(sum_rew_duration)   AS sumRewardedDuration,\n            SUM(sum_apo_duration)   AS sumAppOpenDuration\n        FROM segmentation_session_stats\n        WHERE session_id = ?\n        ";
      return DBUtil.performSuspending(this.__db, true, false, (connection) -> readReportForSession(_sql, sessionId, connection), continuation);
   }

   /**
    * Same aggregation with no WHERE clause, so it sums over every stored session.
    */
   @Override
   @Nullable
   public final Object queryTotalReport(@NotNull TotalReportContinuation continuation) {
      String _sql = "\n        SELECT\n            COUNT(session_id)       AS sessionCount,\n            SUM(active_duration)    AS activeTime,\n            SUM(total_duration)     AS totalTime,\n            SUM(ban_imps)           AS bannerImpressions,\n            SUM(itt_imps)           AS interstitialImpressions,\n            SUM(rew_imps)           AS rewardedImpressions,\n            SUM(apo_imps)           AS appOpenImpressions,\n            SUM(nat_imps)           AS nativeImpressions,\n            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n            SUM(sum_nat_ecpm)       AS sumNativeEcpm,\n            SUM(itt_closes)         AS interstitialCloses,\n            SUM(rew_closes)         AS rewardedCloses,\n            SUM(apo_closes)         AS appOpenCloses,\n            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n            SUM(sum_rew_duration)   AS sumRewardedDuration,\n            SUM(sum_apo_duration)   AS sumAppOpenDuration\n        FROM segmentation_session_stats\n        ";
      return DBUtil.performSuspending(this.__db, true, false, (connection) -> readTotalReport(_sql, connection), continuation);
   }

   /**
    * Uses a half-open window on started_at: a row whose started_at equals from is counted, and one
    * equal to to is not. With from 100 and to 200, rows at 100 and 199 are included and a row at
    * 200 is excluded. Adjacent windows therefore never count a session twice.
    */
   @Override
   @Nullable
   public final Object queryReportBetween(final long from, final long to, @NotNull ReportBetweenContinuation continuation) {
      String _sql = "\n        SELECT\n            COUNT(session_id)       AS sessionCount,\n            SUM(active_duration)    AS activeTime,\n            SUM(total_duration)     AS totalTime,\n            SUM(ban_imps)           AS bannerImpressions,\n            SUM(itt_imps)           AS interstitialImpressions,\n            SUM(rew_imps)           AS rewardedImpressions,\n            SUM(apo_imps)           AS appOpenImpressions,\n            SUM(nat_imps)           AS nativeImpressions,\n            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n            SUM(sum_nat_ecpm)       AS sumNativeEcpm,\n            SUM(itt_closes)         AS interstitialCloses,\n            SUM(rew_closes)         AS rewardedCloses,\n            SUM(apo_closes)         AS appOpenCloses,\n            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n            SUM(sum_rew_duration)   AS sumRewardedDuration,\n            SUM(sum_apo_duration)   AS sumAppOpenDuration\n        FROM segmentation_session_stats\n        WHERE started_at >= ?\n            AND started_at < ?\n        ";
      return DBUtil.performSuspending(this.__db, true, false, (connection) -> readReportBetween(_sql, from, to, connection), continuation);
   }

   /**
    * Returns at most limit session ids, highest rowid first, and skips excludedSessionId. For rows
    * appended as a, b, c, d, excluding d with a limit of 2 gives [c, b].
    */
   @Override
   @Nullable
   public final Object queryRecentSessionIds(@NotNull final String excludedSessionId, final int limit, @NotNull RecentSessionIdsContinuation continuation) {
      // In SQLite a negative LIMIT means no limit, so passing -1 returns every other session id.
      String _sql = "\n            SELECT\n                session_id\n                FROM segmentation_session_stats\n            WHERE session_id != ?\n            ORDER BY rowId DESC\n            LIMIT ?\n            ";
      return DBUtil.performSuspending(this.__db, true, false, (connection) -> readRecentSessionIds(_sql, excludedSessionId, limit, connection), continuation);
   }

   /**
    * Lambda body for insert. It delegates to the shared insert adapter using the connection DBUtil
    * provided, and returns Unit because the lambda must return a value.
    */
   public static final Unit insertSession(SessionStatsDaoImpl dao, SessionEntity session, SQLiteConnection it) {
      dao.__insertAdapterOfSessionEntity.insert(it, session);
      return Unit.INSTANCE;
   }

   /**
    * Binds the eCPM as a REAL at index 1 and the session id as TEXT at index 2; SQLite bind
    * indexes start at 1. A single step() executes the UPDATE, and its boolean result is ignored
    * because an UPDATE yields no rows.
    */
   public static final Unit updateBannerImpression(String sql, double ecpm, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindDouble(_argIndex, ecpm);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         // Closing in finally releases the prepared statement even when binding or step() throws.
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Identical to updateBannerImpression; only the SQL passed in differs, so the interstitial
    * columns are the ones changed.
    */
   public static final Unit updateInterstitialImpression(String sql, double ecpm, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindDouble(_argIndex, ecpm);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Identical to updateBannerImpression, with the rewarded SQL passed in.
    */
   public static final Unit updateRewardedImpression(String sql, double ecpm, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindDouble(_argIndex, ecpm);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Identical to updateBannerImpression, with the app-open SQL passed in.
    */
   public static final Unit updateAppOpenImpression(String sql, double ecpm, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindDouble(_argIndex, ecpm);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Identical to updateBannerImpression, with the native SQL passed in.
    */
   public static final Unit updateNativeImpression(String sql, double ecpm, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindDouble(_argIndex, ecpm);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Binds the duration with bindLong so it is stored as an integer, then binds the session id.
    * Otherwise it works like the impression helpers.
    */
   public static final Unit updateInterstitialClose(String sql, long duration, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindLong(_argIndex, duration);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Same as updateInterstitialClose, with the rewarded SQL passed in.
    */
   public static final Unit updateRewardedClose(String sql, long duration, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindLong(_argIndex, duration);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Same as updateInterstitialClose, with the app-open SQL passed in.
    */
   public static final Unit updateAppOpenClose(String sql, long duration, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindLong(_argIndex, duration);
         _argIndex = 2;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Binding order must follow the SQL: active duration at 1, total duration at 2, and the session
    * id for the WHERE clause at 3.
    */
   public static final Unit updateDurations(String sql, long activeDuration, long totalDuration, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      try {
         int _argIndex = 1;
         _stmt.bindLong(_argIndex, activeDuration);
         _argIndex = 2;
         _stmt.bindLong(_argIndex, totalDuration);
         _argIndex = 3;
         _stmt.bindText(_argIndex, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   /**
    * Reads the single aggregate row. An aggregate SELECT with no GROUP BY always produces exactly
    * one row, even when no session matches, so this query does not reach the empty-result
    * exception. With no match, COUNT gives 0 and each SUM is NULL in SQL.
    */
   public static final SessionStatsReportEntity readReportForSession(String sql, String sessionId, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      SessionStatsReportEntity result;
      try {
         int _argIndex = 1;
         _stmt.bindText(_argIndex, sessionId);
         if (!_stmt.step()) {
            throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity>.");
         }

         // Column reads are 0-based, unlike binds. SQLite returns 0 when a number is read from a
         // NULL column, so an unmatched session yields a report of zeros. The count and impression
         // and close totals are narrowed to int, while durations and eCPM sums stay long and
         // double.
         int _tmpSessionCount = (int)_stmt.getLong(0);
         long _tmpActiveTime = _stmt.getLong(1);
         long _tmpTotalTime = _stmt.getLong(2);
         int _tmpBannerImpressions = (int)_stmt.getLong(3);
         int _tmpInterstitialImpressions = (int)_stmt.getLong(4);
         int _tmpRewardedImpressions = (int)_stmt.getLong(5);
         int _tmpAppOpenImpressions = (int)_stmt.getLong(6);
         int _tmpNativeImpressions = (int)_stmt.getLong(7);
         double _tmpSumBannerEcpm = _stmt.getDouble(8);
         double _tmpSumInterstitialEcpm = _stmt.getDouble(9);
         double _tmpSumRewardedEcpm = _stmt.getDouble(10);
         double _tmpSumAppOpenEcpm = _stmt.getDouble(11);
         double _tmpSumNativeEcpm = _stmt.getDouble(12);
         int _tmpInterstitialCloses = (int)_stmt.getLong(13);
         int _tmpRewardedCloses = (int)_stmt.getLong(14);
         int _tmpAppOpenCloses = (int)_stmt.getLong(15);
         long _tmpSumInterstitialDuration = _stmt.getLong(16);
         long _tmpSumRewardedDuration = _stmt.getLong(17);
         long _tmpSumAppOpenDuration = _stmt.getLong(18);
         // The constructor is positional, and its arguments follow the SELECT column order 0 to
         // 18. Swapping two arguments here would mix values without any error.
         result = new SessionStatsReportEntity(_tmpSessionCount, _tmpActiveTime, _tmpTotalTime, _tmpBannerImpressions, _tmpInterstitialImpressions, _tmpRewardedImpressions, _tmpAppOpenImpressions, _tmpNativeImpressions, _tmpSumBannerEcpm, _tmpSumInterstitialEcpm, _tmpSumRewardedEcpm, _tmpSumAppOpenEcpm, _tmpSumNativeEcpm, _tmpInterstitialCloses, _tmpRewardedCloses, _tmpAppOpenCloses, _tmpSumInterstitialDuration, _tmpSumRewardedDuration, _tmpSumAppOpenDuration);
      } finally {
         _stmt.close();
      }

      return result;
   }

   /**
    * Same as readReportForSession but binds nothing, because the query has no placeholder. On an
    * empty table it returns a report with sessionCount 0 and every sum read as 0.
    */
   public static final SessionStatsReportEntity readTotalReport(String sql, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      SessionStatsReportEntity result;
      try {
         if (!_stmt.step()) {
            throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity>.");
         }

         int _tmpSessionCount = (int)_stmt.getLong(0);
         long _tmpActiveTime = _stmt.getLong(1);
         long _tmpTotalTime = _stmt.getLong(2);
         int _tmpBannerImpressions = (int)_stmt.getLong(3);
         int _tmpInterstitialImpressions = (int)_stmt.getLong(4);
         int _tmpRewardedImpressions = (int)_stmt.getLong(5);
         int _tmpAppOpenImpressions = (int)_stmt.getLong(6);
         int _tmpNativeImpressions = (int)_stmt.getLong(7);
         double _tmpSumBannerEcpm = _stmt.getDouble(8);
         double _tmpSumInterstitialEcpm = _stmt.getDouble(9);
         double _tmpSumRewardedEcpm = _stmt.getDouble(10);
         double _tmpSumAppOpenEcpm = _stmt.getDouble(11);
         double _tmpSumNativeEcpm = _stmt.getDouble(12);
         int _tmpInterstitialCloses = (int)_stmt.getLong(13);
         int _tmpRewardedCloses = (int)_stmt.getLong(14);
         int _tmpAppOpenCloses = (int)_stmt.getLong(15);
         long _tmpSumInterstitialDuration = _stmt.getLong(16);
         long _tmpSumRewardedDuration = _stmt.getLong(17);
         long _tmpSumAppOpenDuration = _stmt.getLong(18);
         result = new SessionStatsReportEntity(_tmpSessionCount, _tmpActiveTime, _tmpTotalTime, _tmpBannerImpressions, _tmpInterstitialImpressions, _tmpRewardedImpressions, _tmpAppOpenImpressions, _tmpNativeImpressions, _tmpSumBannerEcpm, _tmpSumInterstitialEcpm, _tmpSumRewardedEcpm, _tmpSumAppOpenEcpm, _tmpSumNativeEcpm, _tmpInterstitialCloses, _tmpRewardedCloses, _tmpAppOpenCloses, _tmpSumInterstitialDuration, _tmpSumRewardedDuration, _tmpSumAppOpenDuration);
      } finally {
         _stmt.close();
      }

      return result;
   }

   /**
    * Binds from at index 1 and to at index 2 to match started_at >= ? and started_at < ?. If from
    * is not below to, no row can match, and the result is the zero report rather than an
    * exception.
    */
   public static final SessionStatsReportEntity readReportBetween(String sql, long from, long to, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      SessionStatsReportEntity result;
      try {
         int _argIndex = 1;
         _stmt.bindLong(_argIndex, from);
         _argIndex = 2;
         _stmt.bindLong(_argIndex, to);
         // The branches are ordered differently from the other two readers, but the outcome is the
         // same: one row is read, or IllegalStateException is thrown.
         if (_stmt.step()) {
            int _tmpSessionCount = (int)_stmt.getLong(0);
            long _tmpActiveTime = _stmt.getLong(1);
            long _tmpTotalTime = _stmt.getLong(2);
            int _tmpBannerImpressions = (int)_stmt.getLong(3);
            int _tmpInterstitialImpressions = (int)_stmt.getLong(4);
            int _tmpRewardedImpressions = (int)_stmt.getLong(5);
            int _tmpAppOpenImpressions = (int)_stmt.getLong(6);
            int _tmpNativeImpressions = (int)_stmt.getLong(7);
            double _tmpSumBannerEcpm = _stmt.getDouble(8);
            double _tmpSumInterstitialEcpm = _stmt.getDouble(9);
            double _tmpSumRewardedEcpm = _stmt.getDouble(10);
            double _tmpSumAppOpenEcpm = _stmt.getDouble(11);
            double _tmpSumNativeEcpm = _stmt.getDouble(12);
            int _tmpInterstitialCloses = (int)_stmt.getLong(13);
            int _tmpRewardedCloses = (int)_stmt.getLong(14);
            int _tmpAppOpenCloses = (int)_stmt.getLong(15);
            long _tmpSumInterstitialDuration = _stmt.getLong(16);
            long _tmpSumRewardedDuration = _stmt.getLong(17);
            long _tmpSumAppOpenDuration = _stmt.getLong(18);
            result = new SessionStatsReportEntity(_tmpSessionCount, _tmpActiveTime, _tmpTotalTime, _tmpBannerImpressions, _tmpInterstitialImpressions, _tmpRewardedImpressions, _tmpAppOpenImpressions, _tmpNativeImpressions, _tmpSumBannerEcpm, _tmpSumInterstitialEcpm, _tmpSumRewardedEcpm, _tmpSumAppOpenEcpm, _tmpSumNativeEcpm, _tmpInterstitialCloses, _tmpRewardedCloses, _tmpAppOpenCloses, _tmpSumInterstitialDuration, _tmpSumRewardedDuration, _tmpSumAppOpenDuration);
         } else {
            throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity>.");
         }
      } finally {
         _stmt.close();
      }

      return result;
   }

   /**
    * Collects every returned row into a new ArrayList in query order, so an empty result gives an
    * empty list rather than an exception. The limit is widened to long for bindLong.
    */
   public static final List readRecentSessionIds(String sql, String excludedSessionId, int limit, SQLiteConnection it) {
      SQLiteStatement _stmt = it.prepare(sql);

      List result;
      try {
         int _argIndex = 1;
         _stmt.bindText(_argIndex, excludedSessionId);
         _argIndex = 2;
         _stmt.bindLong(_argIndex, (long)limit);
         List<String> _result = new ArrayList<>();

         while(_stmt.step()) {
            String _item;
            // Only column 0 is selected, so getText(0) is the session id of the current row.
            _item = _stmt.getText(0);
            _result.add(_item);
         }

         result = _result;
      } finally {
         _stmt.close();
      }

      return result;
   }
}
