/*
 * Shows the stations of one stored region as a grid or a list, with a region spinner above them,
 * and highlights the station that is playing. StationsViewModel supplies regions and stations as
 * AppAsyncRequest values, which are observed from onViewCreated. Picking a region saves its id in
 * preferences and reloads the stations. A media browser connection, opened in onStart and closed
 * in onStop, keeps isPlaying and currentPlayable current, and every adapter refresh passes them to
 * updateSelected. The grid or list choice is kept in a preference, shown by two toggle buttons and
 * broadcast when it changes.
 */
package com.tordato.countryradios.screens.stations

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager

import com.garlano.android.getWeak
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentStationsBinding
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.gb.R

import java.lang.ref.WeakReference

/**
 * Views and adapters are built in onViewCreated, which runs before onStart connects and registers
 * listeners. The adapter fields are set back to null when the view is destroyed, so every use of
 * them goes through a null check.
 */
class StationsFragment : Fragment() {


    val activityViewModel by activityViewModels<MainActivityViewModel>()
    /**
     * The lazy delegate builds the factory on first access, by which time analyticsManager,
     * declared below, is already set. The view model starts from the region id last saved in
     * preferences, or 0 when none is saved.
     */
    private val viewModel by viewModels<StationsViewModel> {
        StationsViewModel.Factory(
                PreferencesHelpers.getLongSetting(context, R.string.pref_key_cr_current_radio_list, 0),
                CountryContentRepository(),
                RecentFavoritesUseCase(
                        UserContentRepository(),
                        PodcastsRepository.getInstance(),
                        analyticsManager
                )
        )
    }

    val analyticsManager = MyApplication.instance.analyticsManager
    private val billingModule = MyApplication.instance.billingModule

    private var binding: CrFragmentStationsBinding by viewBinding()

    // Media Session
    var currentPlayable: MediaServiceMediaId? = null
    /**
     * The media listeners write isPlaying and currentPlayable, and the stations observer reuses
     * them, so the highlight survives a reload of the list.
     */
    var isPlaying = false
    /**
     * Assigned in onViewCreated and used by onStart and onStop, so it relies on onViewCreated
     * running first.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    var stationsAdapter: HomeTabItemAdapter<Radio>? = null
    var regionsAdapter: RegionSpinnerAdapter? = null

    /**
     * Starts false so that the first spinner selection callback is not reported as a user click;
     * every later selection is reported.
     */
    var canReportRegionsToAnalytics = false


    //region Init methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentStationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()

        initAdapter()

        initMediaSession()

