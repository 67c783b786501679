/*
 * Holds pending event reports in memory, grouped first by a SIM key from getSimMccMnc and then by
 * event UID, persists them to a private serialized file, and turns part of one SIM's queue into an
 * upload payload. Each entry is stored either as an AvroEvent or as a JSON string, chosen by
 * useAvro when it is added, and each of the two batch builders picks out only its own form. A
 * batch builder records the UIDs it wrote in lastBatchUids, and clearLastSentItemsFromQueue later
 * removes exactly those entries, so a batch for a SIM must be built, sent and then cleared before
 * the next batch for that SIM is built. The singleton from getInstance loads the legacy file first
 * and the main file second. Adds, loads and saves write the total queue size to SharedPreferences,
 * and in debug mode each added event is also written as pretty JSON to external storage on a
 * background thread.
 */
package com.bralatro.mcc.api.queue

import android.content.Context
import android.util.Log
import com.google.common.io.LittleEndianDataOutputStream
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.tools.FileTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.mcc.api.types.AlertEvent
import com.bralatro.mcc.api.types.DataCollection
import com.bralatro.mcc.api.workers.getDetailsForDataSending
import com.bralatro.mcc.avroevent.AvroEvent
import com.bralatro.timesyncapi.TimeSync
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import org.apache.avro.io.EncoderFactory
import org.apache.avro.specific.SpecificDatumWriter
import org.json.JSONException
import org.json.JSONObject

/**
 * Instances come from getInstance; the mutating methods and batch builders are synchronized on the
 * instance, while the maps are concurrent so the unsynchronized readers below can iterate them
 * without a ConcurrentModificationException.
 */
class EventQueue {

    /**
     * The outer key is the SIM string and the inner key is the event UID; adding a UID again
     * replaces the earlier entry instead of growing the map. Inner maps are created on the first
     * add for a key and dropped by clearLastSentItemsFromQueue once it empties them.
     */
    private val simQueues: ConcurrentMap<String, ConcurrentMap<String, Any>> = ConcurrentHashMap()
    /**
     * UIDs written into the most recent batch for each SIM key, set by the two batch builders and
     * consumed by clearLastSentItemsFromQueue; building a new batch replaces the list, so only the
     * latest batch can be cleared.
     */
    private val lastBatchUids: ConcurrentMap<String, MutableList<String>> = ConcurrentHashMap()

    /**
     * Chooses the stored form for new entries; getInstance refreshes it from settings on every
     * call, so entries already queued can be of the other form, and the batch builder in use then
     * skips them.
     */
    private var useAvro: Boolean = true

