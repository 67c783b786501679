package io.vallelin.xlog.persistence.exceptionlog

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import io.vallelin.xlog.data.ExceptionLog
import io.reactivex.Single

/**
 * Interface class used to interact with the [ExceptionLog]
 * table and the underlying database.
 */
@Dao
abstract class ExceptionLogDao {

    /** Database Methods */

    /**
     * Retrieve the total number of [ExceptionLog]s in the table.
     *
     * @return number of [ExceptionLog]s in the table as a [Single]
     */
    @Query("SELECT count(id) FROM exceptionlog")
    abstract fun getCount() : Single<Long>

    /**
     * Retrieve the total number of [ExceptionLog]s in the table.
     *
     * @return number of [ExceptionLog]s in the table
     */
    @Query("SELECT count(id) FROM exceptionlog")
    abstract fun count() : Long

    /**
     * Select exception logs with a variable number limit and sort order, as defined by
     * the [asc] parameter, by priority.
     *
     * @param limit number of objects returned
     * @param asc determine the sort order
     * @param distinct determine whether only one [ExceptionLog] per error should be returned
     *
     * @return [List] of [ExceptionLog]s
     */
    @Query("SELECT * FROM exceptionlog WHERE (:distinct = 0 OR id IN (SELECT MIN(id) FROM exceptionlog GROUP BY error)) AND error NOT IN (SELECT error FROM exceptionlog WHERE sendtolive = 1 OR sendtolive IS NULL) ORDER BY CASE WHEN :asc = 1 THEN priority END ASC, CASE WHEN :asc = 0 THEN priority END DESC LIMIT :limit")
    abstract fun getExceptionLogs(limit: Int, asc: Boolean, distinct: Boolean = true) : List<ExceptionLog>

    /**
     * Select exception logs with a variable number limit and sort order, as defined by
     * the [asc] parameter, by priority.
     *
     * @param limit number of objects returned
     * @param asc determine the sort order
     *
     * @return [List] of [ExceptionLog]s
     */
    @Query("SELECT * FROM exceptionlog WHERE error NOT IN (SELECT error FROM exceptionlog WHERE sendtolive = 1 OR sendtolive IS NULL) ORDER BY CASE WHEN :asc = 1 THEN priority END ASC, CASE WHEN :asc = 0 THEN priority END DESC LIMIT :limit")
    abstract fun getExceptionLogs(limit: Int, asc: Boolean = true) : List<ExceptionLog>

    /**
     * Select exception logs with the given [priority], up to [limit] entries.
     *
     * @param priority used to get exception logs that matched the priority parameter
     * @param limit the size of the [List] of [ExceptionLog]s that's returned
     *
     * @return [List] of [ExceptionLog]s
     */
    @Query("SELECT * FROM exceptionlog WHERE priority = :priority LIMIT :limit")
    abstract fun getExceptionLogsWithPriority(priority: Int, limit: Int) : List<ExceptionLog>

    /**
     * Select a single [ExceptionLog] where [error] matches the [ExceptionLog.error] field,
     * and [ExceptionLog.priority] matches the the [priority].
     *
     * @param error _(error message/raw stack trace)_ used as search parameter
     * @param priority assigned priority for which we'll attempt to fetch
     *
     * @return The single, initialized [ExceptionLog]
     */
    @Query("SELECT * FROM exceptionlog WHERE error = :error AND priority = :priority")
    abstract fun getExceptionLogWithPriority(error: String, priority: Int) : ExceptionLog?

    /**
     * Select a single [ExceptionLog] where [error] matches the [ExceptionLog.error] field
     * and the [ExceptionLog.priority] is null.
     *
     * @param error Used as a search parameter.
     *
     * @return The single, initialized [ExceptionLog]
     */
    @Query("SELECT * FROM exceptionlog WHERE priority is null AND error = :error")
    abstract fun getExceptionLogWithNullPriority(error: String) : ExceptionLog?

    /**
     * Retrieve the total number of saved [ExceptionLog] _(where
     * the [ExceptionLog.priority] == `0`)_.
     *
     * @param asc determines column sort order
     *
     * @return number of [ExceptionLog]s stored in the `exceptionlog` table.
     */
    @Query("SELECT count(DISTINCT error) FROM exceptionlog WHERE priority = 0 AND error NOT IN (SELECT error FROM exceptionlog WHERE sendtolive = 1 OR sendtolive IS NULL) ORDER BY CASE WHEN :asc = 1 THEN priority END ASC, CASE WHEN :asc = 0 THEN priority END DESC")
    abstract fun countExceptionLogs(asc: Boolean = true) : Int

