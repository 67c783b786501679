package io.vallelin.locs.utils

import android.annotation.TargetApi
import android.app.job.JobScheduler
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import io.vallelin.locs.common.utils.InstallationIdUtils
import io.vallelin.locs.common.utils.VersionHelper
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.initialize.JobInformation
import io.vallelin.locs.models.TrackableEvent
import io.vallelin.locs.work.event.EmptyWorkEvent
import io.vallelin.locs.work.event.InitWorkEvent
import io.vallelin.locs.work.event.WorkEvent
import io.vallelin.xlog.data.ExceptionLog

class JobSchedulerHelper(
    val context: Context,
    val workManagerCleanupSharedPrefs: SharedPreferences =
        SharedPrefsUtil.provideWorkManagerCleanupSharedPrefs(context),
    val jobScheduler: JobScheduler? = provideJobScheduler(context),
    val maxAllowed : Int = MAX
) {

    companion object {

        /**
         * Volatile so a log set on one thread is seen by others. It is null whenever the last
         * over-max check found too few jobs.
         */
        @Volatile var exceptionLogToInsert: ExceptionLog? = null
        /**
         * Key name within [workManagerCleanupSharedPrefs] which indicates
         * that all pending jobs were cancelled
         */
        const val CANCELLED_ALL_PENDING_JOBS_KEY = "CancelPendingJobsKey"

        /**
         * Maximum number of pending jobs allowed for a given application
         */
        const val MAX = 90

        /**
         * Provides an [ExceptionLog] to log
         * an exception when over the MAX amount of jobs
         * allowed for this application.
         *
         * @param max number of jobs before exception log is created
         * @return [ExceptionLog] or `null` when number is below specified max in parameters
         *
         */
        fun getExceptionLogInfoIfOverMaxPendingJobs(
                context: Context,
                max: Int = MAX,
                appVersion : String = getAppVersion(),
                scheduler: JobScheduler? = provideJobScheduler(
                context = context
        )): ExceptionLog? {


            // Strictly greater: with max 90, 91 pending jobs produce a log and 90 do not. A null
            // scheduler always yields null.
            return if (null != scheduler && scheduler.allPendingJobs.size > max) {

                val timeStamp = System.currentTimeMillis()
                // Pending jobs are read again here, so the listed jobs can differ from the count
                // just checked.
                val jobScheduleInfoList = scheduler.allPendingJobs
                        .map {
                            JobInformation.create(it)
                        }

                return ExceptionLog(
                    fileName = "JobInformation",
                    jsonStr = jobScheduleInfoList.joinToString(separator = "\n"),
                    deviceId = InstallationIdUtils.currentInstallIdAndGenerateIfNeeded(context),
                    timeStamp = timeStamp,
                    lineNumber = 7,
                    timestampInMillis = timeStamp,
                    methodName = "Apps may not schedule more than 100 distinct jobs",
                    sdkVersion = VersionHelper.sdkVersion(),
                    appVersion = appVersion,
                    deviceModel = Build.MODEL,
                    manufacturer = Build.MANUFACTURER,
                    androidVersion = Build.VERSION.RELEASE ?: "",
                    sent = false,
                    resolved = false,
                    occurrences = 1,
                    priority = -1
                )


            } else {
                null
            }
        }

        /**
         * App Version Name
         *
         * Empty when the package info cannot be read.
         */
        fun getAppVersion(): String {
            val context = ContextProvider.applicationContext

            return try {
                context
                    .packageManager
                    .getPackageInfo(
                        context.packageName,
                        0
                    ).versionName
            } catch (e: Throwable) {
                ""
            }
        }

        /**
         * Provides the names of all [WorkEvent], [InitWorkEvent],
         * [TrackableEvent] and [EmptyWorkEvent] values and `COLLECT`,
         * together with their one-time and periodic work types,
         * as `Strings` used for a JobScheduler tag.
         */
        fun provideAllTags(): List<String> {


            // Four enums' names plus "COLLECT". The result lists one-time variants, then periodic
            // ones, then the plain names, so N names give 3N tags.
            val basicEventTags = mutableListOf<String>().apply {

                addAll(WorkEvent.values().map { it.name })
                addAll(InitWorkEvent.values().map { it.name })
                addAll(TrackableEvent.values().map { it.name })
                addAll(EmptyWorkEvent.values().map { it.name })
                add("COLLECT")
            }

            return mutableListOf<String>().apply {

                addAll(basicEventTags.map { WorkManagerUtils.asOneTimeWorkType(it) })
                addAll(basicEventTags.map { WorkManagerUtils.asPeriodicWorkType(it) })
                addAll(basicEventTags)
            }
        }

        /**
         * Provides instance of [JobScheduler]
         *
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        fun provideJobScheduler(context: Context): JobScheduler? {

            // JobScheduler exists from API 21. The nullable cast turns a missing service into null
            // instead of throwing.
            return context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
        }
    }


    /**
     * Cancels all pending Job in the [JobScheduler]
     *
     */
    fun cancelAllPendingJobs() {

        // Each pass re-reads the pending jobs; the second pass cancels any that are still pending
        // after the first.
        jobScheduler?.let {
            it.allPendingJobs.forEach { jobInfo ->
                it.cancel(jobInfo.id)
            }

            it.allPendingJobs.forEach { jobInfo ->
                it.cancel(jobInfo.id)
            }
        }
    }

    /**
     * Checks if all pending jobs have been cancelled.
     * Checks if the pending job count is above the maximum
     * and then cancels all pending jobs only once.
     *
     * @return [Boolean]
     */
    fun cancelAllPendingJobsOnceOnlyIfOverMax(max: Int = maxAllowed): Boolean {

        // The flag lives in SharedPreferences, so once set this check is skipped across restarts
        // until those prefs are cleared.
        return if (didNotCancel() && jobScheduler != null) {

            /**
             * Over the maximum: an exception log is kept,
             * all pending jobs are cancelled and `KEY`
             * is updated by [setCancelledAllJobs].
             */
            if (jobScheduler.allPendingJobs.size > max) {

                // Built before cancelling so it records the jobs that were pending. It re-reads
                // the count and can be null if jobs dropped below max meanwhile.
                exceptionLogToInsert = getExceptionLogInfoIfOverMaxPendingJobs(
                    context = context,
                    max = max)

                cancelAllPendingJobs()
                // Set after cancelling; the commit result is ignored and true is returned either
                // way.
                setCancelledAllJobs()
                true


            } else {
                false
            }


        } else {
            // Also false when the jobs were already cancelled once, or when no scheduler is
            // available.
            false
        }
    }

    /**
     * Helper function that checks if all pending jobs
     * have already been cancelled.
     *
     * @return [Boolean]
     */
    fun didCancel() = workManagerCleanupSharedPrefs
            .getBoolean(CANCELLED_ALL_PENDING_JOBS_KEY, false)


    /**
     * Helper function that assists [cancelAllPendingJobsOnceOnlyIfOverMax]
     *
     * @return [Boolean]
     */
    fun didNotCancel() = !didCancel()


    /**
     * Modifies the boolean `KEY` under [workManagerCleanupSharedPrefs]
     * to indicate that all pending jobs were cancelled once already.
     */
    fun setCancelledAllJobs(): Boolean {
        /**
         * Update value of `KEY` under shared prefs.
         */
        return workManagerCleanupSharedPrefs
                .edit()
                .putBoolean(
                        CANCELLED_ALL_PENDING_JOBS_KEY,
                        true
                ).commit()
    }


}
