/*
 * Maps GDAORadioGenre objects to the radios_genres table through greenDAO's AbstractDao, which
 * calls bindValues when writing and readEntity when turning cursor rows into objects. The static
 * createTable and dropTable run the schema SQL directly and need no DAO instance. The table has no
 * primary key, so the key type is Void and every key method yields null. The column order RADIO
 * then GENRE is shared by the Properties ordinals, the bind indexes and the cursor offsets, so all
 * three must change together.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "radios_genres".
*/
public class GDAORadioGenreDao extends AbstractDao<GDAORadioGenre, Void> {

    public static final String TABLENAME = "radios_genres";

    /**
     * Properties of entity GDAORadioGenre.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is this column's cursor offset and its bind index minus one; the fourth
         * argument false marks it as not a primary key.
         */
        public final static Property Radio = new Property(0, Long.class, "radio", false, "RADIO");
        public final static Property Genre = new Property(1, Long.class, "genre", false, "GENRE");
    }


    public GDAORadioGenreDao(DaoConfig config) {
        super(config);
    }
    
    public GDAORadioGenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"radios_genres\" (" + //
                "\"RADIO\" INTEGER," + // 0: radio
                "\"GENRE\" INTEGER);"); // 1: genre
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radios_genres\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAORadioGenre entity) {
        // Clearing first leaves any parameter skipped below as NULL, so a null field never keeps a
        // value bound for an earlier entity.
        stmt.clearBindings();

        Long radio = entity.getRadio();
        if (radio != null) {
            // Bind indexes start at 1 while cursor offsets start at 0, so radio is parameter 1 but
            // offset + 0.
            stmt.bindLong(1, radio);
        }

        Long genre = entity.getGenre();
        if (genre != null) {
            stmt.bindLong(2, genre);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read for any row.
        return null;
    }

    /** @inheritdoc */
    @Override
    public GDAORadioGenre readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; isNull is checked first
        // so a SQL NULL comes back as a Java null rather than whatever getLong returns for it.
        GDAORadioGenre entity = new GDAORadioGenre( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // radio
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // genre
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAORadioGenre entity, int offset) {
        entity.setRadio(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGenre(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(GDAORadioGenre entity, long rowId) {
        // The SQLite row id is dropped because the key type is Void and the entity has no field to
        // receive it.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(GDAORadioGenre entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
