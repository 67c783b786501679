/*
 * Shows a short list of Playable2 items inside a parent fragment, driven by three LiveData streams
 * of a FavoritesRecentsViewModel owned by that parent. The top stream moves the screen between
 * loading, content and error states and fills the adapter. The playerActions stream caches the
 * playing flag and current item and pushes them to the adapter. Refresh events re-read the grid
 * preference stored under R.string.I0, which defaults to true. Taps toggle a favourite
 * asynchronously and offer a retry snackbar on failure, while selects go to the activity-scoped
 * MainViewModel.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.animateBoundsChange
import com.tordato.countryradios.base.ui.SnackbarHelper
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.FavoritesEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch

class RecommendedFragment : Fragment() {

    /**
     * Scoped to the host activity, so the same instance is shared with any other fragment that
     * uses activityViewModels.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Latest now-playing values from playerActions, kept so renderViewState can reapply them to
     * each new list; they stay null and false until the first player update.
     */
    private var sessionMapping: MediaId? = null
    private var filterFlag = false

    // Shared with the parent fragment
    private val viewModel: FavoritesRecentsViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private lateinit var adapter: TabItemAdapter
    private lateinit var listTitle: TextView
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar
    private lateinit var analytics: AnalyticsManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.p, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listTitle = view.findViewById(R.id.O1)
        resultsShortList = view.findViewById(R.id.Q2)
        emptyMessage = view.findViewById(R.id.C0)
        pbLoading = view.findViewById(R.id.u2)
        analytics = AppApplication.getInstance().analyticsManager

        listTitle.text = getString(R.string.z)
        // The adapter must be created before the observers below are registered, because every
        // callback dereferences the lateinit adapter.
        setupAdapter()

        viewModel.top.observe(viewLifecycleOwner) { state -> renderViewState(state) }
        viewModel.playerActions.observe(viewLifecycleOwner) { state ->
            filterFlag = state.isPlaying
            sessionMapping = state.currentPlayable
            adapter.updateNowPlaying(filterFlag, sessionMapping)
        }
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                is FavoritesEvent.Refresh -> refreshAdapter()
                is FavoritesEvent.OpenFavoritesEvent -> {
                    // The preference defaults to true, so a full refresh on opening favourites
                    // happens only once it has been stored as false.
                    if (!PrefsHelper.getBoolean(requireContext(), R.string.I0, true)) {
                        adapter.refreshAll()
                    }
                }
            }
        }
    }

    private fun setupAdapter() {
        adapter = AdapterFactory.createHomeAdapter(requireContext(), resultsShortList)
        adapter.setListener(ItemListener(this))
        refreshAdapter()
    }

    private fun refreshAdapter() {
        val parent = view?.parent
        // The is-check skips the bounds animation when there is no view or its parent is not a
        // ViewGroup.
        if (parent is ViewGroup) {
            animateBoundsChange(parent)
        }
        // This is read on every refresh, so a changed preference takes effect on the next Refresh
        // event.
        val boolean = PrefsHelper.getBoolean(requireContext(), R.string.I0, true)
        adapter.gridMode = boolean
        adapter.refresh(requireContext())
    }

    private fun renderViewState(state: ViewState<List<Playable2>>) {
        val context = requireContext()
        when (state) {
            is ViewState.LoadingState -> {
                emptyMessage.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE
            }
            is ViewState.ContentState -> {
                // For example, an empty data list shows the empty message and hides the spinner,
                // just as an error does.
                emptyMessage.visibility = if (state.data.isEmpty()) View.VISIBLE else View.GONE
                pbLoading.visibility = View.GONE
                adapter.replaceItems(context, state.data)
                // The adapter receives new items, so the cached now-playing state is applied to
                // them again.
                adapter.updateNowPlaying(filterFlag, sessionMapping)
            }
            is ViewState.ErrorState -> {
                emptyMessage.visibility = View.VISIBLE
                pbLoading.visibility = View.GONE
                // An error clears the list rather than leaving the previous items on screen.
                adapter.replaceItems(context, emptyList())
                adapter.updateNowPlaying(filterFlag, sessionMapping)
            }
        }
    }

    /**
     * Holds the fragment and reaches its private viewModel and mainViewModel, which a nested class
     * may access.
     */
    class ItemListener(private val fragment: RecommendedFragment) :
        TabItemAdapter.Listener {

        /**
         * A play tap toggles the favourite state, and the cast throws ClassCastException if the
         * adapter passes anything other than a Playable2.
         */
        override fun onPlayItem(item: Any) {
            onItemClick(item as Playable2)
        }

        override fun onSelectItem(item: Any) {
            onItemLongClick(item as Playable2)
        }

        override fun onMoreAction() {}

        fun onItemClick(item: Playable2) {
            // The coroutine runs in the fragment's lifecycle scope, so it is cancelled when the
            // fragment is destroyed; toggleFavorite returns whether the operation succeeded.
            fragment.lifecycleScope.launch {
                val insertOperationSuccess = fragment.viewModel.toggleFavorite(item)
                // If the view was destroyed while toggleFavorite was suspended, view is null and
                // no snackbar is shown.
                fragment.view?.let { view ->
                    // On failure, offer a retry action
                    if (!insertOperationSuccess) {
                        // The retry action calls onItemClick again with the same item, which
                        // launches a new toggle attempt.
                        SnackbarHelper.showSnackbar(
                            view,
                            fragment.getString(R.string.p),
                            10000,
                            fragment.getString(R.string.q), { onItemClick(item) }
                        )
                    }
                }
            }
        }

        fun onItemLongClick(item: Playable2) {
            // A long-press select is posted to the shared MainViewModel with null as the second
            // argument.
            fragment.mainViewModel.postItemClick(item, null)
        }
    }
}
