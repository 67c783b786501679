/*
 * Runs a media browser service that exposes one MediaSessionCompat to media controllers and browse
 * clients such as car head units. Transport commands reach the inner MediaSessionCallback, which
 * forwards them to a MediaService2Presenter that is given this service as its MediaService2View.
 * The presenter calls back through initMediaSession and updateView, which rebuild the session's
 * playback state from the shared playbackStateBuilder, refresh its metadata, and choose which
 * notification to show. Browse and search requests go to a CarMediaBrowser, and only callers
 * accepted by the PackageValidator get a browsable root. onCreate must build the session before
 * anything that needs its token, and onDestroy tears the same pieces down again.
 */
package com.garlano.ituner.media.service2

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager

import com.garlano.itunerlib.R
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.player.LocalRemotePlayerImpl
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManagerImpl
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.garlano.ituner.media.service2.dependencies.quality.RadioStatisticsRepositoryImpl
import com.garlano.ituner.media.service2.dependencies.radiobroadcasters.CrpPeruModifier
import com.garlano.ituner.media.service2.dependencies.radiobroadcasters.NoopModifier
import com.garlano.ituner.media.service2.dependencies.radiobroadcasters.StreamModifier
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifierImpl
import com.garlano.ituner.media.service2.dependencies.streams.StreamSelectorImpl
import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistStreamParser
import com.garlano.ituner.media.service2.dependencies.timestatistics.UpdatePlayTimeUseCaseImpl
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSoundImpl
import com.garlano.ituner.media.service2.dependencies.volume.VolumeObserver
import com.garlano.ituner.media.service2.mediabrowser.CarMediaBrowser
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper
import com.garlano.ituner.media.service2.notification.MediaServiceNotificationManager
import com.garlano.ituner.media.service2.queue.PlaybackQueueManager
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.ituner.media.service2.state.toAndroid
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetLastHeardStationUseCase
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.ituner.usecases.volume.VolumeController
import com.garlano.ituner.utils.UserSleepTimerUseCase
import com.garlano.android.showToast
import com.garlano.ituner.analytics2.AnalyticsManagerProvider
import com.garlano.ituner.usagetracker.AppUsageTrackerModuleImpl
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class MediaService2 : MediaBrowserServiceCompat(), MediaService2View {

    companion object {
        /**
         * Bundle key read in onPlayFromMediaId; its string value, or "" when absent, is passed to
         * prepareAndPlay as the statistics argument.
         */
        const val EXTRA_KEY_STATISTICS = "tordato.STATISTICS"
        const val STATISTICS_OPEN_HOME_TAB_FORMAT = "HOMETAB:%s"
        const val STATISTICS_OPEN_REGION_DETAIL_FORMAT = "RADIOLIST:%s"
        const val STATISTICS_OPEN_SEARCH = "SEARCH"
        /**
         * The add and remove strings are the only custom actions that onCustomAction handles, and
         * updateIsFavoriteMediaSession strips both before adding a fresh one.
         */
        private const val CUSTOM_ACTION_ADD_FAVORITE = "com.tordato.player.actions.ADD_FAVORITE"
        private const val CUSTOM_ACTION_REMOVE_FAVORITE = "com.tordato.player.actions.REMOVE_FAVORITE"
        const val SLEEP_TIMER_NOTIFICATION_ID = 3
        /**
         * A custom session command that onCommand answers by calling processPlayAlarm; no other
         * command string is handled.
         */
        const val COMMAND_PLAY_ALARM = "COMMAND_PLAY_ALARM"
        /**
         * Maps the favourite state the button should produce to its action string: true gives the
         * add action, false gives the remove action.
         */
        @JvmStatic
        fun customActionFavorite(isFavorite:Boolean) = if (isFavorite) CUSTOM_ACTION_ADD_FAVORITE else CUSTOM_ACTION_REMOVE_FAVORITE
    }

    /**
     * packageValidator is set in onCreate and cleared in onDestroy, so the non-null assertion
     * relies on the service being between those two calls.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        val isKnownCaller = packageValidator!!.isKnownCaller(clientPackageName, clientUid)

        // Known callers may browse and search; the root hints ask for list-style items.
        if (isKnownCaller) {
            val extras = Bundle()

            extras.putInt(
                androidx.media.utils.MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_BROWSABLE,
                androidx.media.utils.MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM
            )
            extras.putInt(
                androidx.media.utils.MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_PLAYABLE,
                androidx.media.utils.MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM
            )
            extras.putBoolean(
                androidx.media.utils.MediaConstants.BROWSER_SERVICE_EXTRAS_KEY_SEARCH_SUPPORTED,
                true
            )

            // "__ROOT__" is the parent id that CarMediaBrowser.loadNode receives when a known
            // client first asks for the root's children.
            return BrowserRoot("__ROOT__", extras)
        }

        // Unknown callers get an empty root.
        return BrowserRoot("__EMPTY__", null)
    }

    /**
     * loadNode answers through a callback, so detach() tells MediaBrowserServiceCompat that the
     * result will arrive later. Without it, returning before sendResult makes the library throw.
     * If sending fails, the error is logged and the client receives an error result instead of
     * hanging.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()

        carMediaBrowser!!.loadNode(parentId) { items ->
            try {
                result.sendResult(items?.toMutableList())
            } catch (t: Throwable) {
                Timber.e(t, "Unexpected error loading children")
                result.sendError(null)
            }
        }

        // Records the most recently requested node, whichever client asked for it.
        // onPlayFromMediaId later maps this id to the playlist that is passed on as the play
        // origin.
        latestParentId = parentId
    }

    /**
     * Follows the same detach-then-callback pattern as onLoadChildren, but sends the search
     * results that CarMediaBrowser produces for the query.
     */
    override fun onSearch(query: String, extras: Bundle?, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()

        carMediaBrowser?.search(query) { items ->
            try {
                result.sendResult(items?.toMutableList())
            } catch (t: Throwable) {
                Timber.e(t, "Unexpected error executing search")
                result.sendError(null)
            }
        }
    }

    /**
     * Order matters: the session is created first because the notification manager and
     * sessionToken both need its token. The volume observer forwards changes through presenter?.,
     * so any change that arrives before createPresenter runs is dropped. The session is only made
     * active once the presenter exists.
     */
    override fun onCreate() {
        super.onCreate()

        Timber.d("Creating service...")
        FirebaseCrashlytics.getInstance().log("MediaService onCreate() begin")

        createMediaSession()
        createNotificationManager(mediaSessionCompat!!.sessionToken)
        carMediaBrowser = CarMediaBrowser(
            this,
            appContentRepository,
            SearchRepositoryImpl,
            getLocation
        )
        packageValidator = PackageValidator(this, R.xml.allowed_media_browser_callers)
        registerVolumeObserver()
        createPresenter()

        // Setting sessionToken publishes the session to browser clients, and
        // MediaBrowserServiceCompat expects it to be set during onCreate.
        sessionToken = mediaSessionCompat!!.sessionToken

        mediaSessionCompat!!.isActive = true

        // The presenter starts its session setup right away only when the remote-config flag below
        // is true. Otherwise onServiceCreated is not called here.
        if (shouldInitMediaSessionAutomatically) {
            presenter!!.onServiceCreated()
        }

        subscribeEqualizerChanges()

        FirebaseCrashlytics.getInstance().log("MediaService onCreate() end")
    }

    /**
     * Shuts the service down roughly in the reverse order of onCreate. The session callback is
     * cleared before release so that no further transport command reaches the presenter, and any
     * pending sleep timer is cancelled last.
     */
    override fun onDestroy() {
        super.onDestroy()

        FirebaseCrashlytics.getInstance().log("MediaService onDestroy() begin")

        unsubscribeEqualizerChanges()
        unregisterVolumeObserver()
        presenter!!.onDestroy()
        notificationHelper!!.destroyNotification()
        mediaSessionCompat!!.isActive = false
        mediaSessionCompat!!.setCallback(null)
        mediaSessionCompat!!.release()
        carMediaBrowser = null
        packageValidator = null

        stopSleepTimer()
        Timber.d("onDestroy: Presenter stopped, and MediaSession released")

        FirebaseCrashlytics.getInstance().log("MediaService onDestroy() end")
    }

    /**
     * Media-button intents (the notification's buttons, the sleep timer's stop) reach the
     * service through MediaButtonReceiver; they are handed to the session's callback.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // handleIntent extracts a media-button KeyEvent from the intent and dispatches it to the
        // session, which ends up in MediaSessionCallback. Intents without a media-button action
        // are ignored by it.
        MediaButtonReceiver.handleIntent(mediaSessionCompat, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        FirebaseCrashlytics.getInstance().log("MediaService onTaskRemoved() was called")
        super.onTaskRemoved(rootIntent)
        // Stops the service when the app's task is removed, so playback does not outlive the task.
        stopSelf()
    }

    /**
     * These fields are filled in onCreate. presenter, carMediaBrowser and packageValidator are
     * then read through either ?. or !!, depending on the caller.
     */
    private var presenter: MediaService2Presenter? = null
    private var volumeContentObserver: VolumeObserver? = null
    private var mediaSessionCompat: MediaSessionCompat? = null
    private var notificationHelper: ForegroundNotificationHelper? = null
    private var carMediaBrowser: CarMediaBrowser? = null
    private var packageValidator: PackageValidator? = null
    private var latestParentId: String? = null

    private val getLocation by lazy { GetLastLocationAny }
    /**
     * A single UserContentRepository instance is shared by appContentRepository and by the
     * RecentFavoritesUseCase built in createPresenter.
     */
    private val userContentRepository by lazy { UserContentRepository() }
    private val appContentRepository: AppContentRepository by lazy {
        AppContentRepository(
            CountryContentRepository(getLocation),
            userContentRepository
        )
    }

    /**
     * Re-read from Firebase Remote Config on every access. Only values that come from the remote
     * or default source count. A static value (the key is absent) gives false, and so does a value
     * that asBoolean cannot parse, because runCatching turns the parse exception into false.
     */
    private val shouldInitMediaSessionAutomatically: Boolean
        get() {
            val config = FirebaseRemoteConfig.getInstance()
            val value = config.getValue("SHOW_MINI_PLAYER_V2")
            val source = value.source
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                return runCatching { value.asBoolean() }.getOrDefault(false)
            }
            return false
        }

    /**
     * Registered in onCreate for the equalizer-changed event. It re-reads the preset preference,
     * with "-1" when unset, and hands it to the presenter as a Short. It does nothing if the
     * presenter does not exist yet.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) return
            if (intent.action != "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED") return
            val preset = PreferencesHelpers.getStringSetting(
                context, R.string.pref_key_eq, "-1"
            )
            presenter?.setEqualizerPreset(preset.toShort())
        }
    }

    // region Initialization
    private fun createMediaSession() {
        // Also initialises the two lateinit builders that every later state update reuses. The
        // initial state is STATE_NONE, with position -1 (unknown) and speed 0. Its actions are
        // computed for state 0, which yields only play-from-media-id and play-from-search. The
        // session stays inactive until onCreate activates it.
        mediaSessionCompat =
            MediaSessionCompat(this, "MediaService2").apply {
                isActive = false
                setCallback(MediaSessionCallback())
                playbackStateBuilder = PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_NONE, -1, 0f)
                    .setActions(getPlaybackStateActions(0, false, false))
                mediaMetadataBuilder = MediaMetadataCompat.Builder()

                setPlaybackState(playbackStateBuilder.build())

                val extras = Bundle(2)
                // These extras ask system media UIs to keep space for the previous and next
                // buttons even when those actions are absent, so the layout does not shift when
                // hasPrevious or hasNext changes.
                extras.putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true)
                extras.putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
                setExtras(extras)

                // Activity opened when the user taps the session.
                setSessionActivity(launchIntent)
            }
    }

    /**
     * Builds the PendingIntent for the package's launcher activity, with request code 0.
     * FLAG_IMMUTABLE is added from API 23, where it exists. The result is null when there is no
     * package manager or no launch intent.
     */
    private val launchIntent: PendingIntent?
        get() {
            val pm: PackageManager? = packageManager
            if (pm != null) {
                val launchIntent = pm.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    return PendingIntent.getActivity(
                        this@MediaService2,
                        0,
                        launchIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            PendingIntent.FLAG_IMMUTABLE
                        else 0
                    )
                }
            }
            return null
        }

    private fun createNotificationManager(token: MediaSessionCompat.Token) {
        val mediaServiceNotificationManager = MediaServiceNotificationManager(this, token)
        notificationHelper = ForegroundNotificationHelper(
            this,
            mediaServiceNotificationManager
        )
    }

    /**
     * An equalizer failure is logged and swallowed, so the presenter is still built with a working
     * player. The player starts on the preset stored in preferences. appUsageTrackerModule is
     * shared between the presenter and UpdatePlayTimeUseCaseImpl. CrashReporterImpl is passed both
     * directly and inside VolumeController.
     */
    private fun createPresenter() {
        val instance = MyApplication.getInstance()
        val appUsageTrackerModule = AppUsageTrackerModuleImpl()
        val analyticsManager = AnalyticsManagerProvider.getAnalyticsManager(instance)
        val player = LocalRemotePlayerImpl.create(this).apply {
            try {
                initEqualizer()
                setEqualizerPreset(getEqualizerCurrentPreset())
            } catch (t: Throwable) {
                Timber.e(t, "Error initializing equalizer")
            }
        }
        presenter = MediaService2Presenter(
            this,
            PlaybackQueueManager(),
            PlayableContentRepository(),
            appContentRepository,
            player,
            StreamSelectorImpl(PlaylistStreamParser),
            ReachabilityVerifierImpl(this),
            CrashReporterImpl,
            AudioFocusManagerImpl(this),
            RecentFavoritesUseCase(
                userContentRepository,
                PodcastsRepository.getInstance(),
                instance.analyticsManager
            ),
            UnavailableSoundImpl(this),
            appUsageTrackerModule,
            UpdatePlayTimeUseCaseImpl(
                appUsageTrackerModule,
                analyticsManager
            ),
            RadioStatisticsRepositoryImpl(),
            buildStreamModifier(),
            analyticsManager,
            VolumeController(CrashReporterImpl)
        )
    }

    /**
     * The comparison ignores case. Only a build whose package name matches this literal gets
     * CrpPeruModifier; every other build gets NoopModifier.
     */
    private fun buildStreamModifier(): StreamModifier {
        return if (packageName.equals("com.tordato.radios.pe", ignoreCase = true)) {
            CrpPeruModifier(application)
        } else NoopModifier()
    }

    /**
     * onCreate runs on the main thread, so Looper.myLooper() is not null here. The observer
     * watches all of Settings.System, including descendant URIs. VolumeObserver decides which
     * changes matter, and the listener only forwards its result to the presenter.
     */
    private fun registerVolumeObserver() {
        val handler = Handler(Looper.myLooper()!!)
        volumeContentObserver = VolumeObserver(
            handler,
            application,
            VolumeObserver.VolumeChangeListener { volumeGain, isExceptional ->
                presenter?.onVolumeChanged(volumeGain, isExceptional)
            }
        )
        contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI, true,
            volumeContentObserver!!
        )
    }

    private fun unregisterVolumeObserver() {
        // Setting the field to null afterwards turns a repeated call into a no-op.
        volumeContentObserver?.let { contentResolver.unregisterContentObserver(it) }
        volumeContentObserver = null
    }

    /**
     * Puts the session into STATE_STOPPED (constant 1) with the current item's metadata, without a
     * duration or stream metadata. Actions for state 1 add ACTION_PLAY, and skips are never
     * offered because both flags are false. The favourite toggle is appended to the built state,
     * and the notification is not touched here.
     */
    override fun initMediaSession(currentItem: Playable, currentIsFavorite: Boolean) {
        playbackStateBuilder.setActions(getPlaybackStateActions(1, false, false))
            .setState(PlaybackStateCompat.STATE_STOPPED, -1, 0f).apply {
                build().apply {
                    customActions.add(getCustomActionFavorite(currentIsFavorite))
                    updateMediaSession(
                        this, MediaMetadataUtils.toMetadata(
                            this@MediaService2, mediaMetadataBuilder, currentItem, null, null
                        ).build()
                    )
                }
            }
    }
    // endregion

    // region Update

    override fun updateView(
        currentState: PlayerState,
        position: Long,
        hasPrevious: Boolean,
        hasNext: Boolean,
        currentItem: Playable?,
        currentIsFavorite: Boolean,
        duration: Long,
        streamIcyMetadata: MusicMetadata?,
        error: ErrorState,
        foregroundMode: Boolean
    ) {
        Timber.d("updateView(state=$currentState, position=$position, previous=$hasPrevious, next=$hasNext, playable=$currentItem, isFavorite=$currentIsFavorite, duration=$duration, metadata=$streamIcyMetadata, error=$error)")
        FirebaseCrashlytics.getInstance()
            .log("updateView(foreground=$foregroundMode, state=$currentState, position=$position, previous=$hasPrevious, next=$hasNext, playable=$currentItem, isFavorite=$currentIsFavorite, duration=$duration, metadata=$streamIcyMetadata, error=$error)")

        // Only PAUSED reports speed 0. Every other state, including STOPPED and CONNECTING,
        // reports speed 1 to controllers.
        val playbackSpeed = if (currentState == PlayerState.PAUSED) 0f else 1f
        val errorMsg = getErrorMessage(error)

        // The shared builder is mutated, so its actions, state and error stay in place for the
        // next build. This includes updateIsFavoriteMediaSession, which builds from whatever
        // updateView set last.
        playbackStateBuilder.setActions(getPlaybackStateActions(currentState.toAndroid(), hasPrevious, hasNext))
            .setState(currentState.toAndroid(), position, playbackSpeed)
            .setErrorMessage(error.toAndroid(), errorMsg)
            .build()
            .apply {
                customActions.add(getCustomActionFavorite(currentIsFavorite))

                // A null currentItem sets the session metadata to null, which clears what
                // controllers display.
                updateMediaSession(this, currentItem?.let { item ->
                    MediaMetadataUtils.toMetadata(
                        this@MediaService2,
                        mediaMetadataBuilder,
                        item,
                        duration,
                        streamIcyMetadata
                    ).build()
                })

                updateNotification(
                    currentState,
                    this@apply,
                    currentItem,
                    streamIcyMetadata,
                    foregroundMode
                )
            }

        // A toast appears every time updateView receives an error other than NONE, not only when
        // the error first changes.
        errorMsg?.let { showToast(this, it, android.widget.Toast.LENGTH_SHORT) }
    }

    override fun showAppRater() {
        // Only broadcasts the rater event; whichever receiver handles it decides whether the rater
        // is shown.
        EventsHelper.sendEvent(this, "com.garlano.mytuner.events.SHOW_RATER")
    }

    /**
     * This is a when expression over the enum, so it must stay exhaustive and a new ErrorState
     * constant will not compile until it is mapped here. GEOLOCATION_INVALID and
     * PLAYABLE_UNAVAIALBLE share one message.
     */
    private fun getErrorMessage(error: ErrorState): String? = when (error) {
        ErrorState.NONE -> null
        ErrorState.NETWORK_UNREACHABLE -> getString(R.string.TRANS_NETWORK_ERROR)
        ErrorState.GEOLOCATION_INVALID,
        ErrorState.PLAYABLE_UNAVAIALBLE -> getString(R.string.TRANS_PLAYER_LOCATION_ERROR)
        ErrorState.PLAYABLE_LOAD_ERROR -> getString(R.string.TRANS_PLAYER_ERROR)
    }

    private fun updateMediaSession(playbackState: PlaybackStateCompat, metadata: MediaMetadataCompat?) {
        // Requires a live session; after onDestroy the assertion would throw.
        val session = mediaSessionCompat!!
        session.setMetadata(metadata)
        session.setPlaybackState(playbackState)
    }

    private fun updateNotification(
        currentState: PlayerState, playbackState: PlaybackStateCompat,
        currentItem: Playable?, icyMetadata: MusicMetadata?, foregroundMode: Boolean
    ) {
        // No current item means there is nothing to show, so the notification is removed and any
        // sleep timer is cancelled, exactly as for STOPPED below.
        if (currentItem == null) {
            notificationHelper!!.destroyNotification()
            stopSleepTimer()
            return
        }

        val item = MediaMetadataUtils.toDisplayInfo(this, currentItem, icyMetadata)
        when (currentState) {
            PlayerState.PLAYING -> {
                FirebaseCrashlytics.getInstance()
                    .log("Will call showPlayingNotification()")
                notificationHelper!!.showPlayingNotification(playbackState, item)
            }

            // Paused in foregroundMode goes through showPlayingNotification, the same helper call
            // as PLAYING. Paused without foregroundMode uses showPausedNotification.
            PlayerState.PAUSED -> if (foregroundMode) {
                FirebaseCrashlytics.getInstance()
                    .log("Will call showPausedNotification(FOREGROUND)")
                notificationHelper!!.showPlayingNotification(playbackState, item)
            } else {
                FirebaseCrashlytics.getInstance().log(
                    "Will call showPausedNotification(NON-FOREGROUND)"
                )
                notificationHelper!!.showPausedNotification(playbackState, item)
            }

            PlayerState.CONNECTING -> {
                FirebaseCrashlytics.getInstance()
                    .log("Will call showLoadingNotification()")
                notificationHelper!!.showLoadingNotification(playbackState, item)
            }

            PlayerState.ERROR, PlayerState.IDLE -> {
                FirebaseCrashlytics.getInstance().log(
                    "Will call showPausedNotification(" +
                        "state = " + currentState + ")"
                )
                notificationHelper!!.showPausedNotification(playbackState, item)
            }

            PlayerState.STOPPED -> {
                notificationHelper!!.destroyNotification()
                stopSleepTimer()
            }

            else -> {}
        }
    }

    /** Builds the custom action that toggles the favourite state of the current item. */
    private fun getCustomActionFavorite(
        isFavorite: Boolean
    ): PlaybackStateCompat.CustomAction = PlaybackStateCompat.CustomAction.Builder(
        customActionFavorite(!isFavorite), getString(R.string.TRANS_HOME_HEADER_FAVORITES),
        if (isFavorite)
            R.drawable.mytuner_vec_star_filled
        else
            R.drawable.mytuner_vec_star
    ).build()

    /**
     * Reuses the last state stored in the builder and replaces only the favourite action. Both
     * action strings are removed first, so the state never carries two toggles. Example: after an
     * add tap, isFavorite is true, so the new action is the remove string with the filled star.
     * Metadata and the notification are left as they are.
     */
    private fun updateIsFavoriteMediaSession(isFavorite: Boolean) {
        mediaSessionCompat?.let {
            val playbackState = playbackStateBuilder.build()
            playbackState.customActions
                .removeIf { action ->
                    action.action.let {
                        it == CUSTOM_ACTION_ADD_FAVORITE || it == CUSTOM_ACTION_REMOVE_FAVORITE
                    }
                }
            playbackState.customActions.add(getCustomActionFavorite(isFavorite))
            it.setPlaybackState(playbackState)
        }
    }
    // endregion

    // region MiniPlayer logic

    private lateinit var mediaMetadataBuilder: MediaMetadataCompat.Builder
    /**
     * Both builders are assigned in createMediaSession. Reading either before then throws
     * UninitializedPropertyAccessException, and every later update mutates these same instances.
     */
    private lateinit var playbackStateBuilder: PlaybackStateCompat.Builder

    /**
     * Play-from-media-id and play-from-search are always offered; skip actions follow the flags
     * and the rest depends on the state. Example: STATE_PLAYING with hasPrevious false and hasNext
     * true gives the two play-from actions, SKIP_TO_NEXT, SEEK_TO, PAUSE and STOP. Any state
     * without its own branch gets PLAY, PAUSE and STOP.
     */
    private fun getPlaybackStateActions(
        currentState: Int, hasPrevious: Boolean,
        hasNext: Boolean
    ): Long {
        var actions: Long
        if (hasPrevious) {
            actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        } else {
            actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
        }
        if (hasNext) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        }
        when (currentState) {
            PlaybackStateCompat.STATE_NONE -> {}

            PlaybackStateCompat.STATE_STOPPED -> actions = actions or PlaybackStateCompat.ACTION_PLAY

            PlaybackStateCompat.STATE_PAUSED -> actions = actions or (PlaybackStateCompat.ACTION_PLAY
                or PlaybackStateCompat.ACTION_STOP)

            PlaybackStateCompat.STATE_PLAYING -> actions = actions or (PlaybackStateCompat.ACTION_SEEK_TO
                or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP)

            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING -> actions = actions or
                (PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP)

            else -> actions = actions or (PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE
                or PlaybackStateCompat.ACTION_STOP)
        }
        return actions
    }

    /**
     * A stored id of "0" means the last heard station is used. An id missing from the database
     * also falls back to it. If neither gives a radio with an id, nothing is played. The alarm
     * plays with null statistics and null origin.
     */
    private fun processPlayAlarm() {
        val appContext = application
        val selectedRadioId = PreferencesHelpers.getStringSetting(
            appContext, R.string.pref_key_alarm_radio,
            "0"
        )

        val radio = if (selectedRadioId == "0") {
            GetLastHeardStationUseCase()
        } else {
            Radio.getById(MyApplication.getInstance().daoSession, selectedRadioId.toLong())
                ?: GetLastHeardStationUseCase()
        }

        radio?.id?.let {
            presenter?.prepareAndPlay(MediaServiceMediaId.RadioId(it), null, null)
        }
    }

    /**
     * Called on destroy, when there is no current item, and on STOPPED. It cancels the timer
     * stored in the default shared preferences.
     */
    private fun stopSleepTimer() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        UserSleepTimerUseCase.cancelSleepTimer(this, prefs)
    }
    // endregion

    // region Equalizer logic
    private fun getEqualizerCurrentPreset(): Short {
        // Uses the same key and the same "-1" default as the broadcast receiver, so startup and
        // later changes read the preset the same way.
        val preset = PreferencesHelpers.getStringSetting(this, R.string.pref_key_eq, "-1")
        return preset.toShort()
    }

    private fun subscribeEqualizerChanges() {
        // Paired with unsubscribeEqualizerChanges in onDestroy; the receiver listens only for the
        // equalizer-preset event.
        EventsHelper.registerReceiver(
            this,
            broadcastReceiver,
            "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED"
        )
    }

    private fun unsubscribeEqualizerChanges() {
        EventsHelper.unregisterReceiver(this, broadcastReceiver)
    }

    // endregion

    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        /**
         * Only COMMAND_PLAY_ALARM triggers work. Any other command is logged and ignored, and the
         * ResultReceiver is never answered.
         */
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            Timber.d("onCommand() => $command")
            FirebaseCrashlytics.getInstance()
                .log("MediaService onCommand() begin => $command")

            when (command) {
                COMMAND_PLAY_ALARM -> processPlayAlarm()
            }

            FirebaseCrashlytics.getInstance()
                .log("MediaService onCommand() end => $command")
        }

        /**
         * Nothing plays when the media id cannot be parsed or when extras is null, because both
         * lets must pass before prepareAndPlay is called. The origin comes from the last node any
         * client loaded, not necessarily the node that listed this item.
         */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            Timber.d("onPlayFromMediaId() => $mediaId")
            FirebaseCrashlytics.getInstance()
                .log("MediaService onPlayFromMediaId() begin => $mediaId")

            MediaServiceMediaId.fromMediaId(mediaId)?.let { id ->
                extras?.let {
                    val statistics = it.getString(EXTRA_KEY_STATISTICS, "")

                    GlobalScope.launch(Dispatchers.IO) {
                    }

                    val origin = carMediaBrowser?.mapParentIdToPlaylist(latestParentId)
                    presenter?.prepareAndPlay(
                        id,
                        statistics,
                        origin
                    )
                    FirebaseCrashlytics.getInstance().log("MediaService onPlayFromMediaId() end => $mediaId")
                }
            }
        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            Timber.d("onPlayFromSearch() => \"$query\"")
            FirebaseCrashlytics.getInstance()
                .log("MediaService onPlayFromSearch() begin => $query")

            // A null query returns after the begin log, so the end log is skipped.
            query ?: return
            presenter?.prepareAndPlayFromSearch(query)

            FirebaseCrashlytics.getInstance().log("MediaService onPlayFromSearch() end => $query")
        }

        /**
         * This and the transport methods below only forward to the presenter with ?., so commands
         * that arrive while there is no presenter are dropped.
         */
        override fun onPlay() {
            Timber.d("onPlay()")
            FirebaseCrashlytics.getInstance().log("MediaService onPlay() begin")

            presenter?.play()

            FirebaseCrashlytics.getInstance().log("MediaService onPlay() end")
        }

        override fun onPause() {
            FirebaseCrashlytics.getInstance().log("MediaService onPause() begin")
            Timber.d("onPause()")

            presenter?.pause()

            FirebaseCrashlytics.getInstance().log("MediaService onPause() end")
        }

        override fun onStop() {
            Timber.d("onStop()")

            FirebaseCrashlytics.getInstance().log("MediaService onStop() begin")
            presenter?.stop()
            FirebaseCrashlytics.getInstance().log("MediaService onStop() end")
        }

        override fun onSeekTo(pos: Long) {
            Timber.d("onSeekTo($pos)")

            presenter?.seekTo(pos)
        }

        override fun onSkipToNext() {
            Timber.d("onSkipToNext()")

            presenter?.skipToNext()
        }

        override fun onSkipToPrevious() {
            Timber.d("onSkipToPrevious()")

            presenter?.skipToPrevious()
        }

        /**
         * The presenter is updated first, and then the session's toggle is refreshed directly,
         * without waiting for updateView. Unknown action strings fall through the when and are
         * ignored.
         */
        override fun onCustomAction(action: String?, extras: Bundle?) {
            Timber.d("onCustomAction() => $action")

            action ?: return

            when (action) {
                CUSTOM_ACTION_ADD_FAVORITE -> {
                    presenter?.setCurrentIsFavorite(true)
                    updateIsFavoriteMediaSession(true)
                }

                CUSTOM_ACTION_REMOVE_FAVORITE -> {
                    presenter?.setCurrentIsFavorite(false)
                    updateIsFavoriteMediaSession(false)
                }
            }
        }
    }
}