    /**
     * Queues the end collection of an alert and, unless the end is a setup failure, the start
     * collection before it. The limit of 7200 is checked against this SIM's entries, first for the
     * whole alert and again before each insert, so with 7199 entries the start event is stored and
     * the end event is then discarded. Returns true when at least one entry was stored, and only
     * then saves the total size.
     */
    @Synchronized
    fun add(context: Context, alert: AlertEvent, simIdentifier: SimIdentifier): Boolean {
        // The key is the string form of getSimMccMnc's result, so any two identifiers that resolve
        // to the same result share one inner queue.
        val simKey = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
        var innerQueue = simQueues.getOrPut(simKey) { ConcurrentHashMap() }

        if (innerQueue.size >= 7200) {
            BralatroTools.log(TAG, "Event queue for $simKey is full (${innerQueue.size})! Discarding alert.")
            return false
        }

        val startDataCollection = alert.startDataCollection
        // A null end collection throws here, before anything is queued.
        val endDataCollection = alert.endDataCollection!!
        var addedCount = 0

        // A call_setup_fail end event is queued alone, and the start collection is ignored even
        // when present.
        val endCallType = endDataCollection.getString("call_type")

        if (endCallType == "call_setup_fail") {
            // Try to add only the end_data collection if it's "call_setup_fail".
            val uid = endDataCollection.uid
            // The converted object itself is stored; the debug copy is written on its own thread
            // and does not hold up the insert.
            val eventToStore: Any = if (useAvro) {
                val avroEvent = endDataCollection.toAvroEvent(context)
                if (MccServiceSettings.DEBUG_MODE_ENABLED) logDataCollectionInAvro(context, avroEvent)
                BralatroTools.log(TAG, "Added alert_end (call_setup_fail) AvroEvent report $uid to queue for $simKey.")
                avroEvent
            } else {
                val jsonEvent = endDataCollection.toJsonString()
                if (MccServiceSettings.DEBUG_MODE_ENABLED) logDataCollectionInJson(context, endDataCollection)
                BralatroTools.log(TAG, "Added alert_end (call_setup_fail) JSON event report $uid to queue for $simKey.")
                jsonEvent // Store as String
            }
            // Putting a UID that is already queued replaces the old entry but still counts as
            // added.
            innerQueue[uid] = eventToStore // Add directly to the inner map
            addedCount++
        } else {
             if (startDataCollection != null && innerQueue.size < 7200) {
                // Add the start event first.
                val uid = startDataCollection.uid
                val eventToStore: Any = if (useAvro) {
                    val avroEvent = startDataCollection.toAvroEvent(context)
                    if (MccServiceSettings.DEBUG_MODE_ENABLED) logDataCollectionInAvro(context, avroEvent)
                    BralatroTools.log(TAG, "Added alert_start AvroEvent report $uid to queue for $simKey.")
                    avroEvent
                } else {
                    val jsonEvent = startDataCollection.toJsonString()
                    if (MccServiceSettings.DEBUG_MODE_ENABLED) logDataCollectionInJson(context, startDataCollection)
                    BralatroTools.log(TAG, "Added alert_start JSON event report $uid to queue for $simKey.")

                    jsonEvent
                }
                innerQueue[uid] = eventToStore
                addedCount++
            } else if (startDataCollection != null) {
                 BralatroTools.log(TAG, "Event queue for $simKey is full before adding alert_start. Discarding start event.")
            }

             // Checked again because the start insert may have brought the size up to the limit.
             if (innerQueue.size < 7200) {
                // Now add the end event.
                val uid = endDataCollection.uid
                 val eventToStore: Any = if (useAvro) {
                    val avroEvent = endDataCollection.toAvroEvent(context)
                    if (MccServiceSettings.DEBUG_MODE_ENABLED) logDataCollectionInAvro(context, avroEvent)
                     BralatroTools.log(TAG, "Added alert_end AvroEvent report $uid to queue for $simKey.")
                    avroEvent
                } else {
                    val jsonEvent = endDataCollection.toJsonString()
                    if (MccServiceSettings.DEBUG_MODE_ENABLED) logDataCollectionInJson(context, endDataCollection)
                     BralatroTools.log(TAG, "Added alert_end JSON event report $uid to queue for $simKey.")
                    jsonEvent
                }
                 innerQueue[uid] = eventToStore
                addedCount++
            } else {
                 BralatroTools.log(TAG, "Event queue for $simKey is full before adding alert_end. Discarding end event.")
            }
        }


        // addedCount counts puts, not new keys, so replacing existing UIDs still reports success
        // and refreshes the saved size.
        if (addedCount > 0) {
            saveQueueSize(context, queueSize())
            return true
        } else {
             BralatroTools.log(TAG, "No items from alert were added to queue for $simKey (likely became full).")
             return false
        }
    }


    /**
     * Queues one collection under its SIM key with the same per-SIM limit of 7200 as the alert
     * form; a full queue drops the new event and returns false instead of evicting older ones.
     */
    @Synchronized
    fun add(context: Context, dataCollection: DataCollection, simIdentifier: SimIdentifier): Boolean {
        val simKey = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
        val innerQueue = simQueues.getOrPut(simKey) { ConcurrentHashMap() }

        if (innerQueue.size >= 7200) {
            BralatroTools.log(TAG, "Event queue for $simKey is full (${innerQueue.size})! Discarding event ${dataCollection.uid}.")
            return false
        }

        val uid = dataCollection.uid
        val eventToStore: Any

        if (useAvro) {
            val avroEvent = dataCollection.toAvroEvent(context)
            eventToStore = avroEvent
            BralatroTools.log(TAG, "Added Avro event report $uid to the event queue for $simKey.")
            if (MccServiceSettings.DEBUG_MODE_ENABLED) {
                logDataCollectionInAvro(context, avroEvent) // Log it too if needed
            }
        } else {
            val jsonString = dataCollection.toJsonString()
            eventToStore = jsonString // Assign JSON string
            BralatroTools.log(TAG, "Added JSON event report $uid to the event queue for $simKey.")
            if (MccServiceSettings.DEBUG_MODE_ENABLED) {
                 logDataCollectionInJson(context, dataCollection) // Log it too if needed
            }
        }

        // The saved size is the total across all SIM keys, not this SIM's count.
        innerQueue[uid] = eventToStore // Add to the correct inner queue
        saveQueueSize(context, queueSize())
        return true
    }

