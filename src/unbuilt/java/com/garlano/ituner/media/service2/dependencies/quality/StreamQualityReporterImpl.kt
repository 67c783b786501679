/*
 * Tracks the playable and stream wrapper being played and turns playback lifecycle callbacks into
 * quality reports on those objects and into analytics events. reportPlayableBegin must come first
 * and clears any earlier wrapper, and reportWrapperBegin then attaches each stream attempt. Most
 * later callbacks return silently unless both a playable and a wrapper are set, and error
 * reporting is skipped when the network is unavailable. Radios are judged per wrapper, through its
 * play and failure flags, while podcast episodes report on the episode itself.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import android.content.Context
import android.util.Log
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper

internal class StreamQualityReporterImpl(
    private val context: Context,
    private val analyticsManager: AnalyticsManager2
) : StreamQualityReporter {

    private var playable: Playable? = null
    private var wrapper: StreamWrapper? = null
    private var statisticsOpenSource: String? = null

    override fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?) {
        Log.d(TAG, "playable begin - playable=$playable")
        this.playable = playable
        this.statisticsOpenSource = statisticsOpenSource
        // Dropping the old wrapper keeps later callbacks from attributing events to a stream of
        // the previous playable.
        this.wrapper = null
        playable.setStartDateToNow()
    }

    override fun reportWrapperBegin(wrapper: StreamWrapper) {
        Log.d(TAG, "wrapper begin - playable=$playable  wrapper=$wrapper")
        this.wrapper = wrapper
        wrapper.setStartDateToNow()
    }

    override fun reportWrapperPrepared() {
        Log.d(TAG, "wrapper prepared - playable=$playable  wrapper=$wrapper")
        val playable = this.playable ?: return
        val wrapper = this.wrapper ?: return
        // Radios mark the wrapper as played, which reportPlayableEndWithSuccess checks before
        // reporting success. Podcast episodes instead record the play date on the episode.
        when (playable) {
            is Radio -> {
                wrapper.setDidPlay(true)
                wrapper.setPlayDateToNow()
            }
            is PodcastEpisode -> playable.setPlayDateToNow()
        }
    }

    override fun reportWrapperHasMetadata() {
        Log.d(TAG, "wrapper has metadata - playable=$playable  wrapper=$wrapper")
        wrapper?.setHasMetadata(true)
    }

    override fun reportWrapperError() {
        Log.d(TAG, "wrapper error - playable=$playable  wrapper=$wrapper")
        val playable = this.playable ?: return
        val wrapper = this.wrapper ?: return
        reportError(playable, wrapper, "The stream could not play", true)
    }

    override fun reportPlayableEndWithSuccess() {
        Log.d(TAG, "playable end - playable=$playable  wrapper=$wrapper")
        val playable = this.playable ?: return
        val wrapper = this.wrapper ?: return
        val session = MyApplication.getInstance().daoSession

        when (playable) {
            is Radio -> {
                // A radio whose wrapper never reached prepared reports nothing here. A null open
                // source is sent as an empty string.
                if (wrapper.didPlay()) {
                    wrapper.reportSuccess(session, statisticsOpenSource ?: "")
                    analyticsManager.radioPlaySuccess()
                }
            }
            is PodcastEpisode -> {
                val endDate = System.currentTimeMillis()
                // Milliseconds since reportPlayableBegin stamped the start date: a begin at
                // 1,000,000 and an end at 1,600,000 give 600,000.
                val timePlayed = endDate - playable.startDate.time
                playable.reportSuccess(session, timePlayed)
            }
        }
    }

    override fun reportPlayableParseError() {
        Log.d(TAG, "playable parse error - playable=$playable")
        val playable = this.playable ?: return
        // No wrapper is passed, so a radio sends only the analytics event, while a podcast episode
        // still reports its own error.
        reportError(playable, null, "The radio could not play", true)
        reportErrorToAnalytics(playable, "ALL_STREAMS_FAILED")
    }

    override fun reportPlayerError(playerTag: String, type: Int, code: Int) {
        Log.d(TAG, "player error - playable=$playable  wrapper=$wrapper")
        val playable = this.playable ?: return
        val wrapper = this.wrapper ?: return
        val errorMsg = "Player error (tag=$playerTag  type=$type  code=$code)"
        reportError(playable, wrapper, errorMsg, true)
        reportErrorToAnalytics(playable, errorMsg)
    }

    private fun reportError(playable: Playable,
                            wrapper: StreamWrapper?,
                            errorMsg: String,
                            reportToStream: Boolean) {
        if (MyApplication.getInstance().isNetworkAvailable) {
            val session = MyApplication.getInstance().daoSession
            when (playable) {
                is Radio -> if (wrapper != null && wrapper.didFail()) {
                    if (reportToStream) {
                        wrapper.reportError(session, errorMsg, playable.getTitle(context).toString(), statisticsOpenSource ?: "")
                    }
                }
                is PodcastEpisode -> {
                    playable.reportError(session)
                }
            }
        }
    }

    private fun reportErrorToAnalytics(playable: Playable, errorMsg: String) {
        if (playable is Radio && MyApplication.getInstance().isNetworkAvailable) {
            analyticsManager.radioPlayError(errorMsg)
        }
    }

    companion object {
        private const val IGNORE_TIME_PLAYED = 99L
    }
}

private const val TAG = "StreamQualityReporterImpl"
