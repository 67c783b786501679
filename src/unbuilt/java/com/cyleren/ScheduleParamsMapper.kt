/*
 * Turns a ScheduleParams into a TaskSchedule, copying each field and resolving the schedule type
 * from its stored name.
 */
package com.cyleren

class ScheduleParamsMapper : Converter2 {
    override fun map(input: Any): Any {
        val params = input as ScheduleParams
        // A name that matches no enum constant exactly, case included, falls back to FIXED_WINDOW
        // instead of failing.
        val scheduleType = ScheduleType.values().firstOrNull { it.name == params.scheduleType } ?: ScheduleType.FIXED_WINDOW

        return TaskSchedule(
            scheduleType = scheduleType,
            initialDelay = params.initialDelay,
            repeatPeriod = params.repeatPeriod,
            repeatCount = params.repeatCount,
            spacingDelay = params.spacingDelay,
            backoffEnabled = params.backoffEnabled,
            manualExecution = params.manualExecution
        )
    }
}
