/*
 * Room insert adapter that writes one ImpressionEntity as a row of the impressions table, binding
 * its eight fields in column order to the positional parameters of an INSERT OR ABORT statement.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;

public final class ImpressionInsertAdapter extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict fail the insert instead of replacing the row. The
        // column order here fixes the indices 1 to 8 used in bind.
        return "INSERT OR ABORT INTO `impressions` (`id`,`session_id`,`date`,`placement_id`,`ad_type`,`ecpm`,`ad_space`,`duration`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SQLiteStatement sQLiteStatement, Object obj) {
        ImpressionEntity impressionEntity = (ImpressionEntity) obj;
        sQLiteStatement.getClass();
        impressionEntity.getClass();
        sQLiteStatement.bindText(1, impressionEntity.getId());
        sQLiteStatement.bindText(2, impressionEntity.getSessionId());
        sQLiteStatement.bindLong(3, impressionEntity.getDate());
        sQLiteStatement.bindText(4, impressionEntity.getPlacementId());
        sQLiteStatement.bindText(5, impressionEntity.getAdType());
        sQLiteStatement.bindDouble(6, impressionEntity.getEcpm());
        String adSpace = impressionEntity.getAppAdSpace();
        // Ad space and duration are the only values bound as SQL NULL when absent; the other six
        // are bound directly as text, long or double.
        if (adSpace == null) {
            sQLiteStatement.bindNull(7);
        } else {
            sQLiteStatement.bindText(7, adSpace);
        }
        Long duration = impressionEntity.getDuration();
        if (duration == null) {
            sQLiteStatement.bindNull(8);
        } else {
            sQLiteStatement.bindLong(8, duration);
        }
    }
}
