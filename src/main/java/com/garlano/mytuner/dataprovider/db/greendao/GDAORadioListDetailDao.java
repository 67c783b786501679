/*
 * Maps GDAORadioListDetail objects to the radio_list_detail table, which has RANK, RADIO and
 * RADIO_LIST columns and no primary key, so the DAO's key type is Void. Writes go through
 * bindValues and reads through readEntity, both in the same column order as the Properties
 * ordinals. Because no key exists, readKey, getKey and updateKeyAfterInsert return null for every
 * entity.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "radio_list_detail".
*/
public class GDAORadioListDetailDao extends AbstractDao<GDAORadioListDetail, Void> {

    public static final String TABLENAME = "radio_list_detail";

    /**
     * Properties of entity GDAORadioListDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Rank = new Property(0, Long.class, "rank", false, "RANK");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "RADIO");
        /**
         * The property name radio_list matches the column, while bindValues reads the value
         * through getRadioList.
         */
        public final static Property Radio_list = new Property(2, Long.class, "radio_list", false, "RADIO_LIST");
    }


    public GDAORadioListDetailDao(DaoConfig config) {
        super(config);
    }
    
    public GDAORadioListDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // None of the three columns carries a constraint, so duplicate rows and all-NULL rows are
        // both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"radio_list_detail\" (" + //
                "\"RANK\" INTEGER," + // 0: rank
                "\"RADIO\" INTEGER," + // 1: radio
                "\"RADIO_LIST\" INTEGER);"); // 2: radio_list
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radio_list_detail\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAORadioListDetail entity) {
        // Clearing first means skipped null fields end up as NULL instead of reusing a value from
        // a previous bind.
        stmt.clearBindings();

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(1, rank);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        Long radioList = entity.getRadioList();
        if (radioList != null) {
            // Bind index 3 matches cursor offset 2 in readEntity.
            stmt.bindLong(3, radioList);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public GDAORadioListDetail readEntity(Cursor cursor, int offset) {
        // Values are passed in column order rank, radio, radio_list, each NULL column becoming a
        // Java null.
        GDAORadioListDetail entity = new GDAORadioListDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rank
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // radio
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // radio_list
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAORadioListDetail entity, int offset) {
     }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(GDAORadioListDetail entity, long rowId) {
        // The insert's row id is discarded because the key type is Void.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(GDAORadioListDetail entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
