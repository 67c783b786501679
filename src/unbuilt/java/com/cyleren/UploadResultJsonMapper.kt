/*
 * Converts upload results between UploadResult objects and org.json JSONObjects. JsonCodec's
 * readBase and writeBase handle the shared fields, and the upload fields sit under snake_case
 * keys. Required numbers and strings are read with JSONObject getters, which throw JSONException
 * when a key is absent or cannot be converted. The nullable fields go through JsonHelpers instead.
 * encode writes each nullable field only when it is set, so its output carries the keys decode
 * reads.
 */
package com.cyleren

import org.json.JSONObject

class UploadResultJsonMapper : JsonCodec() {
    override fun decode(input: Any): Any {
        // The cast throws ClassCastException for any input that is not a JSONObject.
        val json = input as JSONObject
        // The shared reader supplies the base fields, so only the upload-specific keys are read
        // here.
        val baseResult = JsonCodec.readBase(json)

        return UploadResult(
            id = baseResult.id,
            taskId = baseResult.taskId,
            taskName = baseResult.taskName,
            jobType = baseResult.jobType,
            dataEndpoint = baseResult.dataEndpoint,
            timeOfResult = baseResult.timeOfResult,
            uploadTimeResponse = json.getLong("upload_time_response"),
            uploadSpeed = json.getLong("upload_speed"),
            trimmedUploadSpeed = json.getLong("trimmed_upload_speed"),
            uploadFileSize = json.getLong("upload_file_size"),
            uploadLastTime = JsonHelpers.optLongOrNull(json, "upload_last_time"),
            uploadFileSizes = JsonHelpers.optStringOrNull(json, "upload_file_sizes"),
            uploadTimes = JsonHelpers.optStringOrNull(json, "upload_times"),
            uploadCdnName = json.getString("upload_cdn_name"),
            uploadIp = json.getString("upload_ip"),
            uploadHost = json.getString("upload_host"),
            uploadThreadCount = json.getInt("upload_thread_count"),
            uploadUnreliability = json.getInt("upload_unreliability"),
            uploadEvents = JsonHelpers.optStringOrNull(json, "upload_events"),
            uploadMonitorType = json.getInt("upload_monitor_type"),
            uploadSpeedBuffer = json.getLong("upload_speed_buffer"),
            uploadTrimmedSpeedBuffer = json.getLong("upload_trimmed_speed_buffer"),
            uploadTestDuration = json.getLong("upload_test_duration"),
            uploadBufferFileSizes = JsonHelpers.optStringOrNull(json, "upload_buffer_file_sizes"),
            uploadBufferTimes = JsonHelpers.optStringOrNull(json, "upload_buffer_times")
        )
    }

    /**
     * Throws ClassCastException for anything that is not an UploadResult.
     */
    override fun encode(input: Any): Any = toJson(input as UploadResult)

    fun toJson(input: UploadResult): JSONObject {
        // Starting from writeBase's object puts the shared fields and the upload fields in one
        // JSON object.
        val json = super.writeBase(input)

        json.put("upload_time_response", input.uploadTimeResponse)
        json.put("upload_speed", input.uploadSpeed)
        json.put("trimmed_upload_speed", input.trimmedUploadSpeed)
        json.put("upload_file_size", input.uploadFileSize)

        // A null value leaves the key out entirely rather than storing a JSON null.
        input.uploadLastTime?.let { json.put("upload_last_time", it) }
        input.uploadFileSizes?.let { json.put("upload_file_sizes", it) }
        input.uploadTimes?.let { json.put("upload_times", it) }

        json.put("upload_ip", input.uploadIp)
        json.put("upload_host", input.uploadHost)
        json.put("upload_thread_count", input.uploadThreadCount)
        json.put("upload_cdn_name", input.uploadCdnName)
        json.put("upload_unreliability", input.uploadUnreliability)

        input.uploadEvents?.let { json.put("upload_events", it) }

        json.put("upload_monitor_type", input.uploadMonitorType)
        json.put("upload_speed_buffer", input.uploadSpeedBuffer)
        json.put("upload_trimmed_speed_buffer", input.uploadTrimmedSpeedBuffer)
        json.put("upload_test_duration", input.uploadTestDuration)

        input.uploadBufferFileSizes?.let { json.put("upload_buffer_file_sizes", it) }
        input.uploadBufferTimes?.let { json.put("upload_buffer_times", it) }

        return json
    }
}
