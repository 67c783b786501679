/*
 * Keeps scheduled tasks as rows in a database table and running tasks in an in-memory list, with
 * one long value in a key-value store. Table work locks on the database object and list work locks
 * on the running list. These JVM monitors are reentrant, so methods such as saveTask and
 * countTasksWithTrigger can call other locking methods while holding the lock. On construction,
 * every row still in the STARTED state is moved back to WAITING_FOR_TRIGGERS before the store is
 * used.
 */
package com.cyleren

class TaskStore(
    val database: Database2,
    val taskMapper: TaskMapper,
    val runningTasks: RunningTaskList,
    val scheduledTasks: ScheduledTasksTable,
    val keyValueStore: KeyValueRepository,
) : TaskRepository {

    /**
     * Runs once per instance under the database lock, so no STARTED row remains when construction
     * finishes.
     */
    init {
        synchronized(database) {
            resetStartedTasks()
        }
    }

    override fun isRunning(task: Task2): Boolean {
        synchronized(runningTasks.tasks) {
            return runningTasks.tasks.removeAll { it.id == task.id }
        }
    }

    override fun getRunningTasks(): List<Task2> = runningTasks.getAll()

    /**
     * Matches by id only, so a changed copy of a running task still counts as running.
     */
    override fun hasRunningTask(task: Task2): Boolean {
        synchronized(runningTasks.tasks) {
            return runningTasks.tasks.any { it.id == task.id }
        }
    }

    /**
     * Returns every row of the table, event-based ones included, unlike getTasks.
     */
    override fun getScheduledTasks(): ArrayList<Task2> {
        synchronized(database) {
            val rows: ArrayList<TaskRow> = database.query(scheduledTasks)
            return rows.mapTo<TaskRow, Task2, ArrayList<Task2>>(arrayListOf()) { row ->
                taskMapper.toTask(row) as Task2
            }
        }
    }

    /**
     * The filter runs after mapping, so event-based rows are still read and converted before being
     * dropped.
     */
    override fun getTasks(): ArrayList<Task2> {
        synchronized(database) {
            val rows: ArrayList<TaskRow> = database.query(scheduledTasks)
            return rows.mapTo<TaskRow, Task2, ArrayList<Task2>>(arrayListOf()) { row ->
                taskMapper.toTask(row) as Task2
            }.filterTo<Task2, ArrayList<Task2>>(arrayListOf()) { task ->
                task.schedule.scheduleType != ScheduleType.EVENT_BASED
            }
        }
    }

    /**
     * Filters in the query on the schedule_type column, so only EVENT_BASED rows are read.
     */
    override fun getEventBasedTasks(): ArrayList<Task2> {
        synchronized(database) {
            val rows: ArrayList<TaskRow> = database.query(
                scheduledTasks,
                listOf("schedule_type"),
                listOf("EVENT_BASED")
            )
            return rows.mapTo<TaskRow, Task2, ArrayList<Task2>>(arrayListOf()) { row ->
                taskMapper.toTask(row) as Task2
            }
        }
    }

    /**
     * Deletes every row whose name equals the task's and returns the count from database.delete.
     * saveTask and replaceTask call it to drop older rows with the same name before inserting.
     */
    override fun countTasksNamed(task: Task2): Int {
        synchronized(database) {
            return database.delete(
                scheduledTasks,
                "name",
                listOf(task.name)
            )
        }
    }

    /**
     * Loads the whole table and compares names in memory, whereas findByName filters in the query.
     */
    override fun existsByName(task: Task2): Boolean {
        synchronized(database) {
            val rows: ArrayList<TaskRow> = database.query(scheduledTasks)
            return rows.any { it.name == task.name }
        }
    }

    override fun findByName(task: Task2): Task2? {
        synchronized(database) {
            val rows: ArrayList<TaskRow> = database.query(scheduledTasks, listOf("name"), listOf(task.name))
            // If several rows share the name, the first one returned is used. If there are none,
            // the result is null.
            return rows.firstOrNull()?.let { row -> taskMapper.toTask(row) as Task2 }
        }
    }

    override fun setLastIntensiveRunTime(time: Long) {
        keyValueStore.putLong(time, "last_intensive_task_run_time")
    }

    /**
     * Passes 0L as the fallback for when no time has been stored.
     */
    override fun getLastIntensiveRunTime(): Long {
        return keyValueStore.getLong("last_intensive_task_run_time", 0L).toLong()
    }

    override fun getPriority(task: Task2): Int {
        synchronized(database) {
            // A task with no row under its id gets -1.
            val row: TaskRow? = database.findById(scheduledTasks, task.id) as TaskRow?
            return row?.let { it.priority } ?: -1
        }
    }

    override fun saveTask(task: Task2): Long {
        synchronized(database) {
            // Removing same-named rows first leaves one row for this name after the insert.
            countTasksNamed(task)
            val taskRow = taskMapper.toRow(task) as TaskRow
            val contentValues = scheduledTasks.toContentValues(taskRow)
            database.insert(scheduledTasks, contentValues)
            return 1L
        }
    }

    override fun replaceTask(task: Task2): Long {
        synchronized(database) {
            countTasksNamed(task)
            val taskRow = taskMapper.toRow(task) as TaskRow
            val contentValues = scheduledTasks.toContentValues(taskRow)
            database.insert(scheduledTasks, contentValues)
            return 1L
        }
    }

    override fun saveRunningTask(task: Task2): Int {
        task.describe()
        // Replacing at the found index keeps a task's place in the list and avoids a second entry
        // with the same id.
        synchronized(runningTasks.tasks) {
            var index = -1
            for ((position, running) in runningTasks.tasks.withIndex()) {
                if (running.id == task.id) {
                    index = position
                    break
                }
            }
            if (index >= 0) {
                runningTasks.tasks[index] = task
            } else {
                runningTasks.tasks.add(task)
            }
            return 1
        }
    }

    override fun startTask(task: Task2): Task2 {
        return setTaskFlag(task, true)
    }

    override fun stopTask(task: Task2): Task2 {
        return setTaskFlag(task, false)
    }

    // Tasks still marked STARTED are put back to waiting for their triggers.
    fun resetStartedTasks() {
        // Takes no lock itself; the constructor calls it inside synchronized(database). Each
        // matching row is rewritten under its own id with only the state changed.
        val startedRows: List<TaskRow> = database.query(
            scheduledTasks,
            listOf("state"),
            listOf("STARTED")
        )
        startedRows.size
        for (originalRow in startedRows) {
            val copiedRow = originalRow.copy(state = "WAITING_FOR_TRIGGERS")
            val contentValues = scheduledTasks.toContentValues(copiedRow)
            database.update(
                scheduledTasks,
                contentValues,
                originalRow.id
            )
        }
    }

    /**
     * Sums matches over running tasks and over stored tasks that are not event-based. A task that
     * is both running and stored counts in each.
     */
    fun countTasksWithTrigger(trigger: Trigger): Int {
        synchronized(database) {
            val runningTaskCount = countMatches(runningTasks.getAll(), trigger)
            val allTasks = getTasks()
            val allTaskCount = countMatches(allTasks, trigger)
            return allTaskCount + runningTaskCount
        }
    }

    fun countMatches(
        tasks: List<Task2>,
        trigger: Trigger
    ): Int {
        var count = 0
        synchronized(database) {
            for (task in tasks) {
                // A task listing the trigger in both its execute and interruption triggers adds 2.
                // For example, one such task plus one listing it only to execute gives 3.
                val executeMatch = if (task.executeTriggers.contains(trigger)) 1 else 0
                val interruptMatch = if (task.interruptionTriggers.contains(trigger)) 1 else 0
                count = executeMatch + count + interruptMatch
            }
            return count
        }
    }

    fun setTaskFlag(task: Task2, value: Boolean): Task2 {
        var updated = task
        synchronized(database) {
            // Looks the task up by name, but the update below goes by the row id of the updated
            // copy.
            val existingTask = findByName(task)
            // If no stored task has that name, nothing is written and the passed task is returned
            // unchanged.
            if (existingTask != null) {
                // The mask keeps every field of the task except the flag.
                updated = Task2.copy(
                    task,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    value,
                    null,
                    -131073
                )
                val taskRow = taskMapper.toRow(updated) as TaskRow
                val contentValues = scheduledTasks.toContentValues(taskRow)
                database.update(
                    scheduledTasks,
                    contentValues,
                    taskRow.id
                )
            }
            return updated
        }
    }
}
