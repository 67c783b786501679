/*
 * Creates the greenDAO schema on a fresh database and migrates older databases by running the
 * versioned schema step for every version between the old and new one.
 */
package com.garlano.mytuner.dataprovider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {
    public DatabaseOpenHelper(Context context, String name) {
        super(context, name, null);
    }

    private void upgrade(SQLiteDatabase db, int newVersion) {
        // Only the step to 1040000 alters the schema; its default lets existing stream rows meet
        // the NOT NULL constraint.
        if(newVersion == 1040000) {
            db.execSQL("ALTER TABLE \"stream\" ADD COLUMN 'params_json' TEXT NOT NULL DEFAULT '' ;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing true creates each table only if it does not already exist.
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions step by 1000; apply each intermediate upgrade in order
        for(int version=oldVersion+1000; version<=newVersion; version+=1000) {
            upgrade(db, version);
        }
    }
}
