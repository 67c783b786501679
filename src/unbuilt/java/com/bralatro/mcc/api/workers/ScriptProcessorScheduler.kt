package com.bralatro.mcc.api.workers

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.bralatro.mcc.api.scriptprocessor.parser.ScriptProcessorXmlParser
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.timesyncapi.TimeSync

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Schedules ScriptWorker as one unique periodic job and decides when it starts. All delays and
 * periods are in milliseconds.
 */
class ScriptProcessorScheduler(private val context: Context) {

    /**
     * A delay of 0 means "start now" but is turned into a 4 minute delay. withinTimeFrame together
     * with !reschedule keeps an already enqueued schedule instead of replacing it.
     */
    fun schedulePeriodicWork(delay: Long, periodicity: Long, withinTimeFrame: Boolean, reschedule: Boolean) {
        var delay = delay
        var periodicity = periodicity
        // 4 * 60 * 1000 = 240000 ms. A non-zero delay is passed to WorkManager unchanged; the else
        // branch only logs the target time.
        if (delay == 0L) {
            // If we're not scheduling a script for a certain time, we still need to delay the first time it runs
            delay = (4 * 60 * 1000).toLong()
        } else {
            val date = Date(delay + TimeSync.currentTimeMillis())
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date.time
            BralatroTools.log(ScriptProcessorScheduler::class.java.name,
                    "Scheduled script processor manager to start again on - " + calendar.time)
        }

        //WorkManager tasks can not re-enqueue work to run in under 15 minutes. If the periodicity is below the limit, then set to minimum.
        if (periodicity <= 15 * 60 * 1000) {
            // 900000 ms, which is 15 minutes. A requested 10 minutes is raised to 15, and exactly
            // 15 minutes is rewritten to the same value.
            periodicity = (15 * 60 * 1000).toLong()
        }
        BralatroTools.log(ScriptProcessorScheduler::class.java.name,
                "Scheduled script processor manager periodicity set to: " + periodicity / 1000 / 60 + " minutes")
        // Linear backoff of 15 minutes applies when the worker returns retry, so retries wait 15,
        // 30, 45 minutes and so on.
        val scriptWorkRequest = PeriodicWorkRequest.Builder(ScriptWorker::class.java, periodicity, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,  // linearly or exponentially
                        15, TimeUnit.MINUTES)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build()
        // REPLACE resets the initial delay and period. KEEP is used only when already inside the
        // time frame without a reschedule request, so repeated in-frame checks do not keep pushing
        // the next run back.
        var workPolicy = ExistingPeriodicWorkPolicy.REPLACE
        if (withinTimeFrame && !reschedule) {
            workPolicy = ExistingPeriodicWorkPolicy.KEEP
        }
        BralatroTools.log(ScriptProcessorScheduler::class.java.name, "ScriptWork - enqueueUniquePeriodicWork() workPolicy:" + workPolicy + " repeatInterval:" + periodicity + "  setInitialDelay:" + delay)
        WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork(ScriptWorker::class.java.name, workPolicy, scriptWorkRequest)

    }

