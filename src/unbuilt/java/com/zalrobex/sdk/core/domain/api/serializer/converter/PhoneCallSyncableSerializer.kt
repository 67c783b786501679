/*
 * Builds the JSON for a phone call. It starts from the companion EventualDatableKpiSerializer,
 * configured from the call's serialization policy through withPolicy and applyKpiPolicy. It then
 * adds fields chosen by the KPI serialization method: AsBatch nests the start dimensions as one
 * object, while AsArrayEvents flattens start and end states into paired ...Start and ...End keys.
 * Fields common to every method are appended last: call type, timezone, signal averages,
 * per-technology durations, handover counts, timings, and optional bitrate and opinion-score
 * analyses. Besides the base serializer, two lazily built Gson instances are used: one for model
 * objects, and one that sends call dimensions to PhoneCallEventualDatableInfoSerializer.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.weplansdk.BitrateInfo
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.KpiSerializationMethod
import com.zalrobex.weplansdk.Network
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PhoneCallEventualDatableInfo
import com.zalrobex.weplansdk.PhoneCallSyncable
import com.zalrobex.weplansdk.WifiData
import com.zalrobex.weplansdk.addDbmProperty
import com.zalrobex.weplansdk.addDurationProperty
import com.zalrobex.weplansdk.createCellData
import com.zalrobex.weplansdk.getSecondaryNrCell
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PhoneCallSyncableSerializer : JsonSerializer<PhoneCallSyncable> {

    companion object SyncableGsonHolder {

        /**
         * A single instance is shared by every serialize call, and applyKpiPolicy changes its
         * include flags in place. Flag values therefore persist from one call to the next, and any
         * flag a branch does not set keeps the value an earlier call left.
         */
        private val kpiSerializer: EventualDatableKpiSerializer = EventualDatableKpiSerializer()

        /**
         * Registered for the cell, device, Wi-Fi, neighbour-cell and analysis model classes
         * written below, and built once on first access.
         */
        private val batchGsonLazy = lazy {
            GsonFactory.create(listOf(
                Cell::class.java,
                CellData::class.java,
                DeviceSnapshot::class.java,
                WifiData::class.java,
                NeighbourCell::class.java,
                OpinionScore::class.java,
                BitrateInfo::class.java
            ))
        }

        private val batchGson: Gson get() = batchGsonLazy.value

        /**
         * Uses a default PhoneCallEventualDatableInfoSerializer, so dimensionsStart carries volte,
         * voWifi and neighbouringCells. Because the adapter is registered for the type hierarchy,
         * it also matches subtypes of the interface.
         */
        private val dimensionsGsonLazy = lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(PhoneCallEventualDatableInfo::class.java, PhoneCallEventualDatableInfoSerializer())
                .create()
        }

        private val dimensionsSerializer: Gson get() = dimensionsGsonLazy.value
    }

    override fun serialize(src: PhoneCallSyncable?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {

        if (src == null) {
            return null
        }

        // The policy is applied before base serialization runs, because the include flags decide
        // which base fields appear. The same method is then read again below to choose the
        // call-specific fields.
        val jsonObject = kpiSerializer.withPolicy(src.serializationPolicy)
            .applyKpiPolicy(src.serializationPolicy.getKpiSerializationMethod()).serialize(src, typeOfSrc, context) as JsonObject

        val kpiSerializationMethod = src.serializationPolicy.getKpiSerializationMethod()

        when (kpiSerializationMethod) {
            KpiSerializationMethod.AsBatch -> {
                // Passing the interface class as the type makes Gson use the registered hierarchy
                // adapter instead of reflecting over the concrete class.
                jsonObject.add("dimensionsStart", SyncableGsonHolder.dimensionsSerializer.toJsonTree(src.startDimensions, PhoneCallEventualDatableInfo::class.java))

                jsonObject.addProperty("volte", src.volteAvailable)
                jsonObject.addProperty("voWifi", src.voWifiAvailable)

                //Time
                jsonObject.addProperty("timestampStart", src.callStartDate.millis)

                //Cells
                if (src.neighbouringCells.isNotEmpty()) {
                    // Unlike the list nested inside dimensionsStart, this top-level list is left
                    // out when empty instead of being written as an empty array.
                    jsonObject.add("neighbouringCells", SyncableGsonHolder.batchGson.toJsonTree(src.neighbouringCells, NeighbourCell.getListTypeToken().type))
                }
            }
            // For this method applyKpiPolicy has switched off the base cell, service-state, Wi-Fi,
            // mobility and foreground-app fields. This branch writes them itself, once from
            // startDimensions for the call start and once from src for the end.
            KpiSerializationMethod.AsArrayEvents -> {
                //Start
                jsonObject.addProperty("timestamp", src.callStartDate.millis)
                val startDimensions = src.startDimensions
                // networkStart is not the raw network type. Network.from combines the network
                // type's network id with the coverage id, and the id of the resulting Network is
                // stored.
                jsonObject.addProperty("networkStart", Network.from(startDimensions.serviceState.getNetworkType().getNetwork().getId(), startDimensions.serviceState.getCoverage().getId()).getId())
                jsonObject.addProperty("coverageStart", startDimensions.serviceState.getCoverage().getId())
                jsonObject.addProperty("connectionStart", startDimensions.connection.getId())

                //Cell
                startDimensions.cellEnvironment?.apply {
                    // Skipped entirely when the start state has no cell environment. The cell data
                    // pairs the primary cell with the start location.
                    jsonObject.add("cellDataStart",
                            SyncableGsonHolder.batchGson.toJsonTree(
                                    createCellData(
                                    this.primaryCell,
                                    startDimensions.location
                                ),
                                CellData::class.java))


                    // Secondary cells come before neighbour cells in the list passed to
                    // getSecondaryNrCell. The key is written only when that call returns a cell.
                    val neighbourAndSecondaryNrCellList = mutableListOf<Cell>().apply {
                        addAll(secondaryCellList)
                        addAll(neighbourCellList)
                    }

                    getSecondaryNrCell(neighbourAndSecondaryNrCellList)?.also {
                        jsonObject.add("secondaryNrCellDataStart", SyncableGsonHolder.batchGson.toJsonTree(it, Cell::class.java))
                    }
                }

                if (startDimensions.cellEnvironment != null) {

                }

                // The Start pair comes from the start dimensions. The End pair below comes from
                // src, which also supplies the batch volte and voWifi keys.
                jsonObject.addProperty("volteStart", startDimensions.volteAvailable)
                jsonObject.addProperty("voWifiStart", startDimensions.voWifiAvailable)
                jsonObject.addProperty("mobilityStart", startDimensions.mobility.getLabel())
                jsonObject.addProperty("wifiEnabledStart", startDimensions.isWifiEnabled)

                // Written only when the check returns non-null, so an absent key is distinct from
                // false.
                startDimensions.hasWifiSameSubscriptionId()?.also {
                    jsonObject.addProperty("wifiSharingSubIdStart", it)
                }

                startDimensions.wifiData?.also {
                    jsonObject.add("wifiStart", SyncableGsonHolder.batchGson.toJsonTree(it, WifiData::class.java))
                }

                // Left out when the start state has no neighbouring cells.
                if (startDimensions.neighbouringCells.isNotEmpty()) {
                    jsonObject.add("neighbouringCellsStart", SyncableGsonHolder.batchGson.toJsonTree(startDimensions.neighbouringCells, NeighbourCell.getListTypeToken().type))
                }

                //Nr
                jsonObject.addProperty("nrStateStart", startDimensions.serviceState.getNrState().getId())
                jsonObject.addProperty("nrFrequencyRangeStart", startDimensions.serviceState.getNrFrequencyRange().getId())

                //Foreground App
                startDimensions.encryptedForegroundApp?.also {
                    // Written only when a foreground app value is present.
                    jsonObject.addProperty("classIdStart", it)
                }

                //End
                jsonObject.addProperty("timestampEnd", src.date.millis)
                // The end values mirror each start key with the same derivation, but are read from
                // the syncable itself.
                jsonObject.addProperty("networkEnd", Network.from(src.serviceState.getNetworkType().getNetwork().getId(), src.serviceState.getCoverage().getId()).getId())
                jsonObject.addProperty("coverageEnd", src.serviceState.getCoverage().getId())
                jsonObject.addProperty("connectionEnd", src.connection.getId())

                //Cell
                src.cellEnvironment?.apply {
                    // Pairs the end primary cell with src.location, the end counterpart of the
                    // start cell data above.
                    jsonObject.add("cellDataEnd", SyncableGsonHolder.batchGson.toJsonTree(createCellData(this.primaryCell, src.location), CellData::class.java))

                    val neighbourAndSecondaryNrCellList = mutableListOf<Cell>().apply {
                        addAll(secondaryCellList)
                        addAll(neighbourCellList)
                    }

                    getSecondaryNrCell(neighbourAndSecondaryNrCellList)?.also {
                        jsonObject.add("secondaryNrCellDataEnd", SyncableGsonHolder.batchGson.toJsonTree(it, Cell::class.java))
                    }
                }

                jsonObject.addProperty("volteEnd", src.volteAvailable)
                jsonObject.addProperty("voWifiEnd", src.voWifiAvailable)
                jsonObject.addProperty("mobilityEnd", src.mobility.getLabel())
                jsonObject.addProperty("wifiEnabledEnd", src.isWifiEnabled)

                src.hasWifiSameSubscriptionId()?.also {
                    jsonObject.addProperty("wifiSharingSubIdEnd", it)
                }

                src.wifiData?.also {
                    jsonObject.add("wifiEnd", SyncableGsonHolder.batchGson.toJsonTree(it, WifiData::class.java))
                }

                if (src.neighbouringCells.isNotEmpty()) {
                    jsonObject.add("neighbouringCellsEnd", SyncableGsonHolder.batchGson.toJsonTree(src.neighbouringCells, NeighbourCell.getListTypeToken().type))
                }

                //Nr
                jsonObject.addProperty("nrStateEnd", src.serviceState.getNrState().getId())
                jsonObject.addProperty("nrFrequencyRangeEnd", src.serviceState.getNrFrequencyRange().getId())

                //Foreground App
                src.encryptedForegroundApp?.also {
                    jsonObject.addProperty("classIdEnd", it)
                }
            }
            else -> {}
        }

        // Written for every serialization method. addProperty replaces any value the base
        // serializer may already have written under the same key.
        jsonObject.addProperty("type", src.type.getId())
        jsonObject.addProperty("timezone", src.date.timezone)
        jsonObject.addProperty("hasCsfb", src.hasCsFallback())

        jsonObject.addDbmProperty("averageDbm", src.averageDbm)
        jsonObject.addDbmProperty("averageDbmCdma", src.cdmaAverageDbm)
        jsonObject.addDbmProperty("averageDbmGsm", src.gsmAverageDbm)
        jsonObject.addDbmProperty("averageDbmWcdma", src.wcdmAverageDbm)
        jsonObject.addDbmProperty("averageDbmLte", src.lteAverageDbm)
        jsonObject.addDbmProperty("averageDbmNr", src.nrAverageDbm)

        jsonObject.addDurationProperty("duration2G", src.`2gDurationInMillis`)
        jsonObject.addDurationProperty("duration3G", src.`3gDurationInMillis`)
        jsonObject.addDurationProperty("duration4G", src.`4gDurationInMillis`)
        jsonObject.addDurationProperty("duration5G", src.`5gDurationInMillis`)
        jsonObject.addDurationProperty("durationWifi", src.wifiDurationInMillis)
        jsonObject.addDurationProperty("durationUnknown", src.unknownDurationInMillis)

        jsonObject.addProperty("handoverCount", src.handOverCount)

        val handOverCountDistinct = src.handOverCountDistinct
        // A negative count means the key is omitted: -1 writes nothing, while 0 is written as 0.
        // handoverCount above is written in every case.
        if (handOverCountDistinct >= 0) {
            jsonObject.addProperty("handoverCountDistinct", handOverCountDistinct)
        }

        jsonObject.addProperty("isDualSim", src.isDualSim)

        jsonObject.addProperty("csfbTime", src.csfbTimeInMillis)
        jsonObject.addProperty("offhookTime", src.offhookTimeInMillis)

        // Optional analyses are nested as objects built by batchGson and are left out when null.
        src.bitrateInfo?.also {
            jsonObject.add("callAnalysis", SyncableGsonHolder.batchGson.toJsonTree(it, BitrateInfo::class.java))
        }

        src.opinionScore?.also {
            jsonObject.add("opinionScore", SyncableGsonHolder.batchGson.toJsonTree(it, OpinionScore::class.java))
        }

        return jsonObject
    }

    /**
     * Sets the include flags on the companion kpiSerializer and returns the receiver, so the call
     * can be chained straight into serialize.
     */
    private fun EventualDatableKpiSerializer.applyKpiPolicy(kpiSerializationMethod: KpiSerializationMethod): EventualDatableKpiSerializer {
        return this.apply {
            when (kpiSerializationMethod) {
                // Turns off twelve base fields. This method's branch either writes them itself as
                // start/end pairs or omits them.
                KpiSerializationMethod.AsArrayEvents -> {
                    kpiSerializer.apply {
                        includeCell = false
                        includeServiceState = false
                        includeLocation = false
                        includeWifiData = false
                        includeDataConnectivity = false
                        includeProcessInfo = false
                        includeMobility = false
                        includeMediaState = false
                        includeCameraStatus = false
                        includeEncryptedForegroundAppPackage = false
                        includeSecondaryCell = false
                        includeWifiSharingSubId = false
                    }
                }
                // Turns on seven flags. The media-state, camera, foreground-app package,
                // secondary-cell and Wi-Fi sharing flags are not set here.
                KpiSerializationMethod.AsBatch -> {
                    kpiSerializer.apply {
                        includeCell = true
                        includeServiceState = true
                        includeLocation = true
                        includeWifiData = true
                        includeDataConnectivity = true
                        includeProcessInfo = true
                        includeMobility = true
                    }
                }
                else -> {}
            }
        }
    }
}
