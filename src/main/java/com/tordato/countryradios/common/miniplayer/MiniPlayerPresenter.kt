/*
 * Binds the mini-player view to the media session and app state. attach connects the
 * MediaBrowserConnection, observes the application's current-radio LiveData, registers a billing
 * listener and a broadcast receiver, and starts a once-per-second subtitle refresh; dispose undoes
 * each of these, so the two calls go in pairs. Session callbacks, LiveData changes and location
 * broadcasts all lead to refreshPlayerState. It reads the controller's metadata and playback
 * state, falling back to the current radio, and pushes icons, text, animations and visibility to
 * the view. Clicks come back through the ActionsListener set in init and become transport
 * controls, user-content changes, dialogs or an activity start.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import com.garlano.android.weak
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable
import com.garlano.ituner.repositories.MediaIdResolver
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.ituner.utils.AppUtils
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import java.lang.ref.WeakReference

class MiniPlayerPresenter(
    private val activity: AppCompatActivity,
    private val playerView: MiniPlayer2026View
) {
    /**
     * Assigned in init, before the callbacks are attached to it.
     */
    private val mediaConnection: MediaBrowserConnection
    /**
     * Each lazy value is built on first access only, so a presenter that never needs the
     * repository, use case or billing module never creates them.
     */
    private val repositoryLazy: Lazy<MediaIdResolver> = lazy { createRepository() }
    private val userContentUseCaseLazy: Lazy<UserContentUseCase> = lazy { createUserContentUseCase() }
    /**
     * An application-wide LiveData. Its value is the fallback when the session has no metadata or
     * no controller.
     */
    private val currentMedia: LiveData<Radio> = CountryRadiosApplication.getInstance().playableLiveData
    private val billingManagerLazy: Lazy<BillingManager> = lazy { lookupBillingManager() }

    /**
     * progressUpdater reposts itself every 1000 ms on the main looper. Each post starts a separate
     * chain, and dispose removes every pending post of it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateSubtitle()
            handler.postDelayed(this, 1000L)
        }
    }

    init {
        mediaConnection = MediaBrowserConnection(activity, MediaService2::class.java)
        // The callback holds this presenter only weakly, so the connection does not keep the
        // presenter alive. One object serves as both the connected listener and the session
        // listener.
        val owner = WeakOwnerCallback(this.weak())
        mediaConnection.setConnectedListener(owner)
        mediaConnection.addListener(owner)

        playerView.actionsListener = object : MiniPlayer2026View.ActionsListener {
            override fun onFavoriteClicked() { toggleFavorite() }
            override fun onLocationClicked() { checkLocationPermission() }
            override fun onUpgradeClicked() { showBillingDialog() }
            override fun onOpenPlayerClicked() { openPlayer() }
            override fun onPlayPauseClicked() { togglePlayback() }
        }
    }

    /**
     * Queried again on every access. It is null until the connection reports a controller.
     */
    private val mediaController: MediaControllerCompat?
        get() = mediaConnection.currentMediaController()
    private val repository: MediaIdResolver
        get() = repositoryLazy.value
    private val userContentUseCase: UserContentUseCase
        get() = userContentUseCaseLazy.value
    private val billingManager: BillingManager
        get() = billingManagerLazy.value

    private val billingListener = object : BillingManager.PurchaseListener {
        // The sku and success arguments are ignored. The post moves the view update to the main
        // thread, where the state is recomputed from AppState.isLocked.
        override fun onPurchaseUpdated(sku: SkuPrice?, successful: Boolean) {
            Handler(Looper.getMainLooper()).post { updateBillingState() }
        }
    }

    private val mediaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A favourites update refreshes only the heart icon for the session's media id, and
            // does nothing if the metadata maps to no id. A location update redraws the whole bar.
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    val mediaId = MediaMetadataMapper.toMediaId(mediaController?.metadata)
                    if (mediaId != null) {
                        setFavoriteState(repository.isFavorite(mediaId))
                    }
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> refreshPlayerState()
            }
        }
    }

    /**
     * The new radio value is ignored; the bar is redrawn from the session, and the LiveData is
     * read again only as a fallback.
     */
    fun refreshOnMediaChange(@Suppress("UNUSED_PARAMETER") media: Radio?) {
        refreshPlayerState()
    }

    fun dispose() {
        mediaConnection.disconnect()
        currentMedia.removeObservers(activity)
        // Touching billingManager here performs the lazy lookup if attach has not run yet.
        billingManager.removeListener(billingListener)
        handler.removeCallbacks(progressUpdater)
        BroadcastHelper.unregisterReceiver2(activity, mediaReceiver)
    }

    private fun checkLocationPermission() {
        // The dialog opens only when the app is unlocked; when locked the tap does nothing.
        if (!AppState.isLocked) {
            AppUtils.showEqualizerDialog(activity)
        }
    }

    private fun showBillingDialog() {
        // The reverse condition of checkLocationPermission: the purchase dialog opens only while
        // the app is locked.
        if (AppState.isLocked) {
            PremiumPurchaser.showBuyPremiumDialog(activity)
        }
    }

    private fun createRepository(): MediaIdResolver = MediaIdResolver()

    /**
     * Built on the first favourite toggle that takes the fallback path without a session media id.
     */
    private fun createUserContentUseCase(): UserContentUseCase {
        return UserContentUseCase(
            UserDataRepository(),
            PodcastRepository,
            (activity.application as MyApplication).analyticsManager
        )
    }

    private fun lookupBillingManager(): BillingManager =
        MyApplication.getInstance().billingModule

    private fun refreshPlayerState() {
        val controllerInstance = mediaController
        var metadata = MediaMetadataUtils.fromMetadataToDisplayInfo(controllerInstance?.metadata)
        // If the session has no metadata, the current radio is shown instead. This can still be
        // null when no radio is set.
        if (metadata == null) {
            metadata = createFallbackMetadata()
        }

        val state = controllerInstance?.playbackState?.state
        // PLAYING starts the equalizer; CONNECTING hides the error group and plays the loading
        // view; ERROR clears both animations and flashes the error group; PAUSED and STOPPED clear
        // the animations. The remaining states leave the view as it was.
        when (state) {
            PlaybackStateCompat.STATE_CONNECTING -> {
                playerView.showErrorGroup()
                playerView.stopAnimations()
            }
            PlaybackStateCompat.STATE_PLAYING -> playerView.startEqualizerAnimation()
            PlaybackStateCompat.STATE_ERROR -> {
                playerView.resetAnimations()
                playerView.showErrorGroupWithDelay()
            }
            PlaybackStateCompat.STATE_PAUSED,
            PlaybackStateCompat.STATE_STOPPED -> playerView.resetAnimations()
            PlaybackStateCompat.STATE_BUFFERING,
            PlaybackStateCompat.STATE_FAST_FORWARDING,
            PlaybackStateCompat.STATE_NONE,
            PlaybackStateCompat.STATE_REWINDING,
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> Unit
            null -> Unit
            else -> Unit
        }

        // Without a controller the icons, text and favourite are left untouched. The bar can still
        // become visible below if the current radio supplied fallback metadata.
        if (controllerInstance != null) {
            // The pause icon shows while loading or playing, matching the check togglePlayback
            // uses to decide whether to pause.
            playerView.setPlayPauseIcon(PlaybackStateUtils.isLoadingOrPlaying(controllerInstance.playbackState))
            if (metadata != null) {
                playerView.showMedia(metadata.title, metadata.subtitle, metadata.artworkUrl)
                updateSubtitle()
                setFavoriteState(repository.isFavorite(metadata.mediaId))
            } else {
                // Reached only when a controller exists but neither the session nor the current
                // radio yields metadata.
                playerView.loadPlaceholderArtwork()
            }
        }

        // Example: with no session metadata and a null current radio, metadata stays null and the
        // bar is hidden (GONE).
        playerView.setPlayerVisible(metadata != null)
    }

    private fun openPlayer() {
        (activity.application as MyApplication)
            .analyticsManager
            .logEvent(AnalyticsEvent.OpenedPlayerDetail)
        CountryRadiosApplication.getInstance().facebookAnalytics.reportEarlyExplorer()
        activity.startActivity(SlidingPlayerActivity.startIntent(activity))
    }

    private fun toggleFavorite() {
        val controllerInstance = mediaController
        val controls = controllerInstance?.transportControls
        val mediaId = MediaMetadataMapper.toMediaId(mediaController?.metadata)

        // With a controller and a media id, the favorite goes to the session as its favourite
        // custom action (the form MediaService2 takes, as the full player sends it). Otherwise the
        // current radio is toggled directly in user content. With neither, nothing changes.
        if (controls != null && mediaId != null) {
            // The new state is the inverse of the repository's current answer. The icon is updated
            // right away, without waiting for the session to confirm.
            val selected = !repository.isFavorite(mediaId)
            controls.sendCustomAction(MediaService2.customActionFavorite(selected), null)
            setFavoriteState(selected)
            if (selected) {
                CountryRadiosApplication.getInstance().facebookAnalytics.reportEarlyExplorer()
            }
        } else {
            // Fallback without a controller or media id: toggles the current radio in user
            // content. It does nothing when no radio is set.
            currentMedia.value?.let { item ->
                val newSelectedState = !userContentUseCase.contains(item)
                userContentUseCase.setSelected(item, newSelectedState)
                setFavoriteState(newSelectedState)
                if (newSelectedState) {
                    CountryRadiosApplication.getInstance().facebookAnalytics.reportEarlyExplorer()
                }
            }
        }
    }

    private fun togglePlayback() {
        var dataChanged = false
        val controllerInstance = mediaController

        if (controllerInstance != null) {
            // Pause if playing or loading (as the pause icon shows, see refreshPlayerState).
            // Otherwise resume the session's metadata, or, if the session has none, start the
            // current radio by id with the mini-player statistics extra.
            if (PlaybackStateUtils.isLoadingOrPlaying(controllerInstance.playbackState)) {
                controllerInstance.transportControls.pause()
            } else {
                // Before resuming, the error group is faded out and the loading view starts. The
                // equalizer replaces it once the session reports STATE_PLAYING through
                // refreshPlayerState.
                playerView.showErrorGroup()
                playerView.stopAnimations()
                if (controllerInstance.metadata != null) {
                    controllerInstance.transportControls.play()
                    dataChanged = true
                } else {
                    currentMedia.value?.let { item ->
                        val extras = bundleOf("tordato.STATISTICS" to "MINI_PLAYER")
                        controllerInstance.transportControls.playFromMediaId(item.mediaID, extras)
                        dataChanged = true
                    }
                }
            }
        }

        // Runs on every tap. dataChanged is true only when play or playFromMediaId was issued, and
        // false after a pause or when there is no controller.
        StartupTasks.runStartupTasks(dataChanged, true, true)
    }

    private fun setFavoriteState(favorite: Boolean) {
        playerView.setFavoriteIcon(favorite)
    }

    /**
     * Only podcast episodes get a time subtitle. For any other media this returns, and the
     * subtitle set by showMedia stays.
     */
    private fun updateSubtitle() {
        val controllerInstance = mediaController ?: return
        val mediaId = MediaMetadataMapper.toMediaId(controllerInstance.metadata)
        if (mediaId !is MediaId.PodcastEpisodeId) return

        // A missing duration reads as 0 and shows the placeholder text instead of times.
        val duration = controllerInstance.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        if (duration <= 0L) {
            playerView.setSubtitle("--:-- / --:--")
            return
        }

        // PlaybackStateCompat.position is the position at the state's last update, so the text
        // moves only when the session posts a new playback state.
        val position = controllerInstance.playbackState?.position ?: 0L
        val timeText = "${formatTime(position)} / ${formatTime(duration)}"
        playerView.setSubtitle(timeText)
    }

    /**
     * Example: 3725000 ms becomes 3725 s, which is 1 h, 2 min, 5 s and formats as "01:02:05";
     * 65000 ms formats as "01:05". Negative input is clamped to "00:00".
     */
    private fun formatTime(ms: Long): String {
        val totalSeconds = (ms / 1000).coerceAtLeast(0)
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    private fun createFallbackMetadata(): MediaServiceDisplayPlayable? {
        // Returns null when no current radio is set. refreshPlayerState then hides the bar.
        val radio = currentMedia.value ?: return null
        return MediaMetadataUtils.toDisplayInfo(activity, radio, null)
    }

    fun refreshPlayer() { refreshPlayerState() }

    fun attach() {
        // The controller is usually not ready yet, so the refresh below may draw from the
        // fallback. onConnected triggers another refresh once the session is available.
        mediaConnection.connect()
        // Observing with the activity as owner ties delivery to its lifecycle; dispose removes the
        // observer explicitly as well.
        currentMedia.observe(activity) { newValue -> refreshOnMediaChange(newValue) }
        refreshPlayerState()
        // Sets the initial button state before the listener is added, so the bar is correct even
        // if no purchase update ever arrives.
        updateBillingState()
        billingManager.addListener(billingListener)
        handler.post(progressUpdater)
        BroadcastHelper.registerReceiver2(
            activity,
            mediaReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
    }

    private fun updateBillingState() {
        // When unlocked, the location button is shown and the upgrade button hidden; when locked,
        // the reverse.
        playerView.setEqualizerVisible(!AppState.isLocked)
    }

    /**
     * Every callback becomes a no-op once the presenter has been garbage collected.
     */
    private class WeakOwnerCallback(private val owner: WeakReference<MiniPlayerPresenter>) :
        MediaBrowserConnection.ConnectedListener, MediaBrowserConnection.ConnectionCallbacks {

        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.refreshPlayerState()
        }

        /**
         * A disconnect leaves the bar showing its last drawn state.
         */
        override fun onDisconnected() {}

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.refreshPlayerState()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.refreshPlayerState()
        }
    }
}
