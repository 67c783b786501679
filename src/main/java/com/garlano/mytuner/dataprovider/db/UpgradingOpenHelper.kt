/*
 * A GreenDAO open helper that creates all tables for a new database and adds the missing columns
 * when an older schema version is upgraded.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.Context
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import org.greenrobot.greendao.database.Database

class UpgradingOpenHelper(
    context: Context,
    name: String
) : DaoMaster.OpenHelper(context, name, null) {
    override fun onCreate(db: Database?) {
        // The true flag makes creation skip tables that already exist.
        DaoMaster.createAllTables(db, true)
    }

    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        // Add the columns that older schema versions lack
        if (oldVersion < 10_04_00_0) {
            // NOT NULL needs the DEFAULT so that existing rows get a value.
            db.execSQL(
                "ALTER TABLE \"stream\"" +
                    "\nADD COLUMN 'params_json' TEXT NOT NULL DEFAULT ''" +
                    ";"
            )
        }

        if (oldVersion < 10_04_07_0) {
            db.execSQL(
                "ALTER TABLE \"radio\" " +
                    "\nADD COLUMN 'regional_slug' TEXT NOT NULL DEFAULT ''" +
                    ";"
            )
        }
    }
}
