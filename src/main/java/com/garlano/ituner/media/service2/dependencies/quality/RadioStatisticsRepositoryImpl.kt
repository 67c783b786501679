package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import timber.log.Timber

/**
 * Play statistics of the current playable and the stream queue it is playing from: the start,
 * play and end marks of each. Events before onPlayableStarted, or before a queue is attached,
 * mark nothing. A station's play that ends after it played is stored as a playback event (the
 * rule of the first commit's StreamRecord.insertCompleted, on AppPlaybackEvent), an episode's as a
 * podcast event, for the sync.
 */
class RadioStatisticsRepositoryImpl {

    private var currentPlayable: Playable? = null
    private var sourceTag: String? = null
    private var currentStream: StreamQueue? = null

    fun onPlayableStarted(playable: Playable, sourceTag: String?) {
        Timber.d("onPlayableStarted - playable=$playable  source=$sourceTag")
        currentPlayable = playable
        this.sourceTag = sourceTag
        // A new playable starts without a queue, so the previous stream's events are not counted
        // against it.
        currentStream = null
        playable.markStarted()
    }

    fun onStreamAttached(wrapper: StreamQueue) {
        Timber.d("onStreamAttached - playable=$currentPlayable  wrapper=$wrapper")
        currentStream = wrapper
        wrapper.markCreated()
    }

    fun onPlayablePrepared() {
        Timber.d("onPlayablePrepared - playable=$currentPlayable  wrapper=$currentStream")
        val playable = currentPlayable ?: return
        val wrapper = currentStream ?: return
        wrapper.markStarted()
        wrapper.ready = true
        playable.markPlayed()
    }

    fun onPlayableStopped() {
        Timber.d("onPlayableStopped - playable=$currentPlayable  wrapper=$currentStream")
        val playable = currentPlayable ?: return
        val wrapper = currentStream ?: return
        wrapper.played = true
        wrapper.markFinished()
        // A queue built without a stream row (-1) records nothing.
        if (playable is Radio && wrapper.getPosition() != -1L) {
            playbackEvent(playable, wrapper, true, "", "").save(AppApplication.getInstance().getDatabase())
        } else if (playable is PodcastEpisode) {
            // An episode's play is stored with the seconds since it started, when it started and
            // played (the first commit's PodcastEpisode.reportSuccess rule).
            val startDate = playable.startDate ?: return
            val playDate = playable.playDate ?: return
            AppPodcastEvent.save(AppApplication.getInstance().getDatabase(), AppPodcastEvent().apply {
                setPodcastId(playable.getPodcastId())
                setEpisodeId(playable.getEpisodeId())
                setStartDate(DateTimeHelpers.formatDateToServer(startDate))
                setTimePlayed((System.currentTimeMillis() - startDate.time) / 1000)
                setPlayDate(DateTimeHelpers.formatDateToServer(playDate))
                setSuccess(true)
            })
        }
    }

    fun onStreamFailed() {
        Timber.d("onStreamFailed - playable=$currentPlayable  wrapper=$currentStream")
        currentStream?.markFinished()
        // Stored only while the device is online, as the first commit's reporter did: a station's
        // stream whose URLs are all used up as a failed playback event (its StreamWrapper.reportError
        // rule), an episode as a failed podcast event.
        val playable = currentPlayable ?: return
        val wrapper = currentStream ?: return
        if (!AppApplication.getInstance().isNetworkConnected()) return
        val db = AppApplication.getInstance().getDatabase()
        if (playable is Radio && wrapper.getPosition() != -1L && !wrapper.hasUrls()) {
            playbackEvent(playable, wrapper, false, "The stream could not play", playable.title).save(db)
        } else if (playable is PodcastEpisode) {
            AppPodcastEvent.save(db, AppPodcastEvent().apply {
                setPodcastId(playable.getPodcastId())
                setEpisodeId(playable.getEpisodeId())
                setSuccess(false)
            })
        }
    }

    /** A station's playback event from its stream queue's marks. */
    private fun playbackEvent(radio: Radio, wrapper: StreamQueue, success: Boolean, errorDomain: String, errorDescription: String) =
        AppPlaybackEvent().apply {
            val start = DateTimeHelpers.formatDateToServer(wrapper.createdAt)
            setErrorCode("")
            setErrorDomain(errorDomain)
            setErrorDescription(errorDescription)
            setStream(wrapper.getPosition())
            setSuccess(success)
            setRadio(radio.id)
            setStartDate(start)
            setEndDate(DateTimeHelpers.formatDateToServer(wrapper.finishedAt))
            // With no play mark, the start date stands in its place.
            setPlayDate(DateTimeHelpers.formatDateToServer(wrapper.startedAt).ifEmpty { start })
            setMetadata(false)
            setSource(sourceTag ?: "")
        }

    fun onPlayFailed() {
        Timber.d("onPlayFailed - playable=$currentPlayable")
        currentStream = null
    }
}
