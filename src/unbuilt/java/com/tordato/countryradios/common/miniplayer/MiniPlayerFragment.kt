/*
 * Shows the current radio or episode in a MiniPlayerView and sends play, pause and favorite
 * commands to MediaService2 through a MediaBrowserConnection. The connection is built in
 * onViewCreated, connected in onStart and disconnected in onStop, so the view must exist before
 * the fragment starts. refreshMiniPlayer rebuilds the whole view from the session's metadata and
 * playback state, falling back to the app's current radio. It runs on resume, on start, on two app
 * broadcasts and on every media callback. The callback holds the fragment weakly and stops
 * refreshing once the fragment is gone.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.garlano.android.weakRef
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateHelper
import com.garlano.ituner.media.service2.session.SessionMapper
import com.garlano.ituner.media.service2.session.mapping.PlayableMapping
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.utils.Clock
import com.garlano.mytuner.dataprovider.helpers.BroadcastRegistry
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.DrawableResources
import com.tordato.countryradios.billing.BillingManager
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * Mini-player qui pilote l'UI de [MiniPlayerView]. Ce fragment écoute la session média
 * et ouvre le lecteur.
 */
class MiniPlayerFragment : Fragment() {

    /**
     * Set in onCreateView; every method except onViewCreated checks it for null first.
     */
    private var binding: MiniPlayerView? = null

    /**
     * The repository is created only when a favorite state is first needed.
     */
    private val favoritesLazy: Lazy<PlayableContentRepository> = lazy { PlayableContentRepository() }
    private val favoritesRepository: PlayableContentRepository
        get() = favoritesLazy.value

    /**
     * Used as a fallback when the session has no metadata, and observed after connecting when it
     * has no episode.
     */
    private val currentRadio = CountryRadiosApplication.instance.currentRadio

    /**
     * Assigned in onViewCreated; onStart and onStop read it, so it is set before them.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    /**
     * Can be null, for example before the connection is made; every caller handles null.
     */
    private val mediaController: MediaControllerCompat?
        get() = mediaBrowserConnection.mediaController