    /**
     * Moves entries from the older single-table file into the primary SIM's queue, replacing any
     * inner map already held under that key. The legacy file is deleted and the main file
     * rewritten in the same step, which matters because loadQueue runs next, clears memory, and
     * only sees what the main file holds.
     */
    @Synchronized
    fun loadLegacyQueue(context: Context) {
        var legacyData: Hashtable<String, Any>? = null
        try {
            if (FileTools.privateFileExists(context, LEGACY_FILENAME)) {
                val loadedObject = FileTools.loadObjectFromPrivateFile(context, LEGACY_FILENAME)
                // Erasure means the check cannot verify key and value types, so the cast is
                // unchecked; a file holding anything other than a Hashtable is ignored.
                if (loadedObject is Hashtable<*, *>) {
                    legacyData = loadedObject as Hashtable<String, Any>
                }
            }
        } catch (e: ClassCastException) {
        } catch (e: Exception) {
            BralatroTools.logError(TAG, "Exception loading legacy event queue file $e")
        }

        try {
            if (legacyData != null && !legacyData.isEmpty()) {
                BralatroTools.log(EventQueue::class.java.name, "Converting legacy event queue (${legacyData.size} items)")
                val legacySimKey = BralatroTools.getSimMccMnc(context, SimIdentifier.PRIMARY).toString()

                // A Hashtable never holds null keys or values, so every legacy entry can be copied
                // into the ConcurrentHashMap without a null check.
                val legacyMap = ConcurrentHashMap<String, Any>()
                for (entry in legacyData.entries) {
                    legacyMap[entry.key] = entry.value
                }

                if (legacyMap.isNotEmpty()) {
                    simQueues[legacySimKey] = legacyMap
                    BralatroTools.log(TAG, "Converted and added legacy events under $legacySimKey. New size: ${legacyMap.size}")
                }

                // Only reached when the legacy table had entries; an empty legacy table leaves the
                // file in place.
                FileTools.deletePrivateFile(context, LEGACY_FILENAME)
                saveQueue(context)
            }
        } catch (e: Exception) {
            BralatroTools.logError(TAG, "Error converting legacy event queue data: $e")
        }
    }

    /**
     * Stores the count under a string-resource key in a named preferences file; apply updates the
     * in-memory preferences at once and writes to disk asynchronously, and any failure is only
     * logged.
     */
    fun saveQueueSize(context: Context, size: Int) {
        try {
            val mSharedPreferences = context.applicationContext.getSharedPreferences(
                "com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS",
                Context.MODE_PRIVATE
            )
            val editor = mSharedPreferences.edit()
            editor.putInt(
                context.applicationContext.getString(R.string.SHARED_PREF_KEY_CURRENT_QUEUE_SIZE),
                size
            )
            editor.apply()
            BralatroTools.log(TAG, "Saved current queue size to SharedPreferences: $size")
        } catch (e: Exception) {
             BralatroTools.logError(TAG, "Error saving current queue size: $e")
        }
    }

