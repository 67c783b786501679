/*
 * Helpers around Android WorkManager build tagged input Data and work-type names, create per-event
 * EventEnforcer objects over one shared preferences store, check for unique periodic work, and
 * cancel work found by tag. Blocking reads of WorkManager futures go through the getSafely family,
 * which waits up to a timeout and turns failures into null. Callers therefore see null, false or
 * an empty list instead of an exception. Cancellation first checks that WorkManager can be
 * obtained, prunes finished work, gathers WorkInfo by the shared tag plus extra tags, and prunes
 * again at the end.
 */
@file:JvmName("WorkManagerUtils")

package io.vallelin.locs.utils

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.common.util.concurrent.ListenableFuture

import io.vallelin.locs.initialize.AndroidValleLinImpl
import io.vallelin.locs.models.Duration
import io.vallelin.locs.models.IDuration
import io.vallelin.locs.work.event.InitWorkEvent
import io.vallelin.locs.work.event.WorkEvent
import io.vallelin.locs.work.workers.EventEnforcer
import timber.log.Timber as XLog

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Key under which the work type string is stored in input Data; provideWorkTypeString reads it
 * back.
 */
const val WORK_TYPE_KEY = "WorkTag"
const val IS_TEST_KEY = "isTest"
const val EXTRA_WORK_SPEC_ID = "EXTRA_WORK_SPEC_ID"
const val BEACON_WORK_INFO_TAG = "bcnworkinfotag"

val UNKNOWN_WORK_TYPE: Any? = null

// Intentionally does nothing; WorkManager is not initialized from here.
@Synchronized
fun initializeWorkManagerIfNeeded(context: Context) {
}

fun provideWorkTypeString(data: Data): String? {
    return data.getString(WORK_TYPE_KEY)
}

/**
 * The three enforcer factories share the same preferences store from SharedPrefsUtil and differ
 * only in the WorkEvent name they pass.
 */
internal fun provideSendCapturesEnforcer(context: Context, timeInMilliseconds: Long): EventEnforcer {
    val eventName = WorkEvent.SEND_CAPT.name
    val eventEnforcerPrefs = SharedPrefsUtil.provideEnqueueOneTimeSharedPrefs(context)

    return EventEnforcer(eventName, sharedPreferences = eventEnforcerPrefs, timeInMilliseconds = timeInMilliseconds)
}

internal fun provideFetchUmmEnforcer(context: Context, timeInMilliseconds: Long): EventEnforcer {
    val eventName = WorkEvent.FETCH_UMM.name
    val eventEnforcerPrefs = SharedPrefsUtil.provideEnqueueOneTimeSharedPrefs(context)

    return EventEnforcer(eventName, sharedPreferences = eventEnforcerPrefs, timeInMilliseconds = timeInMilliseconds)
}

internal fun provideCollectUnknownWithoutThreeCapturesEnforcer(context: Context,
                                                               timeInMilliseconds: Long): EventEnforcer {
    return EventEnforcer(
            WorkEvent.COLLECT_UNKNOWN_WITHOUT_THREE_CAPTURES.name,
            sharedPreferences = SharedPrefsUtil.provideEnqueueOneTimeSharedPrefs(context),
            timeInMilliseconds = timeInMilliseconds)
}

internal fun provideResultSuccess(): ListenableWorker.Result {
    return ListenableWorker.Result.success()
}

internal fun provideResultFailure(): ListenableWorker.Result {
    return ListenableWorker.Result.failure()
}

internal fun provideUnmeteredConstraints(): Constraints {
    return Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build()
}

/**
 * doesUniquePeriodicWorkExist returns false on any error or timeout, so this returns true in those
 * cases too.
 */
internal fun uniquePeriodicWorkDoesNotExist(periodicUniqueWorkName: String): Boolean {
    return !doesUniquePeriodicWorkExist(periodicUniqueWorkName)
}

/**
 * Blocks up to the timeout (20 seconds by default) for the WorkInfo list of the unique work name.
 * A non-empty list counts as existing whatever the state, including finished work that has not yet
 * been pruned.
 */
internal fun doesUniquePeriodicWorkExist(periodicWorkType: String,
                                         timeout: IDuration = Duration(20, TimeUnit.SECONDS)): Boolean {
    return try {
        WorkManager
            .getInstance()
            .getWorkInfosForUniqueWork(periodicWorkType)
            .get(timeout.duration, timeout.timeUnit)
            .isNotEmpty()
    } catch (throwable: Throwable) {
        XLog.w(throwable)
        false
    }
}

internal fun inputDataBuilder(workType: String): Data.Builder {
    return Data.Builder().putString(WORK_TYPE_KEY, workType)
}

/**
 * Example: createInputData("one_time_X") yields Data with WorkTag = "one_time_X" and isTest =
 * false.
 */
internal fun createInputData(workType: String, isTest: Boolean = false): Data {
    return inputDataBuilder(workType).putBoolean(IS_TEST_KEY, isTest).build()
}

/**
 * asOneTimeWorkType("INIT") gives "one_time_INIT", which is the form addTagIfNotInitialize checks
 * for.
 */
fun asOneTimeWorkType(name: String): String {
    return "one_time_$name"
}

fun asPeriodicWorkType(name: String): String {
    return "periodic_$name"
}

/**
 * Both the bare INIT name and its "one_time_" form are excluded, so init work never gets the
 * shared tag that cancelAllValleLinWork cancels by.
 */