    private fun initConnection() {
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            // The same object is registered both as media callback and as connection callback.
            val callback = MediaConnectionCallback(weakRef(this@MiniPlayerFragment))
            addMediaCallback(callback)
            addConnectionCallback(callback)
        }
    }

    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A location update redraws everything, while a user-selected update only re-reads
            // whether the session's current episode is a favorite.
            when (intent?.action) {
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> refreshMiniPlayer()
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    val episode = SessionMapper.episodeFromMetadata(mediaController?.metadata)
                    binding?.let { mini ->
                        if (episode != null) {
                            setFavorite(mini, favoritesRepository.isFavorite(episode))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return MiniPlayerView(inflater.context).also { view ->
            binding = view
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe to unwrap because onCreateView always assigns binding before this runs.
        val mini = binding!!
        // Kept hidden until refreshMiniPlayer finds a playable while a controller is present.
        mini.hasPlayableGroup.visibility = View.INVISIBLE
        enableMarquee(mini)
        initConnection()

        mini.root.setOnClickListener { openPlayer() }
        mini.ibIconMore.setOnClickListener { openPlayer() }
        mini.ibIconPlay.setOnClickListener { togglePlayback() }
        mini.ibIconFav.setOnClickListener { toggleFavorite(mini) }
        mini.ibIconPro.setOnClickListener { openPurchase() }
    }

    override fun onResume() {
        super.onResume()
        refreshMiniPlayer()
    }

    override fun onStart() {
        super.onStart()
        // Right after connect the controller may still be null, so this refresh can show only the
        // fallback radio.
        mediaBrowserConnection.connect()
        refreshMiniPlayer()
        binding?.let { updateProVisibility(it) }
        // Paired with the unregister call in onStop, so the receiver is registered only while the
        // fragment is started.
        BroadcastRegistry.register(
            requireActivity(),
            updateReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        BroadcastRegistry.unregister(requireActivity(), updateReceiver)
    }

    private fun refreshMiniPlayer() {
        val mini = binding ?: return
        val mediaController = this.mediaController
        // Session metadata wins; with no metadata, the current radio is mapped instead, and null
        // means nothing to show.
        val playable = SessionMapper.playableFromMetadata(mediaController?.metadata) ?: getCurrentPlayable()
        val state = mediaController?.playbackState?.state

        // Buffering, none, seek states and a null state leave the play icon, loading and error
        // views as they are.
        when (state) {
            PlaybackStateCompat.STATE_PLAYING -> mini.showPauseIcon()
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> mini.hidePlayIcon()
            PlaybackStateCompat.STATE_CONNECTING -> {
                mini.showLoading()
                mini.resetProgress()
            }
            PlaybackStateCompat.STATE_ERROR -> {
                mini.hidePlayIcon()
                mini.showError()
            }
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_NONE -> Unit
            PlaybackStateCompat.STATE_FAST_FORWARDING, PlaybackStateCompat.STATE_REWINDING -> Unit
            null -> Unit
        }

        // Without a controller, only the root visibility below is updated.
        if (mediaController != null) {
            mini.setPlaying(PlaybackStateHelper.isPlaying(mediaController.playbackState))
            if (playable != null) {
                mini.hasPlayableGroup.visibility = View.VISIBLE
                // A blank URL keeps whatever image was loaded before.
                if (playable.imageUrl.isNotBlank()) {
                    Picasso.get().load(playable.imageUrl).placeholder(DrawableResources.placeholder).into(mini.playableIcon)
                }
                setFavorite(mini, favoritesRepository.isFavorite(playable.id))
                mini.tvTitle.text = playable.title
                mini.tvSubtitle.text = playable.subtitle
            } else {
                Picasso.get().load(DrawableResources.placeholder).into(mini.playableIcon)
            }
        }

        // Hides the whole mini player when neither the session nor the current radio gives a
        // playable.
        mini.root.isVisible = playable != null
    }

    private fun openPurchase() {
        // Not locked opens Clock.showUpgrade; locked starts a purchase. The pro button is shown
        // only when not locked, so the purchase path runs only if the lock changed after onStart.
        if (!AppSettingsManager.isAppLocked) {
            Clock.showUpgrade(requireActivity())
        } else {
            BillingManager.launchPurchase(requireActivity())
        }
    }

    private fun openPlayer() {
        val activity = requireActivity()
        (activity.application as MyApplication).analyticsManager.trackOpenPlayer()
        startActivity(SlidingPlayerActivity.newIntent(activity))
    }

    private fun enableMarquee(binding: MiniPlayerView) {
        // TextView marquee scrolling runs only while the view is selected.
        binding.tvTitle.isSelected = true
        binding.tvSubtitle.isSelected = true
    }

    /**
     * Sends the flipped favorite state to the session as a heart rating and updates the icon at
     * once, without waiting for the session. Does nothing when not connected or when the metadata
     * holds no episode.
     */
    private fun toggleFavorite(binding: MiniPlayerView) {
        val mediaController = this.mediaController
        val controls = mediaController?.transportControls
        val episode = SessionMapper.episodeFromMetadata(mediaController?.metadata)

        if (controls != null && episode != null) {
            val favorite = !favoritesRepository.isFavorite(episode)
            controls.setRating(RatingCompat.newHeartRating(favorite))
            setFavorite(binding, favorite)
        }
    }

    /**
     * An active session is paused and reported as false. Otherwise the loading state is shown and
     * play is requested: resume when metadata exists, or play the current radio by media ID. Only
     * a request that was actually sent counts as true for ClickedPlayUseCase.
     */
    private fun togglePlayback() {
        val mediaController = this.mediaController
        val hasPlayback = if (mediaController != null) {
            val transportControls = mediaController.transportControls
            val isActive = PlaybackStateHelper.isActive(mediaController.playbackState)

            if (isActive) {
                transportControls.pause()
                false
            } else {
                binding?.showLoading()
                binding?.resetProgress()

                if (mediaController.metadata != null) {
                    transportControls.play()
                    true
                } else {
                    val radio = currentRadio.value
                    if (radio != null) {
                        val extras = Bundle()
                        // The extras go with the playFromMediaId request and mark MINI_PLAYER
                        // under the "tordato.STATISTICS" key.
                        extras.putString("tordato.STATISTICS", "MINI_PLAYER")
                        transportControls.playFromMediaId(radio.mediaID, extras)
                        true
                    } else {
                        false
                    }
                }
            }
        } else {
            false
        }
        ClickedPlayUseCase.onPlayClicked(hasPlayback)
    }

    private fun setFavorite(binding: MiniPlayerView, isFavorite: Boolean) {
        binding.setFavorite(isFavorite)
    }

    private fun updateProVisibility(binding: MiniPlayerView) {
        val shouldShow = !AppSettingsManager.isAppLocked
        binding.setProVisible(shouldShow)
    }

    /**
     * Used only when the session has no metadata; null when no radio is selected.
     */
    private fun getCurrentPlayable(): PlayableMapping? {
        val radio = currentRadio.value ?: return null
        return SessionMapper.playableFromRadio(radio, null)
    }

    private class MediaConnectionCallback(
        private val ownerRef: WeakReference<MiniPlayerFragment>
    ) : MediaBrowserConnection.MediaCallback, MediaBrowserConnection.ConnectionCallback {

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            ownerRef.get()?.refreshMiniPlayer()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            ownerRef.get()?.refreshMiniPlayer()
        }

        /**
         * With an episode in the metadata, one refresh is enough. Otherwise the fragment keeps
         * following currentRadio for the life of its view, so each radio change redraws the mini
         * player.
         */
        override fun onConnected(controller: MediaControllerCompat) {
            ownerRef.get()?.let { fragment ->
                val episode = SessionMapper.episodeFromMetadata(controller.metadata)
                if (episode != null) {
                    fragment.refreshMiniPlayer()
                } else {
                    fragment.currentRadio.observe(fragment.viewLifecycleOwner) { radio ->
                        fragment.refreshMiniPlayer()
                    }
                }
            }
        }

        /**
         * Nothing is cleared on disconnect; the next refresh reads a null controller instead.
         */
        override fun onDisconnected() = Unit
    }
}