    /**
     * Writes a pretty-printed copy of the collection to external storage on a new thread per call
     * and returns at once; a null collection is ignored. Files go into one directory per
     * event_type, and which field supplies the subtype depends on that type, so a call event with
     * call_type x and time_stamp 12345 becomes x_12345.json.
     */
    fun logDataCollectionInJson(context: Context?, dc: DataCollection?) {
        if (dc == null) {
            return
        }
        val t: Thread = object : Thread("JsonLogThread-${dc.uid}"){ // Use unique thread name
            override fun run() {
                try {
                    // A missing event_type still writes, under the unknown directory.
                    var eventType = dc.getString("event_type") ?: "unknown"
                    var subType: String? = ""
                    subType = when (eventType) {
                        "network_change" -> dc.getString("network_change_type")
                        "marked" -> dc.getString("marked_event_type")
                        "auto" -> dc.getString("auto_event_type")
                        "call" -> dc.getString("call_type")
                        else -> ""
                    }

                    val directory = "aptus/events/$eventType"
                    val numFiles = SdCardTools.filesInDirectory(directory)
                    // Pruning runs before the write, so the directory can hold 501 files
                    // afterwards; with 503 files the three oldest are deleted, and each name
                    // returned is passed to registerFile.
                    if (numFiles > 500) {
                        val totalDelete = numFiles - 500
                        BralatroTools.log(TAG, "Max log files (500) reached for $directory. Deleting $totalDelete oldest files.")
                        for (i in 0 until totalDelete) {
                            val name = SdCardTools.deleteOldestFileInDirectory(directory)
                            if (name != null) SdCardTools.registerFile(context, name)
                        }
                    }

                    val utcTimestamp = dc.get("time_stamp")?.toString() ?: TimeSync.currentTimeMillis().toString() // Use time_stamp, fallback to current time
                    // An empty or null subtype first yields a nosubtype_ name, which the check
                    // below replaces with the bare timestamp, so the nosubtype prefix never
                    // reaches disk.
                    var filename = if (!subType.isNullOrEmpty()) subType else "nosubtype"
                    filename += "_${utcTimestamp}.json"
                    if (subType.isNullOrEmpty()) {
                        filename = "${utcTimestamp}.json"
                    }

                    val jsonReport = dc.toJsonString(true)
                    val bytes = jsonReport.toByteArray(Charsets.UTF_8)

                    val loggedFilename = SdCardTools.savesBytesToFile(directory, filename, bytes)
                     if (loggedFilename != null) SdCardTools.registerFile(context, loggedFilename)
                     BralatroTools.log(TAG, "Logged JSON event to: $loggedFilename")

                } catch (e: Exception) {
                    BralatroTools.logError(TAG, "Error logging JSON data collection $e")
                }
            }
        }
        t.start()
    }

    /**
     * Removes from the SIM's queue the UIDs recorded by the latest batch build and drops that
     * record, so a second call for the same SIM clears nothing. UIDs already gone are skipped,
     * which is why the cleared count can be lower than requested, and entries added after the
     * batch was built stay queued. Neither the file nor the saved size is updated here.
     */
    @Synchronized
    fun clearLastSentItemsFromQueue(simMccMnc: String) {
        // Get and remove tracker for this SIM
        val uidsSentList = lastBatchUids.remove(simMccMnc)

        if (uidsSentList.isNullOrEmpty()) {
             BralatroTools.log(TAG, "No UIDs to clear for SIM $simMccMnc, or list was empty.")
            return // Nothing to clear
        }

        val innerQueue = simQueues[simMccMnc]
        if (innerQueue == null) {
             BralatroTools.log(TAG, "No specific queue found for SIM $simMccMnc during clear, though UIDs were tracked.")
            return
        }

        var clearedCount = 0
        val uidIterator = uidsSentList.iterator()
        while (uidIterator.hasNext()) {
            val uid = uidIterator.next()
            if (innerQueue.remove(uid) != null) { // Remove from the specific inner queue
                clearedCount++
            }
        }

        BralatroTools.log(TAG, "Cleared $clearedCount items for SIM $simMccMnc (requested ${uidsSentList.size}). Remaining in SIM queue: ${innerQueue.size}")

        // If the inner queue is now empty, remove it from simQueues to keep the map clean
        if (innerQueue.isEmpty()) {
            // isEmpty checks only the outer map, so leaving an empty inner map here would make it
            // report false with no events queued.
            simQueues.remove(simMccMnc)
            BralatroTools.log(TAG, "Removed empty inner queue for SIM $simMccMnc. Total SIM queues: ${simQueues.size}")
        }
    }