internal fun OneTimeWorkRequest.Builder.addTagIfNotInitialize(workTag: String): OneTimeWorkRequest.Builder {
    if (workTag != InitWorkEvent.INIT.name && workTag != asOneTimeWorkType(InitWorkEvent.INIT.name)) {
        addTag("xworkInfoTag")
    }
    return this
}

/**
 * Same check as the one-time builder, but against the "periodic_" prefixed INIT name.
 */
internal fun PeriodicWorkRequest.Builder.addTagIfNotInitialize(workTag: String): PeriodicWorkRequest.Builder {
    if (workTag != InitWorkEvent.INIT.name && workTag != asPeriodicWorkType(InitWorkEvent.INIT.name)) {
        addTag("xworkInfoTag")
    }
    return this
}

fun getAllWorkInfoForTags(workManager: WorkManager, tags: List<String>, duration: Duration): List<WorkInfo> {

    val workInfosWithGivenTags = mutableListOf<WorkInfo>()
    // mapNotNull drops any tag whose lookup fails or times out, because getSafely returns null
    // then. The result holds only lookups that finished.
    workInfosWithGivenTags.addAll(tags.mapNotNull {
        workManager.getWorkInfosByTag(it).getSafely(duration)
    }.flatten())

    return workInfosWithGivenTags
}

internal fun cancelAllValleLinWork(sharedPrefsHolder: SharedPrefsHolder,
                                query: String? = null,
                                xwLimit: Int = 0,
                                tagsToAdd: List<String> = listOf(),
                                duration: Duration) {
    // When WorkManager.getInstance() throws, nothing is pruned or cancelled and only a warning is
    // logged.
    if (workManagerIsInitialized()) {

        val workManager = WorkManager.getInstance()

        // Pruning first removes finished work from the database, so it is neither counted nor
        // cancelled below.
        workManager.pruneWork().result.getSafely(duration)

        workManager
            .getWorkInfosByTag("xworkInfoTag")
            .getSafely(duration)
            .also { workInfo ->

                val allWorkInfo = mutableListOf<WorkInfo>()
                if (workInfo.isNullOrEmpty()) {
                    XLog.e("WorkInfos are empty for our work info tag. If you recently installed, " +
                            "this is expected. If not, this shouldn't happen.")
                } else {
                    allWorkInfo.addAll(workInfo)
                }

                // Extra tags are added even when the shared-tag lookup was empty or null. Work
                // carrying both the shared tag and an extra tag appears twice in the list.
                allWorkInfo.addAll(getAllWorkInfoForTags(workManager, tagsToAdd, duration))

                // Cancellation happens only when more than xwLimit entries are found. With the
                // default 0, one entry is enough, while 3 entries with xwLimit 5 cancel nothing.
                if (allWorkInfo.size > xwLimit) {

                    // Entries with any tag containing query as a substring are removed from the
                    // list, so that work is spared rather than cancelled.
                    query?.let {
                        allWorkInfo.removeAll(
                            allWorkInfo.filter {
                                it.tags.any { tag -> tag.contains(query) }
                            })
                    }

                    // Each cancel blocks up to duration. A failed or timed-out cancel is ignored,
                    // and the loop goes on.
                    allWorkInfo.forEach {
                        workManager.cancelWorkById(it.id).result.getSafely(duration)
                    }

                    // Worker preferences are cleared only on this branch, after the cancels.
                    sharedPrefsHolder.clearAllWorkerSharedPrefs()

                } else {
                    XLog.d("There weren't any WorkInfo to cancel. workInfo.size = ${workInfo?.size}, " +
                            "workInfoListSizeMax = $xwLimit, ")
                }

            }

        // The second prune removes the work that was just cancelled.
        workManager.pruneWork().result.getSafely(duration)
    }
    else {
        XLog.w("WorkManager is not initialized.")
    }
}

internal fun Operation.getAndHandleSafely() {
    AndroidValleLinImpl.handleWorkManagerActionSafely {
        result.getFutureResultSafely()
    }
}

internal fun Operation.getSafely(timeout: Long = 30L, timeUnit: TimeUnit = TimeUnit.SECONDS) = result.getSafely(timeout, timeUnit)

internal fun Operation.getFutureResultSafely(timeout: Long = 30L, timeUnit: TimeUnit = TimeUnit.SECONDS) = result.getFutureResultSafely(timeout, timeUnit)

/**
 * Returns null only for interruption, execution failure and timeout; other exceptions, such as
 * cancellation, propagate. getSafely, by contrast, swallows any Throwable.
 */
internal fun <T> ListenableFuture<T>.getFutureResultSafely(timeout: Long = 10, timeUnit: TimeUnit = TimeUnit.SECONDS): T? {
    return try {
        get(timeout, timeUnit)
    } catch (e: InterruptedException) {
        null
    } catch (e: ExecutionException) {
        null
    } catch (e: TimeoutException) {
        null
    }
}

/**
 * Returns null for any Throwable, including timeout, so a future whose value is null looks the
 * same as a failure.
 */
internal fun <T> ListenableFuture<T>.getSafely(timeout: Long = 30, timeUnit: TimeUnit = TimeUnit.SECONDS): T? {
    return try {
        get(timeout, timeUnit)
    } catch (e: Throwable) {
        null
    }
}

internal fun <T> ListenableFuture<T>.getSafely(duration: Duration): T? {
    return this.getSafely(duration.duration, duration.timeUnit)
}

internal fun workManagerIsNotInitialized() = !workManagerIsInitialized()

/**
 * Treats any throw from the no-argument getInstance() as not initialized.
 */
internal fun workManagerIsInitialized(): Boolean {
    return try { WorkManager.getInstance(); true } catch (e: Throwable) { false }
}
