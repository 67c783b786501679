/*
 * Shows the user's favourite playables in a list whose data comes from a FavoritesRecentsViewModel
 * owned by the parent fragment, while MainViewModel receives item clicks. Once the view is
 * created, the views are bound, the adapter is built and its listener attached, and then three
 * LiveData streams are observed for the lifetime of the view. The favourites stream drives the
 * loading, content and error layouts through showState. The player stream caches the playing flag
 * and the current MediaId and pushes them into the adapter. The event stream either refreshes the
 * adapter or asks the view model to load the favourites again.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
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

class FavoritesFragment : Fragment() {

    private val mainViewModel: MainViewModel by activityViewModels()

    // Shared with the parent fragment
    private val favoritesViewModel: FavoritesRecentsViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private lateinit var listTitle: TextView
    private lateinit var editFavorites: Button
    private lateinit var resultsShortList: RecyclerView
    private lateinit var adapter: TabItemAdapter
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar

    /**
     * These two fields hold the latest player state so that showState can reapply it after each
     * replaceItems call, because a new list would otherwise lose the now-playing highlight.
     */
    private var editable = false

    private var sessionMapping: MediaId? = null

    // Analytics
    lateinit var analytics: AnalyticsManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.p, container, false)

    /**
     * The order matters: the observers call into adapter, so setupRecyclerView must run before
     * setupObservers or the lateinit adapter would throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Analytics
        this.analytics = AppApplication.getInstance().analyticsManager
        bindViews(view)
        setupRecyclerView()
        setupObservers()
    }

    private fun bindViews(view: View) {
        listTitle = view.findViewById(R.id.O1)
        editFavorites = view.findViewById(R.id.B0)
        emptyMessage = view.findViewById(R.id.C0)
        pbLoading = view.findViewById(R.id.u2)
        listTitle.text = getString(R.string.x)
        editFavorites.setOnClickListener(::onEditClicked)
    }

    private fun setupRecyclerView() {
        // requireView throws if there is no view, so this is valid only from onViewCreated
        // onwards.
        resultsShortList = requireView().findViewById(R.id.Q2)
        adapter = AdapterFactory.createHomeAdapter(requireContext(), resultsShortList)
        adapter.setListener(object : TabItemAdapter.Listener {
            override fun onSelectItem(item: Any) {
                // Every item reaching this listener is assumed to be a Playable2, and any other
                // type throws ClassCastException.
                mainViewModel.postItemClick(item as Playable2, "FAVORITES")
            }

            override fun onPlayItem(item: Any) {
                lifecycleScope.launch {
                    val priorState = favoritesViewModel.toggleFavorite(item as Playable2)
                    // The coroutine can resume after the view has been destroyed, so a null view
                    // ends it quietly instead of anchoring a snackbar to a dead view.
                    val rootView = view ?: return@launch
                    // A snackbar appears only when toggleFavorite returns false, and it stays for
                    // 10000 ms. Its action calls onPlayItem with the same item, which launches
                    // another toggle.
                    if (!priorState) {
                        // Offers to undo the change by toggling the item again
                        SnackbarHelper.showSnackbar(
                            view = rootView,
                            message = getString(R.string.p),
                            duration = 10000,
                            actionText = getString(R.string.q),
                            onActionClicked = { onPlayItem(item) }
                        )
                    }
                }
            }

            override fun onMoreAction() {
                findNavController().navigate(
                    FavoritesRecentsDirections.actionEditFavorites()
                )
            }
        })
        // This applies the grid preference and refreshes the adapter once at setup, before any
        // favourites data arrives.
        refreshAdapter()
    }

    private fun setupObservers() {
        favoritesViewModel.favorites.observe(viewLifecycleOwner) { showState(it) }

        // Player action handler
        favoritesViewModel.playerActions.observe(viewLifecycleOwner) { state ->
            editable = state.isPlaying
            sessionMapping = state.currentPlayable
            adapter.updateNowPlaying(editable, sessionMapping)
        }

        // Event handler
        favoritesViewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                is FavoritesEvent.Refresh -> refreshAdapter()
                is FavoritesEvent.OpenFavoritesEvent -> {
                    // The new result arrives through the favourites observer above, not through
                    // this call.
                    favoritesViewModel.loadFavorites()
                }
            }
        }
    }

    private fun onEditClicked(view: View) =
        findNavController().navigate(FavoritesRecentsDirections.actionEditFavorites())

    private fun refreshAdapter() {
        // The bounds animation runs on the parent of this fragment's view, and it is skipped when
        // there is no view or the parent is not a ViewGroup.
        val rootView = view?.parent as? ViewGroup
        rootView?.let { animateBoundsChange(it) }
        // The grid mode is read from the preferences on every refresh, and it defaults to true
        // when nothing is stored.
        adapter.gridMode =
            PrefsHelper.getBoolean(requireContext(), R.string.I0, true)
        adapter.refresh(requireContext())
    }

    private fun showState(state: ViewState<List<Playable2>>) {
        val ctx = requireContext()
        // Content layout state management
        when (state) {
            is ViewState.LoadingState -> {
                editFavorites.visibility = View.GONE
                emptyMessage.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE
            }
            is ViewState.ContentState -> {
                // An empty list hides the edit button and shows the empty message, while a list of
                // three items shows the button and hides the message.
                editFavorites.visibility = if (state.data.isEmpty()) View.GONE else View.VISIBLE
                emptyMessage.visibility = if (state.data.isNotEmpty()) View.GONE else View.VISIBLE
                pbLoading.visibility = View.GONE
                adapter.replaceItems(ctx, state.data)
                adapter.updateNowPlaying(editable, sessionMapping)
            }
            is ViewState.ErrorState -> {
                // The error case looks the same as an empty result: the list is cleared and the
                // empty message is shown.
                editFavorites.visibility = View.GONE
                emptyMessage.visibility = View.VISIBLE
                pbLoading.visibility = View.GONE
                adapter.replaceItems(ctx, emptyList())
                adapter.updateNowPlaying(editable, sessionMapping)
            }
        }
    }
}
