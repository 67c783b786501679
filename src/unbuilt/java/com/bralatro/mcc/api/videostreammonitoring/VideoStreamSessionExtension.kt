/*
 * Copies one video streaming session result into a caller-supplied DataCollection as flat
 * key-value entries. An event-type tag is written first. Each session field then follows in a
 * fixed order under its own videostream_ key and is skipped when null. The same collection comes
 * back, so the call can be chained.
 */
package com.bralatro.mcc.api.videostreammonitoring

import androidx.annotation.Keep

import com.bralatro.mcc.api.types.DataCollection

@Keep
fun VideoStreamingSessionResult.populateDataCollection(dataCollection: DataCollection): DataCollection {
    // Written unconditionally, so even a result with every field null yields a collection holding
    // this one entry.
    dataCollection.putString("event_type", "videostreamingsession")

    // Null fields are left out entirely rather than written as a default, so a reader of the
    // collection has to treat a missing key as unknown.
    sessionUid?.let {
        dataCollection.putString("videostream_session_uid", it)
    }

    sequenceNumber?.let {
        // Each value goes through toInt() so that it fits the Int slot that this key is written
        // into.
        dataCollection.putInt("videostream_sequence_number", it.toInt())
    }
    sequenceDuration?.let {
        dataCollection.putInt("videostream_sequence_duation", it.toInt())
    }
    sequencePosition?.let {
        dataCollection.putInt("videostream_sequence_position", it.toInt())
    }
    mediaType?.let {
        dataCollection.putInt("videostream_media_type", it.toInt())
    }
    mediaStreamType?.let {
        dataCollection.putInt("videostream_media_stream_type", it.toInt())
    }
    mediaDuration?.let {
        dataCollection.putInt("videostream_media_duration", it.toInt())
    }
    videoWidth?.let {
        dataCollection.putInt("videostream_video_width", it.toInt())
    }
    videoHeight?.let {
        dataCollection.putInt("videostream_video_height", it.toInt())
    }
    videoFramerate?.let {
        // Framerate, channel count and the two buffer counts are stored as Short. toShort() keeps
        // only the low 16 bits of a wider value, so 70000 would be stored as 4464.
        dataCollection.putShort("videostream_video_framerate", it.toShort())
    }
    videoBitrate?.let {
        dataCollection.putInt("videostream_video_bitrate", it.toInt())
    }
    audioSamplingRate?.let {
        dataCollection.putInt("videostream_audio_sampling_rate", it.toInt())
    }
    audioNumOfChannels?.let {
        dataCollection.putShort("videostream_audio_num_of_channels", it.toShort())
    }
    audioBitrate?.let {
        dataCollection.putInt("videostream_audio_bitrate", it.toInt())
    }
    closeReason?.let {
        dataCollection.putInt("videostream_close_reason", it.toInt())
    }
    playbackPosition?.let {
        dataCollection.putInt("videostream_playback_position", it.toInt())
    }
    averageBitrate?.let {
        dataCollection.putInt("videostream_average_bitrate", it.toInt())
    }
    initBufferTime?.let {
        dataCollection.putInt("videostream_init_buffer_time", it.toInt())
    }
    initBufferSize?.let {
        dataCollection.putInt("videostream_init_buffer_size", it.toInt())
    }
    playbackBufferCount?.let {
        dataCollection.putShort("videostream_playback_buffer_count", it.toShort())
    }
    playbackBufferTime?.let {
        dataCollection.putInt("videostream_playback_buffer_time", it.toInt())
    }
    playbackBufferSize?.let {
        dataCollection.putInt("videostream_playback_buffer_size", it.toInt())
    }
    seekBufferCount?.let {
        dataCollection.putShort("videostream_seek_buffer_count", it.toShort())
    }
    seekBufferTime?.let {
        dataCollection.putInt("videostream_seek_buffer_time", it.toInt())
    }
    seekBufferSize?.let {
        dataCollection.putInt("videostream_seek_buffer_size", it.toInt())
    }
    pauseCount?.let {
        dataCollection.putInt("videostream_pause_count", it.toInt())
    }
    pauseTime?.let {
        dataCollection.putInt("videostream_pause_time", it.toInt())
    }
    seekCount?.let {
        dataCollection.putInt("videostream_seek_count", it.toInt())
    }

    // Returns the very instance passed in, already filled, not a copy.
    return dataCollection
}
