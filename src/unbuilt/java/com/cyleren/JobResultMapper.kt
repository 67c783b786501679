/*
 * Converts UdpJobResult to and from JSONObject. The base fields go through JsonCodec's
 * parseBaseResult and toBaseJson, and the UDP fields use "JOB_RESULT_*" keys. map reads required
 * fields with get* methods, which throw when a field is missing, and reads optional fields as
 * null. toJsonObject always writes the required fields and writes the optional ones only when
 * non-null, so map can read back what it writes.
 */
package com.cyleren

import org.json.JSONObject

class JobResultMapper : JsonCodec() {

    override fun map(o: Any?): UdpJobResult {
        // Input that is not a JSONObject throws ClassCastException.
        val json = o as JSONObject
        val baseResult = JsonCodec.parseBaseResult(json)

        // Packets sent, payload size, target kbps, network changed and test name are required; a
        // missing one throws JSONException.
        val packetsSent = json.getInt("JOB_RESULT_PACKETS_SENT")
        val payloadSize = json.getInt("JOB_RESULT_PAYLOAD_SIZE")
        val targetSendKbps = json.getInt("JOB_RESULT_TARGET_SEND_KBPS")
        // An absent echo factor becomes 0F in the result, and toJsonObject always writes it, so it
        // is present after one round trip.
        val echoFactor = JsonHelpers.optFloatOrNull(json, "JOB_RESULT_ECHO_FACTOR")
        val providerName = JsonHelpers.optStringOrNull(json, "JOB_RESULT_PROVIDER_NAME")
        val ip = JsonHelpers.optStringOrNull(json, "JOB_RESULT_IP")
        val host = JsonHelpers.optStringOrNull(json, "JOB_RESULT_HOST")
        val sentTimes = JsonHelpers.optStringOrNull(json, "JOB_RESULT_SENT_TIMES")
        val receivedTimes = JsonHelpers.optStringOrNull(json, "JOB_RESULT_RECEIVED_TIMES")
        val traffic = JsonHelpers.optStringOrNull(json, "JOB_RESULT_TRAFFIC")
        val networkChanged = json.getBoolean("JOB_RESULT_NETWORK_CHANGED")
        val events = JsonHelpers.optStringOrNull(json, "JOB_RESULT_EVENTS")
        val testName = json.getString("JOB_RESULT_TEST_NAME")
        val udpVerificationInfo = JsonHelpers.optStringOrNull(json, "JOB_RESULT_UDP_VERIFICATION_STATUSES")
        val udpVersion = JsonHelpers.optIntOrNull(json, "JOB_RESULT_UDP_VERSION")

        return UdpJobResult(
            id = baseResult.id,
            dateOfResult = baseResult.dateOfResult,
            taskId = baseResult.taskId,
            taskType = baseResult.taskType,
            rawDataEndpointInvoked = baseResult.rawDataEndpointInvoked,
            rawDataEndpointClientResponseCode = baseResult.rawDataEndpointClientResponseCode,
            packetsSent = packetsSent,
            payloadSize = payloadSize,
            targetSendKbps = targetSendKbps,
            echoFactor = echoFactor ?: 0F,
            providerName = providerName,
            ip = ip,
            host = host,
            sentTimes = sentTimes,
            receivedTimes = receivedTimes,
            trafficStats = traffic,
            networkChangedError = networkChanged,
            events = events,
            testName = testName,
            udpVerificationStatuses = udpVerificationInfo,
            udpVersion = udpVersion,
        )
    }

    override fun mapBack(o: Any?): JSONObject {
        // Casts the input and delegates; toJsonObject can also be called directly with a typed
        // result.
        return toJsonObject(o as UdpJobResult)
    }

    fun toJsonObject(input: UdpJobResult): JSONObject {
        // The UDP keys are added to the base object, and put replaces any key of the same name.
        val json = super.toBaseJson(input)
        json.put("JOB_RESULT_PACKETS_SENT", input.packetsSent)
        json.put("JOB_RESULT_PAYLOAD_SIZE", input.payloadSize)
        json.put("JOB_RESULT_TARGET_SEND_KBPS", input.targetSendKbps)
        json.put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
        input.providerName?.let { json.put("JOB_RESULT_PROVIDER_NAME", it) }
        input.ip?.let { json.put("JOB_RESULT_IP", it) }
        input.host?.let { json.put("JOB_RESULT_HOST", it) }
        input.sentTimes?.let { json.put("JOB_RESULT_SENT_TIMES", it) }
        input.receivedTimes?.let { json.put("JOB_RESULT_RECEIVED_TIMES", it) }
        input.trafficStats?.let { json.put("JOB_RESULT_TRAFFIC", it) }
        json.put("JOB_RESULT_NETWORK_CHANGED", input.networkChangedError)
        input.events?.let { json.put("JOB_RESULT_EVENTS", it) }
        json.put("JOB_RESULT_TEST_NAME", input.testName)
        input.udpVerificationStatuses?.let { json.put("JOB_RESULT_UDP_VERIFICATION_STATUSES", it) }
        input.udpVersion?.let { json.put("JOB_RESULT_UDP_VERSION", it) }
        return json

    }
}
