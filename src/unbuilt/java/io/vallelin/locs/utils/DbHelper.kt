/*
 * Keeps one shared AppDatabase for the process. getInstance creates it on first use from the
 * application context, and initialize can install a given database. forceInitialize replaces it
 * with whatever AppDatabase.getInstance returns, and all three lock on DbHelper.
 */
package io.vallelin.locs.utils

import android.content.Context
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.persistence.AppDatabase

object DbHelper {
    @Volatile internal var INSTANCE: AppDatabase? = null

    @Synchronized
    fun forceInitialize(context: Context) { INSTANCE = AppDatabase.getInstance(context) }

    @Synchronized
    fun getInstance(context: Context = ContextProvider.applicationContext) = INSTANCE ?: initialize(context)

    @Synchronized
    fun initialize(context: Context, db: AppDatabase? = null) = (db ?: AppDatabase.getInstance(context)).also { INSTANCE = it }
}
