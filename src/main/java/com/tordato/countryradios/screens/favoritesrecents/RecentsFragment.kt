/*
 * Shows the recently played items in a list, reading them from a view model shared with the parent
 * fragment and redrawing on each loading, content or error state. onViewCreated binds the views,
 * builds the adapter and only then starts observing, because every observer calls into the
 * adapter. Player updates are cached in two fields so that each new list can be marked with the
 * current item again. Taps are posted to the activity's view model, and the play action toggles
 * favorite status instead.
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
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch

class RecentsFragment : Fragment() {

    /**
     * Every callback casts its item to Playable2, so the adapter must hold only Playable2 values
     * or a ClassCastException is thrown.
     */
    inner class ItemActions : TabItemAdapter.Listener {
        override fun onSelectItem(item: Any) {
            val playable = item as Playable2
            openItem(playable)
        }

        /**
         * The play callback toggles favorite status rather than starting playback.
         */
        override fun onPlayItem(item: Any) {
            toggleFavorite(item as Playable2)
        }

        override fun onMoreAction() = Unit
    }

    // ─── Views ────────────────────────────────────────────────────────────────
    private lateinit var listTitle: TextView
    /**
     * Bound in onViewCreated; any use before then throws because the field is lateinit.
     */
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar

    /**
     * Scoped to the activity, so clicks posted here reach observers outside this fragment.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()

    // Scoped to the parent fragment
    private val recentsViewModel: FavoritesRecentsViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    /**
     * Created in setupAdapter, which must run before observeViewModel because each observer uses
     * it.
     */
    private lateinit var adapter: TabItemAdapter
    private lateinit var analytics: AnalyticsManager

    // ─── Player state (forwarded to the adapter after each update) ─────────────
    private var showFavorites = false
    /**
     * Last player state received, kept so that renderState can re-apply it after replacing the
     * items.
     */
    private var mapping: MediaId? = null

    // ─── Fragment lifecycle ───────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.p, container, false)

    /**
     * The views must be found before setupAdapter, since the adapter is built on resultsShortList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listTitle = view.findViewById(R.id.O1)
        resultsShortList = view.findViewById(R.id.Q2)
        emptyMessage = view.findViewById(R.id.C0)
        pbLoading = view.findViewById(R.id.u2)

        // Fetched here but not read anywhere in this class.
        analytics = AppApplication.getInstance().analyticsManager

        listTitle.text = getString(R.string.y)

        setupAdapter()
        observeViewModel()
    }

    // ─── Adapter setup ────────────────────────────────────────────────────────

    private fun setupAdapter() {
        val ctx = requireContext()
        adapter = AdapterFactory.createHomeAdapter(ctx, resultsShortList)
        adapter.setListener(ItemActions())
        refreshAdapter()
    }

    private fun refreshAdapter() {
        // The parent is null while the fragment has no view, and the bounds animation is then
        // skipped.
        val parent = view?.parent as? ViewGroup
        if (parent != null) animateBoundsChange(parent)
        // Grid mode defaults to true when the preference has never been stored.
        val gridMode = PrefsHelper.getBoolean(requireContext(), R.string.I0, true)
        adapter.gridMode = gridMode
        adapter.refresh(requireContext())
    }

    // ─── ViewModel observation ────────────────────────────────────────────────

    private fun observeViewModel() {
        // Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // never touches views from an old view.
        recentsViewModel.recents.observe(viewLifecycleOwner, ::renderState)

        // showFavorites takes the isPlaying flag, and both values go to the adapter at once.
        recentsViewModel.playerActions.observe(viewLifecycleOwner) { state: UiPlayerState ->
            showFavorites = state.isPlaying
            mapping       = state.currentPlayable
            adapter.updateNowPlaying(showFavorites, mapping)
        }

        // A Refresh event reads the grid preference again, while OpenFavoritesEvent reloads the
        // recents list.
        recentsViewModel.events.observe(viewLifecycleOwner) { event: FavoritesEvent ->
            when (event) {
                is FavoritesEvent.Refresh -> refreshAdapter()
                is FavoritesEvent.OpenFavoritesEvent -> recentsViewModel.loadRecents()
            }
        }
    }

    // ─── State rendering ──────────────────────────────────────────────────────

    private fun renderState(state: ViewState<List<Playable2>>) {
        val ctx = requireContext()
        when (state) {
            is ViewState.LoadingState -> {
                emptyMessage.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE
            }

            is ViewState.ContentState -> {
                // An empty list still replaces the items but also shows the empty message, so the
                // screen is never blank.
                emptyMessage.visibility = if (state.data.isNotEmpty()) View.GONE else View.VISIBLE
                pbLoading.visibility = View.GONE
                adapter.replaceItems(ctx, state.data)
                // Re-apply the player state after the list changes.
                adapter.updateNowPlaying(showFavorites, mapping)
            }

            is ViewState.ErrorState -> {
                // An error clears any earlier items and shows the same empty message.
                emptyMessage.visibility = View.VISIBLE
                pbLoading.visibility = View.GONE
                adapter.replaceItems(ctx, emptyList())
                adapter.updateNowPlaying(showFavorites, mapping)
            }
        }
    }

    // ─── Actions ─────────────────────────────────────────────────────────────

    /**
     * Toggles the favorite state of [item]. When the result is false, a snackbar
     * is shown whose action toggles the item again.
     */
    private fun toggleFavorite(item: Playable2) {
        // Launched in lifecycleScope, so the toggle is cancelled if the fragment is destroyed
        // first.
        lifecycleScope.launch {
            val isNowFavorite = recentsViewModel.toggleFavorite(item)

            // The view may be gone after the suspend call; without it there is nowhere to show the
            // snackbar.
            val anchor = view ?: return@launch
            // The snackbar action runs toggleFavorite again; if that makes the item a favorite, no
            // second snackbar appears.
            if (!isNowFavorite) {
                SnackbarHelper.showSnackbar(
                    anchor,
                    getString(R.string.p),
                    10000,
                    getString(R.string.q),
                    { toggleFavorite(item) }
                )
            }
        }
    }


    private fun openItem(item: Playable2) {
        // The "RECENTS" string tells the receiver which list the click came from.
        mainViewModel.postItemClick(item, "RECENTS")
    }

}