     /**
      * Follows the same flow as the JSON logger, but type names come from the Avro enums
      * lowercased, so a network change lands under networkchange instead of network_change. The
      * file content is JSON text even though the name ends in .avro.
      */
     fun logDataCollectionInAvro(context: Context?, avroEvent: AvroEvent?) {
         if (avroEvent == null) {
             return
         }
         val t: Thread = object : Thread("AvroLogThread-${avroEvent.uid}") {
             override fun run() {
                 try {
                     val eventType = avroEvent.eventType?.toString()?.lowercase(Locale.getDefault()) ?: "unknown"
                     // A missing nested record or type gives null, which becomes an empty subtype
                     // and so a bare timestamp file name.
                     val subType = when (eventType) {
                         "call" -> avroEvent.eventCall?.type?.toString()?.lowercase(Locale.getDefault())
                         "auto" -> avroEvent.eventAuto?.type?.toString()?.lowercase(Locale.getDefault())
                         "networkchange" -> avroEvent.eventNetworkChange?.type?.toString()?.lowercase(Locale.getDefault())
                         "marked" -> avroEvent.eventMarked?.type?.toString()?.lowercase(Locale.getDefault())
                         else -> ""
                     } ?: "" // Ensure subType is never null

                     val directory = "aptus/events/$eventType" // Keep base dir by event type
                     val numFiles = SdCardTools.filesInDirectory(directory)
                     if (numFiles > 500) {
                         val totalDelete = numFiles - 500
                         BralatroTools.log(TAG, "Max log files (500) reached for $directory. Deleting $totalDelete oldest files.")
                         for (i in 0 until totalDelete) {
                             val name = SdCardTools.deleteOldestFileInDirectory(directory)
                             if (name != null) SdCardTools.registerFile(context, name)
                         }
                     }

                     val utcTimestamp = avroEvent.utcTimestamp?.toString() ?: TimeSync.currentTimeMillis().toString()
                     var filename = if (subType.isNotEmpty()) subType else "nosubtype"
                     filename += "_${utcTimestamp}.avro" // Use .avro extension
                     if (subType.isEmpty()) {
                         filename = "${utcTimestamp}.avro"
                     }

                     // The AvroEvent's toString representation is logged as formatted JSON
                     val jsonReport = JSONObject(avroEvent.toString()).toString(4) // Pretty print
                     val bytes = jsonReport.toByteArray(Charsets.UTF_8)

                     val loggedFilename = SdCardTools.savesBytesToFile(directory, filename, bytes)
                     if (loggedFilename != null) SdCardTools.registerFile(context, loggedFilename)
                     BralatroTools.log(TAG, "Logged Avro event (as JSON) to: $loggedFilename")

                 } catch (e: Exception) {
                     BralatroTools.logError(TAG, "Error logging Avro data collection $e")
                 }
             }
         }
         t.start()
     }

    /**
     * Replaces the in-memory queues with the main file's contents, checking each key and value at
     * runtime and skipping non-String keys, null events and SIM entries left empty. A missing or
     * unreadable file leaves the queues empty, and the size preference is rewritten either way.
     */
    @Synchronized
    private fun loadQueue(c: Context) {
        var loadedData: Any? = null
        try {
            if (FileTools.privateFileExists(c, SER_FILE_NAME)) {
                loadedData = FileTools.loadObjectFromPrivateFile(c, SER_FILE_NAME)
            }
        } catch (e: ClassCastException) {
        } catch (e: Exception) {
            BralatroTools.logError(TAG, "Exception loading event queue file $e")
        }

        // Clear existing in-memory queues before loading
        simQueues.clear()

        try {
            if (loadedData is Map<*, *>) {
                var loadedSimCount = 0
                for ((simKeyAny, innerMapAny) in loadedData) {
                    if (simKeyAny is String && innerMapAny is Map<*, *>) {
                        // Inner map should contain String UIDs and Any events
                        val innerMap = ConcurrentHashMap<String, Any>() // Use ConcurrentHashMap
                        var innerSize = 0
                        for ((uid, eventAny) in innerMapAny) {
                            if (uid is String && eventAny != null) {
                                innerMap[uid] = eventAny
                                innerSize++
                            }
                        }
                        if (innerMap.isNotEmpty()) {
                            simQueues[simKeyAny] = innerMap
                            loadedSimCount++
                             BralatroTools.log(TAG, "Loaded $innerSize events for SIM $simKeyAny")
                        }
                    }
                }
                 BralatroTools.log(TAG, "Successfully loaded $loadedSimCount SIM profiles from file.")

            } else if (loadedData != null) {
                 BralatroTools.log(TAG, "Loaded queue data is not in the expected Map format: ${loadedData.javaClass.name}")
            }

        } catch (e: Exception) {
             BralatroTools.logError(TAG, "Error during queue loading deserialization processing $e")
             // Keep the cleared (empty) simQueues map in case of error
        }
         Log.i(TAG, "Queue loaded. Total SIM queues: ${simQueues.size}, Total events: ${queueSize()}")
         saveQueueSize(c, queueSize())
    }

