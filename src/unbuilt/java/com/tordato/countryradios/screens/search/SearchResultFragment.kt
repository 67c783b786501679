/*
 * Shows a short, capped list of search results for one content type, stations or podcasts, inside
 * the search navigation graph. Its SearchViewModel is shared with the other screens of that graph.
 * It tries to start observing the view model's search, player and generic-event data at two
 * points: when the host activity first reports started, and at the end of onViewCreated. A flag
 * stops the observers from being registered twice for one view. Taps go back to the view model as
 * posted UI actions. The adapter and the flag are cleared when the view is destroyed.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.GridLayoutManager

import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentSearchResultsShortBinding
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.radios.gb.R

class SearchResultFragment : Fragment() {

    var binding: CrFragmentSearchResultsShortBinding by viewBinding()

    /**
     * Read from the arguments on every access, and -1 when there are no arguments or no key. A
     * value of 1 selects stations and 2 selects podcasts. Any other value gives an empty title and
     * an empty result list.
     */
    val contentType: Int
        get() = arguments?.getInt("ARG_CONTENT_TYPE", -1) ?: -1

    /**
     * Scoped to the navigation graph, so every fragment in that graph gets the same instance. The
     * factory lambda is only used when that instance is first created.
     */
    val searchViewModel: SearchViewModel by navGraphViewModels(R.id.cr_nav_search_graph) {
        SearchViewModelFactory(
            SearchRepositoryImpl,
            CountryContentRepository(),
            RecentFavoritesUseCase(
                UserContentRepository(),
                PodcastsRepository.getInstance(),
                MyApplication.instance.analyticsManager
            )
        )
    }

    /**
     * Does nothing while the adapter is null, which is before onViewCreated and after the view is
     * gone. The grid preference defaults to true when it is unset.
     */
    fun listFormatChanged() {
        adapter?.let {
            val isGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
            it.isGridModeEnabled = isGrid
            it.refreshLayoutForNativeAds(requireContext())
        }
    }

    /**
     * Cached from the last player state, so that results arriving later can restore the playing
     * highlight.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying: Boolean = false
    private var adapter: SearchAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Start observing the view model once the activity has started
        val activityLifecycle = requireActivity().lifecycle
        // Observes the activity's lifecycle, not the fragment's, and removes itself on the first
        // onStart, so it fires once per attach. Adding an observer replays events up to the
        // current state. If the activity has already started, onStart runs at once, usually before
        // the view exists, and the check in verifyObserveViewModel then skips the work.
        activityLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {}
            override fun onStart(owner: LifecycleOwner) {
                activityLifecycle.removeObserver(this)
                verifyObserveViewModel()
            }

            override fun onResume(owner: LifecycleOwner) {}
            override fun onPause(owner: LifecycleOwner) {}
            override fun onStop(owner: LifecycleOwner) {}
            override fun onDestroy(owner: LifecycleOwner) {}
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentSearchResultsShortBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.listTitle.text = when (contentType) {
            // Stations
            1 -> getString(R.string.TRANS_DRAWER_ROW_STATIONS)
            // Podcasts
            2 -> getString(R.string.TRANS_DRAWER_ROW_PODCASTS)
            else -> ""
        }

        binding.showMoreResults.setOnClickListener {
            val type = contentType
            searchViewModel.mutableSearchUiActions.postValue(SearchUiActions.ShowMoreResults(type))
        }

        val layoutManager: GridLayoutManager
        val context = requireContext()
        layoutManager = WrapContentGridLayoutManager(
            context,
            resources.getInteger(R.integer.v_best_span_total)
        )
        // Span sizes come from the adapter, and 0 is returned while no adapter is set.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = adapter?.getSpanSize(
                requireContext().resources, position
            ) ?: 0
        }

        adapter = SearchAdapter(requireContext(), layoutManager.spanCount).also { adapter ->
            observeOnDestroyView {
                binding.resultsShortList.adapter = null
                this@SearchResultFragment.adapter = null
            }

            adapter.onItemActionListener = object : SearchAdapter.OnItemActionListener {
                override fun onItemClicked(item: UserSelectable) {
                    // The item is only posted to the shared UI action stream, and whichever screen
                    // observes it decides what to do. With postValue, several posts made before
                    // dispatch collapse into the last one.
                    searchViewModel.mutableSearchUiActions.postValue(
                        SearchUiActions.SelectedListItem(
                            item
                        )
                    )
                }

                override fun onFavoriteClicked(item: UserSelectable) {
                    searchViewModel.favoritesUseCase.toggleFavoriteSync(item)
                }
            }
        }

        // Applies the grid setting before the adapter is attached to the list.
        listFormatChanged()
        binding.resultsShortList.adapter = adapter
        binding.resultsShortList.layoutManager = layoutManager

        // Second entry point. If the activity was not yet started here, the onStart observer makes
        // the call later instead.
        verifyObserveViewModel()
    }

    private var isObservingNavGraph = false
    fun verifyObserveViewModel() {
        // All three conditions must hold: the activity is at least CREATED, a view exists, and
        // this view is not already observing.
        if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true
            && view != null && !isObservingNavGraph) {

            val context = requireContext()
            searchViewModel.searchState.observe(viewLifecycleOwner) { state ->
                when (state) {
                    is AppAsyncRequest.Loading -> {
                        // While loading, the whole section is hidden rather than showing stale
                        // items.
                        binding.rootView.isVisible = false
                        binding.tvRequestMessage.visibility = View.INVISIBLE
                    }
                    is AppAsyncRequest.Success -> {
                        // For example, 14 stations with contentType 1 make "show more" visible,
                        // show the first 10 and hide the no-results message. 0 stations hide "show
                        // more" and show the no-results message.
                        val result = when (contentType) {
                            1 -> (state.data as SearchViewModel.SearchResultResolved).stations
                            2 -> (state.data as SearchViewModel.SearchResultResolved).podcasts
                            else -> emptyList()
                        }
                        with(binding) {
                            showMoreResults.visibility = if (result.size > 10) View.VISIBLE else View.INVISIBLE
                            adapter?.setItems(requireContext(), result.take(10))
                            tvRequestMessage.text =
                                getString(R.string.TRANS_GENERAL_NO_RESULTS)
                            tvRequestMessage.isVisible = result.isEmpty()
                            rootView.isVisible = true
                        }
                        // The selection is reapplied after setItems, because the new items carry
                        // no playing highlight of their own.
                        adapter?.updateSelected(isPlaying, currentPlayable)
                    }
                    is AppAsyncRequest.Failed -> {
                        // A failure clears the list and shows the network error message in place
                        // of results.
                        binding.showMoreResults.visibility = View.INVISIBLE
                        binding.tvRequestMessage.text = getString(R.string.TRANS_NETWORK_ERROR)
                        binding.tvRequestMessage.isVisible = true
                        adapter?.also {
                            it.setItems(context, emptyList())
                            it.updateSelected(isPlaying, currentPlayable)
                        }
                        binding.rootView.isVisible = true
                    }
                }
            }
            // Observer for playerState
            searchViewModel.playerState.observe(viewLifecycleOwner) { playerState ->
                isPlaying = playerState.isPlaying
                currentPlayable = playerState.currentPlayable
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
            // Generic action observer
            searchViewModel.genericEvent.observe(viewLifecycleOwner) { action ->
                when (action) {
                    is UiGenericEvent.UserSelectableChanged -> {
                        val isGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
                        // Only the list layout refreshes its rows here, and in grid mode the event
                        // is ignored.
                        if (!isGrid) adapter?.updateAllViews()
                    }
                    is UiGenericEvent.ListPresentationTypeChanged -> {
                        listFormatChanged()
                    }
                }
            }

            // Reset when the view is destroyed, so a recreated view registers new observers tied
            // to its own lifecycle owner.
            isObservingNavGraph = true
            observeOnDestroyView { isObservingNavGraph = false }
        }
    }

    companion object
}
