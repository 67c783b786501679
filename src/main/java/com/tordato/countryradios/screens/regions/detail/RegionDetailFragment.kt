/*
 * Shows the stations of one region in a list or grid and lets the user start one playing through a
 * media browser connection. Navigation arguments supply the region id and name in onViewCreated,
 * which then builds the connection, the adapter and the view-state observer and asks the view
 * model to load stations. The isPlaying and mediaMapping fields are shared state written by the
 * two callback classes and pushed to the adapter to mark the current item. Between onStart and
 * onStop the fragment keeps the media connection, a broadcast receiver and a billing listener
 * registered, and onStop undoes all three.
 */
package com.tordato.countryradios.screens.regions.detail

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
import com.garlano.android.weak
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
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
import com.tordato.countryradios.databinding.CrFragmentRegionDetailBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.SetListingTypeUseCase
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import java.lang.ref.WeakReference

/**
 * Fragment listing the radios of a selected region.
 */
class RegionDetailFragment : Fragment() {

    /**
     * Assigned in onCreateView, so every view access below depends on that having run first.
     */
    var binding: CrFragmentRegionDetailBinding by viewBinding()
    /**
     * Lateinit and created in onViewCreated, which runs before onStart, so onStart and onStop can
     * use it directly.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection
    /**
     * Nullable because the cleanup block in setupRecyclerView clears it, so every use goes through
     * a safe call.
     */
    private var listAdapter: TabItemAdapter? = null
    private var isPlaying = false
    private var mediaMapping: MediaId? = null
    /**
     * Stays null when no arguments were passed, and then refreshSelectedRegion does nothing.
     */
    private var selectedRegionId: Long? = null
    private var regionName: String? = null

    /**
     * The factory builds its own UserContentUseCase, separate from the lazy userContent below,
     * though both read the same analyticsManager.
     */
    internal val viewModel: RegionDetailViewModel by viewModels {
        val catalogRepo = CatalogRepository(GetLocationUseCase)
        val userContent = UserContentUseCase(
            UserDataRepository(),
            PodcastRepository,
            analyticsManager
        )
        RegionDetailViewModel.RegionDetailViewModelFactory(catalogRepo, userContent)
    }

    private val userContent: UserContentUseCase by lazy {
        UserContentUseCase(
            UserDataRepository(),
            PodcastRepository,
            analyticsManager
        )
    }

    private val analyticsManager: AnalyticsManager by lazy {
        AppApplication.getInstance().analyticsManager
    }

    private val billingManager: BillingManager by lazy {
        AppApplication.getInstance().billingModule
    }

