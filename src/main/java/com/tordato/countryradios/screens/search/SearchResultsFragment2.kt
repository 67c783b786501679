/*
 * Shows search results as two short sections, stations and podcasts, each with its own
 * SearchAdapter and fed by a SearchViewModel shared across the search navigation graph. The
 * results LiveData drives renderRequest, which hides both sections while loading, fills them with
 * a capped number of items on content, and shows an error text in both on failure. Player-state
 * updates only re-highlight the playing item, while favorites events either re-render the current
 * results with animation or refresh the adapters. Binding to the view model is guarded so it
 * happens once per view, whichever of view creation and activity start comes last.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.animateBoundsChange
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentSearchResultsAllBinding
import com.tordato.countryradios.databinding.ItemBinding
import com.tordato.countryradios.screens.common.FavoritesEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.adapters.AdapterFactory

// Content types: 1 = stations, 2 = podcasts
class SearchResultsFragment2 : Fragment() {

    /**
     * Taken from the player state's isPlaying and passed, with sessionMapping, to every
     * highlightPlaying call.
     */
    private var isPremium = false
    private var stationsAdapter: SearchAdapter? = null
    private var podcastsAdapter: SearchAdapter? = null
    /**
     * The item currently playing according to the last player state; null until the first player
     * update arrives.
     */
    private var sessionMapping: MediaId? = null
    /**
     * Set once the view model is bound for the current view, so the two paths into
     * observeWhenReady don't register the observers twice.
     */
    private var isRefreshPending = false
    private var binding: CrFragmentSearchResultsAllBinding by viewBinding()
    /**
     * Scoped to the search navigation graph, so fragments in that graph share one instance; the
     * factory is only consulted when that instance is first created.
     */
    private val viewModel: SearchViewModel by navGraphViewModels(R.id.search_navigation) { createViewModelFactory() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val lifecycle = requireActivity().lifecycle
        // The observer removes itself on the first activity start, so it runs once; if the view
        // doesn't exist yet then, onViewCreated makes the second attempt.
        val startObserver = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                observeWhenReady()
            }
        }
        lifecycle.addObserver(startObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = CrFragmentSearchResultsAllBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Adapters are created before binding so that rendered results always have adapters to go
        // into.
        setupSections()
        observeWhenReady()
    }

    private fun observeWhenReady() {
        // Requires both a CREATED activity and an existing view, because bindViewModel uses
        // viewLifecycleOwner, which throws when there is no view.
        val isCreated = activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) ?: false
        if (isCreated && view != null && !isRefreshPending) {
            bindViewModel()
            isRefreshPending = true
            // The flag is cleared by the block given to observeViewLifecycle, the same helper that
            // releases the adapters, so a later view can bind again.
            observeViewLifecycle { isRefreshPending = false }
        }
    }

    private fun bindViewModel() {
        val context = requireContext()
        viewModel.results.observe(viewLifecycleOwner, ::onSearchRequest)
        viewModel.navigationView.observe(viewLifecycleOwner, ::onSearchSessionChanged)
        viewModel.messageView.observe(viewLifecycleOwner) { handleEvent(context, it) }
    }

    private fun handleEvent(context: Context, event: FavoritesEvent) {
        // A Refresh re-renders the current results with animation; OpenFavoritesEvent only
        // refreshes the adapters when the wide-layout preference is off, and that preference
        // defaults to on.
        when (event) {
            is FavoritesEvent.Refresh -> showCurrentResults()
            is FavoritesEvent.OpenFavoritesEvent ->
                if (!PrefsHelper.getBoolean(context, R.string.pref_key_wide_layout, true)) {
                    stationsAdapter?.refreshAll()
                    podcastsAdapter?.refreshAll()
                }
        }
    }

    private fun setupSections() {
        stationsAdapter = createAdapter(binding.stationsResults, 1)
        podcastsAdapter = createAdapter(binding.podcastsResults, 2)
        // Both adapters are released through the view-lifecycle helper so they don't outlive the
        // view whose lists they were built on.
        observeViewLifecycle { releaseAdapters() }
        updateAdapterPremium()
    }

    private fun createAdapter(sectionBinding: ItemBinding, contentType: Int): SearchAdapter {
        // Any content type other than 1 or 2 gets an empty title.
        sectionBinding.sectionTitle.text = when (contentType) {
            1 -> getString(R.string.stations_title)
            2 -> getString(R.string.podcasts_title)
            else -> ""
        }

        sectionBinding.showAll.setOnClickListener { onMoreClicked(contentType, it) }
        return AdapterFactory.createSearchAdapter(requireContext(), sectionBinding.resultsShortList)
                .apply {
                    listener = (object : SearchAdapter.SearchListener {
                        override fun onItemClicked(sectionIndex: Int, itemIndex: Int, item: Playable2) {
                            viewModel.onItemClicked(itemIndex, item)
                        }

                        override fun onPlayRequested(item: Playable2) {
                            viewModel.refreshFavorite(item)
                        }
                    })
                    // Tapping the ad slot opens the full list for this section, just like the
                    // show-all button.
                    adClickAction = { onMoreClicked(contentType) }
                }
    }

    private fun onMoreClicked(itemPosition: Int, view: View) {
        onMoreClicked(itemPosition)
    }

    private fun onMoreClicked(contentType: Int) {
        // Forwards the section's content type, 1 or 2, to the view model.
        viewModel.onItemPositionSelected(contentType)
    }

    /**
     * Returns how many items a section may show, from the wide or the regular integer resource
     * depending on the wide-layout preference.
     */
    private fun getColumnCount() =
            if (hasSearchAccess())
                resources.getInteger(R.integer.search_results_max_items_wide)
            else
                resources.getInteger(R.integer.search_results_max_items)

    private fun onSearchRequest(searchRequest: ViewState<*>) {
        renderRequest(searchRequest)
    }

    private fun renderRequest(
        searchRequest: ViewState<*>,
        animateItemChanges: Boolean = false
    ) {
        when (searchRequest) {
            is ViewState.LoadingState -> {
                hideSection(binding.stationsResults)
                hideSection(binding.podcastsResults)
            }

            is ViewState.ContentState -> {
                // The cast expects every content state here to carry a SearchResultResolved; any
                // other payload throws ClassCastException.
                val searchResultResolved = searchRequest.data as SearchViewModel.SearchResultResolved

                bindSection(
                    binding.stationsResults,
                    stationsAdapter,
                    1,
                    searchResultResolved.query,
                    searchResultResolved.stations,
                    animateItemChanges
                )
                bindSection(
                    binding.podcastsResults,
                    podcastsAdapter,
                    2,
                    searchResultResolved.query,
                    searchResultResolved.podcasts,
                    animateItemChanges
                )
            }

            is ViewState.ErrorState -> {
                bindEmptySection(binding.stationsResults, stationsAdapter)
                bindEmptySection(binding.podcastsResults, podcastsAdapter)
            }
        }
    }

    private fun bindSection(
            sectionBinding: ItemBinding,
            adapter: SearchAdapter?,
            contentType: Int,
            query: String,
            listItems: List<Any?>,
            animateItemChanges: Boolean) {
        val maxItems = getColumnCount()

        // With maxItems 4 and 10 results, hasMore is true and the button shows the count 10; with
        // exactly 4 results, hasMore is false and no button appears.
        val hasMore = listItems.size > maxItems
        if (hasMore) {
            sectionBinding.showAll.text = getString(R.string.search_see_all_count,
                    listItems.size.toString())
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is nothing
        // more to show.
        sectionBinding.showAll.visibility = if (hasMore) View.VISIBLE else View.INVISIBLE

        // When ads are allowed, one slot is given up for the ad: 10 results with maxItems 4 show 3
        // items plus the ad, while with the preference off the same 10 results show 4 items and no
        // ad.
        val allowAdForItem = hasMore && hasSearchAccess()
        val itemsToDisplay = listItems.take(
                if (allowAdForItem) maxItems - 1 else maxItems
        )

        // The animated path is taken only when showCurrentResults re-renders; a fresh results
        // emission replaces the list outright.
        if (animateItemChanges) {
            adapter?.updateItems(requireContext(), itemsToDisplay)
        } else {
            adapter?.replaceItems(requireContext(), itemsToDisplay)
        }
        adapter?.setAdsEnabled(allowAdForItem)
        adapter?.highlightPlaying(
                isPremium, sessionMapping)

        // Emptiness is judged on the full list, not the trimmed one, and the message includes the
        // query text.
        val hasNoItems = listItems.isEmpty()
        if (hasNoItems) {
            sectionBinding.emptyMessage.text = getEmptyMessage(contentType, query)
        }
        sectionBinding.emptyMessage.visibility = if (hasNoItems) View.VISIBLE else View.GONE

        sectionBinding.root.visibility = View.VISIBLE
    }

    /**
     * Used for the error state: clears the list and disables ads, but still shows the section so
     * the error text is visible.
     */
    private fun bindEmptySection(
            sectionBinding: ItemBinding,
            adapter: SearchAdapter?) {
        sectionBinding.showAll.visibility = View.INVISIBLE
        sectionBinding.emptyMessage.text = getString(R.string.search_error_message)
        sectionBinding.emptyMessage.visibility = View.VISIBLE
        adapter?.replaceItems(requireContext(), emptyList())
        adapter?.setAdsEnabled(false)
        adapter?.highlightPlaying(isPremium, sessionMapping)

        sectionBinding.root.visibility = View.VISIBLE
    }

    private fun onSearchSessionChanged(playerState: UiPlayerState) {
        isPremium = playerState.isPlaying
        sessionMapping = playerState.currentPlayable
        // Only highlighting is refreshed; the item lists stay as they are.
        refreshAdapters()
    }

    private fun showCurrentResults() {
        animateBoundsChange(binding.sectionsContainer)
        updateAdapterPremium()
        // Re-renders the last results with animation; if nothing has been emitted yet, nothing is
        // drawn.
        viewModel.results.value?.let { renderRequest(it, true) }
    }

    private fun refreshAdapters() {
        stationsAdapter?.highlightPlaying(isPremium, sessionMapping)
        podcastsAdapter?.highlightPlaying(isPremium, sessionMapping)
    }

    private fun updateAdapterPremium() {
        val hasSearchAccess = hasSearchAccess()
        stationsAdapter?.setWide(hasSearchAccess)
        podcastsAdapter?.setWide(hasSearchAccess)
    }

    private fun getEmptyMessage(contentType: Int, queryText: String): String {
        return when (contentType) {
            1 -> getString(R.string.search_no_stations_for_query, queryText)
            2 -> getString(R.string.search_no_podcasts_for_query, queryText)
            else -> getString(R.string.search_no_results)
        }
    }

    /**
     * Collapses the whole section while a search is loading.
     */
    private fun hideSection(sectionBinding: ItemBinding) {
        sectionBinding.root.visibility = View.GONE
        sectionBinding.emptyMessage.visibility = View.INVISIBLE
    }

    /**
     * Nulling after destroy turns later calls through the ?. operators into no-ops instead of
     * reaching destroyed adapters.
     */
    private fun releaseAdapters() {
        stationsAdapter?.destroy()
        stationsAdapter = null
        podcastsAdapter?.destroy()
        podcastsAdapter = null
    }

    /**
     * Reads the wide-layout preference, true when unset; this one value widens the adapters and
     * decides both the item cap and whether an ad slot is used.
     */
    private fun hasSearchAccess() =
            PrefsHelper.getBoolean(requireContext(), R.string.pref_key_wide_layout, true)

    companion object {

        // Wires the view model's repositories and use cases, taking the analytics manager and
        // games repository from the AppApplication instance.
        private fun createViewModelFactory(): ViewModelProvider.Factory {
            return SearchViewModelFactory(
                SearchRepositoryImpl,
                CatalogRepository(GetLocationUseCase),
                UserContentUseCase(
                    UserDataRepository(),
                    PodcastRepository,
                    AppApplication.getInstance().analyticsManager
                ),
                AppApplication.getInstance().gamesRepository
            )
        }
    }
}
