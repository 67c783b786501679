/*
 * Bundles five unrelated callbacks in one class; each constructor sets kind to a value from 0 to 4
 * and stores a target and an argument. apply uses kind to choose between two jobs: kind 0 maps
 * UserPreferences for a Key, and any other kind loads a batch of persisted transport events with
 * their metadata from SQLite. onSuccess, run and then ignore kind and cast the pair straight back.
 * Each of them therefore works only on instances from its matching constructor: kind 3, 2 and 4
 * respectively.
 */
package com.garlano.ituner.norvinia.sdk

import android.database.sqlite.SQLiteDatabase

import com.norvinia.library.models.Key
import com.norvinia.library.models.UserPreferences
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.AutoValue_PersistedEvent
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.exoplayer2.analytics.`AnalyticsCollector$$ExternalSyntheticLambda31`
import com.google.android.exoplayer2.text.cea.`CeaDecoder$$ExternalSyntheticLambda0`
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.inappmessaging.CampaignAnalytics
import com.google.firebase.inappmessaging.EventType
import com.google.firebase.inappmessaging.internal.DeveloperListenerManager
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.remoteconfig.`FirebaseRemoteConfig$$ExternalSyntheticLambda0`
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient
import com.google.protobuf.GeneratedMessageLite
import com.mopub.mobileads.`FullscreenAdController$$ExternalSyntheticLambda4`
import com.mopub.mobileads.`MoPubRewardedAdManager$$ExternalSyntheticLambda0`

import io.reactivex.functions.Action
import io.reactivex.functions.Function

import java.util.Date
import java.util.concurrent.ThreadPoolExecutor

