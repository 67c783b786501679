/*
 * Shows one slice of a shared search result, either stations or podcasts as picked by an integer
 * argument, from a SearchViewModel shared across the search navigation graph. After the view is
 * inflated, an adapter is built and observeIfReady subscribes to results, player state and
 * favorites events. Result states toggle the root and the empty message. Player state is cached in
 * two fields and reapplied after every list replacement. The adapter and the observing flag are
 * reset through callbacks tied to the view lifecycle.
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
import com.garlano.ituner.repositories.search.StringUtils
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentSearchResultsShortBinding
import com.tordato.countryradios.screens.common.FavoritesEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.adapters.AdapterFactory

class SearchResultsFragment : Fragment() {

    var binding: CrFragmentSearchResultsShortBinding by viewBinding()
    private var adapter: SearchAdapter? = null
    /**
     * Last player state seen, kept so the highlight can be reapplied after the adapter's items are
     * replaced.
     */
    private var highlighted = false
    private var sessionMapping: MediaId? = null
    /**
     * Guards against double subscription, since observeIfReady runs from both onViewCreated and
     * the activity's onStart. The observeViewLifecycle callback sets it back to false.
     */
    private var observing = false

    companion object {
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"

        /**
         * contentType 1 selects stations and 2 selects podcasts. Any other value yields an empty
         * list and the generic empty message.
         */
        fun newInstance(contentType: Int) = SearchResultsFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_CONTENT_TYPE, contentType)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        val lifecycle = activity.lifecycle
        // Start observing once the host activity has started
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                observeIfReady()
            }
        })
    }

    /**
     * Fragments in search_nav_graph share one instance. The factory is used only when no instance
     * exists yet.
     */
    private val viewModel: SearchViewModel by navGraphViewModels(R.id.search_nav_graph) { createViewModelFactory() }

    /**
     * Falls back to -1 when arguments or the key are missing, which lands in the else branches
     * below.
     */
    val contentType: Int
        get() = arguments?.getInt(ARG_CONTENT_TYPE, -1) ?: -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentSearchResultsShortBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideProgress()
        setupResults()
        observeIfReady()
    }

    private fun hideProgress() {
        binding.progress.visibility = View.GONE
    }

    private fun setupResults() {
        val context = requireContext()
        val adapter = AdapterFactory.createSearchAdapter(context, binding.resultsShortList)
        // Ties the adapter's release to the view lifecycle. A fresh adapter is built on the next
        // onViewCreated.
        observeViewLifecycle { releaseAdapter() }
        adapter.setListener(object : SearchAdapter.SearchListener {
            override fun onItemClicked(index: Int, itemType: Int, playable: Playable2) {
                viewModel.onItemClicked(itemType, playable)
            }

            override fun onPlayRequested(playable: Playable2) {
                viewModel.refreshFavorite(playable)
            }
        })
        this.adapter = adapter
        updateAdapterTitle()
    }

    private fun releaseAdapter() {
        adapter?.destroy()
        adapter = null
    }

    private fun updateAdapterTitle() {
        val adapter = this.adapter ?: return
        // The wide layout defaults to true when the preference is unset.
        adapter.setWide(PrefsHelper.getBoolean(context, R.string.pref_key_wide_layout, true))
        adapter.refresh(requireContext())
    }

    private fun observeViewModel() {
        val context = requireContext()
        // The context is captured once here and reused by every later emission.
        viewModel.results.observe(viewLifecycleOwner) { handleState(context, it) }
        viewModel.navigationView.observe(viewLifecycleOwner) { handleSessionUpdate(it) }
        viewModel.messageView.observe(viewLifecycleOwner) { handleEvent(context, it) }
    }

    private fun handleState(context: Context, state: ViewState) {
        when (state) {
            is ViewState.LoadingState -> {
                // While loading, the whole root is hidden rather than only the list.
                binding.root.visibility = View.GONE
                binding.emptyMessage.visibility = View.INVISIBLE
            }

            is ViewState.ContentState -> {
                // Assumes ContentState always carries SearchResultResolved. Any other type throws
                // ClassCastException.
                val resolved = state.data as SearchViewModel.SearchResultResolved
                val items = when (contentType) {
                    1 -> resolved.stations
                    2 -> resolved.podcasts
                    else -> emptyList()
                }
                showResults(resolved.query, items)
                // replaceItems drops the previous highlight, so the cached player state is applied
                // again.
                adapter?.highlightPlaying(highlighted, sessionMapping)
            }

            is ViewState.ErrorState -> {
                // On error the adapter is emptied and the error text replaces the empty message,
                // while the root stays visible.
                binding.resultsList.visibility = View.INVISIBLE
                binding.emptyMessage.setText(getString(R.string.search_error_message))
                binding.emptyMessage.visibility = View.VISIBLE
                adapter?.let {
                    it.replaceItems(context, emptyList())
                    it.highlightPlaying(highlighted, sessionMapping)
                }
                binding.root.visibility = View.VISIBLE
            }
        }
    }

    private fun handleSessionUpdate(state: UiPlayerState) {
        // Caches the state so later result updates can reapply it, even when no adapter exists
        // yet.
        highlighted = state.isPlaying
        sessionMapping = state.currentPlayable
        adapter?.highlightPlaying(highlighted, sessionMapping)
    }

    private fun handleEvent(context: Context, event: FavoritesEvent) {
        when (event) {
            is FavoritesEvent.Refresh -> updateAdapterTitle()

            is FavoritesEvent.OpenFavoritesEvent -> {
                // Forces a full refresh only when the wide layout preference is false.
                if (!PrefsHelper.getBoolean(context, R.string.pref_key_wide_layout, true)) {
                    adapter?.refreshAll()
                }
            }
        }
    }

    /**
     * For example, contentType 2 and query "jazz" format search_no_podcasts_found with "jazz".
     */
    fun getEmptyMessage(query: String): String {
        return when (contentType) {
            1 -> getString(R.string.search_no_radios_found, query)
            2 -> getString(R.string.search_no_podcasts_found, query)
            else -> getString(R.string.search_no_results)
        }
    }

    /**
     * Builds new repository and use case objects each time it is called, taking shared pieces from
     * AppApplication.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val app = AppApplication.instance
        return SearchViewModelFactory(
            StringUtils.instance,
            CatalogRepository(GetLocationUseCase),
            UserContentUseCase(
                UserDataRepository(),
                PodcastRepository.instance,
                app.analyticsManager
            ),
            app.gamesRepository
        )
    }

    private fun observeIfReady() {
        // Requires the activity to be at least CREATED, a view to exist and no active
        // subscription, so that viewLifecycleOwner is valid.
        if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true &&
            view != null &&
            !observing
        ) {
            observeViewModel()
            observing = true
            // Resets the flag so a recreated view subscribes again.
            observeViewLifecycle { observing = false }
        }
    }

    fun showResults(query: String, listItems: List<Any?>) {
        // Replaces the items before the visibility checks, so an empty list also clears stale
        // rows.
        adapter?.replaceItems(requireContext(), listItems)
        val isEmpty = listItems.isEmpty()
        if (isEmpty) {
            binding.emptyMessage.text = getEmptyMessage(query)
        }
        // An empty list shows the message from getEmptyMessage. A non-empty list hides it with
        // GONE.
        binding.emptyMessage.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.root.visibility = View.VISIBLE
    }
}