    /**
     * Retrieve the total number of saved [ExceptionLog] _(where
     * the [ExceptionLog.priority] == `0`)_.
     *
     * @param asc determines column sort order
     * @param distinct determines whether only distinct errors are counted
     *
     * @return number of [ExceptionLog]s stored in the `exceptionlog` table.
     */
    @Query("SELECT CASE WHEN :distinct = 1 THEN count(DISTINCT error) ELSE count(error) END FROM exceptionlog WHERE priority = 0 AND error NOT IN (SELECT error FROM exceptionlog WHERE sendtolive = 1 OR sendtolive IS NULL) ORDER BY CASE WHEN :asc = 1 THEN priority END ASC, CASE WHEN :asc = 0 THEN priority END DESC")
    abstract fun countExceptionLogs(asc: Boolean, distinct: Boolean = true) : Int

    /**
     * Retrieve the total number of [ExceptionLog]s that exist
     * with [ExceptionLog.priority] set to the [priority] value.
     *
     * @param priority field to use as a filter
     *
     * @return number of [ExceptionLog]s with a given [priority]
     */
    @Query("SELECT count(*) FROM exceptionlog WHERE priority=:priority")
    abstract fun countExceptionLogsWithPriority(priority: Int) : Int

    /**
     * Delete all [ExceptionLog]s that are older than [timestamp].
     *
     * @param timestamp compared with the [ExceptionLog.timestamp] field
     */
    @Query("DELETE FROM exceptionlog WHERE timestamp < :timestamp")
    abstract fun deleteExceptionLogsOlderThan(timestamp: Long)

    /**
     * This removes every row, including rows with sendtolive set to 1 or null. The read queries
     * above exclude any error that has such a row, and they skip rows instead of deleting them.
     */
    @Query("DELETE FROM exceptionlog")
    abstract fun deleteAll()

    /**
     * Delete a [List] of [ExceptionLog]s.
     *
     * @param exceptionLogs List of [ExceptionLog]s
     */
    @Delete
    abstract fun deleteExceptionLogs(exceptionLogs: List<ExceptionLog>)

    /**
     * Insert an [exceptionLog].
     *
     * @param exceptionLog to be inserted into `exceptionlog` SQLite Table
     */
    @Insert
    abstract fun insert(exceptionLog: ExceptionLog)

    /**
     * Retrieve an existing [ExceptionLog] from the underlying SQLite DB
     *
     * @param exceptionLog used as query parameter
     *
     * @return the stored [ExceptionLog] with the same error and priority, or `null`
     */
    fun getExistingExceptionLog(exceptionLog: ExceptionLog) : ExceptionLog? {
        // A stored log counts as the same one only if both the error text and the priority match.
        return with(exceptionLog) {
            // Null priority needs its own query, because in SQL `priority = NULL` never matches a
            // row. A single query would never find rows whose priority is null.
            if (priority == null) {
                // If several rows share this error with a null priority, Room returns only the
                // first row the query yields.
                getExceptionLogWithNullPriority(error)
            } else {
                getExceptionLogWithPriority(error, priority)
            }
        }
    }

    /**
     * Insert an [exceptionLog] instance. If one already exists with the
     * same error and priority, that one is used instead.
     *
     * Increment the total by one and update the time stamp in the (new or existing)
     * [ExceptionLog] instance before inserting it.
     *
     * @param exceptionLog instance
     */
    fun incrementAndInsert(exceptionLog: ExceptionLog) {

        // If no matching row exists, the incoming log itself is incremented and inserted as a new
        // entry.
        var newOrExistingExceptionLog = exceptionLog

        // A stored row with the same error and priority replaces the incoming object, so its
        // stored fields and running total are the base for the increment.
        getExistingExceptionLog(exceptionLog)?.let {
            newOrExistingExceptionLog = it
        }

        // The copy is stamped with System.currentTimeMillis(), in epoch milliseconds. The lookup
        // above and this insert run as separate statements, with no enclosing transaction.
        newOrExistingExceptionLog
            .copyAndIncrementTotal(System.currentTimeMillis())
            .also { insert(it) }
    }

}
