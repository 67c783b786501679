/*
 * Tracks the current playable and its stream queue from player callbacks and turns them into play
 * and failure records in the app database. onPlayableStarted sets the playable and clears the
 * queue, so onStreamAttached must follow it before several handlers do anything, because they
 * return early unless both are set. For radios, onPlaybackEnded flags the queue as played and
 * recordPlaybackStats then stores a completed record. For episodes, the time since the start mark
 * becomes the stored duration. Failures go through reportError, which writes only while the
 * network is connected.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.db.objects.Episode
import com.garlano.mytuner.dataprovider.db.objects.EpisodeRecord
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import com.garlano.mytuner.dataprovider.db.objects.StreamRecord
import timber.log.Timber
import java.util.Date

class PlaybackErrorReporter : PlaybackErrorListener {

    private var currentPlayable: Playable? = null
    /**
     * Copied into stream records. A null tag is stored as an empty string.
     */
    private var sourceTag: String? = null
    private var currentStream: StreamQueue? = null

    override fun onStreamAttached(wrapper: StreamQueue) {
        Timber.d("onStreamAttached - currentPlayable=$currentPlayable wrapper=$wrapper")
        currentStream = wrapper
        wrapper.markCreated()
    }

    override fun onPlayableStarted(playable: Playable, sourceTag: String?) {
        Timber.d("onPlayableStarted - playable=$playable")
        currentPlayable = playable
        this.sourceTag = sourceTag
        // Drops the previous item's queue so that, until the next onStreamAttached, the handlers
        // return early rather than pair the new playable with the old queue.
        currentStream = null
        playable.markPlaybackStarted()
    }

    override fun recordPlaybackStats() {
        Timber.d("recordPlaybackStats - currentPlayable=$currentPlayable, streamWrapper=$currentStream")
        val playable = currentPlayable ?: return
        // Returning here means an episode also records nothing until a queue is attached, even
        // though the Episode branch never uses the wrapper.
        val wrapper = currentStream ?: return
        val db = AppApplication.getInstance().database

        when (playable) {
            is Radio -> {
                // Within this class, isPlayed is set only by onPlaybackEnded, so a radio stream
                // that never ended that way is not stored as completed.
                if (wrapper.isPlayed) {
                    StreamRecord.insertCompleted(
                        wrapper,
                        db,
                        sourceTag ?: "",
                    )
                }
            }

            is Episode -> {
                playable.getPlaybackStartDate()?.let {
                    // Elapsed milliseconds since the start mark. For example, a start at 1,000 ms
                    // and a record at 61,000 ms give 60,000. Nothing is written when the start
                    // date is null.
                    val playDuration = Date().time - it.time
                    EpisodeRecord.insertPlayed(playable, db, playDuration)
                }
            }
        }
    }

    override fun onStreamPaused() {
        Timber.d("onStreamPaused - currentPlayable=$currentPlayable, streamWrapper=$currentStream")
        // Does nothing when no queue is attached.
        currentStream?.isReady = true
    }

    override fun onPlaybackEnded() {
        Timber.d("onPlaybackEnded - currentPlayable=$currentPlayable, streamWrapper=$currentStream")
        val playable = currentPlayable ?: return
        val wrapper = currentStream ?: return

        when (playable) {
            is Radio -> {
                wrapper.isPlayed = true
                // Radios finish by flagging the queue, which recordPlaybackStats later checks.
                // Episodes only get an end mark.
                wrapper.markFinished()
            }

            is Episode -> {
                playable.markPlaybackEnded()
            }
        }
    }

    override fun onPlayerError(playerTag: String, type: Int, code: Int) {
        Timber.d("onPlayerError - currentPlayable=$currentPlayable, streamWrapper=$currentStream")

        val playable = currentPlayable ?: return
        val wrapper = currentStream ?: return

        reportError(
            playable = playable,
            wrapper = wrapper,
            error = "Player error (tag=$playerTag  type=$type  code=$code)",
        )
    }

    override fun onStreamFailed() {
        Timber.d("onStreamFailed - currentPlayable=$currentPlayable, streamWrapper=$currentStream")

        val playable = currentPlayable ?: return
        val wrapper = currentStream ?: return
        reportError(
            playable = playable,
            wrapper = wrapper,
            error = "The stream could not play",
        )
    }

    override fun onPlayFailed() {
        Timber.d("onPlayFailed - playable=$currentPlayable")
        val playable = currentPlayable ?: return
        // No queue is passed, so for a Radio the isQueueEmpty check in reportError fails and
        // nothing is written. Only episodes get a failed record here.
        reportError(playable, null, "The radio could not play")
    }

    private fun reportError(playable: Playable, wrapper: StreamQueue?, error: String?) {
        val instance = AppApplication.getInstance()
        // While offline, no failure is recorded for either kind of playable.
        if (instance.isNetworkConnected()) {
            val db = AppApplication.getInstance().database
            when (playable) {
                is Radio -> {
                    // The == true comparison treats a null queue like a non-empty one, so the
                    // record is skipped.
                    if (wrapper?.isQueueEmpty() == true) {
                        StreamRecord.insertPending(
                            streamQueue = wrapper,
                            db = db,
                            error = error,
                            radioTitle = playable.title,
                            sourceTag = sourceTag ?: "",
                        )
                    }
                }

                is Episode -> EpisodeRecord.insertFailed(playable, db)
            }
        }
    }
}
