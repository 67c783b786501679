/*
 * Turns Throwables into ExceptionLog rows and sends them in batches to a remote API, with the
 * flags in RemoteConfig deciding what is kept, printed and sent. endFailedTransaction maps an
 * error on the executor and stores it through the DAO's incrementAndInsert. flushExceptionsIfReady
 * then checks each of the four fatal/uncaught groups against a SharedPreferences timestamp and the
 * batch size. It deletes rows and stamps a new time only after a successful response. Priority
 * logs take a separate path through sendExceptionLogsWithPriority, which gzips stack traces
 * whatever gzipStackTrace says, and every network call blocks the calling thread until it
 * finishes.
 */
package io.vallelin.xlog.data

import android.content.SharedPreferences
import android.os.Process
import android.util.Log
import io.vallelin.utils.gzip.XGzipUtil
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.network.exception.ExceptionApi
import io.vallelin.xlog.network.exception.ObjectEncoder
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao
import io.vallelin.xlog.utils.ExceptionHelper
import io.vallelin.xlog.utils.TimeHelper
import io.vallelin.xlog.utils.tryCatchISEAndSQLE
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

internal open class LogRepository(
    private val exceptionHelper: ExceptionHelper,
    private val objectEncoder: ObjectEncoder,
    private val remoteConfig: RemoteConfig,
    private val exceptionDao: ExceptionLogDao,
    private val exceptionApi: ExceptionApi,
    private val executor: ExecutorService,
    private val sharedPreferences: SharedPreferences,
    private val timeHelper: TimeHelper,
    private val device: Device
) {

    internal fun getObjectEncoder(): ObjectEncoder = objectEncoder

    fun getExceptionApi(): ExceptionApi = exceptionApi

    fun getExceptionDao(): ExceptionLogDao = exceptionDao

    fun getSharedPreferences(): SharedPreferences = sharedPreferences

    internal fun getRemoteConfig(): RemoteConfig = remoteConfig

    /**
     * Built on first use; it matches an optional "$Name" part followed by "@" and letters or
     * digits, so in "Outer$Inner@1a2b" it matches "$Inner@1a2b".
     */
    private val memoryRefRegex: Regex by lazy {
        Regex("(\\$[a-zA-Z0-9]+)?@[a-zA-Z0-9]+")
    }

    open fun endFailedTransaction(exception: Throwable, fatal: Boolean, uncaught: Boolean, priority:Int? = null) {
        executor.execute {
            // This lowers the priority of the pool thread itself, so later tasks run on that
            // thread also run at background priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            // Uncaught errors are kept only when saveUncaughtXLogs is set, and caught ones only
            // when saveCaughtXLogs is set.
            if ((remoteConfig.configSettings.saveUncaughtXLogs && uncaught) || (remoteConfig.configSettings.saveCaughtXLogs && !uncaught)) {
                saveException(exception, fatal, uncaught, priority)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, and the mapping happens before the DAO guard.
     */
    fun saveException(exception: Throwable, isFatal: Boolean, isUncaught: Boolean, priority: Int? = null) {
        val exceptionLog = mapToExceptionLog(exception, isFatal, isUncaught, priority)
        tryCatchISEAndSQLE {
            exceptionDao.incrementAndInsert(exceptionLog)
        }
    }

    open fun printLn(priority: Int, tag: String?, message: String?) {
        if (remoteConfig.configSettings.logcatEnabled) Log.println(priority, tag, message)
    }

    @JvmOverloads
    fun log(priority: Int, tag: String, message: String, throwable: Throwable? = null) {
        // With no throwable the text gets a leading space, e.g. " msg"; otherwise it reads like
        // "java.lang.IllegalStateException: boom msg".
        printLn(priority, tag, "${throwable ?: ""} $message")
    }

    /**
     * Booleans are appended as text, so (true, false) gives "key:last_savedtruefalse", one key per
     * group.
     */
    fun getKeyLastTimeSaved(isFatal: Boolean, isUncaught: Boolean): String {
        return "key:last_saved" + isFatal + isUncaught
    }

    /**
     * Needs a non-empty stack trace because first() is used. createdAt and createdAtFormatted come
     * from two separate clock reads, methodName holds the top frame's class name, and count starts
     * at 1.
     */
    fun mapToExceptionLog(throwable: Throwable, isFatal: Boolean, isUncaught: Boolean, priority: Int? = null): ExceptionLog =
        ExceptionLog(
            friendlyMessage = constructErrorStringFromThrowable(throwable),
            fatal = isFatal,
            builtVersion = remoteConfig.configSettings.sdkVersion,
            device = device.model,
            manufacturer = device.manufacturer,
            priority = priority,
            uncaught = isUncaught,
            createdAt = timeHelper.getCurrentTimeInMillis(),
            createdAtFormatted = timeHelper.getCurrentTimeInMillis(),
            count = 1,
            methodName = throwable.stackTrace.first().className,
            lineNumber = throwable.stackTrace.first().lineNumber,
            appVersion = remoteConfig.appVersion ?: "",
            osVersion = device.os,
            stackTrace = exceptionHelper.getStackTrace(throwable),
            installId = remoteConfig.configSettings.install_id
        )

    /**
     * The same string is used as friendlyMessage and as the lookup key in getException, so both
     * depend on this format. A null localizedMessage becomes "null" through concatenation. For
     * example, "com.a.B" plus "obj Foo@1a2b failed" gives "com.a.B:obj Foo failed".
     */
    fun constructErrorStringFromThrowable(throwable: Throwable): String {
        return removeObjectMemoryRef(throwable.stackTrace.first().className +
            ":" + throwable.localizedMessage)
    }

    /* Drops the last memory reference such as "JavaObject@12345678" from the message */
    fun removeObjectMemoryRef(exceptionMessage: String): String {
        // With no match the message is returned unchanged; any earlier matches stay in the text.
        val startIndex = memoryRefRegex.findAll(exceptionMessage).lastOrNull() ?: return exceptionMessage
        return exceptionMessage.removeRange(startIndex.range)
    }

    /**
     * Groups are flushed in a fixed order, and the monitor is reentrant, so calling the
     * synchronized overload from here works without deadlock.
     */
    @Synchronized
    fun flushExceptionsIfReady() {
        flushExceptionsIfReady(fatal = false, uncaught = true)
        flushExceptionsIfReady(fatal = false, uncaught = false)
        flushExceptionsIfReady(fatal = true, uncaught = false)
        flushExceptionsIfReady(fatal = true, uncaught = true)
    }

    @Synchronized
    fun flushExceptionsIfReady(fatal: Boolean, uncaught: Boolean) {

        // Stays empty if the guarded DAO call does not assign it, which skips the push.
        var exceptionsFatalAndUncaught = emptyList<ExceptionLog>()
         tryCatchISEAndSQLE {
              exceptionsFatalAndUncaught = exceptionDao.getExceptionLogs(
                  remoteConfig.configSettings.batchMax,
                  fatal,
                  uncaught
              )
          }
        val keyTimeLastTimeSaved = getKeyLastTimeSaved(fatal, uncaught)
        val lastTimeSaved = sharedPreferences.getLong(keyTimeLastTimeSaved, 0L)

        if (exceptionsFatalAndUncaught.isNotEmpty() && isTimeToFlush(lastTimeSaved, exceptionsFatalAndUncaught.size,
                minRemoteSize = remoteConfig.configSettings.batchMin, flushInterval = remoteConfig.configSettings.flushInterval))
            pushPacketAndExceptions(exceptionsFatalAndUncaught, fatal = fatal, uncaught = uncaught)

        // The first call for a group only records the time, because isTimeToFlush returns false
        // for 0. That delays the first send to a later call.
        if (lastTimeSaved == 0L) saveCurrentFlushTime(fatal, uncaught)
    }

    fun isTimeToFlush(lastTimeSaved: Long, dbListSize: Int, minRemoteSize: Int, flushInterval: Long): Boolean {
        // A group with no saved time never flushes here.
        if (lastTimeSaved == 0L) return false

        val timeSinceLastPush = timeHelper.getCurrentTimeInMillis() - lastTimeSaved
        // Either condition is enough. If convertSecondsToMillis(flushInterval) is 300_000 and
        // 400_000 ms have passed, this returns true even when the batch is smaller than batchMin.
        return timeSinceLastPush >= timeHelper.convertSecondsToMillis(flushInterval) || dbListSize >= minRemoteSize
    }

    @JvmOverloads
    fun saveCurrentFlushTime(isFatal: Boolean, isUncaught: Boolean, keyLastTimeSaved: String = getKeyLastTimeSaved(isFatal, isUncaught)) {
        // commit() writes synchronously, and its boolean result is ignored.
        sharedPreferences.edit().putLong(keyLastTimeSaved, timeHelper.getCurrentTimeInMillis()).commit()
    }

    @JvmOverloads
    fun pushPacketAndExceptions(exceptions: List<ExceptionLog>, fatal: Boolean, uncaught: Boolean,
                                exceptionBody: ExceptionBody = createExceptionBody(exceptions)) {
        // When this flag is off nothing is sent and the rows stay stored.
        if (remoteConfig.configSettings.sendXLogsWithBatchSize) {
            exceptionApi.sendExceptions(exceptionBody)
                .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.newThread())
                .blockingSubscribe(Consumer { response ->
                    if (response.isSuccessful) {
                        tryCatchISEAndSQLE {
                            exceptionDao.deleteExceptionLogs(exceptions)
                        }
                        saveCurrentFlushTime(fatal, uncaught)
                    } else Log.e(TAG, response.toString())
                }, Consumer<Throwable> { Log.e(TAG, it.toString()) })
        }
    }

    fun createExceptionBody(exceptions: List<ExceptionLog>, isZipped: Boolean = remoteConfig.configSettings.gzipStackTrace):
        ExceptionBody {
        // Gzipping happens on copies, so the rows deleted after a successful send are the
        // originals as read from the DAO.
        val exceptionList = if (isZipped) createListWithGzippedStacktrace(exceptions) else exceptions
        return ExceptionBody(objectEncoder.encode(exceptionList))
    }

    fun createListWithGzippedStacktrace(exceptions: List<ExceptionLog>): List<ExceptionLog> {
        return exceptions.map { it.copy(stackTrace = XGzipUtil.gzipAsBase64String(it.stackTrace)) }
    }

    fun sendExceptionLogsWithPriority(priority: Int, sendQueryLimit: Int = remoteConfig.configSettings.sendQueryLimit,
                                      exceptionDao: ExceptionLogDao = this.exceptionDao) {

        val total = exceptionDao.countExceptionLogsWithPriority(priority)
        // The range holds total+1 values, so total 250 with limit 100 gives 251 values, 3 chunks
        // and 3 queries.
        val sliceSize = 0..total
        // One query per chunk of the counted logs; sent logs are deleted, so each query fetches the next batch
        sliceSize.chunked(sendQueryLimit).forEach { _ ->
            val exceptionsCaughtWithPriority = exceptionDao.getExceptionLogsWithPriority(sendQueryLimit, priority)
            // If a send fails, nothing is deleted, so the next iteration fetches the same rows
            // again.
            if (exceptionsCaughtWithPriority.isNotEmpty() && sendExceptionsLogsForcibly(exceptionsCaughtWithPriority) == null) {
                tryCatchISEAndSQLE {
                    exceptionDao.deleteExceptionLogs(exceptionsCaughtWithPriority)
                }
            }
        }
    }

    fun sendExceptionsLogsForcibly(exceptions: List<ExceptionLog>,
                                   subscribeOn: Scheduler = Schedulers.newThread(),
                                   observerOn: Scheduler = Schedulers.newThread()): Throwable? {
        val exceptionList = createListWithGzippedStacktrace(exceptions)
        val exceptionBody = ExceptionBody(objectEncoder.encode(exceptionList))

        // Starts as a failure, so an empty or missing response still counts as unsuccessful. An
        // error response appends its text, and only a successful one clears the value to null.
        var result: Throwable? = Throwable("Was not successful. ")
        exceptionApi.sendExceptions(exceptionBody)
            .subscribeOn(subscribeOn)
            .observeOn(observerOn)
            .blockingSubscribe(
                Consumer { if (it.isSuccessful) result = null else
                    result = Throwable("${result?.message} $it")},
                Consumer<Throwable> { result = it })
        return result
    }

    fun deleteOldExceptionLogs() {
        val maxAgeDays = remoteConfig.configSettings.cleanupMaxAgeDays
        // Uses System.currentTimeMillis rather than timeHelper; with 7 days the cutoff is now
        // minus 604_800_000 ms.
        val oldestAge = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(maxAgeDays)
        tryCatchISEAndSQLE {
            exceptionDao.deleteExceptionLogsOlderThan(oldestAge)
        }
    }

    /**
     * Looks up a row with null priority by its friendly message, and returns null if none is found
     * or the DAO call does not assign it.
     */
    fun getException(exception: Throwable): ExceptionLog? {
        var exceptionLog: ExceptionLog? = null
        tryCatchISEAndSQLE {
            exceptionLog = exceptionDao.getExceptionLogWithNullPriority(constructErrorStringFromThrowable(exception))
        }
        return exceptionLog
    }
}
