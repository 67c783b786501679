package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import timber.log.Timber

/**
 * Play statistics of the current playable and the stream queue it is playing from: the start,
 * play and end marks of each. Events before onPlayableStarted, or before a queue is attached,
 * mark nothing. The stored stream and episode records have no table here, so nothing is written.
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
        currentPlayable ?: return
        val wrapper = currentStream ?: return
        wrapper.played = true
        wrapper.markFinished()
    }

    fun onStreamFailed() {
        Timber.d("onStreamFailed - playable=$currentPlayable  wrapper=$currentStream")
        currentStream?.markFinished()
    }

    fun onPlayFailed() {
        Timber.d("onPlayFailed - playable=$currentPlayable")
        currentStream = null
    }
}
