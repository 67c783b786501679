/*
 * Turns a TraceRouteSyncable into a JsonObject. A shared EventualDatableKpiSerializer, given the
 * source's policy, writes the common fields. Host, origin, opinion score, destination and params
 * are then added, and the result, error and analysis follow when present. Nested values use a Gson
 * built lazily by TraceRouteGsonInitializer.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.TraceRouteSyncable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class TraceRouteSyncableSerializer: JsonSerializer<TraceRouteSyncable> {

    override fun serialize(
        src: TraceRouteSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source yields null.
        src ?: return null

        // The nullable cast makes json null when the base result is null, skipping every addition.
        // A non-object element makes the cast throw.
        val json = (defaultKpiSerializer
            .withPolicy(src.serializationPolicy)
            .serialize(src, typeOfSrc, context) as JsonObject?)?.apply {

            // An empty hostTestId is omitted.
            if (src.hostTestId.isNotEmpty()) {
                addProperty("hostTestId", src.hostTestId)
            }
            addProperty("origin", src.origin.getCode())

            src.opinionScore?.let {
                add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
            }

            // destination and params are always written.
            addProperty("destination", src.destination)
            add("params", gson.toJsonTree(src.params, TraceRouteParams::class.java))
            // result, error and analysis are each added only when non-null, so any mix of them can
            // appear.
            src.result?.let {
                add("result", gson.toJsonTree(it, TraceRouteResult::class.java))
            }
            src.error?.let {
                add("error", gson.toJsonTree(it, TraceRouteError::class.java))
            }
            src.analysis?.let {
                add("analysis", gson.toJsonTree(it, TraceRouteAnalysis::class.java))
            }

        }
        return json
    }

    companion object {
        /**
         * Each serializer class holds its own EventualDatableKpiSerializer, and this one is used
         * with its defaults.
         */
        private val defaultKpiSerializer = EventualDatableKpiSerializer()
        private val gson: Gson by lazy(TraceRouteGsonInitializer)
    }
}
