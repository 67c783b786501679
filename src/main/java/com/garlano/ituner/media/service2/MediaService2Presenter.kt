package com.garlano.ituner.media.service2

import android.os.ResultReceiver
import android.util.Log

import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.PlayerEventListener
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocks
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocksImpl
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.ituner.media.service2.dependencies.database.SongEventsDatabase
import com.garlano.ituner.media.service2.dependencies.database.SongEventsDatabaseImpl
import com.garlano.ituner.media.service2.dependencies.metadata.MetadataRepository
import com.garlano.ituner.media.service2.dependencies.metadata.toSessionInfo
import com.garlano.ituner.media.service2.dependencies.quality.RadioStatisticsRepositoryImpl
import com.garlano.ituner.media.service2.dependencies.radiobroadcasters.StreamModifier
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityListener
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifier
import com.garlano.ituner.media.service2.dependencies.streams.StreamSelector
import com.garlano.ituner.media.service2.dependencies.timestatistics.UpdatePlayTimeUseCase
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSound
import com.garlano.ituner.media.service2.queue.PlaybackQueueManager
import com.garlano.ituner.media.service2.queue.PlaylistOrigin
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.norvinia.NorviniaPlayable
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.usecases.playables.GetLastHeardStationUseCase
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.ituner.usecases.volume.VolumeController
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaService2Presenter(
        internal var view: MediaService2View,
        private val queueManager: PlaybackQueueManager,
        private val playableContentRepository: PlayableContentRepository,
        private val appContentRepository: AppContentRepository,
        private val nativePlayer: LocalRemotePlayer,
        private val streamSelector: StreamSelector,
        private val reachabilityVerifier: ReachabilityVerifier,
        private val crashReporter: CrashReporter,
        private val audioFocusManager: AudioFocusManager,
        private val recentFavoritesDatabase: RecentFavoritesUseCase,
        private val unavailableSound: UnavailableSound,
        private val preferencesModule: AppUsageTrackerModule,
        private val playTimeStatistics: UpdatePlayTimeUseCase,
        private val streamQualityReporter: RadioStatisticsRepositoryImpl,
        private val streamModifier: StreamModifier,
        private val analyticsManager: AnalyticsManager2,
        private val volumeController: VolumeController
) : CoroutineScope {

    // The wake and wifi locks held while a stream plays.
    private val deviceLocks: DeviceLocks = DeviceLocksImpl(MyApplication.getInstance())
    // The songs a station plays, stored for the sync.
    private val songEventsDatabase: SongEventsDatabase = SongEventsDatabaseImpl()

    //region Privates
    private var currentPlayable: Playable? = null
    private var lastReceivedMetadata: MusicMetadata? = null
    // The song id and arrival of lastReceivedMetadata, for its song event.
    private var lastSongId = 0L
    private var lastMetadataDate: Date = Date()
    // Collects the now-playing metadata while a stream plays; cancelled by unsubscribeMetadataEvents.
    private var metadataJob: Job? = null
    /**
     * Null means play() must select a stream; non-null means play() resumes it.
     */
    private var lastLoadedStream: StreamSelector.SelectionResult.Success? = null
    // The statistics source of the current playable (EXTRA_KEY_STATISTICS of the play request).
    private var statisticsSource: String? = null
    // Set by stop(), cleared by the next play: the view shows STOPPED rather than PAUSED.
    private var isStopped = false
    private var wasPlayingWhenFocusLost = false

    private val onFocusChanged = OnFocusChanged()
    //endregion

    //region Coroutines
    private val job: Job = Job()

    /**
     * Plain launch calls run on BACKGROUND_DISPATCHER under job, so cancelling job in onDestroy
     * cancels every coroutine started here, including nested ones.
     */
    override val coroutineContext: CoroutineContext get() = job + BACKGROUND_DISPATCHER +
            CoroutineName("PresenterBackground")
    //endregion

    //region Player & Remote listeners
    private var playerListener: PresenterPlayerListener? = null

    private inner class PresenterPlayerListener : PlayerEventListener {

        override fun onPrepared() {
            Log.d("MediaService2Presenter", ">>> onPrepared()")

            // Read on the callback thread before any coroutine starts, so the decision reflects
            // the player state at preparation time.
            val isPlaying = nativePlayer.isPlaying()

            launch(BACKGROUND_DISPATCHER) {
                if (isPlaying) {
                    onPlaySuccess()
                } else {
                    // Prepared but not playing counts as a failed stream: warn, then move to the
                    // next candidate.
                    unavailableSound.playWarning()
                    tryNextStream()
                }
            }

            launch(VIEW_DISPATCHER) {
                updateView(currentPlayerState(), nativePlayer.getCurrentPosition(), lastReceivedMetadata)
            }
        }

        override fun onBufferingChanged(buffering: Boolean) {
            launch(VIEW_DISPATCHER) {
                val state = if (buffering) PlayerState.CONNECTING else currentPlayerState()
                updateView(state, nativePlayer.getCurrentPosition(), lastReceivedMetadata)
            }
        }

        override fun onSeekCompleted() {
            val currentPosition = nativePlayer.getCurrentPosition()

            launch(VIEW_DISPATCHER) {
                updateView(currentPlayerState(), currentPosition, lastReceivedMetadata)
            }

        }

        override fun onError(playerTag: String, type: Int, code: Int) {
            Log.d("MediaService2Presenter", ">>> onError(tag=$playerTag  type=$type  code=$code)")

            // Locks and focus are released first; a geolocation error stops the search and is not
            // reported as a player error.
            launch {
                runPostStreamTasks(false)


                crashReporter.recordStreamPlayerError(playerTag, type, code)
                streamQualityReporter.onStreamFailed()
                unavailableSound.playWarning()
                tryNextStream()
            }

        }

        /**
         * WARNING: We might be in an different thread than the VIEW_DISPATCHER here.
         */
        override fun onPlaybackStateChanged(isPlaying: Boolean) {
            Log.d("MediaService2Presenter", ">>> onPlayPauseChanged() => $isPlaying")

            // State is read on the player dispatcher, then handed to the view dispatcher; the
            // nested launch stays under the same job.
            launch(NATIVE_PLAYER_DISPATCHER) {
                val state = currentPlayerState()

                val currentPosition = nativePlayer.getCurrentPosition()

                launch(VIEW_DISPATCHER) {
                    updateView(state, currentPosition, lastReceivedMetadata)
                }
            }
        }

        /**
         * A finished stream is handled like a failed one: warn and load the next candidate.
         */
        override fun onCompletion() {
            launch(BACKGROUND_DISPATCHER) {
                // Only a radio has no end; a finite item (an episode, a news burst) moves on in its queue, else stops.
                if (currentPlayable !is Radio) return@launch if (queueManager.hasNext) skipToNext() else stop()
                unavailableSound.playWarning()
                tryNextStream()
            }
        }
    }

    private inner class PresenterRemoteListener : ConnectionListener {

        override fun onRemoteConnectionChanged(connected: Boolean, wasPlaying: Boolean) {
            launch(VIEW_DISPATCHER) {
                updateView(currentPlayerState(), nativePlayer.getCurrentPosition(), null)
            }
        }
    }

    private inner class OnFocusChanged : AudioFocusManager.OnFocusListener {

        override fun onFocusGained() {
            launch {

                // check if stream was active
                if (lastLoadedStream != null && wasPlayingWhenFocusLost) {
                    // Cleared before resuming so a repeated focus gain cannot resume twice.
                    wasPlayingWhenFocusLost = false
                    resumePlayer()
                }
            }
        }

        override fun onFocusLost() {
            launch(NATIVE_PLAYER_DISPATCHER) {
                // The player is paused and flagged so onFocusGained can resume it.
                if (nativePlayer.isPlaying()) {
                    wasPlayingWhenFocusLost = true
                    nativePlayer.pause()
                }

            }
        }
    }
    //endregion

    //region Initialization
    private fun configurePlayerObservables() {
        playerListener = PresenterPlayerListener()
        registerPlayerListener()
    }

    init {
        configurePlayerObservables()

        // configure native player
        nativePlayer.setConnectionListener(PresenterRemoteListener())
    }
    //endregion

    //region Deinitialization
    fun onDestroy() {
        // Listeners are cleared before stop and release so callbacks fired by them don't reach the
        // presenter after its scope is cancelled.
        unavailableSound.release()

        audioFocusManager.abandonFocus()

        nativePlayer.setMetadataListener(null)

        job.cancel()

        deviceLocks.release()

        nativePlayer.setConnectionListener(null)
        unregisterPlayerListener()
        nativePlayer.stop()
        nativePlayer.release()
    }
    //endregion

    //region Common Status Methods
    private fun setCurrentPlayable(playable: Playable?) {
        currentPlayable = playable

        // notify crash reporter about playable change
        crashReporter.setPlayable(playable)
    }

    /**
     * Requires currentPlayable to be non-null and a UserSelectable; otherwise the casts below
     * throw.
     */
    private fun runPreStreamTasks() {
        // ** tasks that need to be done every time PLAY is issued

        // test network reachability
        testNetworkReachability()

        // increase cpu wake lock
        deviceLocks.acquire()

        // update recents
        recentFavoritesDatabase.createRecent(currentPlayable!! as UserSelectable)

        // update last heard station
        preferencesModule.setLastHeardStation(currentPlayable!!)

        // register this component as audio focus listener
        wasPlayingWhenFocusLost = false
        // The flag is cleared first so a value left from the previous playable cannot trigger a
        // resume.
        audioFocusManager.requestFocus(onFocusChanged)
    }

    private fun runPostStreamTasks(isSuccess: Boolean) {
        if (isSuccess) {
            // Inform stream quality says end with success
            streamQualityReporter.onPlayableStopped()
            reportSongEvent(true)
        }

        // Release device locks
        deviceLocks.release()

        // Stop & update time statistics
        playTimeStatistics.stopAndSync()

        // Say it wasn't playing when audio focus was lost
        wasPlayingWhenFocusLost = false

        // Reset audio focus listener
        audioFocusManager.abandonFocus()
    }
    //endregion

    //region View
    /**
     * The player's state as the view shows it: STOPPED after stop(), CONNECTING while a stream
     * is selected or buffers, then PLAYING or PAUSED.
     */
    private fun currentPlayerState(): PlayerState = when {
        isStopped -> PlayerState.STOPPED
        nativePlayer.isPlaying() -> PlayerState.PLAYING
        else -> PlayerState.PAUSED
    }

    /**
     * PLAYING and CONNECTING keep the service in the foreground.
     */
    private fun updateView(state: PlayerState, position: Long, metadata: MusicMetadata?, error: ErrorState = ErrorState.NONE) {
        val playable = currentPlayable
        val isFavorite = (playable as? UserSelectable)?.let { recentFavoritesDatabase.isFavorite(it) } ?: false
        view.updateView(
                state,
                position,
                queueManager.hasPrevious,
                queueManager.hasNext,
                playable,
                isFavorite,
                nativePlayer.getDuration(),
                metadata,
                error,
                state == PlayerState.PLAYING || state == PlayerState.CONNECTING
        )
    }
    //endregion

    //region Reachability Methods
    private fun testNetworkReachability() {
        reachabilityVerifier.verify(object : ReachabilityListener {
            override fun onNetworkReachable() {
                // Called on whichever thread the verifier uses; nothing to show when reachable.
            }

            override fun onNetworkUnreachable() {
                launch(VIEW_DISPATCHER) {
                    updateView(PlayerState.ERROR, 0, null, ErrorState.NETWORK_UNREACHABLE)
                }
            }

        })
    }
    //endregion

    //region Player Methods
    private fun registerPlayerListener() = nativePlayer.setEventListener(playerListener)

    private fun unregisterPlayerListener() = nativePlayer.setEventListener(null)

    private fun onPlaySuccess() {
        subscribeMetadataEvents()

        streamQualityReporter.onPlayablePrepared()

        // increment num successful plays
        preferencesModule.incrementRaterSuccessfulPlayCount()
        launch(VIEW_DISPATCHER) { view.showAppRater() }

        // start statistics
        playTimeStatistics.startTracking()

        // a news burst that plays is stored as listened
        (currentPlayable as? NorviniaPlayable)?.let { MyApplication.getInstance().norviniaRepository.setBurstListened(it.burstId) }
    }

    /**
     * Restores the last heard station into the session, so a client can start it with play.
     */
    fun onServiceCreated() {
        launch {
            val radio = GetLastHeardStationUseCase() ?: return@launch
            setCurrentPlayable(radio)
            queueManager.setQueue(listOf(MediaServiceMediaId.RadioId(radio.id)))
            val isFavorite = recentFavoritesDatabase.isFavorite(radio)
            withContext(VIEW_DISPATCHER) {
                initMediaSessionFor(radio, isFavorite)
            }
        }
    }

    /**
     * Plays the item with the given id; the origin (the browse node it was picked from) becomes
     * the queue, else the queue holds the item alone.
     */
    fun prepareAndPlay(mediaId: MediaServiceMediaId, statistics: String?, origin: PlaylistOrigin?) {
        launch {
            val queue = when (origin) {
                is PlaylistOrigin.RegionStations -> appContentRepository.getStationsFromRegion(origin.regionId, 100)
                        .map { MediaServiceMediaId.RadioId(it.id) }
                is PlaylistOrigin.Podcast -> appContentRepository.getPodcastEpisodes(origin.podcastId)
                        .map { MediaServiceMediaId.PodcastEpisodeId(it.getEpisodeId(), origin.podcastId) }
                // A news burst plays within the bursts of its playlist, in their order.
                else -> (mediaId as? MediaServiceMediaId.NorviniaId)?.let { id ->
                    MyApplication.getInstance().norviniaRepository.getPlaylistDetailCache(id.playlistId)?.bursts
                        ?.map { MediaServiceMediaId.NorviniaId(it.burstId, id.playlistId) }
                } ?: emptyList()
            }
            val position = queue.indexOf(mediaId)
            if (position >= 0) {
                queueManager.setQueue(queue, position)
            } else {
                queueManager.setQueue(listOf(mediaId))
            }
            statisticsSource = statistics
            prepareAndPlay(playableContentRepository.getPlayable(mediaId))
        }
    }

    /**
     * A blank query plays a random top station; otherwise the first local station matching it.
     */
    fun prepareAndPlayFromSearch(query: String) {
        launch {
            val item: Radio? = if (query.isBlank()) {
                appContentRepository.getTopStations(100).randomOrNull()
            } else {
                appContentRepository.searchLocalStation(query)
            }
            item?.let { prepareAndPlay(MediaServiceMediaId.RadioId(it.id), null, null) }
        }
    }

    fun skipToNext() {
        launch {
            queueManager.skipToNext()?.let { prepareAndPlay(playableContentRepository.getPlayable(it)) }
        }
    }

    fun skipToPrevious() {
        launch {
            queueManager.skipToPrevious()?.let { prepareAndPlay(playableContentRepository.getPlayable(it)) }
        }
    }

    fun setEqualizerPreset(preset: Short) {
        launch(NATIVE_PLAYER_DISPATCHER) {
            nativePlayer.setEqualizerPreset(preset)
        }
    }

    fun onVolumeChanged(volumeGain: Float, isExceptional: Boolean) {
        launch {
            volumeController.fadeTo(volumeGain)
        }
    }

    /**
     * Prepare current playable
     */
    fun prepareAndPlay(playable: Playable?) {
        launch {

            if (currentPlayable != null) {
                currentPlayableWillChange()
            }

            setCurrentPlayable(playable)
            // Cleared so that play() loads a fresh stream for the new playable rather than
            // resuming the old one.
            lastLoadedStream = null

            // Unavailable radios never reach play(); a warning plays and a related station is
            // tried instead.
            if (playable is Radio && playable.isUnavailable) {
                playUnavailableWarning(playable)
                return@launch
            }

            play()
        }
    }

    /**
     * Play current playable
     */
    fun play() {
        launch {
            // Nothing chosen yet: nothing to play.
            val playable = currentPlayable ?: return@launch
            isStopped = false

            runPreStreamTasks()

            // load a stream when none is loaded yet, else resume the loaded one
            if (lastLoadedStream == null) {
                withContext(VIEW_DISPATCHER) {
                    updateView(PlayerState.CONNECTING, 0, null)
                }
                streamQualityReporter.onPlayableStarted(playable, statisticsSource)
                streamSelector.prepare2(playable.streams)
                tryNextStream()
            } else {
                resumePlayer()
            }
        }
    }

    /**
     * UI related pause
     */
    fun pause() {
        launch {
            // Does nothing when not playing, so locks and statistics are only touched for an
            // active stream. The player is read on its own dispatcher.
            if (withContext(NATIVE_PLAYER_DISPATCHER) { nativePlayer.isPlaying() }) {
                // update wake locks
                deviceLocks.release()

                // pause player
                withContext(NATIVE_PLAYER_DISPATCHER) {
                    nativePlayer.pause()
                }

                // stop time statistics
                playTimeStatistics.stopAndSync()
            }
        }
    }

    private fun resumePlayer() {
        launch(NATIVE_PLAYER_DISPATCHER) {
            // Unavailable radios are never resumed, even if a stream was loaded earlier.
            if (currentPlayable is Radio && (currentPlayable as Radio)
                            .isUnavailable) {
                return@launch
            }

            // update wake locks
            deviceLocks.acquire()

            // resume player
            nativePlayer.play()

            // update UI
            val currentPosition = nativePlayer.getCurrentPosition()

            launch(VIEW_DISPATCHER) {
                updateView(PlayerState.PLAYING, currentPosition, lastReceivedMetadata)
            }
        }
    }

    /**
     * Indicates that the current playables is going to change.
     * Used mostly for cleanup the current stream playable and prepare the world for the new one.
     */
    private suspend fun currentPlayableWillChange() {
        // Stop any unavailable warning sound
        unavailableSound.stopWarning()

        // NATIVE_PLAYER
        val wasPlaying = withContext(NATIVE_PLAYER_DISPATCHER) {
            // Read before resetting, since the reset changes the playing state; statistics are
            // stopped only if something was really playing.
            val wasPlaying = nativePlayer.isPlaying()

            resetPlayerBeforePrepare()

            wasPlaying
        }

        withContext(BACKGROUND_DISPATCHER) {
            // update statistics
            if (wasPlaying) {
                streamQualityReporter.onPlayableStopped()
                // The user left the song for another playable.
                reportSongEvent(true)
                playTimeStatistics.stopAndSync()
            }
            unsubscribeMetadataEvents()
        }
    }

    /**
     * The listener is detached during reset so callbacks raised by the reset never reach this
     * presenter, then reattached for the next prepare.
     */
    private fun resetPlayerBeforePrepare() {
        unregisterPlayerListener()
        nativePlayer.reset()
        registerPlayerListener()
    }



    /**
     * Seek current playable
     */
    fun seekTo(position: Long) {
        launch(NATIVE_PLAYER_DISPATCHER) {
            nativePlayer.seekTo(position)
        }
    }

    /**
     * Important : DO NOT stop the player!
     * Use pause instead.
     */
    fun stop() {
        launch {
            // The player is only paused and lastLoadedStream is kept, so a later play() resumes
            // the same stream instead of selecting a new one.
            val wasPlaying = withContext(NATIVE_PLAYER_DISPATCHER) {
                val wasPlaying = nativePlayer.isPlaying()

                isStopped = true
                nativePlayer.pause()

                wasPlaying
            }

            // Must run before unsubscribeMetadataEvents, because the success path sends the
            // finished song event from lastReceivedMetadata, which that call sets to null.
            runPostStreamTasks(wasPlaying)

            unsubscribeMetadataEvents()

            withContext(VIEW_DISPATCHER) {
                updateView(PlayerState.STOPPED, 0, null)
            }
        }
    }
    //endregion

    //region Stream Methods
    private suspend fun tryNextStream() {
        // Cleared up front so a failed or unhandled result leaves no stale stream for play() to
        // resume.
        lastLoadedStream = null

        val result = streamSelector.loadNextStream2(object : StreamSelector.SelectionListener {

            override fun onSelectionStarted() {}

            override fun onPlaylistSelected(playlistEntity: StreamQueue) {
                streamQualityReporter.onStreamAttached(playlistEntity)
            }

            override fun onPlaylistExhausted(playlistEntity: StreamQueue) {
                streamQualityReporter.onStreamFailed()
            }

        })

        when (result) {
            is StreamSelector.SelectionResult.Success -> {
                lastLoadedStream = result

                withContext(NATIVE_PLAYER_DISPATCHER) {
                    // Preparing the source leads to onPrepared, which either starts statistics and
                    // metadata or tries the following stream.
                    playStream(result.selectedStream)
                }
            }

            StreamSelector.SelectionResult.Error -> {
                lastLoadedStream = null

                runPostStreamTasks(false)

                streamQualityReporter.onPlayFailed()

                preferencesModule.raterReceivedStreamError()

                withContext(VIEW_DISPATCHER) {
                    updateView(PlayerState.ERROR, 0, null, ErrorState.PLAYABLE_LOAD_ERROR)
                }
            }
        }
    }

    private fun playStream(stream: String) {
        val playable = currentPlayable!!

        val stationName = playable.title
        val imageUrl = playable.imageURL

        val streamToPlay = streamModifier.modifyStream(stream)
        val itemInfo = LocalRemotePlayer.PlaybackItem(
                streamToPlay, stream,
                stationName, imageUrl)
        nativePlayer.playItem(itemInfo)
    }
    //endregion

    //region Metadata/Album Art Methods
    private fun subscribeMetadataEvents() {
        // Metadata is only observed when playing locally; with a remote device nothing is
        // subscribed.
        if (!nativePlayer.isLocalPlayback()) return // do not use metadata coming from another device

        // The server's now-playing first, then the stream titles (ICY) of the local player. A next
        // stream subscribes again: the earlier collection, which would poll on, ends here.
        metadataJob?.cancel()
        metadataJob = launch {
            MetadataRepository.fetchMetadataFlow(
                    nativePlayer,
                    currentPlayable!!.objectId,
                    CountryPreferences.countryCode,
                    PreferencesHelpers.getDeviceToken(MyApplication.getInstance()))
                    .collect { processNewMetadata(it.toSessionInfo(), it.itunesSongId) }
        }
    }

    private fun unsubscribeMetadataEvents() {
        metadataJob?.cancel()

        lastReceivedMetadata = null
    }

    private fun processNewMetadata(response: MusicMetadata, songId: Long) {
        // The same song again changes nothing.
        if (response == lastReceivedMetadata) return
        // The song that played until now ended by itself.
        reportSongEvent(false)
        lastReceivedMetadata = response
        lastSongId = songId
        lastMetadataDate = DateTimeHelpers.getCurrentDate()

        // send metadata to UI
        sendMetadataToView(response)
    }

    private fun reportSongEvent(actionTaken: Boolean) {
        val metadata = lastReceivedMetadata ?: return
        val radio = currentPlayable as? Radio ?: return
        if (metadata.isEmpty) return
        songEventsDatabase.reportEvent(MyApplication.getInstance().daoSession, radio.id, lastSongId,
                metadata.rawMetadata, actionTaken, lastMetadataDate)
    }

    private fun sendMetadataToView(metadata: MusicMetadata) {
        // Launched in the presenter scope, so a pending update is dropped once onDestroy cancels
        // job.
        launch(NATIVE_PLAYER_DISPATCHER) {
            val currentPosition = nativePlayer.getCurrentPosition()
            withContext(VIEW_DISPATCHER) {
                updateView(currentPlayerState(), currentPosition, metadata)
            }
        }
    }
    //endregion

    //region Tasks
    private fun playUnavailableWarning(station: Radio) {
        launch(VIEW_DISPATCHER) {
            updateView(PlayerState.ERROR, 0, null, ErrorState.PLAYABLE_UNAVAIALBLE)
        }

        launch {
            unavailableSound.playWarning()

            playSuggestedRadio(station)
        }
    }

    /**
     * Plays a random available radio related to the one that failed.
     */
    private fun playSuggestedRadio(failedRadio: Radio) {
        launch {
            val daoSession = MyApplication.getInstance().daoSession
            val radioId = failedRadio.id
            val countryId = failedRadio.countryId

            // At most 5 related radios are fetched, and unavailable ones are dropped, so the
            // chosen suggestion does not loop back into playUnavailableWarning.
            val suggestions = Radio.getByGenres(daoSession, radioId, countryId, 5)
                    .filter { !it.isUnavailable }

            // If every related radio is unavailable, nothing else is played.
            if (suggestions.isNotEmpty()) {
                prepareAndPlay(suggestions.random())
            }
        }
    }
    //endregion

    fun toggleCurrentFavorite(receiver: ResultReceiver?) {
        // Captured before launching so a playable change meanwhile cannot toggle a different item;
        // with no playable the receiver is never answered.
        val playable = currentPlayable ?: return

        launch {
            val isFavorite = recentFavoritesDatabase.toggleFavoriteSync(playable as UserSelectable)

            // Result code 1 means it is now a favorite, 0 means it is not.
            receiver?.send(if (isFavorite) 1 else 0, null)
        }
    }

    /**
     * Sets the favourite state of the current item (the session's favourite action).
     */
    fun setCurrentIsFavorite(isFavorite: Boolean) {
        val playable = currentPlayable as? UserSelectable ?: return

        launch {
            if (recentFavoritesDatabase.isFavorite(playable) != isFavorite) {
                recentFavoritesDatabase.toggleFavoriteSync(playable)
            }
        }
    }

}
