/*
 * Holds one playlist row (id, type, name, image URL) as a serializable value object, and offers a
 * static delete of the row that matches an id and type pair. The delete SQL is built from the
 * column names declared in GDAOPlaylistDao.Properties and compiled once into a shared static
 * statement that every later call reuses. Each call synchronizes on that statement while binding
 * and executing. It opens its own transaction unless the calling thread already holds the database
 * lock.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;

public class GDAOPlaylist implements Serializable {

    public static final int TYPE_PLAYLIST_NORVINIA = 0;

    /**
     * Nullable because the ID column allows NULL; when this is null the DAO skips binding it, so
     * that parameter is left NULL.
     */
    private Integer id;
    private int type;
    private String name;
    private String imageUrl;

    public GDAOPlaylist() {
    }

    public GDAOPlaylist(Integer id, int type, String name, String imageUrl) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private static final Object initLock = new Object();
    /**
     * Compiled once, against the database of the first session that reaches
     * compileDeleteStatement, and shared by all later deletes.
     */
    private static SQLiteStatement deleteStmt;

    private static void compileDeleteStatement(SQLiteDatabase db) {
        // Double-checked under initLock, so concurrent first calls compile only one statement and
        // later calls skip the lock entirely.
        if (deleteStmt == null) {
            synchronized (initLock) {
                if (deleteStmt == null) {
                    // DELETE FROM "playlist" WHERE "playlist"."ID"=? AND "playlist"."TYPE"=?
                    String[] columns = new String[] {GDAOPlaylistDao.Properties.Id.columnName, GDAOPlaylistDao.Properties.Type.columnName};
                    StringBuilder builder = new StringBuilder("DELETE FROM ");
                    builder.append("\"playlist\"");
                    builder.append(" WHERE ");
                    for (int i = 0; i < columns.length; i++) {
                        builder.append("\"playlist\"");
                        builder.append(".\"");
                        builder.append(columns[i]);
                        builder.append('"');
                        builder.append("=?");
                        // With two columns, " AND " is appended only after index 0, giving exactly
                        // one AND between the two conditions and none at the end.
                        if (i < columns.length - 1) {
                            builder.append(" AND ");
                        }
                    }
                    deleteStmt = db.compileStatement(builder.toString());
                }
            }
        }
    }

    /**
     * If the current thread already holds the database lock (for example inside an open
     * transaction), the delete runs directly within it. Otherwise it is wrapped in its own
     * transaction, which is marked successful only if execDelete returns without throwing.
     */
    public static void deleteByIdAndType(DaoSession session, int id, int type) {
        SQLiteDatabase db = session.getDatabase();
        compileDeleteStatement(db);
        if (db.isDbLockedByCurrentThread()) {
            synchronized (deleteStmt) {
                execDelete(deleteStmt, id, type);
            }
        } else {
            db.beginTransaction();
            try {
                synchronized (deleteStmt) {
                    execDelete(deleteStmt, id, type);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void execDelete(SQLiteStatement stmt, int id, int type) {
        // Parameters are bound as 1 then 2, in the same id, type order used when the WHERE clause
        // was built; each call overwrites the previous call's bindings.
        int index = 0;
        stmt.bindLong(++index, id);
        stmt.bindLong(++index, type);
        stmt.execute();
    }
}
