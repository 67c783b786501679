/*
 * Buffers log entries that pass the configured category and level filter in a bounded in-memory
 * channel, then sends them in batches to a remote logs endpoint. log() builds each entry with the
 * current startup ID and user ID and enqueues it without suspending. init() starts a loop on the
 * injected scope that calls flush() every five seconds. flush() drains the channel, wraps the
 * batch with app and device data through buildRequest(), and sends it. cancel() stops the loop by
 * cancelling the scope's Job.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.weldedor.android.xmediator.core.internal.AppData
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.Clock
import com.weldedor.android.xmediator.core.internal.DeviceData
import com.weldedor.android.xmediator.core.internal.Fetcher
import com.weldedor.android.xmediator.core.internal.LogEntry
import com.weldedor.android.xmediator.core.internal.LogsRequest
import com.weldedor.android.xmediator.core.internal.StartDispatcher
import com.weldedor.android.xmediator.core.internal.UserPropertiesStore

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
internal class RemoteLoggerV2(
    private val isTest: Boolean,
    private val isVerbose: Boolean,
    private val config: RemoteLoggerConfiguration,
    private val logsApi: LogsApi,
    private val timeProvider: Clock,
    private val appDetails: AppDetails,
    private val deviceProvider: Fetcher,
    private val userPropertiesService: UserPropertiesStore,
    private val sessionParamsRepository: StartDispatcher,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : Logger {

    /**
     * Empty handler, so an exception that escapes the launched loop is discarded here.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /**
     * Holds at most 10,000 entries. When it is full, trySend still succeeds and the oldest entry
     * is dropped, so log() never blocks and a backlog loses its earliest entries first.
     */
    private val logQueue = Channel<LogEntry>(
        capacity = QUEUE_CAPACITY,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            while (isActive) {
                // The delay comes before the flush, so the first send happens five seconds after
                // init(). Entries logged before init() wait in the queue until then.
                delay(FLUSH_PERIOD_MILLIS.milliseconds)
                try {
                    flush()
                } catch (ce: CancellationException) {
                    // Rethrown so that cancelling the scope ends the loop. Any other failure,
                    // including a send error rethrown by flush(), is ignored, and the loop tries
                    // again in the next period.
                    throw ce
                } catch (ignored: Throwable) {
                    // no-op
                }
            }
        }
    }

    override fun log(timestamp: Long?, category: String, level: Level, message: String) {
        if (!config.allows(category, level)) return

        // With a maxMessageLength of 3, "timeout" becomes "tim". A null limit keeps the full
        // message.
        val finalMessage = config.maxMessageLength?.let { message.take(it) } ?: message
        // A null timestamp falls back to the clock at logging time, not at flush time.
        val normalizedTs = timestamp ?: timeProvider.now()

        val logEntry = LogEntry(
            timestamp = normalizedTs,
            level = when (level) {
                Level.DEBUG -> "DEBUG"
                Level.INFO -> "INFO"
                Level.WARN -> "WARN"
                Level.ERROR -> "ERROR"
                Level.NONE -> "NONE"
            },
            category = category,
            startupID = sessionParamsRepository.startupId(),
            userID = (userPropertiesService.userProperties.get() as UserProperties).userId,
            log = finalMessage
        )

        // The result is ignored. With DROP_OLDEST, a full buffer accepts the entry by displacing
        // the oldest one.
        logQueue.trySend(logEntry)
    }

    override fun cancel() {
        coroutineScope.coroutineContext[Job]?.cancel()
    }

    suspend fun flush() {
        // tryReceive yields null once the channel is empty, which ends the sequence. The batch
        // therefore holds everything queued at this moment, and entries logged during the send
        // wait for the next flush.
        val batch = generateSequence { logQueue.tryReceive().getOrNull() }
            .toList()
        if (batch.isEmpty()) return

        val request = buildRequest(batch)
        try {
            logsApi.send(request)
        } catch (throwable: Throwable) {
            // When the toggle is on, failed entries go back at the tail, behind newer ones, and
            // can push out older entries if the queue fills. The error is rethrown either way.
            if (XMediatorToggles.isRemoteLoggerRequeueFailedEntriesEnabled()) {
                // Re-add failed logs to the queue, when possible
                batch.forEach { logEntry -> logQueue.trySend(logEntry) }
            }
            throw throwable
        }
    }

    suspend fun buildRequest(logEntries: List<LogEntry>): LogsRequest {
        // Device data is fetched again for every batch, so a change such as a new connection type
        // appears in the next request.
        val data = LogsRequest(
            appData = AppData(
                bundleID = appDetails.bundleId,
                xmVersion = appDetails.xmVersion,
                adapterVersion = appDetails.adapterVersion,
                pub_appId = appDetails.appId,
                isTest = isTest,
                isVerbose = isVerbose
            ),
            deviceData = deviceProvider.fetch().let { deviceInfo ->
                // Note: networkOperator precedes connectionType in the request payload
                DeviceData(
                    deviceInfo.platform,
                    deviceInfo.osVersion,
                    deviceInfo.manufacturer,
                    deviceInfo.model,
                    deviceInfo.language,
                    deviceInfo.country,
                    deviceInfo.carrier,
                    deviceInfo.networkOperator,
                    deviceInfo.connectionType,
                    deviceInfo.isTablet,
                    deviceInfo.screenSize,
                    deviceInfo.timezone,
                    deviceInfo.limitAdTracking,
                    deviceInfo.advertisingId
                )
            },
            data = logEntries
        )
        return data
    }

    companion object {
        private const val QUEUE_CAPACITY = 10000
        private const val FLUSH_PERIOD_MILLIS = 5000L
    }
}
