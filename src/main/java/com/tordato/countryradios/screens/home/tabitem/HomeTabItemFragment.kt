/*
 * Shows one home tab's list of playable items and marks whichever item the media service is
 * currently playing. The list comes from a view model keyed on the tab type passed in the fragment
 * arguments. View model states go through updateState, which swaps the adapter's items and then
 * reapplies the cached isPlaying/metadata pair. The media browser callbacks update that same pair
 * and push it to the adapter, so the marker stays correct whichever update lands last. Between
 * onStart and onStop the fragment holds the media connection, a broadcast receiver and a billing
 * listener, and taps are logged for analytics and then handed to the activity's view model.
 */
package com.tordato.countryradios.screens.home.tabitem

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
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.ituner.AppApplication
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.garlano.android.weak
import com.garlano.android.fragment.observeViewLifecycle
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.TopStationsAutoplay
import com.tordato.countryradios.databinding.ProgressListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.main.MainViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class HomeTabItemFragment : Fragment() {

    /**
     * Built lazily by createViewModelFactory, which reads homeTabType with !!, so the first access
     * must come after onCreate has set the tab type or it throws.
     */
    val viewModel: HomeTabViewModel by viewModels(
        factoryProducer = { createViewModelFactory() }
    )
    /**
     * Shared with the activity; it receives item clicks for playback and is handed to the autoplay
     * logic in loadAds.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()


    // Analytics
    private val analytics by lazy {
        AppApplication.getInstance().analyticsManager
    }
    private val billing by lazy {
        AppApplication.getInstance().billingModule
    }

    /**
     * Passed into every awaitAndAutoplay call and replaced by its result, so autoplay state
     * carries over from one content update to the next.
     */
    private var adsConfig = TopStationsAutoplay.HomeTopStationsAutoplayState()

    private lateinit var binding: ProgressListBinding
    private var adapter: TabItemAdapter? = null
    private var homeTabType: String? = null
    /**
     * Created anew in each onViewCreated, connected in onStart and disconnected in onStop; it is
     * not cleared when the view goes away.
     */
    private var mediaConnection: MediaBrowserConnection? = null

    /**
     * Cached now-playing state, written only by the media callbacks and reapplied to the adapter
     * after every item replacement.
     */
    private var isPlaying = false
    private var metadata: MediaId? = null

    val billingListener = object : BillingManager.PurchaseListener {
        override fun onPurchaseUpdated(sku: SkuPrice?, unlockedPremium: Boolean) {
            // Posts to the main looper so the refresh runs on the main thread whichever thread
            // delivers the purchase callback.
            Handler(Looper.getMainLooper()).post {
                viewModel.refresh()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a missing argument crash here; newInstance always supplies it.
        homeTabType = requireArguments().getString(ARGS_HOME_TAB_TYPE)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ProgressListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        mediaConnection?.connect()
        // Registration lasts only while started; onStop removes the receiver and the billing
        // listener again.
        BroadcastHelper.registerReceiver2(
            requireContext(),
            broadcastReceiver,
            "com.garlano.mytuner.events.FINISH_UPDATE_DB",
            "com.garlano.mytuner.events.HOME_TABS_LOADED",
            "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED",
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billing.addListener(billingListener)
        viewModel.checkForUpdates()
    }

    override fun onStop() {
        super.onStop()
        mediaConnection?.disconnect()
        BroadcastHelper.unregisterReceiver2(requireContext(), broadcastReceiver)
        billing.removeListener(billingListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: the adapter must exist before refreshAdapter configures it and before
        // observeViewModel delivers a state, because updateState skips an absent adapter.
        setupRecyclerView()
        refreshAdapter()
        observeViewModel()

        val context = requireContext()
        val connection = MediaBrowserConnection(context, MediaService2::class.java)
        // The callbacks hold the fragment through a weak reference, so the connection cannot keep
        // a discarded fragment alive; once it is collected they do nothing.
        val owner = this.weak()
        connection.setConnectedListener(
            MediaConnectionCallback(owner)
        )
        connection.addListener(MediaMetadataCallback(owner))
        mediaConnection = connection
    }

    private fun observeViewModel() {
        // Captured once per view and reused for every state update of that view.
        val context = requireContext()

        viewModel.state.observe(viewLifecycleOwner) {
            updateState(context, it)
        }
    }

    private fun updateState(
        context: Context,
        state: ViewState<List<Any>>
    ) {
        with(binding) {

            when (state) {
                // Loading empties the list and clears the now-playing marker, while the list view
                // itself stays visible.
                ViewState.LoadingState -> {
                    progressBar.visibility = View.VISIBLE
                    textView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    adapter?.run {
                        replaceItems(context, emptyList())
                        updateNowPlaying(false, null)
                    }
                }
                is ViewState.ContentState -> {
                    progressBar.visibility = View.GONE
                    textView.run {
                        text = getString(R.string.s)
                        visibility =
                            if (state.data.isEmpty()) View.VISIBLE else View.GONE
                    }
                    adapter?.run {
                        replaceItems(context, state.data)
                        // The items were just replaced, so the cached playback state is applied
                        // again to mark the current item among them.
                        updateNowPlaying(isPlaying, metadata)
                    }
                    // Runs on every content state, so each reload starts another autoplay attempt.
                    loadAds(state.data)
                    recyclerView.visibility = View.VISIBLE
                }
                is ViewState.ErrorState -> {
                    // The list is neither cleared nor hidden here, so items from an earlier
                    // content state stay on screen under the error text.
                    progressBar.visibility = View.GONE
                    textView.run {
                        text = getString(R.string.f)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.run {
            setHasFixedSize(true)
            setItemViewCacheSize(30)
        }

        val context = requireContext()
        val homeAdapter =
            AdapterFactory.createHomeAdapter(context, binding.recyclerView).apply {
                // The adapter is released through observeViewLifecycle, so its listener and
                // resources are tied to the view rather than the fragment.
                observeViewLifecycle { releaseAdapter() }
                setListener(object : TabItemAdapter.Listener {
                    override fun onMoreAction() {
                        // not used for this adapter
                    }

                    // The play-button callback toggles the item's favorite state; starting
                    // playback goes through onSelectItem.
                    override fun onPlayItem(item: Any) {
                        viewModel.toggleFavorite(item as Playable2)
                    }

                    override fun onSelectItem(item: Any) {
                        // The position is null when no adapter is set, and -1 if the item is not
                        // in the adapter's values; a null position skips usage tracking in
                        // trackItemUsage.
                        trackAndPlayItem(item as Playable2, adapter?.getItemValues()?.indexOf(item))
                    }
                })
            }
        adapter = homeAdapter
    }

    private fun releaseAdapter() {
        adapter?.run {
            // The listener is detached before destroy so no callback reaches the fragment during
            // teardown.
            setListener(null)
            destroy()
        }
        adapter = null
    }

    /**
     * Called only on the first access to viewModel, with fresh repositories for each fragment
     * instance.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val userDataRepository = UserDataRepository()
        val contentRepository = AppContentRepository(
            CountryContentRepository(),
            UserContentRepository()
        )
        val userContentUseCase = UserContentUseCase(
            userDataRepository,
            PodcastRepository,
            analytics
        )
        return HomeTabViewModel.HomeTabViewModelFactory(
            homeTabType!!,
            AppApplication.getInstance().homeTabsRepository,
            contentRepository,
            userContentUseCase
        )
    }

    private fun refreshAdapter() {
        adapter?.run {

            // Grid mode defaults to true when the preference has never been set.
            gridMode = (PrefsHelper.getBoolean(
                this@HomeTabItemFragment.requireContext(),
                R.string.pref_key_grid_mode,
                true
            ))

            refresh(requireContext())
        }
    }

    fun loadAds(items: List<Any>) {
        // Scoped to the view lifecycle, so the coroutine is cancelled when the view is destroyed;
        // overlapping calls can run at once, and the last one to finish sets adsConfig.
        viewLifecycleOwner.lifecycleScope.launch {
            adsConfig = TopStationsAutoplay.awaitAndAutoplay(
                context = requireContext(),
                lifecycleOwner = viewLifecycleOwner,
                usageTracker = AppApplication.getInstance().appUsageTrackerModule,
                viewModel = mainViewModel,
                requestType = homeTabType,
                list = items.filterIsInstance<Playable2>(),
                state = adsConfig
            )
        }
    }

    fun trackAndPlayItem(item: Playable2, position: Int?) {
        trackItemUsage(item, position)

        val hometabType = homeTabType
        // An empty tab type gives no origin; for "COUNTRY_TOP" the origin is
        // "HOMETAB:COUNTRY_TOP".
        val playOrigin: String? = if (hometabType!!.isEmpty()) null
        else String.format("HOMETAB:%s", homeTabType)

        mainViewModel.postItemClick(item, playOrigin)
    }

    fun trackItemUsage(item: Playable2, position: Int?) {
        position?.run {
            // Converts the zero-based index to one-based, so the first row is logged as 1; an
            // index of -1 becomes 0.
            val adjustedPosition = this + 1
            val hometabType = homeTabType
            // Only these two tab types count as the first tab for analytics.
            val isFirstTabType = hometabType == "REGIONAL_APP_COUNTRY_TOP"
                    || hometabType == "COUNTRY_TOP"
            val usageTracker = AppApplication.getInstance().appUsageTrackerModule


            // Tracking happens only while the tracker's skipCount is at most 1.
            if (usageTracker.skipCount <= 1) {
                // The session is ended and a first-click event logged only when the tracker is not
                // paused; the item-type click below is logged in either case.
                if (!usageTracker.isPaused) {
                    usageTracker.endSession()

                    // Analytics
                    if (isFirstTabType) {
                        analytics.logEvent(AnalyticsEvent.FirstClickPlayItem)
                    } else {
                        analytics.logEvent(AnalyticsEvent.FirstClickPlayItemCustomTab)
                    }
                }

                // Analytics first item type click
                if (isFirstTabType) {
                    // Playable2 items that are neither a Radio nor a PodcastEpisode log no
                    // item-type event.
                    if (item is Radio) {
                        analytics.logEvent(AnalyticsEvent.FirstSessionClick(
                            AnalyticsEvent.FirstSessionTarget.RadioPlayItemTarget(adjustedPosition))
                        )
                    } else if (item is PodcastEpisode) {
                        analytics.logEvent(AnalyticsEvent.FirstSessionClick(
                            AnalyticsEvent.FirstSessionTarget.PodcastPlayItemTarget(adjustedPosition)
                        ))
                    }
                }
            }
        }
    }

    /**
     * Each callback updates one half of the cached playback state, then pushes the full pair, so
     * the adapter always gets the latest play flag and media id together.
     */
    class MediaMetadataCallback(
        private val owner: WeakReference<HomeTabItemFragment>,
    ) : MediaBrowserConnection.ConnectionCallbacks {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            val fragment = owner.get()
            if (fragment != null) {
                fragment.isPlaying = PlaybackStateUtils.isPlaying(state)
                fragment.adapter?.updateNowPlaying(fragment.isPlaying, fragment.metadata)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            val fragment = owner.get()
            if (fragment != null) {
                fragment.metadata = MediaMetadataMapper.toMediaId(metadata)
                fragment.adapter?.updateNowPlaying(fragment.isPlaying, fragment.metadata)
            }
        }
    }

    class MediaConnectionCallback(
        private val owner: WeakReference<HomeTabItemFragment>,
    ) : MediaBrowserConnection.ConnectedListener {

        /**
         * On connect, the controller's current state is read at once, so the marker is correct
         * without waiting for a change event.
         */
        override fun onConnected(controller: MediaControllerCompat) {
            val fragment = owner.get()
            if (fragment != null) {
                fragment.isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
                fragment.metadata = MediaMetadataMapper.toMediaId(controller.metadata)
                fragment.adapter?.updateNowPlaying(fragment.isPlaying, fragment.metadata)
            }
        }

        override fun onDisconnected() {
            val fragment = owner.get()
            if (fragment != null) {
                // Disconnecting clears the marker, since the cached state can no longer be kept
                // current.
                fragment.isPlaying = false
                fragment.metadata = null
                fragment.adapter?.updateNowPlaying(fragment.isPlaying, fragment.metadata)
            }
        }
    }


    /**
     * Active only between onStart and onStop; events that arrive while stopped are missed, and
     * onStart calls checkForUpdates each time the fragment is started.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    refreshAdapter()
                }
                "com.garlano.mytuner.events.HOME_TABS_LOADED" -> {
                    viewModel.refresh()
                }
                "com.garlano.mytuner.events.FINISH_UPDATE_DB" -> {
                    viewModel.refresh()
                }
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Rows are redrawn only in list mode; in grid mode this event changes nothing.
                    if (!PrefsHelper.getBoolean(
                            this@HomeTabItemFragment.requireContext(),
                            R.string.pref_key_grid_mode, true
                        ) && adapter != null
                    ) {
                        adapter?.refreshAll()
                    }
                }
                "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED" -> {
                    // Empties the list and shows the loading state straight away, before data for
                    // the new country is loaded.
                    adapter?.replaceItems(requireContext(), emptyList())
                    viewModel.showLoading()
                }
            }
        }
    }


    companion object {
        private const val ARGS_HOME_TAB_TYPE = "HomeTabItemFragment.ARGS_HOME_TAB_TYPE"

        /**
         * The only place shown that sets the argument that onCreate requires.
         */
        fun newInstance(homeTabType: String): HomeTabItemFragment {
            val fragment = HomeTabItemFragment()

            val bundle = Bundle()
            bundle.putString(ARGS_HOME_TAB_TYPE, homeTabType)
            fragment.arguments = bundle

            return fragment
        }
    }

}
