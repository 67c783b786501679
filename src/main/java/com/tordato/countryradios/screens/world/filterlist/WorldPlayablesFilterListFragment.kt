/*
 * Shows radios from the world catalog filtered by the genre and country ids passed as navigation
 * arguments, and starts playback through a media browser connection when one is selected.
 * onViewCreated reads the arguments, builds the connection with weakly held callbacks, sets up the
 * list and starts loading. From then on, the view model's results LiveData drives the loading,
 * content and error views. Between onStart and onStop the fragment keeps the connection open and
 * listens for two app broadcasts and for billing updates, which refresh or reload the list.
 * isPlaying and mediaMapping cache the last playback state, because metadata and playback-state
 * callbacks each carry only half of what updateNowPlaying needs.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.android.weak
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesFilterListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.adapters.SpacingItemDecoration
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.SetListingTypeUseCase
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import java.lang.ref.WeakReference

class WorldPlayablesFilterListFragment : Fragment() {

    /**
     * These stay null when there are no arguments or the string is not a number. Null is passed
     * as-is to loadItems and is formatted as "null" in the play statistics.
     */
    private var genreId: Long? = null
    private var countryId: Long? = null
    private var title: String? = null

    private val analytics by lazy {
        AppApplication.currentInstance().analyticsManager
    }
    private val userContent by lazy {
        UserContentUseCase(UserDataRepository(), PodcastRepository, analytics)
    }

    var binding: CrFragmentWorldPlayablesFilterListBinding by viewBinding()

    private var listAdapter: TabItemAdapter? = null

    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onStart, so the connect
     * call in onStart finds it set; each new view gets a new connection.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection
    private var isPlaying: Boolean = false
    private var mediaMapping: MediaId? = null

    private val billing by lazy { AppApplication.currentInstance().billingModule }
    private val billingListener = object : BillingManager.PurchaseListener {
        // sku and purchased are not inspected, so any purchase update reloads the list. Posting to
        // the main looper makes loadData run on the main thread whatever thread calls this.
        override fun onPurchaseUpdated(sku: SkuPrice?, purchased: Boolean) {
            // Reload on the main thread
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                loadData()
            }
        }
    }

    private val usageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            // A user-selected update refreshes the rows only in list mode; a presentation-type
            // change re-reads the stored mode and reapplies it. Other actions fall through the
            // when and are ignored.
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    if (!isGridMode()) listAdapter?.refreshAll()
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    applyGridMode(isGridMode())
                }
            }
        }
    }

    val viewModel by viewModels<WorldPlayablesFilterListViewModel> {
        // The factory builds its own UserContentUseCase, separate from the userContent field
        // above.
        WorldPlayablesFilterListViewModel.ViewModelFactory(
            CatalogRepository(GetLocationUseCase),
            UserContentUseCase(UserDataRepository(), PodcastRepository, analytics)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentWorldPlayablesFilterListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The connection, receiver and billing listener are set up here and torn down in reverse
        // order in onStop, so they are only active while the fragment is started.
        mediaBrowserConnection.connect()
        BroadcastHelper.registerReceiver2(
            requireContext(), usageReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billing.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        billing.removeListener(billingListener)
        BroadcastHelper.unregisterReceiver2(requireContext(), usageReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no arguments, genreId, countryId and title all stay null.
        arguments?.let {
            val args = WorldPlayablesFilterListFragmentArgs.fromBundle(it)
            genreId = args.argGenreId?.toLongOrNull()
            countryId = args.argCountryId?.toLongOrNull()
            title = args.argName
        }

        val context = view.context
        mediaBrowserConnection =
            MediaBrowserConnection(context.applicationContext, MediaService2::class.java).apply {
                // The callbacks get weak references, so the connection, built on the application
                // context, does not keep the fragment alive; once it is collected they do nothing.
                setConnectedListener(ConnectionCallback(this@WorldPlayablesFilterListFragment.weak()))
                addListener(MediaCallback(this@WorldPlayablesFilterListFragment.weak()))
            }

        // bindListeners needs title, which is read above. setupRecyclerView must run before
        // refreshGridMode, observeState and loadData, because they use listAdapter.
        bindListeners()
        setupRecyclerView()
        refreshGridMode(isGridMode())
        observeState()
        loadData()
        analytics.logEvent(AnalyticsEvent.ViewedWorldRadiosByXList);
    }

    private fun setupRecyclerView() {
        val context = requireContext()
        listAdapter = AdapterFactory.createHomeAdapter(context, binding.rvRadiosList).apply {
            // The block given to observeViewLifecycle destroys and drops the adapter through
            // releaseAdapter.
            observeViewLifecycle { releaseAdapter() }
            this.setListener(object : TabItemAdapter.Listener {
                override fun onSelectItem(item: Any) {
                    // The cast assumes every item is a Radio; any other type throws
                    // ClassCastException.
                    item as Radio
                    onItemPlayed(item)

                    // Without a controller (not connected yet), usage is still tracked above, but
                    // nothing plays and the startup tasks do not run.
                    mediaBrowserConnection.currentMediaController()?.also {
                        // For example, genreId 12 and countryId null give
                        // "WORLD:genre=12|country=null".
                        val stats = Bundle(1).apply {
                            putString(
                                "tordato.STATISTICS",
                                String.format("WORLD:genre=%s|country=%s", genreId, countryId)
                            )
                        }
                        it.transportControls.playFromMediaId(item.mediaID, stats)
                        StartupTasks.runStartupTasks(true, true, true)
                    }
                }

                override fun onMoreAction() {
                    // Do nothing
                }

                override fun onPlayItem(item: Any) {
                    item as Radio
                    // Toggles the item in the user's content
                    if (userContent.toggle(item)) {
                        CountryRadiosApplication.getInstance().facebookAnalytics.reportAddedToFavorites()
                    }
                }
            })
        }

        binding.rvRadiosList.apply {
            setHasFixedSize(false)
            addItemDecoration(SpacingItemDecoration(R.dimen.c, this.context))
        }
    }

    private fun releaseAdapter() {
        listAdapter?.destroy()
        listAdapter = null
    }

    private fun bindListeners() {
        binding.btnBack.setOnClickListener {
            onBackClicked()
        }
        binding.tvTitle.text = title
        binding.btnFilter.setOnClickListener {
            onFilterClicked()
        }
        binding.ibListFormat.setOnListTypeSelected {
            onListTypeChanged(it)
        }
    }

    private fun onBackClicked() {
        findNavController().navigateUp()
    }

    private fun onFilterClicked() {
        findNavController().navigate(R.id.r)
    }

    private fun onListTypeChanged(isGridModeEnabled: Boolean) {
        // The choice is applied to the adapter and then persisted. Unlike applyGridMode, it does
        // not refresh the adapter or reset the format button, because the user just set that
        // button.
        listAdapter?.gridMode = isGridModeEnabled
        saveListingType(isGridModeEnabled)
    }

    private fun isGridMode(): Boolean {
        val application = requireActivity().application
        // The when is exhaustive over the two ListingType values, so a new value would not compile
        // here.
        return when (GetListingTypeUseCase.currentListingType(application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
    }

    private fun applyGridMode(isGridModeEnabled: Boolean) {
        // Called for the broadcast, where the mode may have changed elsewhere, so the button is
        // synced and the rows are refreshed.
        binding.ibListFormat.setListingType(isGridModeEnabled, false)
        listAdapter?.gridMode = isGridModeEnabled
        listAdapter?.refresh(requireContext())
    }

    ///
    /// ViewModel observing
    ///
    private fun observeState() {
        val context = requireContext()
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. The
        // context is captured once, when observation starts.
        viewModel.results.observe(viewLifecycleOwner) { state ->
            renderState(context, state)
        }
    }

    private fun renderState(context: Context, state: ViewState<List<Radio>>) {
        // Each state sets all three views, so any state fully replaces the previous one. The list
        // is GONE while loading or on error.
        when (state) {
            is ViewState.LoadingState -> {
                binding.loadingView.visibility = View.VISIBLE
                binding.rvRadiosList.visibility = View.GONE
                binding.errorView.visibility = View.INVISIBLE
            }
            is ViewState.ContentState -> {
                binding.errorView.visibility = View.INVISIBLE
                binding.loadingView.visibility = View.INVISIBLE
                binding.rvRadiosList.visibility = View.VISIBLE
                // Only content replaces the items; an error hides the list but leaves its old
                // items in the adapter.
                listAdapter?.replaceItems(context, state.data)
            }
            is ViewState.ErrorState -> {
                binding.loadingView.visibility = View.INVISIBLE
                binding.rvRadiosList.visibility = View.GONE
                binding.errorView.visibility = View.VISIBLE
            }
        }
    }

    private fun loadData() {
        // Runs once per created view and again on every billing update. The ids may be null.
        viewModel.loadItems(genreId, countryId)
    }

    private fun saveListingType(isGridModeEnabled: Boolean) {
        val application = requireActivity().application
        SetListingTypeUseCase(application, analytics).setListingType(isGridModeEnabled)
    }

    ///
    /// Callbacks from MediaBrowserConnection
    ///

    class ConnectionCallback(private val ownerRef: WeakReference<WorldPlayablesFilterListFragment>) :
        MediaBrowserConnection.ConnectedListener {

        /**
         * Syncs the marker with whatever is already playing when the connection comes up.
         */
        override fun onConnected(controller: MediaControllerCompat) {
            ownerRef.get()?.apply {
                isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
                val mediaId = MediaMetadataMapper.toMediaId(controller.metadata)
                mediaMapping = mediaId
                listAdapter?.updateNowPlaying(isPlaying, mediaId)
            }
        }

        override fun onDisconnected() {
            // On disconnect the cached state is cleared, so no row shows as playing.
            ownerRef.get()?.apply {
                isPlaying = false
                mediaMapping = null
                listAdapter?.updateNowPlaying(false, null)
            }
        }
    }

    class MediaCallback(private val ownerRef: WeakReference<WorldPlayablesFilterListFragment>) :
        MediaBrowserConnection.ConnectionCallbacks {

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Metadata carries no play state, so the cached isPlaying is reused with the new media
            // id.
            ownerRef.get()?.apply {
                val mediaId = MediaMetadataMapper.toMediaId(metadata)
                mediaMapping = mediaId
                listAdapter?.updateNowPlaying(isPlaying, mediaId)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Playback state carries no media id, so the cached mediaMapping from the last
            // metadata or connect is reused.
            ownerRef.get()?.apply {
                isPlaying = PlaybackStateUtils.isPlaying(state)
                listAdapter?.updateNowPlaying(isPlaying, mediaMapping)
            }
        }
    }

    private fun onItemPlayed(item: Playable2) {
        // This returns early when skipCount is above 1 or the tracker is paused. Otherwise it ends
        // the tracker session and logs the first-click event. The item itself is not read.
        with (AppApplication.currentInstance().appUsageTrackerModule) {
            if (skipCount > 1 || isPaused) return
            endSession()
            analytics.logEvent(AnalyticsEvent.FirstClickPlayItemWorldRadios)
        }
    }

    /**
     * Same as applyGridMode but without refreshing the adapter. It runs during setup, before any
     * items are loaded.
     */
    private fun refreshGridMode(useGrid: Boolean) {
        binding.ibListFormat.setListingType(useGrid, false)
        listAdapter?.gridMode = useGrid
    }

}