        initRegionsData()
        initStationsData()
    }

    /**
     * Both listing buttons run the same steps in order: set the adapter mode, rebuild its layout,
     * then refresh the buttons, persist and report. The buttons and the saved preference read the
     * adapter's mode, so the adapter must change first.
     */
    private fun initUi() {

        binding.ibListingTypeList.setOnClickListener {
            stationsAdapter?.let {
                it.isGridModeEnabled = false
                it.refreshLayoutForNativeAds(requireContext())
            }
            updateListingTypeButttons()
            saveAdapterChanges()
            analyticsManager.clickedListingList()
        }
        binding.ibListingTypeGrid.setOnClickListener {
            stationsAdapter?.let {
                it.isGridModeEnabled = true
                it.refreshLayoutForNativeAds(requireContext())
            }
            updateListingTypeButttons()
            saveAdapterChanges()
            analyticsManager.clickedListingGrid()
        }

        binding.searchBar.rootView.setOnClickListener {
            activityViewModel.userClickedSearchBar()
        }

        // Regions
        canReportRegionsToAnalytics = false

    }

    /**
     * The listeners reach the fragment only through a weak reference, so the connection does not
     * keep a destroyed fragment alive; once the fragment is collected, their callbacks do nothing.
     * Connecting happens later, in onStart.
     */
    private fun initMediaSession() {
        val weakThis = getWeak(this)
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java).apply {
            setConnectionListener(ConnectionListener(weakThis))
            addMediaControllerListener(DataListener(weakThis))
        }
    }

    private fun initAdapter() {
        // Regions Spinner
        regionsAdapter = RegionSpinnerAdapter(requireContext())
        observeOnDestroyView { regionsAdapter = null }
        binding.regionSpinner.apply {
            adapter = regionsAdapter
        }
        binding.regionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Selection callbacks can arrive after the fragment is detached, and in that case
                // nothing is saved or reloaded.
                if (!isAdded) return
                if (canReportRegionsToAnalytics) {
                    analyticsManager.clickedRegionList()
                } else {
                    canReportRegionsToAnalytics = true
                }
                // The item id, not the position, is the region id that gets saved and passed to
                // the view model.
                val regionId = binding.regionSpinner.getItemIdAtPosition(position)
                val regionIdToSave = regionId
                // The stored value must be read before it is overwritten below, otherwise the
                // comparison would always be equal. Example: stored 0, user picks id 5, so
                // hasChanged is true, 5 is saved and the stations reload; picking 5 again saves 5
                // but skips the reload.
                val hasChanged = PreferencesHelpers.getLongSetting(context, R.string.pref_key_cr_current_radio_list, 0) != regionId
                PreferencesHelpers.setLongSetting(context, R.string.pref_key_cr_current_radio_list, regionIdToSave)
                if (hasChanged) {
                    viewModel.regionId = regionIdToSave
                    viewModel.reloadStations()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Stations list
        val gridSize = resources.getInteger(R.integer.v_best_span_total)
        val rvGridLayoutManager = WrapContentGridLayoutManager(requireContext(), gridSize).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The adapter decides how many of the gridSize columns each position fills;
                    // with no adapter this returns 0.
                    return stationsAdapter?.getSpanSize(requireContext().resources, position) ?: 0
                }
            }
        }
        // Both the click and the favorite callbacks cast the item to Radio, so the adapter must
        // hold only Radio items.
        stationsAdapter = HomeTabItemAdapter<Radio>(requireContext(), gridSize).apply {
            onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener {
                override fun onItemClicked(item: Any?) {
                    activityViewModel.userClickedItem(item as Radio, null)
                }

                override fun onItemLongClicked() {

                }

                override fun onFavoriteClicked(item: Any?) {
                    // The favorite is toggled through the view model's use case; the list is not
                    // reloaded here.
                    viewModel.favoritesUseCase.toggleFavoriteSync(item as Radio)
                }
            }
        }
        binding.rvRadiosList.apply {
            setHasFixedSize(true)
            // Keeps up to 30 scrolled-off item views ready to reattach without rebinding.
            setItemViewCacheSize(30)
            layoutManager = rvGridLayoutManager
            stationsAdapter?.apply {
                // Update adapter UI according to grid or list
                isGridModeEnabled = PreferencesHelpers.getBooleanSetting(this@StationsFragment.context, R.string.pref_key_best_list_is_grid, true)
                refreshLayoutForNativeAds(requireContext())
            }
            adapter = stationsAdapter
        }
        observeOnDestroyView { stationsAdapter = null }
    }

    private fun initStationsData() {
        val context = requireContext()
        viewModel.apply {

            // Loading hides both the list and the empty text. Failed, and a Success with no items,
            // put a message in tvEmpty instead.
            stations.observe(viewLifecycleOwner) { request ->
                when (request) {
                    AppAsyncRequest.Loading -> {
                        binding.pbLoading.visibility = View.VISIBLE
                        binding.tvEmpty.visibility = View.GONE
                        binding.rvRadiosList.visibility = View.GONE
                    }
                    is AppAsyncRequest.Failed -> {
                        binding.pbLoading.visibility = View.GONE
                        binding.tvEmpty.text = getString(R.string.TRANS_DATABASE_ERROR)
                        binding.tvEmpty.visibility = View.VISIBLE
                    }
                    is AppAsyncRequest.Success -> {
                        binding.pbLoading.visibility = View.GONE
                        stationsAdapter?.let {
                            it.setItems(context, request.data)
                            // A freshly set list has no highlight yet, so the last known playback
                            // state is applied right after setItems.
                            it.updateSelected(isPlaying, currentPlayable)
                        }
                        if (request.data.isEmpty()) {
                            binding.tvEmpty.text = getString(R.string.TRANS_GENERAL_LIST_EMPTY)
                            binding.tvEmpty.visibility = View.VISIBLE
                        } else {
                            binding.tvEmpty.visibility = View.GONE
                            binding.rvRadiosList.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun initRegionsData() {
        viewModel.apply {
            // This observer shares pbLoading, tvEmpty and rvRadiosList with the stations observer,
            // so whichever one emits last decides what those views show.
            regions.observe(viewLifecycleOwner) { request ->
                when (request) {
                    AppAsyncRequest.Loading -> {
                        binding.pbLoading.visibility = View.VISIBLE
                        binding.tvEmpty.visibility = View.GONE
                        binding.regionsWrapper.visibility = View.GONE
                        binding.rvRadiosList.visibility = View.GONE
                    }
                    is AppAsyncRequest.Failed -> {
                        binding.pbLoading.visibility = View.GONE
                        binding.tvEmpty.text = getString(R.string.TRANS_DATABASE_ERROR)
                        binding.tvEmpty.visibility = View.VISIBLE
                    }
                    is AppAsyncRequest.Success -> {
                        val data = request.data
                        // The region spinner row is hidden when the data reports no states.
                        binding.regionsWrapper.visibility = if (data.hasStates) View.VISIBLE else View.GONE
                        regionsAdapter?.let {
                            // Notification is turned off only for clear and turned back on before
                            // addAll, so the spinner is not told about the emptied list before the
                            // new regions arrive.
                            it.setNotifyOnChange(false)
                            it.clear()
                            it.setNotifyOnChange(true)
                            it.addAll(data.regions)
                        }
                        // A position of -1 leaves the spinner's current selection unchanged; false
                        // turns off the selection animation.
                        if (data.selectedPosition != -1) {
                            binding.regionSpinner.setSelection(data.selectedPosition, false)
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region Lifecycle
    override fun onStart() {
        // Everything started here is undone in onStop in the same order, so the connection, the
        // receiver and the purchase listener are live only while the fragment is started.
        super.onStart()

        // The buttons are refreshed on each start to match the adapter's current mode.
        updateListingTypeButttons()

        mediaBrowserConnection.connect()
        EventsHelper.registerReceiver(context, eventsReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(context, eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }
    //endregion

    //region Public methods
    fun saveAdapterChanges() {
        // Does nothing without an adapter. Otherwise it stores the current mode and broadcasts
        // LIST_PRESENTATION_TYPE_CHANGED.
        stationsAdapter?.apply {
            PreferencesHelpers.setBooleanSetting(
                this@StationsFragment.context,
                R.string.pref_key_best_list_is_grid,
                isGridModeEnabled
            )
            // notify list changes
            EventsHelper.sendEvent(
                this@StationsFragment.context,
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
            )
        }
    }

    fun updateListingTypeButttons() {
        stationsAdapter?.apply {
            // The button for the active mode is at full opacity and disabled, and the other is
            // dimmed to 0.25 and enabled. For example, in grid mode the list button is at 0.25 and
            // clickable, and the grid button is at 1 and not clickable.
            val isGridMode = isGridModeEnabled
            binding.ibListingTypeList.alpha = if (isGridMode) 0.25f else 1f
            binding.ibListingTypeList.isEnabled = isGridMode
            binding.ibListingTypeGrid.alpha = if (isGridMode) 1f else 0.25f
            binding.ibListingTypeGrid.isEnabled = !isGridMode
        }
    }
    //endregion

    //region Media
    class ConnectionListener(
            private val owner: WeakReference<StationsFragment>
    ) : MyMediaBrowserConnection.ConnectionListener {
        /**
         * Seeds isPlaying and currentPlayable from the controller's state at connect time, then
         * marks that item in the list; a loading state counts as playing.
         */
        override fun onConnected() {
            owner.get()?.apply {
                val mediaController = mediaBrowserConnection.mediaController
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                val currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                this.currentPlayable = currentPlayable

                stationsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        /**
         * Clears the shared state so that no station stays highlighted while disconnected.
         */
        override fun onDisconnected() {
            owner.get()?.apply {
                isPlaying = false
                currentPlayable = null

                stationsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }

    class DataListener(
            private val owner: WeakReference<StationsFragment>
    ) : MyMediaBrowserConnection.DataListener {

        /**
         * Only the playing item changes here; isPlaying keeps its last value.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.apply {
                val playable = MediaMetadataUtils.fromMetadataToId(metadata)
                currentPlayable = playable
                stationsAdapter?.updateSelected(isPlaying, playable)
            }
        }

        /**
         * Only isPlaying changes here; the highlighted item stays currentPlayable.
         */
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState)
                stationsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }
    //endregion

    //region Listeners
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any action other than USER_SELECTED_UPDATE, the one registered in onStart, is
            // ignored.
            if (intent.action == null) return
            val action = intent.action
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Views are refreshed only in list mode, and the mode is read from the saved
                    // preference (default grid) rather than from the adapter.
                    if (!PreferencesHelpers.getBooleanSetting(this@StationsFragment.context, R.string.pref_key_best_list_is_grid, true))
                        stationsAdapter?.updateAllViews()
                }
                else -> { // Do nothing

                }
            }
        }
    }

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased() {
            // The work is posted to the main looper, so the adapter is touched on the main thread
            // whichever thread calls onAppPurchased. The fragment may be detached by the time it
            // runs, which is why the context is checked.
            Handler(Looper.getMainLooper()).post {
                val context = context ?: return@post
                stationsAdapter?.refreshLayoutForNativeAds(context)
            }
        }
    }
    //endregion
}
