/*
 * Persists GDAOTop objects in the top table, keyed by an auto-incremented ID, followed by five
 * TEXT columns. bindValues writes the six fields to parameters 1 to 6, and readEntity reads them
 * back from offsets 0 to 5, either into a new object or into an existing one. After an insert,
 * updateKeyAfterInsert copies the SQLite row id into the entity. The Properties ordinals, bind
 * indexes and cursor offsets all follow the same column order, so adding or moving a column means
 * changing all of them together.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "top".
*/
public class GDAOTopDao extends AbstractDao<GDAOTop, Long> {

    public static final String TABLENAME = "top";

    /**
     * Properties of entity GDAOTop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(2, String.class, "artist", false, "ARTIST");
        public final static Property Image_url = new Property(3, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Stream_url = new Property(4, String.class, "stream_url", false, "STREAM_URL");
        /**
         * Ordinal 5 is the last of the table's six columns.
         */
        public final static Property Country_code = new Property(5, String.class, "country_code", false, "COUNTRY_CODE");
    }


    public GDAOTopDao(DaoConfig config) {
        super(config);
    }
    
    public GDAOTopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The text columns carry no NOT NULL or length rule, so empty strings and NULL are both
        // stored as given.
        db.execSQL("CREATE TABLE " + constraint + "\"top\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ARTIST\" TEXT," + // 2: artist
                "\"IMAGE_URL\" TEXT," + // 3: image_url
                "\"STREAM_URL\" TEXT," + // 4: stream_url
                "\"COUNTRY_CODE\" TEXT);"); // 5: country_code
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping on a database that lacks the table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"top\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAOTop entity) {
        // Clearing first keeps a null field from inheriting the value bound for the previous
        // entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the parameter NULL, so SQLite chooses the id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(3, artist);
        }

        // The value comes from getImage_url and goes to IMAGE_URL, parameter 4.
        String imageUrl = entity.getImage_url();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }

        String streamUrl = entity.getStream_url();
        if (streamUrl != null) {
            stmt.bindString(5, streamUrl);
        }

        String countryCode = entity.getCountry_code();
        if (countryCode != null) {
            stmt.bindString(6, countryCode);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 0, the ID, without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GDAOTop readEntity(Cursor cursor, int offset) {
        // Arguments follow the order id, name, artist, image_url, stream_url, country_code, each
        // NULL column becoming a Java null.
        GDAOTop entity = new GDAOTop( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // artist
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // stream_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // country_code
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAOTop entity, int offset) {
        // Every field is overwritten, so an existing object loses any value whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArtist(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStream_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountry_code(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDAOTop entity, long rowId) {
        // Example: a row stored with row id 30 leaves the entity's id at 30, and 30 is returned.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GDAOTop entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
