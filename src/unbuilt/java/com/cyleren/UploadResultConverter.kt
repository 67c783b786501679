/*
 * Flattens an UploadResult into a map with SP_UL_ keys. Most fields are written every time, even
 * when null. Time, file sizes, times, events and the buffer size and time lists are added only
 * when non-null, so those keys are missing rather than mapped to null.
 */
package com.cyleren

import java.util.HashMap

internal class UploadResultConverter : Converter2 {
    override fun convert(input: Any): Any {
        // The cast is unchecked, so any other input type throws ClassCastException.
        val uploadResult = input as UploadResult
        val map = HashMap<String, Any?>()
        map["SP_UL_TTS"] = uploadResult.tts
        map["SP_UL_SPEED"] = uploadResult.speed
        map["SP_UL_SPEED_TRIMMED"] = uploadResult.speedTrimmed
        map["SP_UL_SIZE"] = uploadResult.size
        uploadResult.time?.let { map["SP_UL_TIME"] = it }
        uploadResult.fileSizes?.let { map["SP_UL_FILESIZES"] = it }
        uploadResult.times?.let { map["SP_UL_TIMES"] = it }
        map["SP_UL_IP"] = uploadResult.ip
        map["SP_UL_HOST"] = uploadResult.host
        map["SP_UL_THREADS"] = uploadResult.threads
        map["SP_UL_CDN"] = uploadResult.cdn
        map["SP_UL_UNRELIABLE"] = uploadResult.unreliable
        uploadResult.events?.let { map["SP_UL_EVENTS"] = it }
        map["SP_UL_MONITOR_TYPE"] = uploadResult.monitorType
        map["SP_UL_SPEED_BUFF"] = uploadResult.speedBuffer
        map["SP_UL_SPEED_TRIMMED_BUFF"] = uploadResult.speedTrimmedBuffer
        uploadResult.bufferSizes?.let { map["SP_UL_SPEED_BUFFER_SIZES"] = it }
        uploadResult.bufferTimes?.let { map["SP_UL_SPEED_BUFFER_TIMES"] = it }
        return map
    }
}
