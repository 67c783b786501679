package com.bralatro.mcc.api.scriptprocessor.tasks

/**
 * Callback interface
 */
interface TestTaskListener {
    /**
     * Call from TestTask instance once starting
     * @param task
     */
    fun taskStarted(task: TestTask)

    /**
     * On task completion, result supplied
     * @param task
     * @param result
     */
    fun taskComplete(task: TestTask, result: TestResult)
    /**
     * Called when the task fails; the exception may be null, but a result is always supplied.
     */
    fun taskError(task: TestTask, e: Exception?, result: TestResult)

    /**
     * On task time out, result supplied
     * @param task
     * @param result
     */
    fun taskTimedOut(task: TestTask, result: TestResult)

    /**
     * When task progress updated, result supplied
     * @param task
     * @param result
     */
    fun taskProgressUpdated(task: TestTask, result: TestResult)
}