class NorviniaCallbacks : Function<Any?, Any?>, SQLiteEventStore.Function<Any?, Any?>, Action,
    OnSuccessListener<Any?>, Continuation<Any?, Any?> {
    // Selects which of the bundled callbacks apply() performs
    @JvmField
    val kind: Int

    /**
     * Receiver object of the chosen callback; each method casts it back to the type its
     * constructor accepted, and a mismatch raises ClassCastException.
     */
    @JvmField
    val target: Any?

    @JvmField
    val argument: Any?

    constructor(source: NorviniaDataSource?, key: Key?) {
        // Kind 0: apply forwards the key and the incoming UserPreferences to
        // NorviniaDataSource.mapKeyPreferences.
        kind = 0
        target = source
        argument = key
    }

    constructor(store: SQLiteEventStore?, context: TransportContext?) {
        // Kind 1 is the event-loading path taken by apply's else branch, with o as the open
        // SQLiteDatabase.
        kind = 1
        target = store
        argument = context
    }

    constructor(impl: DisplayCallbacksImpl?, action: com.google.firebase.inappmessaging.model.Action?) {
        // Kind 2 pairs with run, which reports a click on the given action for the displayed
        // message.
        kind = 2
        target = impl
        argument = action
    }

    constructor(client: MetricsLoggerClient?, message: InAppMessage?) {
        // Kind 3 pairs with onSuccess, which receives an installation id string.
        kind = 3
        target = client
        argument = message
    }

    constructor(handler: ConfigFetchHandler?, date: Date?) {
        // Kind 4 pairs with then; the date becomes last_fetch_time_in_millis after a successful
        // fetch.
        kind = 4
        target = handler
        argument = date
    }

    override fun apply(o: Any?): Any? {
        when (kind) {
            0 -> return NorviniaDataSource.mapKeyPreferences(
                target as NorviniaDataSource?,
                argument as Key?,
                o as UserPreferences?
            )
            else -> {
                val store = target as SQLiteEventStore
                val context = argument as TransportContext?
                val database = o as SQLiteDatabase
                val list = ArrayList<Any?>()
                // If this context has no stored id, no events are read and list stays empty.
                val transportContextId = store.getTransportContextId(database, context)
                if (transportContextId != null) {
                    // Reads at most store.config.loadBatchSize rows of the events table for this
                    // context, in no requested order. The cursor handler is given list to fill,
                    // and the steps below expect its entries to be PersistedEvent objects.
                    SQLiteEventStore.tryWithCursor(
                        database.query(
                            "events",
                            arrayOf(
                                "_id",
                                "transport_name",
                                "timestamp_ms",
                                "uptime_ms",
                                "payload_encoding",
                                "payload",
                                "code",
                                "inline"
                            ),
                            "context_id = ?",
                            arrayOf(transportContextId.toString()),
                            null,
                            null,
                            null,
                            store.config.loadBatchSize.toString()
                        ),
                        `FirebaseRemoteConfig$$ExternalSyntheticLambda0`(store, list, context)
                    )
                }
                val map = HashMap<Any?, Any?>()
                // Builds the id filter inline, with commas only between ids: events 3, 7 and 9
                // give event_id IN (3,7,9).
                val builder = StringBuilder("event_id IN (")
                for (i in 0 until list.size) {
                    builder.append((list[i] as PersistedEvent).id)
                    if (i < list.size - 1) {
                        builder.append(',')
                    }
                }
                val builder1 = builder.append(')')
                // One query loads the metadata for the whole batch. The handler groups the rows
                // into map, keyed by event id with a set of Metadata per event, which is the shape
                // the loop below reads.
                SQLiteEventStore.tryWithCursor(
                    database.query(
                        "event_metadata",
                        arrayOf("event_id", "name", "value"),
                        builder1.toString(),
                        null,
                        null,
                        null,
                        null
                    ),
                    `FullscreenAdController$$ExternalSyntheticLambda4`(map)
                )
                // A list iterator lets each event be replaced in place, so the batch keeps its
                // order.
                val iterator = list.listIterator()
                while (iterator.hasNext()) {
                    val event = iterator.next() as PersistedEvent
                    // Events that have no metadata rows stay in the list unchanged.
                    if (!map.containsKey(event.id)) {
                        continue
                    }
                    // The PersistedEvent is rebuilt rather than modified. Every metadata key/value
                    // is added to a copy of the inner event, and a new AutoValue_PersistedEvent
                    // reuses the original id and transport context.
                    val builder2: EventInternal.Builder = event.event.toBuilder()
                    @Suppress("UNCHECKED_CAST")
                    for (metadata in map[event.id] as Set<SQLiteEventStore.Metadata>) {
                        builder2.addMetadata(metadata.key, metadata.value)
                    }
                    val id = event.id
                    val transportContext = event.transportContext
                    val internal: EventInternal = builder2.build()
                    iterator.set(AutoValue_PersistedEvent(id, transportContext, internal))
                }
                // Every loaded event is returned, with its metadata merged where there was any.
                return list
            }
        }
    }

    /**
     * Runs once the installation id is known. It builds campaign analytics for the message with
     * that id, marks them as an impression and hands the serialized bytes to the engagement
     * metrics logger.
     */
    override fun onSuccess(o: Any?) {
        val client = target as MetricsLoggerClient
        val message = argument as InAppMessage?
        val s = o as String?
        val engagementMetricsLogger: MetricsLoggerClient.EngagementMetricsLoggerInterface =
            client.engagementMetricsLogger
        val type = EventType.IMPRESSION_EVENT_TYPE
        val builder: GeneratedMessageLite.Builder<*, *> = client.createCampaignAnalyticsBuilder(message, s)
        // copyOnWrite must come before builder.instance is written directly, so that the write
        // lands in the builder's own copy of the message.
        builder.copyOnWrite()
        // `_access$1300` receives the builder's message instance and IMPRESSION_EVENT_TYPE.
        CampaignAnalytics.`_access$1300`(builder.instance as CampaignAnalytics, type)
        // The protobuf bytes of the built CampaignAnalytics are what logEvent receives. The
        // engagement logger must really be of the cast lambda type, or the next line throws.
        val bs = (builder.build() as CampaignAnalytics).toByteArray()
        (engagementMetricsLogger as `CeaDecoder$$ExternalSyntheticLambda0`).logEvent(bs)
    }

    override fun run() {
        val impl = target as DisplayCallbacksImpl
        val action = argument as com.google.firebase.inappmessaging.model.Action?
        val metricsLoggerClient: MetricsLoggerClient = impl.metricsLoggerClient
        val inAppMessage: InAppMessage = impl.inAppMessage
        // When campaignMetadata.zzc is true no analytics are sent, but the click listeners below
        // are still notified.
        if (!inAppMessage.campaignMetadata.zzc) {
            // The success listener gets the client and the message once the installation id
            // resolves; logEventAsync runs immediately, without waiting for it.
            metricsLoggerClient.firebaseInstallations.id
                .addOnSuccessListener(
                    `AnalyticsCollector$$ExternalSyntheticLambda31`(metricsLoggerClient, inAppMessage)
                )
            // fiam_action is logged with true as the third argument, where the dismiss path passes
            // false.
            metricsLoggerClient.logEventAsync(inAppMessage, "fiam_action", true)
        }
        // Each registered click listener is submitted to CALLBACK_QUEUE_EXECUTOR as a separate
        // task with the message and the clicked action, so listeners run on that executor rather
        // than on the calling thread.
        for (listener: DeveloperListenerManager.ClicksExecutorAndListener in metricsLoggerClient.developerListenerManager.registeredClickListeners.values) {
            val executor: ThreadPoolExecutor = DeveloperListenerManager.CALLBACK_QUEUE_EXECUTOR
            executor.execute(`MoPubRewardedAdManager$$ExternalSyntheticLambda0`(listener, inAppMessage, action))
        }
    }

    /**
     * Records the fetch outcome in the Remote Config metadata and returns the same task, so the
     * chain after it still sees the original result or failure.
     */
    override fun then(task: Task<Any?>): Any? {
        val handler = target as ConfigFetchHandler
        val date = argument as Date?
        if (task.isSuccessful) {
            val frcMetadata: ConfigMetadataClient = handler.frcMetadata
            // Each write to the metadata happens while frcInfoLock is held.
            synchronized(frcMetadata.frcInfoLock) {
                frcMetadata.frcMetadata.edit().putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", date!!.time).apply()
            }
        } else {
            // A failed task with no exception leaves the metadata untouched.
            val exception = task.exception
            if (exception != null) {
                // Throttling is stored as status 2, and any other exception as status 1.
                if (exception is FirebaseRemoteConfigFetchThrottledException) {
                    val frcMetadata: ConfigMetadataClient = handler.frcMetadata
                    synchronized(frcMetadata.frcInfoLock) {
                        frcMetadata.frcMetadata.edit().putInt("last_fetch_status", 2).apply()
                    }
                } else {
                    val frcMetadata: ConfigMetadataClient = handler.frcMetadata
                    synchronized(frcMetadata.frcInfoLock) {
                        frcMetadata.frcMetadata.edit().putInt("last_fetch_status", 1).apply()
                    }
                }
            }
        }
        return task
    }
}
