/*
 * Hosts a screen whose view model reloads its data on every start and also receives the playback
 * state of MediaService2. onViewCreated builds the MediaBrowserConnection and attaches its
 * listeners; onStart connects it and registers for two broadcast actions, and onStop undoes both.
 * The connection and controller callbacks update the shared isPlaying and metadata fields, then
 * call refreshState to post that pair to the view model. The two broadcasts are forwarded as
 * separate view-model events, and a creation argument decides whether the header is hidden.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.garlano.android.weak
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.base.customviews.commontoolbars.bindMainHeader
import com.tordato.countryradios.databinding.FavoritesRecentsBinding
import com.tordato.countryradios.screens.main.MainViewModel
import java.lang.ref.WeakReference

class FavoritesRecentsFragment : Fragment() {

    /**
     * Assigned in onCreateView; setupToolbar dereferences it with !!, so it may only run after the
     * view is inflated.
     */
    private var binding: FavoritesRecentsBinding? = null

    /**
     * Created in onViewCreated, which runs before onStart, so onStart and onStop can call connect
     * and disconnect without an uninitialized access.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection
    /**
     * Last known playback flag and media id; the callbacks write them and refreshState reads them.
     */
    private var isPlaying: Boolean = false
    private var metadata: MediaId? = null

    private val viewModel: MainViewModel by activityViewModels()
    private val favoritesViewModel: FavoritesRecentsViewModel by viewModels()

    private val analytics: AnalyticsManager by lazy { AppApplication.sharedInstance.analyticsManager }
    private val repository: GamesRepository by lazy { AppApplication.sharedInstance.gamesRepository }

    companion object {
        private const val ARG_SHOW_TOOLBAR = "FavoritesRecentsFragment.ARG_SHOW_TOOLBAR"
        private const val ACTION_USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        private const val ACTION_LIST_PRESENTATION_TYPE_CHANGED =
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"

        /**
         * The flag is read back in onCreateView; when no argument is present the default is true,
         * so the header stays visible.
         */
        fun newInstance(showToolbar: Boolean) = FavoritesRecentsFragment().apply {
            arguments = bundleOf(ARG_SHOW_TOOLBAR to showToolbar)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FavoritesRecentsBinding.inflate(inflater, container, false)
        this.binding = binding
        // Only an explicit false hides the header: with null arguments the safe call yields null,
        // which is not equal to false.
        if (arguments?.getBoolean(ARG_SHOW_TOOLBAR, true) == false) {
            binding.dynamicHeader.visibility = View.GONE
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the data is reloaded each time the screen becomes visible again.
        favoritesViewModel.loadAll()
        mediaBrowserConnection.connect()
        // Registered here and unregistered in onStop, so events are only handled while the
        // fragment is started.
        BroadcastHelper.registerReceiver2(requireContext(), eventReceiver,
            ACTION_USER_SELECTED_UPDATE, ACTION_LIST_PRESENTATION_TYPE_CHANGED
        )
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        BroadcastHelper.unregisterReceiver2(requireContext(), eventReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)
        mediaBrowserConnection.apply {
            setConnectedListener(ConnectedListener(this@FavoritesRecentsFragment.weak()))
            addListener(ControllerCallback(this@FavoritesRecentsFragment.weak()))
        }
        setupToolbar()
    }

    private fun setupToolbar() {
        binding!!.dynamicHeader.bindMainHeader(
            application = requireActivity().application,
            showListingType = true,
            navController = findNavController(),
            gamesRepository = repository,
            analyticsManager = analytics,
            activityViewModel = viewModel
        )
    }

    /**
     * Posts both fields together, so every update carries the current flag and media id as one
     * pair.
     */
    private fun refreshState() {
        favoritesViewModel.postPlayerAction(isPlaying, metadata)
    }

    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or any other action matches no branch and is ignored.
            when (intent?.action) {
                ACTION_LIST_PRESENTATION_TYPE_CHANGED -> favoritesViewModel.postDefaultEvent()
                ACTION_USER_SELECTED_UPDATE -> favoritesViewModel.postOtherEvent()
            }
        }
    }

    // The callbacks hold the fragment weakly and do nothing once it is gone.
    class ConnectedListener internal constructor(private val fragment: WeakReference<FavoritesRecentsFragment>): MediaBrowserConnection.ConnectedListener {
        override fun onConnected(controller: MediaControllerCompat) {
            fragment.get()?.run {
                // Reads the state the controller already holds, so playback that started before
                // this connection is reflected right away.
                isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
                metadata = MediaMetadataMapper.toMediaId(controller.metadata)
                refreshState()
            }
        }

        override fun onDisconnected() {
            fragment.get()?.run {
                // A lost connection is shown as nothing playing and no current media.
                isPlaying = false
                metadata = null
                refreshState()
            }
        }
    }

    class ControllerCallback internal constructor(private val fragment: WeakReference<FavoritesRecentsFragment>): MediaBrowserConnection.ConnectionCallbacks {
        override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
            fragment.get()?.run {
                metadata = MediaMetadataMapper.toMediaId(mediaMetadata)
                refreshState()
            }
        }

        /**
         * The playbackState parameter is not used; the state is re-read from the current
         * controller, and when there is none, nothing is updated or posted.
         */
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) { fragment.get()?.run {
            mediaBrowserConnection.currentMediaController()?.let {
                isPlaying = PlaybackStateUtils.isPlaying(it.playbackState)
                refreshState()
            }
        } }

    }
}
