/*
 * Converts between a JSONObject and a DeviceConnection in both directions, using a fixed set of
 * "device_connection_*" keys. map requires only the id: every other field is read as nullable, and
 * roaming defaults to false. mapBack always writes the id and roaming, and writes each other field
 * only when it is non-null, so a null field round-trips as an absent key. Cell tower and location
 * are stored in their own serialized forms and parsed back through their fromJson functions.
 */
package com.cyleren

import org.json.JSONObject

class DeviceConnectionMapper : TaskMapper {

    override fun map(o: Any?): DeviceConnection {
        // Input that is not a JSONObject throws ClassCastException; a missing id throws
        // JSONException from getString.
        val json = o as JSONObject
        val connectionId = json.getString("device_connection_id")
        val connectionType = JsonHelpers.optIntOrNull(json, "device_connection_type")
        val mobileSubType = JsonHelpers.optIntOrNull(json, "device_connection_mobile_subtype")
        val start = JsonHelpers.optLongOrNull(json, "device_connection_start_time")
        val end = JsonHelpers.optLongOrNull(json, "device_connection_end_time")
        // The tower is stored as a string; fromJson receives null when the key is absent.
        val cellTower = CellTowerInfo.fromJson(JsonHelpers.optStringOrNull(json, "device_connection_cell_tower"))
        val wifiBssid = JsonHelpers.optStringOrNull(json, "device_connection_wifi_bssid")
        val wifiSsid = JsonHelpers.optStringOrNull(json, "device_connection_wifi_ssid")
        // An absent flag reads as false, which matches mapBack because mapBack always writes the
        // flag.
        val isRoaming = JsonHelpers.optBooleanOrNull(json, "device_connection_is_roaming") ?: false
        val location = DeviceLocation.fromJson(JsonHelpers.optStringOrNull(json, "device_connection_location"))
        val nrState = JsonHelpers.optIntOrNull(json, "device_connection_nr_state")
        val lastTaskRunTime = JsonHelpers.optLongOrNull(json, "device_connection_last_task_time")
        val initialTx = JsonHelpers.optLongOrNull(json, "device_connection_initial_bytes_tx")
        val initialTxWifi = JsonHelpers.optLongOrNull(json, "device_connection_initial_bytes_tx_wifi")
        val initialTxCell = JsonHelpers.optLongOrNull(json, "device_connection_initial_bytes_tx_cell")
        val initialRx = JsonHelpers.optLongOrNull(json, "device_connection_initial_bytes_rx")
        val initialRxWifi = JsonHelpers.optLongOrNull(json, "device_connection_initial_bytes_rx_wifi")
        val initialRxCell = JsonHelpers.optLongOrNull(json, "device_connection_initial_bytes_rx_cell")
        // The arguments from id through location are positional; the rest are named.
        return DeviceConnection(connectionId, connectionType, mobileSubType, start, end, cellTower, wifiBssid, wifiSsid, isRoaming, location, nrState = nrState, lastTaskTime = lastTaskRunTime, initialBytesTx = initialTx, initialBytesTxWifi = initialTxWifi, initialBytesTxCell = initialTxCell, initialBytesRx = initialRx, initialBytesRxWifi = initialRxWifi, initialBytesRxCell = initialRxCell)
    }

    override fun mapBack(o: Any?): JSONObject {
        val item = o as DeviceConnection
        val json = JSONObject()
        json.put("device_connection_id", item.id)
        item.startTime?.let { json.put("device_connection_start_time", it) }
        item.endTime?.let { json.put("device_connection_end_time", it) }
        item.type?.let { json.put("device_connection_type", it) }
        item.mobileSubtype?.let { json.put("device_connection_mobile_subtype", it) }
        item.wifiBssid?.let { json.put("device_connection_wifi_bssid", it) }
        item.wifiSsid?.let { json.put("device_connection_wifi_ssid", it) }
        // Written under the key that map reads back as a string and passes to
        // CellTowerInfo.fromJson.
        item.cellTower?.toJson()?.let { json.put("device_connection_cell_tower", it) }
        json.put("device_connection_is_roaming", item.isRoaming)
        // The location follows the same path, pairing toJsonString with DeviceLocation.fromJson in
        // map.
        item.location?.toJsonString()?.let { json.put("device_connection_location", it) }
        item.nrState?.let { json.put("device_connection_nr_state", it) }
        item.lastTaskTime?.let { json.put("device_connection_last_task_time", it) }
        item.initialBytesTx?.let { json.put("device_connection_initial_bytes_tx", it) }
        item.initialBytesTxWifi?.let { json.put("device_connection_initial_bytes_tx_wifi", it) }
        item.initialBytesTxCell?.let { json.put("device_connection_initial_bytes_tx_cell", it) }
        item.initialBytesRx?.let { json.put("device_connection_initial_bytes_rx", it) }
        item.initialBytesRxWifi?.let { json.put("device_connection_initial_bytes_rx_wifi", it) }
        item.initialBytesRxCell?.let { json.put("device_connection_initial_bytes_rx_cell", it) }
        return json
    }
}
