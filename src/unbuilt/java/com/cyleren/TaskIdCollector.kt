/*
 * Cursor row callback that reads the row's "task_id" value through the table and appends it to the
 * caller's list.
 */
package com.cyleren

import android.database.Cursor

internal class TaskIdCollector(
    private val database: ScheduledTasksTable,
    private val taskIds: ArrayList<Long>
) : Function1<Cursor, Unit> {
    override fun invoke(cursor: Cursor) {
        val taskId = database.getLong("task_id", cursor)
        taskIds.add(taskId)
    }
}
