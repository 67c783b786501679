/*
 * Maps GDAOPlaylist objects to the playlist table for greenDAO: it creates and drops the table and
 * its unique (ID, TYPE) index, binds entity fields to statement parameters, and reads cursor rows
 * back into entities. Column positions 0–3 in Properties, the CREATE TABLE order, bindValues
 * parameters 1–4 and readEntity offsets 0–3 must stay aligned, so changing one requires changing
 * all. The key type is Void, so the key hooks return null and rows are identified only by their
 * column values.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GDAOPlaylistDao extends AbstractDao<GDAOPlaylist, Void> {

    public static final String TABLENAME = "playlist";

    public static class Properties {
        /**
         * The fourth argument false marks no column as primary key; the last argument is the SQL
         * column name, which GDAOPlaylist also uses to build its delete.
         */
        public final static Property Id = new Property(0, Integer.class, "id", false, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
    }

    public GDAOPlaylistDao(DaoConfig config) {
        super(config);
    }

    public GDAOPlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists both the table and the index statements get IF NOT EXISTS, so running
        // this on an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"playlist\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"IMAGE_URL\" TEXT NOT NULL );"); // 3: imageUrl
        // ID is nullable, and SQLite treats NULLs as distinct in a unique index, so rows with a
        // NULL ID and the same TYPE do not collide.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_playlist_ID_TYPE ON playlist" + " (\"ID\",\"TYPE\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"playlist\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public void bindValues(SQLiteStatement stmt, GDAOPlaylist entity) {
        // Clearing first matters because a null id skips parameter 1; without it, the id bound for
        // the previous entity would remain.
        stmt.clearBindings();

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getImageUrl());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists for the Void key type, so every row yields null.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public GDAOPlaylist readEntity(Cursor cursor, int offset) {
        // The offset lets these four columns start anywhere in the cursor; with offset 2, id is
        // read from column 2 and imageUrl from column 5.
        GDAOPlaylist entity = new GDAOPlaylist(
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
                cursor.getInt(offset + 1), // type
                cursor.getString(offset + 2), // name
                cursor.getString(offset + 3) // imageUrl
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GDAOPlaylist entity, int offset) {
        // Uses the same column order as the constructor-based readEntity, but fills an existing
        // object instead of creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setImageUrl(cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void updateKeyAfterInsert(GDAOPlaylist entity, long rowId) {
        // There is no key to write back, so the row id returned by the insert is ignored.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(GDAOPlaylist entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
