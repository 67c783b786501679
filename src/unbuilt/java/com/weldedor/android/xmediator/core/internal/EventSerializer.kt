/*
 * Flattens an EventEnvelope into a single JSON object for Gson by first serializing the header and
 * then merging the event into it. AppEvent payloads are nested under the "app_event" key.
 * Standard, Custom and Session events have their fields copied to the top level.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class EventSerializer : JsonSerializer<EventEnvelope> {
    override fun serialize(
        src: EventEnvelope,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = context.serialize(src.header).asJsonObject
        when (src.event) {
            is AnalyticsEvent.Standard -> copyEventFields(context, src.event, json)
            is AnalyticsEvent.AppEvent -> json.add("app_event", context.serialize(src.event))
            is AnalyticsEvent.Custom -> copyEventFields(context, src.event, json)
            is AnalyticsEvent.Session -> copyEventFields(context, src.event, json)
        }

        return json
    }

    private fun copyEventFields(
        context: JsonSerializationContext,
        event: AnalyticsEvent,
        target: JsonObject
    ) {
        val entrySet = context.serialize(event).asJsonObject.entrySet()
        entrySet.forEach {
            // JsonObject.add replaces an existing entry, so an event field overrides a header
            // field that has the same key.
            target.add(it.key, it.value)
        }
    }
}
