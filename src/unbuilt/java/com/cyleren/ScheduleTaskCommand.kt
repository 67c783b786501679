/*
 * Schedules one task, either taken from config or built on the spot. run uses the first configured
 * task whose type matches taskType, giving it this command's schedule, or otherwise builds a
 * manual task from jobName with screen-on and screen-off triggers. A non-blank taskNameOverride
 * renames the task and clears its triggers before the task scheduler receives it.
 */
package com.cyleren

import java.util.Locale

data class ScheduleTaskCommand(
    val serviceLocator: ServiceLocator,
    val id: Long,
    val taskType: String,
    val jobName: String,
    val schedule: JobSchedule,
    val taskNameOverride: String,
) : ScheduledCommand {
    @Suppress("NestedBlockDepth")
    override fun run() {
        // Makes sure the service locator's task factory exists before a task is built.
        serviceLocator.taskFactory
        // The cast needs configRepository to be a ConfigRepositoryImpl; any other implementation
        // throws ClassCastException.
        val repository = serviceLocator.configRepository() as ConfigRepositoryImpl
        repository.ensureConfigLoaded()
        var taskEntity: TaskEntity? = null
        // Only the first task whose type equals taskType is used; later matches are ignored.
        for (task in repository.config.taskConfig.tasks) {
            if (task.type == taskType) {
                taskEntity = serviceLocator.taskEntityMapper().map(task)
                break
            }
        }
        if (taskEntity == null) {
            // With no matching config task and an empty jobName, taskEntity stays null, so nothing
            // is scheduled.
            if (jobName.isEmpty()) {
                serviceLocator.logger()
            } else {
                // Lowercasing with Locale.US keeps the name the same on every device locale;
                // jobName "Ping" gives "manual-sdk-job-ping".
                val taskName = "manual-sdk-job-$jobName".lowercase(Locale.US)
                // When the factory returns null for an event type, the list is empty instead of
                // holding null.
                val triggers: List<Trigger> =
                    serviceLocator.triggerFactory().create(NetworkEventType.SCREEN_ON)?.let { mutableListOf(it) }
                        ?: listOf()
                val interruptions: List<Trigger> =
                    serviceLocator.triggerFactory().create(NetworkEventType.SCREEN_OFF)?.let { mutableListOf(it) }
                        ?: listOf()
                val id = "manual-sdk-job-$jobName".lowercase(Locale.US)
                // An unknown job name makes fromName return null and leaves the task with no jobs;
                // otherwise one job is created with the id above.
                val jobTask =
                    JobType.fromName(jobName)?.let {
                        serviceLocator.jobFactory().create(it, id)
                    }
                        ?.let { mutableListOf(it) } ?: listOf()
                serviceLocator.eventRecorderProvider()
                val detectorFactory = serviceLocator.continuousNetworkDetectorFactory()
                // The entity's id is this command's numeric id, while the string id above goes
                // only to the job.
                taskEntity =
                    TaskEntity(
                        this.id,
                        taskName,
                        "",
                        triggers,
                        interruptions,
                        schedule,
                        jobTask,
                        serviceLocator.jobResultRepository(),
                        serviceLocator.taskStatsRepository(),
                        serviceLocator.taskProgressRepository(),
                        serviceLocator.taskListener(),
                        serviceLocator.systemStatus(),
                        serviceLocator.sharedJobDataRepository(),
                        serviceLocator.configRepository(),
                        serviceLocator.permissionChecker(),
                        true,
                        false,
                        false,
                        "",
                        "",
                        0L,
                        0L,
                        null,
                        false,
                        null,
                        0,
                        null,
                        serviceLocator.connectionRepository(),
                        serviceLocator.ecqResultsRepository(),
                        EventRecorder(),
                        serviceLocator.dateTimeRepository(),
                        false,
                        serviceLocator.jobIdFactory(),
                        ContinuousNetworkDetector(
                            detectorFactory.networkStateRepository,
                            detectorFactory.dateTimeRepository,
                        ),
                    )
            }
        } else {
            // A config task keeps its own settings and takes only this command's schedule.
            taskEntity = taskEntity.copy(schedule = schedule)
        }
        taskEntity?.let { taskEntityValue ->
            val taskEntityToSchedule =
                if (taskNameOverride.isNotBlank()) {
                    taskEntityValue.copy(
                        name = taskNameOverride,
                        executeTriggers = listOf(),
                        interruptionTriggers = listOf(),
                    )
                } else {
                    taskEntityValue
                }
            serviceLocator.taskScheduler().scheduleTask(
                taskEntityToSchedule,
                false,
                TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER
            )
        }
    }
}
