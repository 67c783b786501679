/*
 * Turns a PingInfoSyncable into a JsonObject: a shared EventualDatableKpiSerializer writes the
 * common KPI fields, then ping-specific fields are added through a lazily built Gson. Each call
 * passes the source's policy to withPolicy, sets the shared serializer's cell, location and
 * mobility options from the policy's KPI serialization method, and only then serializes. The
 * options must therefore be in place before serialize runs. The same method also decides whether
 * cellData, networkType and coverageType are appended at the end.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.DeviceInfoInput
import com.zalrobex.weplansdk.KpiSerializationMethod
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PingInfoSyncable
import com.zalrobex.weplansdk.VisibilityReporter
import com.zalrobex.weplansdk.toCellData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PingInfoSyncableSerializer: JsonSerializer<PingInfoSyncable> {

    override fun serialize(
        src: PingInfoSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source yields null instead of an object.
        src ?: return null

        // The base result is cast as nullable. If it is null, apply is skipped and null is
        // returned; a non-null element that is not a JsonObject makes the cast throw.
        return (defaultKpiSerializer
            .withPolicy(src.serializationPolicy)
            .applySerializationPolicy(src.serializationPolicy.getKpiSerializationMethod())
            .serialize(src, typeOfSrc, context) as JsonObject?)?.apply {

                // An empty hostTestId is left out rather than written as an empty string.
                if (src.hostTestId.isNotEmpty()) {
                    addProperty("hostTestId", src.hostTestId)
                }
                addProperty("origin", src.origin.getCode())

                src.opinionScore?.let {
                    add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
                }

                addProperty("ipVersion", src.ipVersion.getVersionCode())

                src.destination?.let {
                    addProperty("destination", it)
                }

                src.pingParams?.let {
                    add("pingParams", gson.toJsonTree(it, DeviceInfoInput::class.java))
                }

                // pingInfo is always added, written as the declared VisibilityReporter type, while
                // opinionScore, destination and pingParams appear only when non-null.
                add("pingInfo", gson
                    .toJsonTree(src.pingInfo, VisibilityReporter::class.java))

                // Under AsBatch nothing more is added here, because applySerializationPolicy
                // already told the base serializer to include cell and location.
                src.serializationPolicy.getKpiSerializationMethod().let { feeding ->
                    when(feeding) {
                        KpiSerializationMethod.AsBatch -> { /* Do nothing */}
                        KpiSerializationMethod.AsArrayEvents -> {
                            // cellData needs both cellEnvironment and its primaryCell, and is
                            // built together with src.location. If either is null, networkType and
                            // coverageType are still written.
                            src.cellEnvironment?.primaryCell?.let {
                                add("cellData",
                                    gson.toJsonTree(it.toCellData(src.location), CellData::class.java))
                            }
                            addProperty("networkType", src.network.getNetworkTypeId())
                            addProperty("coverageType", src.network.getCoverage().getCoverageTypeId())

                        }
                    }
                }
            }
    }

    // Configures the shared serializer's cell, location and mobility output for the given method
    private fun EventualDatableKpiSerializer.applySerializationPolicy(
        kpiSerializationMethod: KpiSerializationMethod
    ): EventualDatableKpiSerializer {

        // For example, AsBatch gives the key "mobility" with cell and location, while
        // AsArrayEvents gives "mobilityStatus" without them.
        when(kpiSerializationMethod){
            KpiSerializationMethod.AsBatch -> {
                defaultKpiSerializer.setIncludeCell(true)
                defaultKpiSerializer.setIncludeLocation(true)
                defaultKpiSerializer.setMobilityKey("mobility")
            }
            KpiSerializationMethod.AsArrayEvents -> {
                defaultKpiSerializer.setIncludeCell(false)
                defaultKpiSerializer.setIncludeLocation(false)
                defaultKpiSerializer.setMobilityKey("mobilityStatus")
            }
        }

        return this
    }

    companion object {
        /**
         * Built on first access by calling PingInfoGsonInitializer.
         */
        private val gson: Gson by lazy(PingInfoGsonInitializer)
        /**
         * Starts with the AsArrayEvents values, but every serialize call overwrites them through
         * applySerializationPolicy, so they persist between calls.
         */
        private val defaultKpiSerializer =
            EventualDatableKpiSerializer(mobilityKey = "mobilityStatus", includeCell = false, includeLocation = false)
    }
}
