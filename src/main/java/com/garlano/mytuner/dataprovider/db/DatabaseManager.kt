package com.garlano.mytuner.dataprovider.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import de.greenrobot.dao.identityscope.IdentityScopeType

object DatabaseManager {
    private const val DB_NAME = "ituner.sqlite"

    fun getSession(context: Context): DaoSession {
        val path = context.getDatabasePath(DB_NAME)
        path.parentFile?.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(path, null)
        return DaoSession(db, IdentityScopeType.Session, HashMap())
    }

    fun databaseExists(context: Context): Boolean = context.getDatabasePath(DB_NAME).exists()
}
