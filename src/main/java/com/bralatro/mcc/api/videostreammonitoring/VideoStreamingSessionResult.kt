/*
 * Holds the measurements of one video streaming session as nullable fields and renders them as a
 * multi-line text report. Fields start null and are set from outside. toString reads them in a
 * fixed order and prints "null" for unset ones. It adds a symbolic label only to a known sequence
 * position or close reason.
 */
package com.bralatro.mcc.api.videostreammonitoring

import androidx.annotation.Keep

@Keep
class VideoStreamingSessionResult {
    /**
     * Every field defaults to null, meaning not reported yet.
     */
    var sessionUid: String? = null

    var sequenceNumber: Int? = null
    var sequenceDuration: Int? = null
    /**
     * Byte codes are compared below with 1.toByte() and the like, because Kotlin rejects ==
     * between a Byte? and an Int literal.
     */
    var sequencePosition: Byte? = null

    var mediaType: Byte? = null
    var mediaStreamType: Byte? = null
    var mediaDuration: Int? = null

    var videoFramerate: Short? = null
    var videoBitrate: Int? = null
    var videoWidth: Int? = null
    var videoHeight: Int? = null

    var audioSamplingRate: Int? = null
    var audioNumOfChannels: Short? = null
    var audioBitrate: Int? = null

    var initBufferTime: Int? = null
    var initBufferSize: Int? = null

    var playbackPosition: Int? = null
    var averageBitrate: Int? = null

    var playbackBufferCount: Short? = null
    var playbackBufferTime: Int? = null
    var playbackBufferSize: Int? = null

    var seekBufferCount: Short? = null
    var seekBufferTime: Int? = null
    var seekBufferSize: Int? = null

    var pauseCount: Int? = null
    var pauseTime: Int? = null
    var seekCount: Int? = null

    var closeReason: Int? = null

    override fun toString(): String {
        // Builds the report by repeated concatenation, so each += makes a new String.
        var str = ""
        str += "--Results--\n"
        str += " sessionID:            $sessionUid\n"
        str += " sequenceNumber:       $sequenceNumber\n"
        str += " sequenceDuration:     $sequenceDuration\n"
        // 1 = start, 2 = during, 3 = end
        if (sequencePosition != null && sequencePosition == 1.toByte()) {
            str += " sequencePosition:    $sequencePosition SEQUENCE_POSITION_START\n"
        } else if (sequencePosition != null && sequencePosition == 2.toByte()
        ) {
            str += " sequencePosition:    $sequencePosition SEQUENCE_POSITION_DURING\n"
        } else if (sequencePosition != null && sequencePosition == 3.toByte()) {
            str += " sequencePosition:    $sequencePosition SEQUENCE_POSITION_END\n"
        }
        str += "\n"
        // Media and stream types print their raw code followed by a fixed legend, not a decoded
        // label.
        str += " media_type            $mediaType possible vals: 1-audio 2-video 3-audio&video\n"
        str += " media_stream_type     $mediaStreamType possible vals: 1-OnDemand 2-Live\n"
        str += " media_duration:       $mediaDuration\n"
        str += "\n"
        str += " video_width:          $videoWidth\n"
        str += " video_height:         $videoHeight\n"
        str += " video_framerate:      $videoFramerate\n"
        str += " video_bitrate:        $videoBitrate\n"
        str += "\n"
        str += " audio_sampling_rate:  $audioSamplingRate\n"
        str += " audio_num_of_channels:$audioNumOfChannels\n"
        str += " audio_bitrate:        $audioBitrate\n"
        str += "\n"
        str += "init_buffer_time      $initBufferTime\n"
        str += "init_buffer_size      $initBufferSize\n"
        str += "\n"
        str += " playback_position:   $playbackPosition\n"
        str += " average_bitrate:     $averageBitrate\n"
        str += "\n"
        str += "playback_buffer_count $playbackBufferCount\n"
        str += "playback_buffer_time  $playbackBufferTime\n"
        str += "playback_buffer_size  $playbackBufferSize\n"
        str += "\n"
        str += "seek_buffer_count     $seekBufferCount\n"
        str += "seek_buffer_time      $seekBufferTime\n"
        str += "seek_buffer_size      $seekBufferSize\n"
        str += "\n"
        str += " pause_count:         $pauseCount\n"
        str += " pause_time:          $pauseTime\n"
        str += " seek_count:          $seekCount\n"
        str += "\n"
        // close_reason is always printed, unlike sequencePosition. For example, 3 gives
        // "close_reason: 3  PLAYER_CLOSE_REASON_DATA_TIMEOUT", while null or 7 prints only the raw
        // value.
        str += " close_reason:        $closeReason"
        // -1 = none, 1 = quit, 2 = end of content, 3 = data timeout, 4 = other
        if (closeReason != null && closeReason == -1) {
            str += "  PLAYER_CLOSE_REASON_NONE"
        } else if (closeReason != null && closeReason == 1) {
            str += "  PLAYER_CLOSE_REASON_QUIT"
        } else if (closeReason != null && closeReason == 2) {
            str += "  PLAYER_CLOSE_REASON_EOC"
        } else if (closeReason != null && closeReason == 3) {
            str += "  PLAYER_CLOSE_REASON_DATA_TIMEOUT"
        } else if (closeReason != null && closeReason == 4) {
            str += "  PLAYER_CLOSE_REASON_OTHER"
        }
        // This newline ends the close_reason line whether or not a label was added. The final "-"
        // closes the report with no trailing newline.
        str += "\n"
        str += "-"
        return str
    }
}
