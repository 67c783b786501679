/*
 * Persists GDAOAppVolumeChangeEvent objects in app_volume_change_events, with an id, a start date
 * text and two volume levels. Volumes are Float in Java and REAL in SQLite, so they are widened to
 * double when bound and narrowed back to float when read. The greenDAO base class calls the
 * instance methods as it inserts, loads and refreshes rows. DaoMaster calls the static ones when
 * it builds or clears the schema.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "app_volume_change_events".
*/
public class GDAOAppVolumeChangeEventDao extends AbstractDao<GDAOAppVolumeChangeEvent, Long> {

    public static final String TABLENAME = "app_volume_change_events";

    /**
     * Properties of entity GDAOAppVolumeChangeEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Start_date = new Property(1, String.class, "start_date", false, "START_DATE");
        /**
         * START_VOLUME and END_VOLUME are the only floating-point columns here, and both are
         * nullable.
         */
        public final static Property Start_volume = new Property(2, Float.class, "start_volume", false, "START_VOLUME");
        public final static Property End_volume = new Property(3, Float.class, "end_volume", false, "END_VOLUME");
    }


    public GDAOAppVolumeChangeEventDao(DaoConfig config) {
        super(config);
    }
    
    public GDAOAppVolumeChangeEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REAL columns hold 8-byte doubles, wider than the Float fields they store.
        db.execSQL("CREATE TABLE " + constraint + "\"app_volume_change_events\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"START_DATE\" TEXT," + // 1: start_date
                "\"START_VOLUME\" REAL," + // 2: start_volume
                "\"END_VOLUME\" REAL);"); // 3: end_volume
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_volume_change_events\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAOAppVolumeChangeEvent entity) {
        // Clearing first means a null volume is written as NULL rather than repeating the previous
        // entity's number.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(2, startDate);
        }

        Float startVolume = entity.getStartVolume();
        if (startVolume != null) {
            // The Float is widened to double. For example, 0.7f is stored as 0.699999988079071,
            // and reading it with getFloat gives back exactly 0.7f.
            stmt.bindDouble(3, startVolume);
        }

        Float endVolume = entity.getEndVolume();
        if (endVolume != null) {
            stmt.bindDouble(4, endVolume);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key lookup reads only the first of this entity's columns, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GDAOAppVolumeChangeEvent readEntity(Cursor cursor, int offset) {
        // getFloat narrows the stored double. A value written through bindValues comes back
        // unchanged, but a double stored some other way may lose precision.
        GDAOAppVolumeChangeEvent entity = new GDAOAppVolumeChangeEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // start_date
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // start_volume
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // end_volume
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAOAppVolumeChangeEvent entity, int offset) {
        // Refreshes an existing instance column by column, keeping NULL as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartVolume(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setEndVolume(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDAOAppVolumeChangeEvent entity, long rowId) {
        // Stores the rowId SQLite assigned, which is the ID column for this INTEGER PRIMARY KEY
        // table.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GDAOAppVolumeChangeEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base DAO update rows already stored.
        return true;
    }

}
