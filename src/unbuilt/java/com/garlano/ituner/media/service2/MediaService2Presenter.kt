package com.garlano.ituner.media.service2

import android.os.ResultReceiver
import android.util.Log

import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.player.listeners.PlayerStateListener
import com.garlano.ituner.media.player.listeners.RemoteConnectionListener
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocks
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.ituner.media.service2.dependencies.database.RecentFavoritesDatabase
import com.garlano.ituner.media.service2.dependencies.database.SongEventsDatabase
import com.garlano.ituner.media.service2.dependencies.equalizer.EqualizerPreferencesListener
import com.garlano.ituner.media.service2.dependencies.metadata.MetadataResponse
import com.garlano.ituner.media.service2.dependencies.metadata.RxMasterMetadataObservable
import com.garlano.ituner.media.service2.dependencies.metadata.toLegacyMusic
import com.garlano.ituner.media.service2.dependencies.metadata.toMusicMetadata
import com.garlano.ituner.media.service2.dependencies.preferences.PreferencesModule
import com.garlano.ituner.media.service2.dependencies.quality.StreamQualityReporter
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityListener
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifier
import com.garlano.ituner.media.service2.dependencies.streams.StreamSelector
import com.garlano.ituner.media.service2.dependencies.timestatistics.PlayTimeStatistics
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSound
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaService2Presenter(
        private var view: MediaService2View,
        private val nativePlayer: LocalRemotePlayer,
        private val streamSelector: StreamSelector,
        private val reachabilityVerifier: ReachabilityVerifier,
        private val deviceLocks: DeviceLocks,
        private val crashReporter: CrashReporter,
        private val equalizerPreferencesListener: EqualizerPreferencesListener,
        private val audioFocusManager: AudioFocusManager,
        private val recentFavoritesDatabase: RecentFavoritesDatabase,
        private val songEventsDatabase: SongEventsDatabase,
        private val unavailableSound: UnavailableSound,
        private val preferencesModule: PreferencesModule,
        private val playTimeStatistics: PlayTimeStatistics,
        private val streamQualityReporter: StreamQualityReporter
) : CoroutineScope {

    //region Privates
    private var currentPlayable: Playable? = null
    private var lastReceivedMetadata: MetadataResponse? = null
    /**
     * Null means play() must select a stream; non-null means play() resumes it.
     */
    private var lastLoadedStream: StreamSelector.LoadResult? = null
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

    private inner class PresenterPlayerListener : PlayerStateListener {

        override fun onPrepared() {
            Log.d(TAG, ">>> onPrepared()")

            // Read on the callback thread before any coroutine starts, so the decision reflects
            // the player state at preparation time.
            val isPlaying = nativePlayer.isPlaying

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
                view.closeProgress()
                view.showPlayerControls()
            }
        }

        override fun onBufferingUpdate(status: Int) {}

        override fun onSeekComplete() {
            val currentPosition = nativePlayer.currentPosition
            val duration = nativePlayer.duration

            launch(VIEW_DISPATCHER) {
                // update progress bar
                view.updateProgress(currentPosition, duration)

                val state = MediaServicePlayerState(
                        playerState = nativePlayer.playerState,
                        playingLoadErrorSince = nativePlayer.playingLoadErrorSince
                )

                view.updateView(state, currentPlayable, currentPosition, lastReceivedMetadata)
            }

        }

        override fun onError(playerTag: String, type: Int, code: Int) {
            Log.d(TAG, ">>> onError(tag=$playerTag  type=$type  code=$code)")

            // Locks and focus are released first; a geolocation error stops the search and is not
            // reported as a player error.
            launch {
                runPostStreamTasks(false)


                if (type != LocalRemotePlayer.ERROR_TYPE_GEOLOCATION) {
                    crashReporter.recordStreamPlayerError(playerTag, type, code)
                    unavailableSound.playWarning()
                    tryNextStream()
                } else {
                    showGeolocationError()
                }
            }

        }

        /**
         * WARNING: We might be in an different thread than the VIEW_DISPATCHER here.
         */
        override fun onPlayPauseChanged(isPlaying: Boolean) {
            Log.d(TAG, ">>> onPlayPauseChanged() => $isPlaying")

            // State is read on the player dispatcher, then handed to the view dispatcher; the
            // nested launch stays under the same job.
            launch(NATIVE_PLAYER_DISPATCHER) {
                val state = MediaServicePlayerState(
                        playerState = nativePlayer.playerState,
                        playingLoadErrorSince = nativePlayer.playingLoadErrorSince
                )

                val currentPosition = nativePlayer.currentPosition

                launch(VIEW_DISPATCHER) {
                    view.updateView(state, currentPlayable, currentPosition, lastReceivedMetadata)
                }
            }
        }

        /**
         * A finished stream is handled like a failed one: warn and load the next candidate.
         */
        override fun onCompletion() {
            launch(BACKGROUND_DISPATCHER) {
                unavailableSound.playWarning()
                tryNextStream()
            }
        }
    }

    private inner class PresenterRemoteListener : RemoteConnectionListener {

        override fun onConnectionChanged(connected: Boolean, usingRemote: Boolean) {
            launch(BACKGROUND_DISPATCHER) {

                // update preferences
                preferencesModule.remoteDevicesPlugged = connected
            }
        }
    }

    private inner class OnFocusChanged : AudioFocusManager.OnFocusListener {

        override fun onFocusGained() {
            launch {

                // check if stream was active
                if (nativePlayer.isReady() && wasPlayingWhenFocusLost) {
                    // Cleared before resuming so a repeated focus gain cannot resume twice.
                    wasPlayingWhenFocusLost = false
                    nativePlayer.restoreVolume()
                    resumePlayer()
                }
            }
        }

        override fun onFocusLost() {
            launch(NATIVE_PLAYER_DISPATCHER) {
                when {
                    // With volume control enabled the player keeps playing at lower volume;
                    // otherwise it is paused and flagged so onFocusGained can resume it.
                    audioFocusManager.isVolumeControlEnabled -> nativePlayer.lowerVolume()
                    nativePlayer.isReady() && nativePlayer.isPlaying() -> {
                        wasPlayingWhenFocusLost = true
                        nativePlayer.pause()
                    }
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
        nativePlayer.setRemoteConnectionListener(PresenterRemoteListener())

        // configure equalizer
        equalizerPreferencesListener.subscribe { newValue -> nativePlayer.changeEqualizerPreset(newValue) }
    }
    //endregion

    //region Deinitialization
    fun onDestroy() {
        // Listeners are cleared before stop and release so callbacks fired by them don't reach the
        // presenter after its scope is cancelled.
        unavailableSound.release()

        equalizerPreferencesListener.unsubscribe()

        audioFocusManager.abandonFocus()

        compositeDisposable.clear()

        job.cancel()

        deviceLocks.release()

        nativePlayer.setRemoteConnectionListener(null)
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
        preferencesModule.lastHeardStation = currentPlayable!!

        // register this component as audio focus listener
        wasPlayingWhenFocusLost = false
        // The flag is cleared first so a value left from the previous playable cannot trigger a
        // resume.
        audioFocusManager.requestFocus(onFocusChanged)
    }

    private fun runPostStreamTasks(isSuccess: Boolean) {
        if (isSuccess) {
            // Inform stream quality says end with success
            streamQualityReporter.reportPlayableEndWithSuccess()

            // Send song event indicating it finished
            sendAppSongEvent(lastReceivedMetadata, finished = true)
        }

        // Release device locks
        deviceLocks.release()

        // Stop & update time statistics
        playTimeStatistics.timerStopAndSync()

        // Say it wasn't playing when audio focus was lost
        wasPlayingWhenFocusLost = false

        // Reset audio focus listener
        audioFocusManager.abandonFocus()
    }
    //endregion

    //region Geolocation
    private fun showGeolocationError() {
        launch(VIEW_DISPATCHER) {
            view.updateView(
                    MediaServicePlayerState(-1, 0),
                    currentPlayable,
                    0,
                    null
            )

            view.showGeolocationError()
        }
    }
    //endregion

    //region Reachability Methods
    private fun testNetworkReachability() {
        reachabilityVerifier.verify(object : ReachabilityListener {
            override fun onNetworkReachable() {
                // Called on whichever thread the verifier uses; there is no dispatcher switch
                // here.
                view.showNetworkReachability(true)
            }

            override fun onNetworkUnreachable() {
                view.showNetworkReachability(false)
            }

        })
    }
    //endregion

    //region Player Methods
    private fun registerPlayerListener() = nativePlayer.setStateListener(playerListener)

    private fun unregisterPlayerListener() = nativePlayer.setStateListener(null)

    private fun onPlaySuccess() {
        subscribeMetadataEvents()

        // increment num successful plays
        preferencesModule.incrementSessionSuccessfulPlayCount()

        // start statistics
        playTimeStatistics.timerStart()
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

            val isLocationPermited = AppSettingsManager.getInstance()
                    .isGeolocationPermited(currentPlayable)

            if (!isLocationPermited) {
                showGeolocationError()
                return@launch
            }

            // Unavailable radios never reach play(); a warning plays and a related station is
            // tried instead.
            if (playable is Radio && playable.isStatusUnavailable) {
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
            runPreStreamTasks()

            // load a stream when none is loaded yet, else resume the loaded one
            if (lastLoadedStream == null) {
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
            // active stream.
            if (nativePlayer.isPlaying()) {
                // update wake locks
                deviceLocks.release()

                // pause player
                withContext(NATIVE_PLAYER_DISPATCHER) {
                    if (nativePlayer.isReady()) {
                        nativePlayer.pause()
                    }
                }

                // stop time statistics
                playTimeStatistics.timerStopAndSync()
            }
        }
    }

    private fun resumePlayer() {
        launch(NATIVE_PLAYER_DISPATCHER) {
            // Unavailable radios are never resumed, even if a stream was loaded earlier.
            if (currentPlayable is Radio && (currentPlayable as Radio)
                            .isStatusUnavailable) {
                return@launch
            }

            // update wake locks
            deviceLocks.acquire()

            // resume player
            nativePlayer.play()

            // update UI
            val currentPosition = nativePlayer.currentPosition
            val duration = nativePlayer.duration

            launch(VIEW_DISPATCHER) {
                view.updateProgress(currentPosition, duration)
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
                playTimeStatistics.timerStopAndSync()
            }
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

                if (nativePlayer.isReady()) {
                    nativePlayer.pause()
                }

                wasPlaying
            }

            // Must run before unsubscribeMetadataEvents, because the success path sends the
            // finished song event from lastReceivedMetadata, which that call sets to null.
            runPostStreamTasks(wasPlaying)

            unsubscribeMetadataEvents()
        }
    }
    //endregion

    //region Stream Methods
    private suspend fun tryNextStream() {
        // Cleared up front so a failed or unhandled result leaves no stale stream for play() to
        // resume.
        lastLoadedStream = null

        val result = streamSelector.loadNextStream(object : StreamSelector.OnSelectorEvent {

            override fun onBeginSelector() {
                // Throws if currentPlayable is null; callers set it before any stream is loaded.
                streamQualityReporter.reportPlayableBegin(currentPlayable!!)
            }

            override fun onBeginReadingWrapper(wrapper: StreamWrapper) {
                streamQualityReporter.reportWrapperBegin(wrapper)
            }

            override fun onEndReadingWrapper(wrapper: StreamWrapper) {
                streamQualityReporter.reportWrapperError()
            }

        })

        // Only result types 0 and 1 are handled; any other value leaves lastLoadedStream null and
        // does nothing else.
        when (result.resultType) {
            0 -> {
                lastLoadedStream = result

                withContext(NATIVE_PLAYER_DISPATCHER) {
                    // Preparing the source leads to onPrepared, which either starts statistics and
                    // metadata or tries the following stream.
                    playStream(result.selectedStream)
                }
            }

            1 -> {
                lastLoadedStream = null

                runPostStreamTasks(false)

                streamQualityReporter.reportPlayableParseError()

                preferencesModule.disableRaterPopup()

                withContext(VIEW_DISPATCHER) {
                    // Same idle state used for geolocation and unavailable errors, with position 0
                    // and no metadata.
                    view.updateView(
                            MediaServicePlayerState(-1, 0),
                            currentPlayable,
                            0,
                            null
                    )
                }
            }
        }
    }

    private fun playStream(stream: String) {
        val context = MyApplication.getInstance().applicationContext
        val playable = currentPlayable!!

        val stationName = playable.getTitle(context).toString()
        val trackName = playable.getSubTitle(context).toString()
        val imageUrl = playable.getImageURL(true)

        val itemInfo = LocalRemotePlayer.ItemInfo(
                stream, playable.isSeekable,
                stationName, trackName, imageUrl)
        nativePlayer.prepareDataSource(itemInfo)
    }
    //endregion

    //region Metadata/Album Art Methods
    private fun subscribeMetadataEvents() {
        // Metadata is only observed when playing locally; with a remote device nothing is
        // subscribed.
        if (!nativePlayer.isUsingLocalPlayer) return // do not use metadata coming from another device

        val subscription = RxMasterMetadataObservable
                .observeMetadata(
                        nativePlayer,
                        currentPlayable!!.getObjectId(),
                        Preferences.getDefaultCountryCode())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { metadata -> processNewMetadata(metadata) }

        // Subscriptions are disposed only by unsubscribeMetadataEvents and onDestroy.
        compositeDisposable.add(subscription)
    }

    private fun unsubscribeMetadataEvents() {
        compositeDisposable.clear()

        lastReceivedMetadata = null
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this is created after
     * init; init never touches it, and anything init uses must be declared above init.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Runs on an RxJava io thread, not on a presenter dispatcher, so lastReceivedMetadata is
     * written from that thread.
     */
    private fun processNewMetadata(response: MetadataResponse) {
        lastReceivedMetadata = response

        // update recents with the current song
        recentFavoritesDatabase.createRecent(
                response.toLegacyMusic() as UserSelectable
        )

        // indicate that this wrapper has metadata
        if (!response.isEmpty) {
            streamQualityReporter.reportWrapperHasMetadata()
        }

        // Send song event
        sendAppSongEvent(response, finished = false)

        // send metadata to UI
        val metadata = response.toMusicMetadata()
        sendMetadataToView(metadata)
    }

    private fun sendAppSongEvent(metadata: MetadataResponse?, finished: Boolean) {
        // No metadata means no event, and only Radio playables report song events.
        if (metadata == null) return

        (currentPlayable as? Radio)?.let { station ->
            songEventsDatabase.reportEvent(
                    MyApplication.getInstance().daoSession,
                    station.objectId,
                    metadata.itunesSongId,
                    metadata.rawMetadata,
                    finished,
                    metadata.requestDate
            )

        }
    }

    private fun sendMetadataToView(metadata: MusicMetadata) {
        // Launched in the presenter scope, so a pending update is dropped once onDestroy cancels
        // job.
        launch(NATIVE_PLAYER_DISPATCHER) {
            withContext(VIEW_DISPATCHER) {
                view.metadataUpdated(metadata, currentPlayable)
            }
        }
    }
    //endregion

    //region Tasks
    private fun playUnavailableWarning(station: Radio) {
        launch(VIEW_DISPATCHER) {
            view.updateView(MediaServicePlayerState(-1, 0), currentPlayable, 0, null)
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
            val radioId = failedRadio.getId()
            val countryId = failedRadio.getCountry()

            // At most 5 related radios are fetched, and unavailable ones are dropped, so the
            // chosen suggestion does not loop back into playUnavailableWarning.
            val suggestions = Radio.getRelated(daoSession, radioId, countryId, 5)
                    .filter { !it.isStatusUnavailable }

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
            val isFavorite = playable.toggleFavorite(MyApplication.getInstance().daoSession)

            // Result code 1 means it is now a favorite, 0 means it is not.
            receiver?.send(if (isFavorite) 1 else 0, null)
        }
    }

}
