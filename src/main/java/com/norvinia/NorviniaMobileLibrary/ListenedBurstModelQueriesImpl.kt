/*
 * Runs the listened-burst SQL: one select maps rows through the date adapter, inserts overwrite by
 * id, and deletes drop old rows. Each select registers its live Query objects in a listener list,
 * and after each write notifyQueries re-runs the queries in both lists so observers see fresh
 * rows.
 */
package com.norvinia.NorviniaMobileLibrary

import com.norvinia.library.data.ListenedBurstModel
import com.norvinia.library.data.ListenedBurstModelQueries
import com.norvinia.library.models.DateTime
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import java.util.concurrent.CopyOnWriteArrayList

internal class ListenedBurstModelQueriesImpl(
    private val database: DatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), ListenedBurstModelQueries {
    /**
     * Copy-on-write, so iterating during notification tolerates concurrent adds or removals.
     */
    internal val selectAllFromLast30Days: MutableList<Query<*>> = CopyOnWriteArrayList()

    internal val selectAll: MutableList<Query<*>> = CopyOnWriteArrayList()

    /**
     * Selects rows dated from 30 days ago to one day ahead, newest first, and date_text is
     * compared as stored text.
     */
    override fun <T : Any> selectAllFromLast30Days(mapper: (
        id: String,
        date_text: DateTime
    ) -> T): Query<T> = Query(980340726, selectAllFromLast30Days, driver, "ListenedBurstModel.sq", "selectAllFromLast30Days", "SELECT id, date_text\nFROM listenedBurstModel\nWHERE date_text BETWEEN datetime('now', '-30 days') AND datetime('now', '+1 days')\nORDER BY listenedBurstModel.date_text DESC") {
        mapper(
            it.getString(0)!!,
            database.listenedBurstModelAdapter.date_textAdapter.decode(it.getString(1)!!)
        )
    }

    override fun selectAllFromLast30Days(): Query<ListenedBurstModel> = selectAllFromLast30Days { id, date_text ->
        ListenedBurstModel(
            id,
            date_text
        )
    }

    override fun insertListenedBurst(id: String, date_text: DateTime) {
        // REPLACE means a second insert with the same id overwrites that row's date instead of
        // failing.
        driver.execute(-1799179202, """
        |REPLACE INTO listenedBurstModel (id, date_text)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
            bindString(1, id)
            bindString(2,
                database.listenedBurstModelAdapter.date_textAdapter.encode(date_text))
        }
        notifyQueries(-1799179202, { database.listenedBurstModelQueries.selectAll + database.listenedBurstModelQueries.selectAllFromLast30Days })
    }

    override fun deleteExpiredListenedBurst() {
        // Removes rows whose stored text sorts at or before the date 30 days ago.
        driver.execute(325834307, """DELETE FROM listenedBurstModel
        |WHERE date_text <= date('now','-30 day')""".trimMargin(), 0)
        notifyQueries(325834307, { database.listenedBurstModelQueries.selectAll + database.listenedBurstModelQueries.selectAllFromLast30Days })
    }
}
