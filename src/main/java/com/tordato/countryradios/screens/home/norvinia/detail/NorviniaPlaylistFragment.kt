/*
 * Shows one playlist's bursts and keyword chips, lets the user favorite the playlist, and plays a
 * burst through a media browser connection. onViewCreated reads the playlist from the arguments,
 * sets up the toolbar and both adapters, observes the view model's detail and topic LiveData, and
 * creates the connection. onStart connects and onStop disconnects. SessionListener turns
 * connection, playback and metadata callbacks into isPlaying and currentPlayable, highlights the
 * matching row and asks the view model for keywords and bursts. The favorite icon follows both the
 * toggle callback and a broadcast that is listened for between onStart and onStop.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.android.getWeak
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics2.AnalyticsManagerProvider
import com.garlano.ituner.norvinia.NorviniaPlayable
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentNorviniaPlaylistBinding
import com.tordato.countryradios.screens.home.norvinia.topics.NorviniaKeysAdapter
import com.tordato.radios.gb.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

class NorviniaPlaylistFragment : Fragment() {

    /**
     * Resolved on first use, which happens inside the view model factory below.
     */
    private val analyticsManager by lazy {
        MyApplication.getInstance().analyticsManager
    }

    /**
     * The factory runs on the first access to viewModel and reads playlist, so nothing may touch
     * viewModel before onViewCreated has assigned playlist.
     */
    private val viewModel: NorviniaPlaylistViewModel by viewModels {
        NorviniaPlaylistViewModel.Factory(
            playlist,
            MyApplication.getInstance().norviniaRepository,
            RecentFavoritesUseCase(
                UserContentRepository(),
                PodcastsRepository.getInstance(),
                analyticsManager
            )
        )
    }

    // UI
    private var binding: CrFragmentNorviniaPlaylistBinding by viewBinding()
    /**
     * Adapters and the menu item are nullable because observeOnDestroyView callbacks set them back
     * to null, so every later use goes through ?.
     */
    private var burstsAdapter: BurstsAdapter? = null
    private var keywordsAdapter: NorviniaKeysAdapter? = null
    private var favoriteIcon: MenuItem? = null

    // Sync
    private var currentPlayable: MediaServiceMediaId? = null
    /**
     * True while PlaybackStateUtils reports the session as loading or playing, not only playing.
     */
    private var isPlaying: Boolean = false
    /**
     * Assigned at the end of onViewCreated, which runs before onStart, so connect() and
     * disconnect() always find it set.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    // Data
    private lateinit var playlist: NorviniaPlaylistInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On each user-selected update event, rereads the favorite flag from the database for this
        // playlist and swaps the icon if the menu item still exists.
        val updateFavIconBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                        val daoSession = MyApplication.getInstance().daoSession
                        val isFavorite = UserSelectedEntity.isFavorite(daoSession, playlist)
                        favoriteIcon?.setIcon(if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
                    }
                }
            }
        }
        // Tied to the fragment's lifecycle, not the view's, so the receiver is registered on each
        // onStart and removed on each onStop.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                EventsHelper.registerReceiver(
                    context,
                    updateFavIconBroadcastReceiver,
                    "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
                )
            }

            override fun onStop(owner: LifecycleOwner) {
                EventsHelper.unregisterReceiver(context, updateFavIconBroadcastReceiver)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.cr_fragment_norvinia_playlist, container, false)
        // Assigning through the viewBinding delegate lets later code read binding without a null
        // check.
        binding = CrFragmentNorviniaPlaylistBinding.bind(root)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop; each reconnect fires onConnected again, which reloads
        // the bursts.
        mediaBrowserConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must carry the playlist, since the view model factory and the toolbar
        // title both read it.
        arguments?.let {
            playlist = NorviniaPlaylistFragmentArgs.fromBundle(it).playlist
        }
        binding.toolbar.run {
            inflateMenu(R.menu.menu_norvinia)
            setNavigationIcon(R.drawable.cr_grid_action_back)
            setNavigationOnClickListener {
                // Logs the back click before popping this screen from the navigation stack.
                AnalyticsManagerProvider.getAnalyticsManager(context.applicationContext).clickedBackToolbar()
                Navigation.findNavController(this).navigateUp()
            }
        }

        // The icon starts from favoritesUseCase.isFavorite, and each click asks the view model to
        // toggle, then repaints from the value passed to the callback.
        favoriteIcon = binding.toolbar.menu.findItem(R.id.action_favorite).also { fav ->
            observeOnDestroyView {
                favoriteIcon = null
            }
            fav.setOnMenuItemClickListener {
                viewModel.toggleFavorite(playlist) { isFavorite ->
                    favoriteIcon?.setIcon(if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
                }
                // Returning true marks the click as handled.
                true
            }
            val isFavorite = viewModel.favoritesUseCase.isFavorite(playlist)
            fav.setIcon(if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
        }
        setHasOptionsMenu(true)

        binding.toolbar.run {
            // Takes the toolbar's first TextView, which is the title, and makes it a single line
            // that scrolls as a marquee. The view must be selected for the marquee to run, and -1
            // repeats it forever.
            children.filterIsInstance<TextView>().firstOrNull()?.apply {
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MARQUEE
                isSelected = true
                marqueeRepeatLimit = -1
            }
        }

        // A click on any burst row goes straight to playItem.
        burstsAdapter = BurstsAdapter(requireContext()).also { adp ->
            observeOnDestroyView {
                burstsAdapter = null
            }
            adp.onItemActionListener = object : BurstsAdapter.OnItemActionListener {
                override fun onItemClicked(item: NorviniaPlayable) {
                    playItem(item)
                }
            }
        }.apply {
            binding.rvBursts.layoutManager = LinearLayoutManager(this@NorviniaPlaylistFragment.context)
            binding.rvBursts.adapter = this
        }
        // Each keyword change is forwarded to the view model, which publishes the result through
        // userTopicsRequest.
        keywordsAdapter = NorviniaKeysAdapter().also { adp ->
            observeOnDestroyView {
                keywordsAdapter = null
            }
            adp.onKeyChanged = {
                viewModel.keywordClicked(it)
            }
        }.apply {
            // Chips flow left to right and wrap onto new rows, aligned to the start and to their
            // text baseline.
            binding.rvKeywords.layoutManager = FlexboxLayoutManager(this@NorviniaPlaylistFragment.context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                alignItems = AlignItems.BASELINE
            }
            binding.rvKeywords.adapter = this
        }

        binding.toolbar.title = playlist.title
        // The same message view serves both an empty list and a failed load.
        binding.tvMessage.text = getString(R.string.TRANS_GENERAL_LIST_EMPTY)
        Picasso.get().load(playlist.imageURL).into(binding.ivPlaylistIcon)

        // Only one of spinner, message or list is visible at a time. For example, Success with 0
        // bursts shows the message and hides the list, while Success with 5 bursts hides the
        // message and shows all 5.
        viewModel.detailRequest.observe(viewLifecycleOwner) {
            val detailResult = it

            when (detailResult) {
                AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.tvMessage.visibility = View.GONE
                    binding.rvBursts.visibility = View.GONE
                }

                is AppAsyncRequest.Success -> {
                    binding.pbLoading.visibility = View.GONE

                    val isEmptyList = detailResult.data.bursts.isEmpty()
                    binding.tvMessage.visibility =
                        if (isEmptyList) View.VISIBLE else View.GONE
                    binding.rvBursts.visibility =
                        if (isEmptyList) View.GONE else View.VISIBLE

                    // Hands the loaded detail back to the view model before the list is filled.
                    viewModel.updatePlaylistBursts(detailResult.data)
                    burstsAdapter?.setItems(detailResult.data.bursts)
                    // The selection is applied again after setItems, because playback state may
                    // have arrived before the data, and a fresh item list would otherwise show no
                    // highlighted row.
                    burstsAdapter?.updateSelected(isPlaying, currentPlayable)
                }

                is AppAsyncRequest.Failed -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvMessage.visibility = View.VISIBLE
                    binding.rvBursts.visibility = View.GONE
                }
            }
        }

        viewModel.userTopicsRequest.observe(viewLifecycleOwner) {
            keywordsAdapter?.updateData(it)
        }

        // Binds to MediaService2. Callbacks start only after connect() in onStart.
        mediaBrowserConnection = MyMediaBrowserConnection(
            context,
            MediaService2::class.java
        )

        // The listener reaches the fragment only through a WeakReference, so each callback returns
        // early once the fragment is gone. One object serves as both connection listener and data
        // listener.
        val sessionListener = SessionListener(getWeak())
        mediaBrowserConnection.setConnectionListener(sessionListener)
        mediaBrowserConnection.addMediaControllerListener(sessionListener)
    }

    /**
     * Does nothing until the controller exists, which requires a live connection. The ad manager
     * is told only when a play request was actually sent.
     */
    fun playItem(item: NorviniaPlayable) {
        val mediaController = mediaBrowserConnection.mediaController ?: return
        mediaController.transportControls.playFromMediaId(
            item.mediaID,
            null
        )
        AdManager.onPlayClicked()
    }

    /**
     * Every callback copies session state into the fragment's isPlaying and currentPlayable, then
     * refreshes the highlighted burst and the keywords. A current item that is not a NorviniaId
     * yields null for the keyword lookup.
     */
    class SessionListener(
        private val owner: WeakReference<NorviniaPlaylistFragment>
    ) : MyMediaBrowserConnection.ConnectionListener,
        MyMediaBrowserConnection.DataListener {
        /**
         * Snapshots both the playback state and the metadata, because no change event has arrived
         * yet. This is the only place that loads bursts.
         */
        override fun onConnected() {
            val fragment = owner.get() ?: return
            val mediaController = fragment.mediaBrowserConnection.mediaController
            fragment.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
            fragment.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
            fragment.burstsAdapter?.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            fragment.viewModel.loadKeywordsForBurst((fragment.currentPlayable as? MediaServiceMediaId.NorviniaId))

            // This is null when nothing is loaded or when the current item is not an NorviniaId.
            val selectedPlaylistId = (fragment.currentPlayable as? MediaServiceMediaId.NorviniaId)
                ?.playlistId
            fragment.viewModel.loadBursts(selectedPlaylistId)
        }

        /**
         * Rereads the same state as onConnected but does not reload bursts.
         */
        override fun onDisconnected() {
            val fragment = owner.get() ?: return
            val mediaController = fragment.mediaBrowserConnection.mediaController
            fragment.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
            fragment.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
            fragment.burstsAdapter?.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            fragment.viewModel.loadKeywordsForBurst((fragment.currentPlayable as? MediaServiceMediaId.NorviniaId))
        }

        /**
         * Changes only isPlaying. The current item stays as the last metadata set it.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            val fragment = owner.get() ?: return
            fragment.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
            fragment.burstsAdapter?.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            fragment.viewModel.loadKeywordsForBurst((fragment.currentPlayable as? MediaServiceMediaId.NorviniaId))
        }

        /**
         * Changes only the current item. isPlaying keeps its last value, so a new track that
         * starts while playing keeps its row highlighted.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            val fragment = owner.get() ?: return
            fragment.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
            fragment.burstsAdapter?.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            fragment.viewModel.loadKeywordsForBurst((fragment.currentPlayable as? MediaServiceMediaId.NorviniaId))
        }
    }
}
