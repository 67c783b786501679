/*
 * Shows the full search results of one content type, stations or podcasts, taken from a search
 * view model shared across the search navigation graph. onViewCreated reads the content type
 * argument, builds the media browser connection, and sets up the header and adapter; after a short
 * delay it either leaves a restored screen or subscribes to four view model streams. Each result
 * update replaces the adapter items and reapplies the cached playback state. Item taps go to the
 * view model and return as play actions, which play through the media controller or open a
 * podcast, while broadcasts received between onStart and onStop switch list/grid layout or refresh
 * rows.
 */
package com.tordato.countryradios.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.databinding.CrFragmentSearchResultsFullBinding
import com.tordato.countryradios.screens.common.FavoritesEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.SetListingTypeUseCase
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.search.SearchAdapter
import com.tordato.countryradios.screens.search.SearchUiAction
import com.tordato.countryradios.screens.search.SearchViewModel
import com.tordato.countryradios.screens.search.SearchViewModelFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchResultsFullFragment : Fragment() {
    /**
     * Assigned in onCreateView; only valid while the fragment's view exists.
     */
    private var binding by viewBinding<CrFragmentSearchResultsFullBinding>()
    /**
     * Cleared when the view lifecycle ends, so every use goes through a safe call and becomes a
     * no-op once the view is gone.
     */
    private var adapter: SearchAdapter? = null

    /**
     * Assigned in onViewCreated, which runs before onStart, so the connect call in onStart finds
     * it initialized; the viewModel factory also reads it, so viewModel must not be touched
     * earlier.
     */
    private lateinit var analyticsManager: AnalyticsManager
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    /**
     * Last playback state from updatePlayback, kept so renderState can re-highlight after
     * replacing items.
     */
    private var isPlaying = false
    private var currentPlayable: MediaId? = null
    /**
     * Stays -1 until read from the arguments; 1 selects stations and 2 podcasts, any other value
     * gives an empty title and makes renderState throw.
     */
    private var contentType: Int = -1

    /**
     * Scoped to the search_navigation graph, so fragments in that graph share one instance; the
     * factory runs only when that instance is first created.
     */
    private val viewModel by navGraphViewModels<SearchViewModel>(R.id.search_navigation) {
        SearchViewModelFactory(
            repository = SearchRepositoryImpl,
            contentRepository = CatalogRepository(GetLocationUseCase),
            favoritesUseCase = UserContentUseCase(UserDataRepository(), PodcastRepository, analyticsManager),
            gamesRepository = AppApplication.getInstance().gamesRepository
        )
    }

    /**
     * Only receives while registered, that is between onStart and onStop.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // Rereads the stored listing type instead of trusting intent extras.
                    val isWide = isGridMode()
                    refreshListing(isWide)
                }

                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Rows are refreshed only when this preference is false; when it has never
                    // been set, the default true skips the refresh.
                    if (!PrefsHelper.getBoolean(context, R.string.I0, true)) {
                        adapter?.refreshAll()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentSearchResultsFullBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Paired with disconnect in onStop, so the media controller is available only while the
        // fragment is started.
        mediaBrowserConnection.connect()
        BroadcastHelper.registerReceiver2(
            requireContext(), updateReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        BroadcastHelper.unregisterReceiver2(requireContext(), updateReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analyticsManager = AppApplication.getInstance().analyticsManager
        arguments?.let { bundle -> contentType = SearchResultsFullFragmentArgs.fromBundle(bundle).contentType }
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)

        // Launched in the fragment's lifecycleScope, so the delayed work is cancelled if the
        // fragment is destroyed first.
        lifecycleScope.launch {
            // Short delay, then either leave a restored screen or start observing once CREATED
            delay(100)

            // A non-null savedInstanceState means the screen was recreated; it navigates up rather
            // than observing, so restored instances never subscribe.
            lifecycle.withStateAtLeast(Lifecycle.State.CREATED) {
                if (savedInstanceState != null) {
                    findNavController().navigateUp()
                } else observeViewModel()
            }
        }

        // These run synchronously before the delayed block, so the adapter already exists when the
        // first results arrive.
        setupViews()
        setupResultsList()
        // Must follow setupResultsList, which forces setWide(false); this then applies the stored
        // list or grid mode.
        applyListingType(isGridMode())
    }

    private fun observeViewModel() {
        val context = requireContext()
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed even
        // though the view model lives on.
        viewModel.results.observe(viewLifecycleOwner) { viewState -> renderState(context, viewState) }
        viewModel.navigationView.observe(viewLifecycleOwner) { updatePlayback(it) }
        viewModel.messageView.observe(viewLifecycleOwner) { handleFavoritesEvent(it) }
        viewModel.itemView.observe(viewLifecycleOwner) { onUiAction(it) }
    }

    private fun setupViews() {
        binding.titleText.text = title()
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        // A user toggle updates the adapter at once and persists the choice.
        binding.ibListFormat.setOnListTypeSelected { isWide ->
            adapter?.setWide(isWide)
            saveListingType(isWide)
        }
    }

    private fun setupResultsList() {
        // Registers cleanup on the view lifecycle that destroys the adapter and clears the field,
        // so no adapter outlives its RecyclerView.
        this.adapter = AdapterFactory.createSearchAdapter(requireContext(), binding.resultsFullList)
            .also { observeViewLifecycle { this.adapter?.destroy(); this.adapter = null } }
            .apply {
                setWide(false)
                listener = (object : SearchAdapter.SearchListener {

                    // The type argument is ignored; only position and item reach the view model.
                    override fun onItemClicked(type: Int, position: Int, item: Playable2) {
                        viewModel.onItemClicked(position, item)
                    }

                    override fun onPlayRequested(item: Playable2) {
                        // Play requests from a row are routed to refreshFavorite rather than
                        // played here.
                        viewModel.refreshFavorite(item)
                    }
                })
            }
    }

    private fun renderState(context: Context, state: ViewState<*>) {
        when (state) {
            is ViewState.ContentState<*> -> {

                // 1 = stations, 2 = podcasts
                val itemList: List<Any?> = when (contentType) {
                    // For example, contentType 2 shows only the podcasts list of the resolved
                    // result; a data object of another class makes the cast throw.
                    1 -> (state.data as SearchViewModel.SearchResultResolved).stations
                    2 -> (state.data as SearchViewModel.SearchResultResolved).podcasts
                    else -> throw IllegalArgumentException("Unrecognized search results")
                }

                adapter?.replaceItems(context, itemList)
                // Reapplies the cached playback state to the freshly replaced items.
                adapter?.highlightPlaying(isPlaying, currentPlayable)
            }
            is ViewState.ErrorState -> {
                // An error clears the list rather than keeping stale results.
                adapter?.replaceItems(context, emptyList())
                adapter?.highlightPlaying(isPlaying, currentPlayable)
            }

            is ViewState.LoadingState -> {}
        }
    }

    private fun onUiAction(uiAction: SearchUiAction) {
        when (uiAction) {

            is SearchUiAction.NavigateToContent -> Unit

            is SearchUiAction.PlayItem -> when (val item = uiAction.item) {
                is Podcast -> openPodcast(item)

                is Playable -> {
                    // If the connection has no controller yet, the play request is silently
                    // dropped.
                    mediaBrowserConnection.currentMediaController()?.let { controller ->
                        val bundle = Bundle(1)
                        // Extra tagging the playback request with SEARCH as its origin.
                        bundle.putString("tordato.STATISTICS", "SEARCH")
                        controller.transportControls?.playFromMediaId(item.mediaID, bundle)
                        StartupTasks.runStartupTasks(true, true, true)
                    }
                }
            }
        }
    }

    private fun openPodcast(podcast: Podcast) = findNavController()
        .navigate(SearchResultsFullFragmentDirections.toPodcastDetail(podcast))

    /**
     * Caches the state for later renders, highlights the current item, and returns the same player
     * state.
     */
    private fun updatePlayback(player: UiPlayerState) = player.also {
        isPlaying = it.isPlaying
        currentPlayable = it.currentPlayable
        adapter?.highlightPlaying(it.isPlaying, currentPlayable)
    }

    private fun handleFavoritesEvent(event: FavoritesEvent) {
        when (event) {
            FavoritesEvent.OpenFavoritesEvent -> adapter?.refreshAll()
            // Re-reads the stored layout and refreshes the adapter with it.
            FavoritesEvent.Refresh -> refreshListing(isGridMode())
        }
    }


    private fun saveListingType(isGridModeEnabled: Boolean) {
        // Persists the mode through the application-scoped use case.
        SetListingTypeUseCase(requireActivity().application, analyticsManager).setListingType(isGridModeEnabled)
    }

    private fun applyListingType(useGrid: Boolean) {
        binding.ibListFormat.setListingType(useGrid, false)
        adapter?.setWide(useGrid)
    }

    private fun title() = when (contentType) {
        // Same mapping as renderState: 1 gives the stations title and 2 the podcasts title.
        1 -> getString(R.string.l)
        2 -> getString(R.string.k)
        else -> ""
    }

    private fun isGridMode(): Boolean {
        // Exhaustive over ListingType: GRID maps to true and LIST to false.
        return when (GetListingTypeUseCase.currentListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
    }

    private fun refreshListing(isWide: Boolean) {
        // Layout is switched before refresh so the reloaded rows use the new mode.
        adapter?.setWide(isWide)
        adapter?.refresh(requireContext())
    }
}
