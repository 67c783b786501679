/*
 * Converts between rows of app_song_events and GDAOAppSongEvent objects. Each row holds radio and
 * song ids, a metadata text, start and end dates kept as text, and two flags stored as integers.
 * DaoMaster calls the static createTable and dropTable, and the greenDAO base class drives the
 * rest. It calls bindValues before each insert or update, readEntity for each cursor row, and
 * updateKeyAfterInsert once the database has assigned an id. Every method relies on the same fixed
 * column order, from ID at position 0 to INCREASED_VOLUME at position 7.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "app_song_events".
*/
public class GDAOAppSongEventDao extends AbstractDao<GDAOAppSongEvent, Long> {

    /**
     * Must stay equal to the table name written in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "app_song_events";

    /**
     * Properties of entity GDAOAppSongEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 give each column's position in the cursor and, plus one, its parameter
         * index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "RADIO");
        public final static Property Song = new Property(2, Long.class, "song", false, "SONG");
        public final static Property Metadata = new Property(3, String.class, "metadata", false, "METADATA");
        public final static Property Start_date = new Property(4, String.class, "start_date", false, "START_DATE");
        public final static Property End_date = new Property(5, String.class, "end_date", false, "END_DATE");
        /**
         * Both flag properties are Boolean in Java and INTEGER in SQL, converted by hand in
         * bindValues and readEntity.
         */
        public final static Property Was_zapping = new Property(6, Boolean.class, "was_zapping", false, "WAS_ZAPPING");
        public final static Property Increased_volume = new Property(7, Boolean.class, "increased_volume", false, "INCREASED_VOLUME");
    }


    public GDAOAppSongEventDao(DaoConfig config) {
        super(config);
    }
    
    public GDAOAppSongEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The RADIO and SONG columns carry no REFERENCES clause, so SQLite accepts any id or NULL
        // there.
        db.execSQL("CREATE TABLE " + constraint + "\"app_song_events\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RADIO\" INTEGER," + // 1: radio
                "\"SONG\" INTEGER," + // 2: song
                "\"METADATA\" TEXT," + // 3: metadata
                "\"START_DATE\" TEXT," + // 4: start_date
                "\"END_DATE\" TEXT," + // 5: end_date
                "\"WAS_ZAPPING\" INTEGER," + // 6: was_zapping
                "\"INCREASED_VOLUME\" INTEGER);"); // 7: increased_volume
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_song_events\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAOAppSongEvent entity) {
        // Without this reset, a null field would keep whatever the last row bound at that index,
        // because only non-null values are bound below.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the insert stores NULL and SQLite picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        Long song = entity.getSong();
        if (song != null) {
            stmt.bindLong(3, song);
        }

        String metadata = entity.getMetadata();
        if (metadata != null) {
            stmt.bindString(4, metadata);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(5, startDate);
        }

        String endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindString(6, endDate);
        }

        Boolean wasZapping = entity.getWasZapping();
        if (wasZapping != null) {
            // Indexes 7 and 8 are the last two columns. Moving a column means changing both its
            // index here and its offset in readEntity.
            stmt.bindLong(7, wasZapping ? 1L: 0L);
        }

        Boolean increasedVolume = entity.getIncreasedVolume();
        if (increasedVolume != null) {
            // For example, increasedVolume false binds 0, and readEntity turns that 0 back into
            // false.
            stmt.bindLong(8, increasedVolume ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column, at offset 0 from where this entity's columns start in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GDAOAppSongEvent readEntity(Cursor cursor, int offset) {
        // Each null column becomes a null field. A flag column holding 2 would still read as true,
        // because the test is != 0.
        GDAOAppSongEvent entity = new GDAOAppSongEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // radio
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // song
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // metadata
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // start_date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // end_date
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // was_zapping
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // increased_volume
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAOAppSongEvent entity, int offset) {
        // Refresh variant: reuses the passed instance instead of allocating one, with the same
        // per-column null handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRadio(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSong(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMetadata(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWasZapping(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIncreasedVolume(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDAOAppSongEvent entity, long rowId) {
        // Writes the database-assigned id into the entity, so a second save updates this row
        // instead of inserting again.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GDAOAppSongEvent entity) {
        // Returns null for a null entity, and also for an entity not yet inserted, whose id is
        // still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Enables update calls on this DAO. Returning false would make the base class refuse them.
        return true;
    }

}
