/*
 * Binds a session entity into an insert for the segmentation_session_stats table. The four session
 * columns take the entity's values, and every per-format counter and sum starts at zero. The
 * placeholders in createQuery are bound by position, so both methods must list the columns in the
 * same order.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class SegmentationSessionStatsInsertAdapter extends EntityInsertAdapter {

    @Override
    public void bind(SQLiteStatement statement, Object entity) {
        // Any entity that is not a SessionEntity fails here with ClassCastException.
        var session = (SessionEntity) entity;
        statement.getClass();
        session.getClass();
        // SQLite placeholders are 1-based and follow the column list in createQuery. Position 1 is
        // session_id, and 2 to 4 are started_at, active_duration and total_duration.
        statement.bindText(1, session.sessionId);
        statement.bindLong(2, session.startedAt);
        statement.bindLong(3, session.activeDuration);
        statement.bindLong(4, session.totalDuration);
        // Positions 5 to 20 follow the column order. Imps, closes and duration columns are bound
        // as longs and ECPM sums as doubles, all zero. For example, 5 is ban_imps and 6 is
        // sum_ban_ecpm.
        statement.bindLong(5, 0L);
        statement.bindDouble(6, 0.0d);
        statement.bindLong(7, 0L);
        statement.bindDouble(8, 0.0d);
        statement.bindLong(9, 0L);
        statement.bindLong(10, 0L);
        statement.bindLong(11, 0L);
        statement.bindDouble(12, 0.0d);
        statement.bindLong(13, 0L);
        statement.bindLong(14, 0L);
        statement.bindLong(15, 0L);
        statement.bindDouble(16, 0.0d);
        statement.bindLong(17, 0L);
        statement.bindLong(18, 0L);
        statement.bindLong(19, 0L);
        statement.bindDouble(20, 0.0d);
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement with an error, rather than
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `segmentation_session_stats` (`session_id`,`started_at`,`active_duration`,`total_duration`,`ban_imps`,`sum_ban_ecpm`,`itt_imps`,`sum_itt_ecpm`,`itt_closes`,`sum_itt_duration`,`rew_imps`,`sum_rew_ecpm`,`rew_closes`,`sum_rew_duration`,`apo_imps`,`sum_apo_ecpm`,`apo_closes`,`sum_apo_duration`,`nat_imps`,`sum_nat_ecpm`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
