/*
 * Sends queued events to a collection endpoint over HTTP, one batch of up to 500 events per SIM
 * key at a time. run() uses a companion flag shared by every instance to skip a start while
 * another run holds it, refreshes the settings and then calls performHttpSending.
 * performHttpSending applies the Wi-Fi and roaming rules, and for scheduled runs a minimum
 * interval, before calling doFlushEventQueue. That loop posts JSON or Avro batches taken from
 * EventQueue and clears each batch from the queue once it is handled. The result goes out on
 * dataFlushObservable, and a 403 response raises a shared flag that restarts MccService once the
 * flush ends.
 */
package com.bralatro.mcc.api.http

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccService
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.remotesettings.MccServiceRemoteSettings
import com.bralatro.mcc.api.tools.HttpResponseException
import com.bralatro.mcc.api.tools.HttpTools
import com.bralatro.mcc.api.tools.BralatroMobileCountryNetworkCodeString
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.workers.WorkScheduler
import com.bralatro.timesyncapi.TimeSync
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.IOException
import java.util.ConcurrentModificationException

/**
 * isScheduled is only passed on to performHttpSending, where it turns on the interval check, the
 * timestamp update after a successful flush and the reinitialise broadcast.
 */
class DataFlushingThread(private val context: Context, private val isScheduled: Boolean) : Thread() {
    companion object {
        @Volatile
        private var isRunning: Boolean = false

        /**
         * A PublishSubject only delivers to subscribers present when onNext is called, so a value
         * sent before a subscriber attaches is not replayed to it.
         */
        val dataFlushObservable: PublishSubject<Boolean> = PublishSubject.create()
        /**
         * doFlushEventQueue sets this, and performHttpSending resets it at its start and clears it
         * again after acting on it.
         */
        private var forbiddenResponseReceived: Boolean = false // Flag to track 403 response

        /**
         * LocalBroadcastManager only delivers within this process, to receivers registered with it
         * for that action; with a null context the error is logged and no broadcast is sent.
         */
        private fun reinitService(context: Context?) {
            context?.let {
                BralatroTools.log("MccServiceHttpThread", "Reinitializing service action broadcast.")
                LocalBroadcastManager.getInstance(it)
                    .sendBroadcast(Intent("com.bralatro.mcc.api.REINITIALISE_SERVICE_ACTION"))
            } ?: run {
                BralatroTools.logError("MccServiceHttpThread", "Context is null in reinitService, cannot reinitialize service.")
            }
        }

        /**
         * The try keeps an exception thrown from onNext from reaching run() or performHttpSending,
         * where it would end the run early.
         */
        private fun notifyDataFlushObservable(value: Boolean) {
            BralatroTools.log("MccServiceHttpThread", "Updating dataFlushObservable.onNext($value)")
            try {
                dataFlushObservable.onNext(value)
            } catch (e: Exception) {
                BralatroTools.logError("MccServiceHttpThread", "Exception in dataFlushObservable.onNext($value): ${e.toString()}")
            }
        }

        @Keep
        fun doFlushEventQueue(context: Context): Boolean {
            val queue = EventQueue.getInstance(context)
            var overallSendSuccess = true // Tracks if all HTTP posts were successful
            val maxFlushCycles = 5 // Max number of times to try flushing in one go

            // i is increased at the top of each pass, so after the loop it holds the number of
            // cycles started, which the check after the loop compares with maxFlushCycles.
            var i = 0
            while (i < maxFlushCycles) { // Loop for multiple flush cycles if needed
                i++
                BralatroTools.log("MccServiceHttpThread", "Starting data flush cycle #$i (Max: $maxFlushCycles)")
                // An empty queue at the start returns true without any HTTP request.
                if (queue.isEmpty()) {
                    BralatroTools.log("MccServiceHttpThread", "EventQueue is empty. Exiting flush loop.")
                    break
                }

                // The key set is read once per cycle, so keys that show up while it runs wait for
                // the next cycle.
                val simKeysToProcess = queue.getAllSimMccMncKeys()
                if (simKeysToProcess.isEmpty()) {
                    BralatroTools.log("MccServiceHttpThread", "No SIMs with queued data to process in this cycle.")
                    break // Queue is effectively empty for processing
                }

                BralatroTools.log("MccServiceHttpThread", "Cycle #$i: Found ${simKeysToProcess.size} SIM key(s) to process: $simKeysToProcess")

                var cycleSendSuccess = true // Success for the current flush cycle

                // Each key gets at most one batch per cycle, so one call can post at most 5 × 500
                // = 2500 events per key.
                for (simIdentifier in simKeysToProcess) {
                    // The interrupt is only checked between SIMs and returns false at once,
                    // without the check against the cycle limit that follows the loop.
                    if (Thread.currentThread().isInterrupted) {
                        BralatroTools.logError("MccServiceHttpThread", "DataFlushingThread was interrupted. Aborting current flush cycle for SIM $simIdentifier.")
                        return false
                    }
                    BralatroTools.log("MccServiceHttpThread", "Cycle #$i: Processing SIM: $simIdentifier")

                    // Logging variables for this SIM batch
                    var loggedUrl = ""
                    // These are reset for every SIM so that the log written in finally only shows
                    // this SIM's attempt.
                    var loggedPostContent = ""
                    var responseString = ""
                    var postBytes: ByteArray? = null

                    try {
                        // The snapshot is only used here to skip a key whose events are already
                        // gone; finally still logs that skipped attempt because continue runs it.
                        val simSpecificInnerMap = queue.getInnerMapSnapshot(simIdentifier)
                        if (simSpecificInnerMap.isEmpty()) {
                            BralatroTools.log("MccServiceHttpThread", "Cycle #$i: SIM $simIdentifier queue is now empty. Skipping.")
                            continue // Next SIM
                        }

                        val baseUrl = MccServiceSettings.getCollectionUrl() // Fetch base URL
                        BralatroTools.log("MccServiceHttpThread", "Cycle #$i, SIM $simIdentifier: Total events in queue (all SIMs): ${queue.queueSize()}")

                        // The URL is only written to the request log in debug mode and stays empty
                        // otherwise.
                        loggedUrl = if (MccServiceSettings.DEBUG_MODE_ENABLED) baseUrl else ""

                        // The same isBigData setting picks the content type further down, so the
                        // payload format and the header follow one flag.
                        if (!MccServiceSettings.isBigData()) { // JSON path
                            // A null result or an empty string leaves postBytes null, so nothing
                            // is posted for this SIM.
                            val jsonDataWithUids = queue.toJsonEventQueueString(context, 500, simIdentifier) // Get up to 500 events

                            if (jsonDataWithUids != null && jsonDataWithUids.string.isNotEmpty()) {
                                if (MccServiceSettings.DEBUG_MODE_ENABLED) {
                                    loggedPostContent = jsonDataWithUids.string // Store original JSON for logging
                                }
                                postBytes = jsonDataWithUids.string.toByteArray() // Convert JSON string to bytes
                            } else {
                                postBytes = null // Explicitly nullable
                            }
                        } else { // Big Data / Avro path
                            val avroDataBytes = queue.toAvroEventsStream(500, simIdentifier) // Returns the Avro bytes or null
                            postBytes = avroDataBytes

                            // For debug logs only: each UID of the last Avro batch is looked up in
                            // a fresh snapshot and joined, so UIDs a and b give "[\n" + a +
                            // "\n,\n" + b + "\n]", and a UID that is gone is replaced by a
                            // placeholder text.
                            if (postBytes != null && MccServiceSettings.DEBUG_MODE_ENABLED) {
                                val specificUidsForThisLastBatch = queue.getUidsForLastBatch(simIdentifier) // Get the specific UIDs for this Avro batch
                                val fullSimMapSnapshotForLogging = queue.getInnerMapSnapshot(simIdentifier)

                                if (specificUidsForThisLastBatch.isNotEmpty() && fullSimMapSnapshotForLogging.isNotEmpty()) {
                                    val builder = StringBuilder()
                                    builder.append("[\n")
                                    specificUidsForThisLastBatch.forEachIndexed { index, uid ->
                                        val eventObj = fullSimMapSnapshotForLogging[uid]
                                        builder.append(eventObj?.toString() ?: "Event UID $uid not found")
                                        if (index < specificUidsForThisLastBatch.size - 1) {
                                            builder.append("\n,\n")
                                        }
                                    }
                                    builder.append("\n]")
                                    loggedPostContent = builder.toString()
                                } else {
                                    loggedPostContent = "No Avro events in batch for $simIdentifier or snapshot unavailable."
                                }
                            }
                        }

                        // Logged under the tag "kanto", not the tag used by the rest of the file.
                        BralatroTools.log("kanto", "Cycle #$i, SIM $simIdentifier: Size of payload (postBytes): ${postBytes?.size ?: "null"} bytes")

                        // LEVEL 3: PRE-POST CHECKS
                        if (postBytes != null && postBytes.isNotEmpty()) {
                            // Key "310260" gives MCC "310" and MNC "260", and "26201" gives "262"
                            // and "01"; a 3 or 4 character key keeps the MNC "0", and a key
                            // shorter than 3 keeps both at "0".
                            var mccString = "0"
                            var mncString = "0"
                            try {
                                // simIdentifier is the MCC followed by the MNC
                                if (simIdentifier.length >= 3) {
                                    mccString = simIdentifier.substring(0, 3)
                                }
                                // Check length for MNC part, mnc can be 2 or 3 digits
                                if (simIdentifier.length >= 5) {
                                    mncString = simIdentifier.substring(3)
                                }
                            } catch (e: Exception) {
                                BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: Error parsing MCC/MNC from key '$simIdentifier': $e")
                            }

                            val mccMnc = BralatroMobileCountryNetworkCodeString(mccString, mncString)

                            BralatroTools.log("MccServiceHttpThread", "Cycle #$i: Posting data for SIM $simIdentifier to $baseUrl")
                            // Error responses come back as HttpResponseException and are handled
                            // below; the batch is only cleared after postData returns normally.
                            responseString = if (MccServiceSettings.isBigData()) {
                                HttpTools.postData(context, baseUrl, mccMnc, postBytes, "application/avro+binary", true)
                            } else {
                                HttpTools.postData(context, baseUrl, mccMnc, postBytes, "application/json", true)
                            }
                            BralatroTools.log("MccServiceHttpThread", "Cycle #$i: HTTP Post successful for SIM $simIdentifier. Response: $responseString")

                            // Clear the specific batch that was sent
                            queue.clearLastSentItemsFromQueue(simIdentifier)
                            // Saving right after each clear writes the shortened queue to storage
                            // before the next SIM or cycle runs.
                            BralatroTools.log("MccServiceHttpThread", "Cycle #$i: Cleared sent items for SIM $simIdentifier from queue.")
                            queue.saveQueue(context)
                            BralatroTools.log("MccServiceHttpThread", "Cycle #$i: Saved queue after clearing for SIM $simIdentifier.")
                        } else {
                            BralatroTools.log("MccServiceHttpThread", "Cycle #$i: No data (postBytes is null or empty) to send for SIM $simIdentifier in this batch.")
                        }
                    } catch (e: HttpResponseException) {
                        BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: HttpResponseException for SIM $simIdentifier. Code: ${e.statusCode}: $e")
                        responseString = e.toString() // Capture error for logging
                        // On 400 the batch is dropped, so the same rejected events are not posted
                        // again in later cycles or calls.
                        if (e.statusCode == 400) {
                            // Clear faulty data from queue
                            BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: HTTP 400 Bad Request for SIM $simIdentifier. Clearing batch: $e")
                            queue.clearLastSentItemsFromQueue(simIdentifier) // Clear the problematic batch
                            queue.saveQueue(context)
                        } else if (e.statusCode == 403) {
                            // On 403 the batch is dropped, the remote settings are reset, the time
                            // is stored under last_forbidden_request_time and the flag is set; the
                            // service restart only happens in performHttpSending after the whole
                            // flush has finished.
                            BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: HTTP 403 Forbidden for SIM $simIdentifier. Applying policy: $e")
                            queue.clearLastSentItemsFromQueue(simIdentifier) // Clear data
                            queue.saveQueue(context)
                            MccServiceRemoteSettings.reset() // Reset remote settings
                            val sharedPreferences: SharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                            val editor = sharedPreferences.edit()
                            editor.putLong("last_forbidden_request_time", TimeSync.currentTimeMillis())
                            editor.apply()
                            BralatroTools.log("MccServiceHttpThread", "HTTP 403: Applied settings changes for $simIdentifier.")
                            forbiddenResponseReceived = true
                        }
                        // Any other status code leaves the batch queued; the cycle counts as
                        // failed, but the remaining SIMs in this cycle are still tried.
                        cycleSendSuccess = false // Mark failure for this cycle
                    } catch (e: ConcurrentModificationException) {
                        // With these exceptions the batch also stays queued and the cycle fails,
                        // but the for loop goes on to the next SIM.
                        BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: CME for SIM $simIdentifier: $e")
                        responseString = e.toString()
                        cycleSendSuccess = false
                    } catch (e: IOException) {
                        BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: IOException for SIM $simIdentifier during HTTP POST: $e")
                        responseString = e.toString()
                        cycleSendSuccess = false
                    } catch (e: Exception) { // Catch-all for other unexpected errors
                        BralatroTools.logError("MccServiceHttpThread", "Cycle #$i: Unexpected exception for SIM $simIdentifier: $e")
                        responseString = e.toString()
                        cycleSendSuccess = false // Mark failure for this cycle
                    } finally { // Log request for each SIM's attempt
                        // Runs once for each SIM attempt, whether it succeeded, failed or was
                        // skipped.
                        MccServiceSettings.logRequest(context, "collection_POST_request.txt", loggedUrl, loggedPostContent, responseString)
                    }
                } // End of SIM processing loop for this cycle

                // One failed SIM makes the whole call fail and stops any further cycles.
                overallSendSuccess = overallSendSuccess && cycleSendSuccess
                if (!cycleSendSuccess) {
                    BralatroTools.log("MccServiceHttpThread", "Flush cycle #$i encountered errors. Aborting further cycles in this invocation.")
                    break // Exit the main flush cycle loop if a error occurred
                }
                if (queue.isEmpty()) {
                    BralatroTools.log("MccServiceHttpThread", "EventQueue emptied after cycle #$i. Exiting flush loop.")
                    break // Exit if queue is empty
                }
            } // End of main flush cycles loop

            // If all five cycles ran and events are still queued, the call reports failure even
            // without errors, so a scheduled run does not move last_http_refresh_timestamp
            // forward.
            if (i >= maxFlushCycles && !queue.isEmpty()) {
                BralatroTools.log("MccServiceHttpThread", "Reached max flush cycles ($maxFlushCycles), but queue is still not empty (${queue.queueSize()} events remaining). Will try again later.")
                overallSendSuccess = false
            }

            BralatroTools.log("MccServiceHttpThread", "Finished all flush cycles. Overall success of this doFlushEventQueue call: $overallSendSuccess")
            return overallSendSuccess
        }

        /**
         * Sends the queued events to the server.
         *
         * When not on Wi-Fi, sending is aborted if the user is roaming and flushing while roaming
         * is not allowed, or if data may only be sent over Wi-Fi. Scheduled calls also respect
         * the minimum sending interval before calling doFlushEventQueue().
         *
         * The outcome is published on [dataFlushObservable].
         */
        fun performHttpSending(context: Context, isScheduled: Boolean) {
            BralatroTools.log("MccServiceHttpThread", "performHttpSending called. isScheduled: $isScheduled")
            // Resetting here keeps a 403 from an earlier call from restarting the service on this
            // run.
            forbiddenResponseReceived = false // Reset for this run

            // The roaming and Wi-Fi-only rules are only checked when Wi-Fi is not connected;
            // either abort sends false and returns before the interval check, the timestamp update
            // and the reinitialise broadcast.
            if (!BralatroNetworkTools.isWifiConnected(context)) {
                if (MccServiceSettings.isUserRoamingOnDataSim(context) && !MccServiceSettings.isDataFlushingAllowedWhileRoaming()) {
                    BralatroTools.log("MccServiceHttpThread", "User is roaming and not on Wi-Fi, aborting HTTP send.")
                    notifyDataFlushObservable(false)
                    return
                }
                if (MccServiceSettings.getSendDataOnWifiOnly(context)) { // Wifi only setting and not on wifi
                    BralatroTools.log("MccServiceHttpThread", "Not on Wi-Fi, and settings require Wi-Fi only. Aborting HTTP send.")
                    notifyDataFlushObservable(false)
                    return
                }
            }

            val sendingIntervalRespected: Boolean
            // --- Interval Check Logic ---
            if (isScheduled) {
                // If reading the settings or the SIM data throws, the check counts as passed and
                // the flush goes ahead.
                sendingIntervalRespected = try {
                    val prefs = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                    // A missing key reads as 0, so on the first run the elapsed time equals the
                    // current time and is far above any interval.
                    val lastSendTime = prefs.getLong("last_http_refresh_timestamp", 0L)

                    val simCards = SimCard.getSimCards(context) // Get current SIM cards
                    val simSendingIntervals = ArrayList<Long>()

                    for (simCard in simCards) {
                        val simIdentifier = simCard.simIdentifier
                        val simId = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
                        var interval = MccServiceSettings.getDataSendingIntervalDefault(context, simId)
                        // Each SIM's interval is raised to at least 900000 ms, so a stored 60000
                        // becomes 900000.
                        if (interval < 900000L) { // Minimum interval of 15 minutes
                            interval = 900000L
                        }
                        simSendingIntervals.add(interval)
                    }

                    // A null result from getLowerValueForInterval falls back to 900000 ms.
                    val sendingInterval = WorkScheduler.getLowerValueForInterval(simSendingIntervals) ?: 900000L
                    val currentTime = TimeSync.currentTimeMillis()
                    val timeSinceLastSend = currentTime - lastSendTime

                    BralatroTools.log("MccServiceHttpThread", "Time since last data sending: ${BralatroTools.utcToTimestamp(lastSendTime)} (${timeSinceLastSend}ms ago), required interval: ${sendingInterval}ms")

                    // Sending is skipped only when the elapsed time is in [0, interval − 10000);
                    // with 900000 ms, 895000 ms elapsed sends, 600000 ms skips, and a negative
                    // elapsed time (clock behind the stored time) sends.
                    !(timeSinceLastSend < sendingInterval - 10000 && timeSinceLastSend >= 0) // Allow 10s back-pull window
                } catch (e: Exception) {
                    BralatroTools.logError("MccServiceHttpThread", "Error checking last data send timestamp: $e")
                    true
                }
            } else { sendingIntervalRespected = true }

            var flushingOverallSuccess = true

            if (sendingIntervalRespected) {
                BralatroTools.log("MccServiceHttpThread", "Starting HTTP manager @ ${BralatroTools.utcToTimestamp(TimeSync.currentTimeMillis())}")
                flushingOverallSuccess = doFlushEventQueue(context)

                // Only successful scheduled runs move the timestamp, so manual runs never delay
                // the next scheduled one, and a failed scheduled run can retry on the next
                // schedule.
                if (isScheduled) {
                    if (flushingOverallSuccess) {
                        BralatroTools.log("MccServiceHttpThread", "Scheduled flush successful, updating last_http_refresh_timestamp.")
                        val sharedPreferences: SharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putLong("last_http_refresh_timestamp", TimeSync.currentTimeMillis())
                        editor.apply()
                    } else {
                        BralatroTools.log("MccServiceHttpThread", "Scheduled flush was not entirely successful, timestamp not updated.")
                    }
                }
            } else {
                // In this case flushingOverallSuccess stays true, so subscribers get true even
                // though nothing was sent.
                BralatroTools.logInfo("MccServiceHttpThread", "Skipping HTTP refresh: sendData is false.")
                // If sendData is false, it's like the operation was skipped, consider it a "success" in terms of not failing.
            }

            // Every scheduled run that got past the network rules sends the broadcast, including
            // runs skipped by the interval check.
            if (isScheduled) { // Runs for scheduled operations whether or not data was sent.
                reinitService(context)
            }

            // The restart is stopService followed by startService and only comes after all flush
            // work is done.
            if (forbiddenResponseReceived) {
                BralatroTools.log("MccServiceHttpThread", "HTTP 403 Forbidden occurred during flushing. Restarting MccService.")
                val intent = Intent(context, MccService::class.java)
                context.stopService(intent)
                context.startService(intent)
                forbiddenResponseReceived = false // Reset flag
            }
            // Notify the final outcome.
            // If !sendData, flushingOverallSuccess is true.
            // If sendData is true, flushingOverallSuccess reflects doFlushEventQueue's result.
            notifyDataFlushObservable(flushingOverallSuccess)
        }

        /**
         * Removing the key makes the next read return 0, so the next scheduled run passes the
         * interval check; any exception is only logged.
         */
        fun resetLastSendingTimestamp(context: Context) {
            try {
                BralatroTools.log("MccServiceHttpThread", "Resetting last_http_refresh_timestamp.")
                val sharedPreferences: SharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.remove("last_http_refresh_timestamp")
                editor.apply()
            } catch (e: Exception) {
                BralatroTools.logError("MccServiceHttpThread", "Exception resetting last sending timestamp: $e")
            }
        }
    }

    /**
     * A run that finds the flag set sends false and does nothing else; otherwise settings are
     * refreshed before performHttpSending, so its network and interval rules use the updated
     * values, and exceptions are logged, not rethrown.
     */
    override fun run() {
        // Only the thread that set the running flag clears it again
        var started = false
        try {
            if (isRunning) {
                BralatroTools.log("MccServiceHttpThread", "DataFlushingThread already running, skipping this execution.")
                notifyDataFlushObservable(false)
            } else {
                isRunning = true
                started = true
                MccServiceSettings.updateSettings(context)
                performHttpSending(context, isScheduled)
            }
        } catch (e: Exception) {
            BralatroTools.logError("MccServiceHttpThread", "Unhandled exception in DataFlushingThread run method: $e")
        } finally {
            if (started) {
                isRunning = false
            }
        }
    }
}
