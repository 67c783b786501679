/*
 * Flattens a Sample into a string-keyed map. Location and cell data go through their own toMap.
 * connectivityStatus stays an enum value, and null fields stay as null entries, not dropped keys.
 */
@file:JvmName("SampleKt")

package com.calbevan.background_service_plugin.data

import com.calbevan.celldata.model.toMap

fun Sample.toMap(): Map<String, Any?> = mapOf(
    "id" to id,
    "locationInfo" to locationInfo?.toMap(),
    "cellInfo" to cellInfo.toMap(),
    "timestamp" to timestamp,
    "connectivityStatus" to connectivityStatus,
    "appVersion" to appVersion,
    "speedTest" to speedTest,
    "environmentInfo" to environmentInfo,
    "isPrivateMapping" to isPrivateMapping,
    "schemaVersion" to schemaVersion,
    "initTimeService" to initTimeService,
    "tag" to tag
)
