/*
 * Maps GDAOOperation objects to the SQLite "operations" table, which has four columns and no
 * primary key, so the DAO is typed with Void as its key. Writing binds object id, operation type,
 * object type and timestamp at indexes 1 to 4; reading takes them from cursor offsets 0 to 3 in
 * the same order. Every key hook (readKey, getKey, updateKeyAfterInsert) returns null, so rows can
 * only be reached by queries on their column values, not by key lookups.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "operations".
*/
public class GDAOOperationDao extends AbstractDao<GDAOOperation, Void> {

    public static final String TABLENAME = "operations";

    /**
     * Properties of entity GDAOOperation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No Property here is marked as primary key, since the fourth argument is false
         * throughout, which fits the table having no ID column.
         */
        public final static Property Object_id = new Property(0, String.class, "object_id", false, "OBJECT_ID");
        public final static Property Operation_type = new Property(1, Integer.class, "operation_type", false, "OPERATION_TYPE");
        public final static Property Object_type = new Property(2, Integer.class, "object_type", false, "OBJECT_TYPE");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
    }


    public GDAOOperationDao(DaoConfig config) {
        super(config);
    }
    
    public GDAOOperationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"operations\" (" + //
                "\"OBJECT_ID\" TEXT," + // 0: object_id
                "\"OPERATION_TYPE\" INTEGER," + // 1: operation_type
                "\"OBJECT_TYPE\" INTEGER," + // 2: object_type
                "\"TIMESTAMP\" INTEGER);"); // 3: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"operations\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAOOperation entity) {
        // Resets earlier bindings so that a null field of this entity is stored as NULL rather
        // than the value from the previous entity bound to the statement.
        stmt.clearBindings();

        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(1, objectId);
        }

        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            // The Integer widens to long for bindLong; since the stored value came from an Integer
            // it always fits an int, so getInt in readEntity returns it unchanged.
            stmt.bindLong(2, operationType);
        }

        Integer objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindLong(3, objectType);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public GDAOOperation readEntity(Cursor cursor, int offset) {
        // Each column maps to null when it holds SQL NULL, so a row inserted with an unset
        // timestamp comes back with a null timestamp.
        GDAOOperation entity = new GDAOOperation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // object_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // operation_type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // object_type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // timestamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAOOperation entity, int offset) {
     }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(GDAOOperation entity, long rowId) {
        // The row id SQLite assigns on insert is dropped here, since the entity has no key field
        // to receive it.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(GDAOOperation entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