    /**
     * Purchase updates are posted to the main looper because refreshSelectedRegion reaches the
     * view model, so a finished purchase reloads the region's stations.
     */
    private val billingListener = object : BillingManager.PurchaseListener {
        override fun onPurchaseUpdated(product: SkuPrice?, success: Boolean) {
            Handler(Looper.getMainLooper()).post {
                refreshSelectedRegion()
            }
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // A USER_SELECTED_UPDATE only redraws the items in list mode, so grid mode
                    // ignores it.
                    if (!readGridMode()) {
                        listAdapter?.refreshAll()
                    }
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // Reads the stored mode again rather than trusting the adapter, so a change
                    // made on another screen is applied here too.
                    applyListingType(isGridModeEnabled = readGridMode())
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentRegionDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Connecting here and disconnecting in onStop limits the media link to the visible period.
        mediaBrowserConnection.connect()
        // Registered with the same two actions that the receiver's when branches handle.
        BroadcastHelper.registerReceiver2(
            requireContext(),
            receiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingManager.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        // Teardown runs in the opposite order to onStart.
        billingManager.removeListener(billingListener)
        BroadcastHelper.unregisterReceiver2(requireContext(), receiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read NavArgs
        arguments?.let {
            val args = RegionDetailFragmentArgs.fromBundle(it)
            selectedRegionId = args.argRegionId
            regionName = args.argRegionName
        }
        mediaBrowserConnection = MediaBrowserConnection(
            view.context.applicationContext,
            MediaService2::class.java
        )
        // Both callbacks hold the fragment only through a WeakReference, so they don't keep it
        // alive and do nothing once it has been collected.
        mediaBrowserConnection.setConnectedListener(ConnectionCallback(weak()))
        mediaBrowserConnection.addListener(SessionCallback(weak()))
        setupClickListeners()
        setupRecyclerView()
        // Syncs the toggle button and the adapter with the stored mode before any data arrives.
        setGridLayout(readGridMode())
        observeViewState()
        // Starts the first load, and observeViewState, registered just before, renders its
        // loading, content or error states.
        refreshSelectedRegion()
        // Analytics
        analyticsManager.track(AnalyticsEvent.ViewedRegionDetail)
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        binding.regionName.text = regionName
        binding.menuButton.setOnClickListener {
            findNavController().navigate(R.id.action_region_detail_to_personal)
        }
        // A user choice updates the adapter and persists the mode through onListTypeChanged.
        binding.ibListFormat.setOnListTypeSelected { isGridMode ->
            onListTypeChanged(isGridMode)
        }
    }

    private fun setupRecyclerView() {
        val adapter = AdapterFactory.createHomeAdapter(
            requireContext(),
            binding.rvRadiosList
        )
        adapter.setListener(object : TabItemAdapter.Listener {
            override fun onMoreAction() {}

            override fun onPlayItem(item: Any) {
                // Both casts assume the adapter only holds Radio items, and any other type throws
                // ClassCastException.
                playRadioItem(item as Radio)
            }

            override fun onSelectItem(item: Any) {
                selectRadioItem(item as Radio)
            }
        })
        listAdapter = adapter
        binding.rvRadiosList.setHasFixedSize(false)
        // The cleanup block detaches the listener, destroys the adapter and clears the field, so
        // later callbacks or broadcasts reach no adapter.
        observeViewLifecycle {
            listAdapter?.run {
                setListener(null)
                destroy()
            }
            listAdapter = null
        }
    }

    private fun observeViewState() {
        // The context is taken once here and reused for every state update.
        val context = requireContext()
        viewModel.results.observe(viewLifecycleOwner) { state ->
            renderState(context, state)
        }
    }

    /**
     * Each branch sets all three views so no earlier state leaves one showing, and ErrorState
     * shows the empty text in place of the list.
     */
    private fun renderState(context: Context, state: ViewState<List<Radio>>) {
        when (state) {
            is ViewState.LoadingState -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.rvRadiosList.visibility = View.GONE
                binding.emptyText.visibility = View.INVISIBLE
            }
            is ViewState.ContentState -> {
                binding.emptyText.visibility = View.INVISIBLE
                binding.progressBar.visibility = View.INVISIBLE
                binding.rvRadiosList.visibility = View.VISIBLE
                listAdapter?.updateItems(context, state.data)
            }
            is ViewState.ErrorState -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.rvRadiosList.visibility = View.GONE
                binding.emptyText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Despite its name, this toggles the radio in the user's content through userContent, and only
     * when the toggle returns true, meaning it is now a favorite, is the added-to-favorites event
     * reported.
     */
    private fun playRadioItem(radio: Radio) {
        val isNowFavorite = userContent.toggle(radio)
        if (isNowFavorite) {
            CountryRadiosApplication.getInstance().facebookAnalytics.reportAddedToFavorites()
        }
    }

    private fun selectRadioItem(radio: Radio) {
        // Usage is tracked even when no controller is connected and nothing plays.
        trackRegionUsage(radio)
        val controller = mediaBrowserConnection.currentMediaController()
        if (controller != null) {
            val extras = Bundle(1)
            // For region id 42 the source reads RADIOLIST:42, and with a null id String.format
            // writes RADIOLIST:null.
            val source = String.format("RADIOLIST:%s", selectedRegionId)
            extras.putString("tordato.STATISTICS", source)
            controller.transportControls.playFromMediaId(radio.mediaID, extras)
            // Runs only after a play request was actually sent.
            StartupTasks.runStartupTasks(true, true, true)
        }
    }

    /**
     * Changes the adapter's mode without calling refresh, unlike applyListingType.
     */
    private fun onListTypeChanged(isGridMode: Boolean) {
        listAdapter?.gridMode = isGridMode
        saveGridMode(isGridMode)
    }

    private fun readGridMode(): Boolean {
        // The when is an exhaustive expression over ListingType, so a new enum value fails to
        // compile here until it is mapped.
        return when (GetListingTypeUseCase.currentListingType(requireActivity().application)) {
            ListingType.GRID -> true
            ListingType.LIST -> false
        }
    }

    private fun saveGridMode(isGridMode: Boolean) {
        SetListingTypeUseCase(requireActivity().application, analyticsManager).setListingType(isGridMode)
    }

    private fun setGridLayout(isGridMode: Boolean) {
        // Updates the toggle's shown state as well as the adapter, which onListTypeChanged leaves
        // alone because the toggle already changed itself.
        binding.ibListFormat.setListingType(isGridMode, false)
        listAdapter?.gridMode = isGridMode
    }

    /**
     * Sets the mode and then redraws with refresh, the path used when the broadcast reports a
     * change.
     */
    private fun applyListingType(isGridModeEnabled: Boolean) {
        listAdapter?.gridMode = isGridModeEnabled
        listAdapter?.refresh(requireContext())
    }

    private fun trackRegionUsage(radio: Playable2) {
        val tracker = AppApplication.getInstance().appUsageTrackerModule
        // Tracks only the earliest plays: with zappingCount 0 or 1 and the tracker not paused the
        // session ends and the event is logged, while a count of 2 skips both.
        val shouldTrackConsumption = tracker.zappingCount <= 1 && !tracker.isPaused
        if (shouldTrackConsumption) {
            tracker.endSession()
            analyticsManager.track(AnalyticsEvent.FirstClickPlayItemLocals)
        }
    }

    /**
     * Public so other code can reload, and it does nothing until a region id has been read from
     * the arguments.
     */
    fun refreshSelectedRegion() {
        selectedRegionId?.let { viewModel.loadStations(it) }
    }

    class ConnectionCallback(
        private val owner: WeakReference<RegionDetailFragment>
    ) : MediaBrowserConnection.ConnectedListener {
        /**
         * On connect both shared fields are read fresh from the controller, so the highlight is
         * right even if playback began while disconnected.
         */
        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
                mediaMapping = MediaMetadataMapper.toMediaId(controller.metadata)
                listAdapter?.updateNowPlaying(isPlaying, mediaMapping)
            }
        }

        /**
         * Clears both fields so no item stays marked as playing while the connection is down.
         */
        override fun onDisconnected() {
            owner.get()?.apply {
                isPlaying = false
                mediaMapping = null
                listAdapter?.updateNowPlaying(isPlaying, mediaMapping)
            }
        }
    }

    class SessionCallback(
        private val owner: WeakReference<RegionDetailFragment>
    ) : MediaBrowserConnection.ConnectionCallbacks {
        /**
         * Only the playing flag changes here, and the last known media id is kept with it.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isPlaying(state)
                listAdapter?.updateNowPlaying(isPlaying, mediaMapping)
            }
        }

        /**
         * Only the media id changes here, and the current playing flag is kept, so the two
         * callbacks together keep the adapter's highlight current.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.apply {
                mediaMapping = MediaMetadataMapper.toMediaId(metadata)
                listAdapter?.updateNowPlaying(isPlaying, mediaMapping)
            }
        }
    }
}