    /**
     * Returns a copy of the keys, so callers can loop over SIM keys while queues are removed.
     */
    fun getAllSimMccMncKeys(): Set<String> {
        return simQueues.keys.toSet()
    }

    fun getInnerMapSnapshot(simMccMncKey: String): Map<String, Any> {
        // Return a shallow copy to prevent external modification
        return simQueues[simMccMncKey]?.let { ConcurrentHashMap(it) } ?: emptyMap()
    }

    /**
     * Hands out the live nested maps, not a copy; changes made through it bypass the instance lock
     * and the size preference.
     */
    fun getMEvents(): ConcurrentMap<String, ConcurrentMap<String, Any>> {
        return simQueues
    }

    fun getUidsForLastBatch(simMccMncKey: String): List<String> {
        // Return a copy to be safe
        return lastBatchUids[simMccMncKey]?.toList() ?: emptyList()
    }


    fun isEmpty(): Boolean {
        return simQueues.isEmpty() // True if *no* SIMs have any queue entries
    }

    /**
     * Sums each SIM's inner map without locking, so SIM queues of 3 and 5 entries give 8, and
     * concurrent changes show up as whatever size each map reports when visited.
     */
    fun queueSize(): Int {
        var totalSize = 0
        for (innerQueue in simQueues.values) {
            totalSize += innerQueue.size
        }
        return totalSize
    }

    /**
     * An empty queue deletes the file instead of writing an empty map, so the next loadQueue finds
     * no file and starts empty. Otherwise the copy into plain HashMaps is taken under the instance
     * lock, so synchronized adds cannot change it while it is written.
     */
    @Synchronized
    fun saveQueue(context: Context?) {
        if (context == null) {
            return
        }

        if (isEmpty()) {
            FileTools.deletePrivateFile(context, SER_FILE_NAME)
             BralatroTools.log(TAG, "Queue is empty, deleted event queue file.")
        } else {
            try {
                // Convert the nested ConcurrentMaps to regular HashMaps for serialization
                val serializableData = HashMap<String, HashMap<String, Any>>()
                for ((simKey, concurrentInnerMap) in simQueues) {
                    // Create a new HashMap for the inner queue
                    val hashInnerMap = HashMap<String, Any>(concurrentInnerMap) // Initialize with contents
                    serializableData[simKey] = hashInnerMap
                }

                FileTools.saveObjectToPrivateFile(context, SER_FILE_NAME, serializableData, true)
                 BralatroTools.log(TAG, "Saved queue with ${serializableData.size} SIM profiles. Total events: ${queueSize()}")
                saveQueueSize(context, queueSize())
            } catch (e: Exception) {
                 BralatroTools.logError(TAG, "Error saving queue $e")
            }
        }
    }