    /**
     * Enqueues a one-time ScriptWorker to run after [delay], replacing any pending one.
     *
     * @param delay Time in milliseconds to wait until the script processor can start
     */
    fun enqueueOneTimeWorkRequest(delay: Long) {
        val oneTimeWorkRequest = OneTimeWorkRequest.Builder(ScriptWorker::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS).build()

        BralatroTools.log(ScriptProcessorScheduler::class.java.name, "ScriptWork - enqueueOneTimeWorkRequest() workPolicy:ExistingWorkPolicy.REPLACE setInitialDelay:$delay")
        // Uses the same unique name as the periodic work enqueued in schedulePeriodicWork.
        WorkManager
                .getInstance(context)
                .enqueueUniqueWork(ScriptWorker::class.java.name, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
    }

    /**
     * Check if the scheduled test script should be started now and schedule it.
     *
     * @param parser The parsed test script holding the time frame and periodicity
     * @param reschedule Whether an already scheduled work should be replaced
     * @return True if the current time is within the time frame and the script was scheduled to start now
     */
    fun isScheduledWithRandomizerToRunNow(parser: ScriptProcessorXmlParser, reschedule: Boolean): Boolean {
        // Returns false without scheduling anything when no randomizer is set up.
        if (parser.isRandomizerSetUp) {
            var useLocalTime = false
            // Local time is used only when both local bounds are present. Otherwise startTime and
            // endTime are read as UTC.
            if (parser.startTimeLocal != null && parser.endTimeLocal != null) {
                BralatroTools.log(ScriptProcessorScheduler::class.java.name, "Scheduling the test script using local time")
                useLocalTime = true
            } else {
                BralatroTools.log(ScriptProcessorScheduler::class.java.name, "Scheduling the test script using UTC time")
            }

            val periodicity = parser.periodicity.toLong()

            var currentDate: Calendar
            currentDate = if (useLocalTime) {
                GregorianCalendar()
            } else {
                GregorianCalendar(TimeZone.getTimeZone("UTC"))
            }
            // Parse the start time from HH:mm
            val startTime: String = if (useLocalTime) parser.startTimeLocal else parser.startTime
            // Expects "HH:mm" with two-digit fields, such as "09:30". A shorter string throws
            // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
            val startHour = startTime.substring(0, 2).toInt()
            val startMinute = startTime.substring(3, 5).toInt()
            var startCalendar = if (useLocalTime) {
                GregorianCalendar()
            } else {
                GregorianCalendar(TimeZone.getTimeZone("UTC"))
            }
            startCalendar[Calendar.HOUR_OF_DAY] = startHour
            startCalendar[Calendar.MINUTE] = startMinute
            startCalendar[Calendar.DATE] = currentDate[Calendar.DATE]
            startCalendar[Calendar.MONTH] = currentDate[Calendar.MONTH]
            startCalendar[Calendar.YEAR] = currentDate[Calendar.YEAR]
            var mStartTime = startCalendar.timeInMillis
            val endTime: String = if (useLocalTime) parser.endTimeLocal else parser.endTime
            val endHour = endTime.substring(0, 2).toInt()
            val endMinute = endTime.substring(3, 5).toInt()
            var endCalendar = if (useLocalTime) {
                GregorianCalendar()
            } else {
                GregorianCalendar(TimeZone.getTimeZone("UTC"))
            }
            endCalendar[Calendar.HOUR_OF_DAY] = endHour
            endCalendar[Calendar.MINUTE] = endMinute
            endCalendar[Calendar.DATE] = currentDate[Calendar.DATE]
            endCalendar[Calendar.MONTH] = currentDate[Calendar.MONTH]
            endCalendar[Calendar.YEAR] = currentDate[Calendar.YEAR]
            val mEndTime = endCalendar.timeInMillis
            
                // If the end time occurs before the start time, add one day
            var pastMidnight = false
            var adjustedEndTime = mEndTime
            // Example: start 22:00 and end 02:00 moves the end to tomorrow's 02:00 and marks the
            // window as crossing midnight.
            if (mStartTime > mEndTime) {
                pastMidnight = true
                // The lenient calendar rolls DATE + 1 into the next month or year when needed.
                endCalendar[Calendar.DATE] = currentDate[Calendar.DATE] + 1
                adjustedEndTime = endCalendar.timeInMillis
            }

            // Current date in milliseconds
            currentDate = if (useLocalTime) {
                GregorianCalendar()
            } else {
                GregorianCalendar(TimeZone.getTimeZone("UTC"))
            }
            currentDate[Calendar.HOUR_OF_DAY] = currentDate[Calendar.HOUR_OF_DAY]
            currentDate[Calendar.MINUTE] = currentDate[Calendar.MINUTE]
            currentDate[Calendar.DATE] = currentDate[Calendar.DATE]
            currentDate[Calendar.MONTH] = currentDate[Calendar.MONTH]
            currentDate[Calendar.YEAR] = currentDate[Calendar.YEAR]
            val currentTime = currentDate.timeInMillis

            // Within the start and end time - start script processor
            // Is the current time after the start time but before the (possibly next day's) end time
            // Or, if the end is past midnight, is the current time before both the start time and today's end time
            if (((currentTime > mStartTime && currentTime < adjustedEndTime) || (pastMidnight &&
                            currentTime < mStartTime && currentTime < mEndTime))) {
                BralatroTools.log(ScriptProcessorScheduler::class.java.name, "Within time frame - starting test script")
                // Passing 0 gives the 4 minute first-run delay.
                schedulePeriodicWork(0, periodicity, true, reschedule)
                return true
            }
            //If current time is after the end time milliseconds, add a day to the start time milliseconds
            BralatroTools.log(ScriptProcessorScheduler::class.java.name, "Outside of acceptable time frame - scheduling test script")
            // Once today's window is over, the next start is tomorrow. Before today's start,
            // today's start is kept.
            if (currentTime > adjustedEndTime) {
                startCalendar[Calendar.DATE] = startCalendar[Calendar.DATE] + 1
                mStartTime = startCalendar.timeInMillis
            }

            // Schedule the script at a random point within the periodicity after the start time
            schedulePeriodicWork(mStartTime - currentTime + (periodicity - Math.random() * periodicity).toLong(), periodicity, false, reschedule)
        }
        return false
    }

}
