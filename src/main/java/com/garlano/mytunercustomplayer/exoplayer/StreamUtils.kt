/*
 * Builds a Media3 MediaSource for a stream URL by choosing a factory from the URL's inferred
 * content type, and pulls a display title from ICY metadata. ExoPlayerAdapter calls
 * createMediaSource2 in prepare and extractTitle on each metadata event, and both delegate to
 * private helpers.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import timber.log.Timber

@UnstableApi
internal object StreamUtils {

    fun extractTitle(metadata: Metadata): String {
        return extractStreamTitle(metadata)
    }

    fun createMediaSource2(streamUrl: String): MediaSource {
        return buildMediaSource(streamUrl)
    }

    private fun buildMediaSource(streamUrl: String): MediaSource {
        // HTTP connects and reads time out after 8000 ms, and redirects may switch between http
        // and https.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(null)
            .setConnectTimeoutMs(8000)
            .setReadTimeoutMs(8000)
            .setAllowCrossProtocolRedirects(true)

        val uri = Uri.parse(streamUrl)
        // The type is inferred from the URI alone, so a path ending in .m3u8 selects HLS, .mpd
        // selects DASH and an rtsp scheme selects RTSP, while a plain stream URL falls through to
        // OTHER and progressive playback.
        val type = Util.inferContentType(uri)

        val loadErrorPolicy = createLoadErrorPolicy()

        val factory: MediaSource.Factory = when (type) {
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(httpDataSourceFactory)
            C.CONTENT_TYPE_SS -> SsMediaSource.Factory(httpDataSourceFactory)
            C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(httpDataSourceFactory)
            // RTSP uses its own transport, so it does not receive the HTTP data source factory.
            C.CONTENT_TYPE_RTSP -> RtspMediaSource.Factory()
            C.CONTENT_TYPE_OTHER -> ProgressiveMediaSource.Factory(httpDataSourceFactory)
            else -> throw UnsupportedStreamTypeException(type)
        }

        return factory
            .setLoadErrorHandlingPolicy(loadErrorPolicy)
            .createMediaSource(MediaItem.fromUri(streamUrl))
    }

    private fun createLoadErrorPolicy(): LoadErrorHandlingPolicy {
        // Sets the minimum retry count for failed loads to 10.
        return DefaultLoadErrorHandlingPolicy(10)
    }

    private fun extractStreamTitle(metadata: Metadata): String {
        var streamTitle: String? = null
        // When several IcyInfo entries are present the last one wins, and its title may itself be
        // null.
        for (i in 0 until metadata.length()) {
            when (val entry = metadata[i]) {
                is IcyInfo -> streamTitle = entry.title
                else -> {
                    Timber.d("Intercepted metadata type: ${entry.javaClass.simpleName}")
                }
            }
        }
        // A missing or filtered title becomes an empty string, never null.
        return streamTitle?.let { filterTitle(it) } ?: ""
    }

    private fun filterTitle(raw: String): String? {
        // An exact " - " separator with nothing around it is dropped, as is any title containing
        // the placeholder phrase in any letter case.
        if (raw == " - ") return null
        if (raw.contains("Now Playing info goes here", ignoreCase = true)) return null
        return raw
    }
}