    // Ensure this is called with a valid SIM key
    @Synchronized
    fun toAvroEventsStream(maxEvents: Int, simMccMnc: String): ByteArray? {
        // Builds one upload payload from this SIM's AvroEvent entries: a little-endian int 1020,
        // then for each event a little-endian length followed by its Avro binary record. Two
        // records of 40 and 52 bytes give 4 + 4 + 40 + 4 + 52 = 104 bytes. Null means nothing to
        // send or a write failure, and every null return except the one for an unknown SIM key
        // also clears that SIM's UID record.
        val innerQueue = simQueues[simMccMnc]
        if (innerQueue == null) {
            return null
        }
        if (innerQueue.isEmpty()) {
             lastBatchUids.remove(simMccMnc) // Clear any stale UIDs
            return null
        }

        val uidsSentThisBatch = mutableListOf<String>()
        // Ensure we only process AvroEvents
        val avroEvents = innerQueue.values.filterIsInstance<AvroEvent>()

        // Events are only sorted by timestamp when more than maxEvents are queued
        val itemsToWriteMap = if (avroEvents.size > maxEvents) {
            // With 10 events and maxEvents 4, the four with the smallest utcTimestamp are kept; at
            // or below the limit all events go in, in map order. A negative maxEvents makes take
            // throw before the try block, and zero leads to the null return below. The recorded
            // UIDs are each event's own uid field as a string.
            avroEvents.sortedBy { it.utcTimestamp }.take(maxEvents).associateBy { it.uid.toString() }
        } else {
            avroEvents.associateBy { it.uid.toString() }
        }

        if (itemsToWriteMap.isEmpty()) {
             // Log warning if AvroEvents were expected but none were found after filtering
            val originalNonAvroCount = innerQueue.values.count { it !is AvroEvent }
            if (originalNonAvroCount > 0) {
                 BralatroTools.logWarning(TAG, "toAvroEventsStream for $simMccMnc - Original queue for this SIM contained $originalNonAvroCount non-Avro events.")
            }
            lastBatchUids.remove(simMccMnc)
            return null
        }

        val out = ByteArrayOutputStream()
        var dataOut = LittleEndianDataOutputStream(out)
        // One writer for the class schema is reused for every record in the batch.
        val writer = SpecificDatumWriter<AvroEvent>(AvroEvent.getClassSchema())

        try {
            dataOut.writeInt(1020)

            for ((uid, event) in itemsToWriteMap) {
                // Each record is encoded into its own buffer first because its byte length has to
                // be written ahead of it.
                val recordOut = ByteArrayOutputStream()
                val encoder = EncoderFactory.get().directBinaryEncoder(recordOut, null)
                writer.write(event, encoder)
                encoder.flush()
                val recordBytes = recordOut.toByteArray()
                recordOut.close()

                dataOut.writeInt(recordBytes.size)
                dataOut.write(recordBytes)
                uidsSentThisBatch.add(uid)
            }
            dataOut.flush()

            // Store the UIDs included for this specific SIM batch
            if(uidsSentThisBatch.isNotEmpty()) {
                 // Set only after every record was written, and the catch blocks drop it, so a
                 // failure midway never leaves a partial record of UIDs.
                 lastBatchUids[simMccMnc] = uidsSentThisBatch
            } else {
                 lastBatchUids.remove(simMccMnc)
            }


            return out.toByteArray()
        } catch (e: IOException) {
            BralatroTools.logError(TAG, "IOException for $simMccMnc during Avro serialization: $e")
            lastBatchUids.remove(simMccMnc) // Clear UIDs on error
            return null
        } catch (e: Exception) {
            BralatroTools.logError(TAG, "Exception for $simMccMnc during Avro serialization: $e")
            lastBatchUids.remove(simMccMnc)
            return null
        }
    }

