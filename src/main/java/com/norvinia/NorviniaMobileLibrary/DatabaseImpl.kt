/*
 * Implements that entry point over a SQLDelight driver, sharing the driver between transactions
 * and the listened-burst query object, and defines the schema that creates the single
 * listenedBurstModel table at version 1.
 */
package com.norvinia.NorviniaMobileLibrary

import com.norvinia.Database
import com.norvinia.library.data.ListenedBurstModel
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class DatabaseImpl(
    driver: SqlDriver,
    val listenedBurstModelAdapter: ListenedBurstModel.Adapter
) : TransacterImpl(driver), Database {
    /**
     * Passes itself so the queries can reach the date adapter and each other's listener lists.
     */
    override val listenedBurstModelQueries: ListenedBurstModelQueriesImpl =
            ListenedBurstModelQueriesImpl(this, driver)

    object Schema : SqlDriver.Schema {
        override val version: Int
            get() = 1

        override fun create(driver: SqlDriver) {
            driver.execute(null, """
                |CREATE TABLE listenedBurstModel (
                |    id TEXT PRIMARY KEY,
                |    date_text TEXT NOT NULL
                |)
                """.trimMargin(), 0)
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int
        ) {
        }
    }
}