    /**
     * Builds a text/plain payload for this SIM of the form {details,"events":[e1,e2]}, taking at
     * most maxEvents JSON strings in ascending utc_timestamp order. Entries that are not strings
     * or lack a parsable utc_timestamp are logged and skipped; they stay queued and are never
     * recorded for clearing. The UIDs written are added both to the returned EventQueueString and
     * to lastBatchUids.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun toJsonEventQueueString(context: Context, maxEvents: Int, simMccMnc: String): EventQueueString? {

        val innerQueue = simQueues[simMccMnc]
        if (innerQueue == null) {
            return null
        }
        if (innerQueue.isEmpty()) {
             Log.v(TAG, "toJsonEventQueueString for $simMccMnc - No events to process (inner map empty).")
            lastBatchUids.remove(simMccMnc)
            return null
        }

        val uidsSentThisBatch = mutableListOf<String>()

        // --- Data Structures for Parsed Events ---
        data class ParsedJsonEvent(val timestamp: Long, val uid: String, val jsonString: String)
        val parsedEvents = mutableListOf<ParsedJsonEvent>()

        for ((uid, eventObject) in innerQueue) {
            if (eventObject is String) {
                try {
                    val jsonObject = JSONObject(eventObject)
                    // getLong throws for a missing or non-numeric field, and the catch below then
                    // skips the event.
                    val timestamp = jsonObject.getLong("utc_timestamp")
                    parsedEvents.add(ParsedJsonEvent(timestamp, uid, eventObject))
                } catch (e: Exception) {
                     BralatroTools.log(TAG,"Error parsing JSON event $uid for sorting, skipping: ${e.message}")
                }
            } else {
                 BralatroTools.log(TAG,"Non-JSON event $uid found in queue for $simMccMnc during JSON processing, skipping.")
            }
        }

        // Sort parsed JSON events
        if (parsedEvents.size > 1) {
            // sortBy is stable, so events with equal timestamps keep the inner map's iteration
            // order.
            parsedEvents.sortBy { it.timestamp }
        }

         if (parsedEvents.isEmpty()) {
              Log.v(TAG,"toJsonEventQueueString for $simMccMnc - No valid JSON events found after filtering and parsing.")
             lastBatchUids.remove(simMccMnc) // Ensure no stale UIDs
             return null
         }

        val json = EventQueueString("text/plain")
        val writer = StringBuilder()
        writer.append("{")

        // Get SIM-specific details string
        val simDetailsJson = getDetailsForDataSending(context, simMccMnc)

        // The details text is inserted as is between the opening brace and the events key, so it
        // must be member text without braces; with "a":1 the payload begins {"a":1,"events":[. A
        // null result leaves the events member alone.
        if (simDetailsJson != null) {
            writer.append(simDetailsJson).append(",") // Append SIM details + comma
        }

        writer.append("\"events\":[")

        var numProcessed = 0
        // Stored strings are appended without being serialized again, with a comma before every
        // event but the first. A maxEvents of 0 gives an empty events array, no recorded UIDs and
        // still a non-null result, while a negative value makes take throw.
        for ((_ , uid, jsonString) in parsedEvents.take(maxEvents)) { // Take what we need to write
            json.addUid(uid)
            uidsSentThisBatch.add(uid) // Track UID sent

            if (numProcessed > 0) {
                writer.append(",")
            }

            writer.append(jsonString)
            numProcessed++
        }

        // --- Close JSON properly ---
        writer.append("]")
        writer.append("}")

        json.setString(writer.toString())

         // Store the UIDs included for this specific SIM batch
         if(uidsSentThisBatch.isNotEmpty()) {
            lastBatchUids[simMccMnc] = uidsSentThisBatch
         } else {
              lastBatchUids.remove(simMccMnc) // Clear if nothing was sent
         }

         Log.v(TAG, "toJsonEventQueueString for $simMccMnc - Prepared $numProcessed events. UIDs tracked: ${uidsSentThisBatch.size}")

        return json
    }


    companion object {
        const val TAG: String = "EventQueue"
        private const val SER_FILE_NAME = "collection_queue.ser"
        private const val LEGACY_FILENAME = "json_event_queue.ser"
        /**
         * Not volatile, but only read and written inside the synchronized getInstance.
         */
        private var instance: EventQueue? = null

        /**
         * Creates the queue on the first call and loads the legacy file before the main file;
         * later calls only refresh useAvro, so a settings change applies to events added
         * afterwards while queued entries keep their form.
         */
        @Synchronized
        fun getInstance(c: Context): EventQueue {
             if (instance == null) {
                 instance = EventQueue()
                 instance!!.useAvro = MccServiceSettings.isBigData()
                 instance!!.loadLegacyQueue(c)
                 instance!!.loadQueue(c)
             } else {
                 instance!!.useAvro = MccServiceSettings.isBigData()
             }
             return instance!!
        }
    }
}
