/*
 * Shows the world section's list of genres with their counts, and opens a filtered list when the
 * user picks one. The fragment inflates its binding and sets up the header and the list. It then
 * subscribes to the state of a view model shared across the worldFragment navigation graph, and
 * draws a loading, content or error layout from that state. The subscription starts from whichever
 * comes later, onViewCreated or the first activity onStart after attach, and a flag keeps it to
 * one subscription per view.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.commontoolbars.bindMainHeader
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.screens.common.adapters.SpacingItemDecoration
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemAdapter
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount
import com.tordato.countryradios.screens.main.MainViewModel

class WorldPlayablesByGenreFragment : Fragment() {

    private var binding: CrFragmentListWithStationsCountBinding by viewBinding()

    /**
     * Both are read from the application instance on first use, not when the fragment is
     * constructed.
     */
    private val analytics by lazy { AppApplication.currentInstance().analyticsManager }
    private val gamesRepository by lazy { AppApplication.currentInstance().gamesRepository }
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Scoped to the worldFragment graph, so other fragments in that graph get the same instance
     * and its already loaded genres; the factory runs only when no instance exists yet.
     */
    private val viewModel by navGraphViewModels<WorldPlayablesViewModel>(R.id.worldFragment) {
        WorldPlayablesViewModel.WorldPlayablesViewModelFactory(CatalogRepository(GetLocationUseCase))
    }

    /**
     * Set to null by the block given to observeViewLifecycle in setupRecyclerView, which is why
     * renderState reaches it with a safe call.
     */
    private var adapter: SimpleItemAdapter? = null

    /**
     * True while the current view has a state observer; it stops loadDataOnceVisible from adding a
     * second one when both of its callers fire.
     */
    private var observerRegistered = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The observer removes itself on the first onStart it receives, so it triggers at most one
        // load per attach.
        val lifecycle = requireActivity().lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                loadDataOnceVisible()
            }
        })
    }

    private fun loadDataOnceVisible() {
        // A view is required because observing uses viewLifecycleOwner. If onStart comes before
        // onViewCreated, this call does nothing and the call from onViewCreated does the work, and
        // the same holds the other way round.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null && !observerRegistered) {
            observeViewModel()
            observerRegistered = true
            // Hands a reset of the flag to observeViewLifecycle, so that a recreated view can
            // subscribe again.
            observeViewLifecycle { observerRegistered = false }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        analytics.track(AnalyticsEvent.ViewedWorldByGenre)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleView.text = getString(R.string.world_genres_title)

        setupHeader()
        setupRecyclerView()

        loadDataOnceVisible()
    }

    private fun setupHeader() {
        // Add Nav Actions
        val navController = findNavController()
        binding.button.setOnClickListener { navController.navigateUp() }

        // Configure the header
        binding.dynamicHeader.bindMainHeader(
            application = requireActivity().application,
            showListingType = false,
            navController = navController,
            gamesRepository = gamesRepository,
            analyticsManager = analytics,
            activityViewModel = mainViewModel
        )
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A click opens the filtered list for the item's genre with no country, passing the
        // numeric id as a string; for example, id 7 named Rock gives argGenreId "7" and argName
        // "Rock".
        adapter = SimpleItemAdapter { item, _ ->
            with(findNavController()) {
                AppApplication.currentInstance().let {
                    // The first-session click event is sent only while skipCount is 0 or 1.
                    if (it.appUsageTrackerModule.skipCount <= 1) {
                        it.analyticsManager.track(AnalyticsEvent.FirstSessionClick(AnalyticsEvent.FirstSessionTarget.WorldByGenreTarget))
                    }
                }

                navigate(WorldPlayablesByGenreFragmentDirections.create(item.id.toString(), null, item.name))
            }
        }
        observeViewLifecycle { adapter = null }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(R.dimen.item_spacing, binding.root.context))
    }

    private fun observeViewModel() {
        // Bound to the view's lifecycle, so updates stop when the view goes away and a new view
        // receives the latest state when it subscribes.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            renderState(state)
        }
    }

    private fun renderState(state: ViewState<List<SimpleItemWithCount>>) {
        // Each state shows exactly one of the progress bar, the list and the footer; the list is
        // hidden with GONE, while the other two use INVISIBLE and keep their layout space.
        when (state) {
            is ViewState.LoadingState -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
                binding.footerView.visibility = View.INVISIBLE
            }

            is ViewState.ContentState -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.VISIBLE
                binding.footerView.visibility = View.INVISIBLE

                // Items are only submitted here and never cleared in the other states, so a hidden
                // list still holds its last data.
                adapter?.submitItems(state.data)
            }

            is ViewState.ErrorState -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.GONE
                // The footer is the only sign of a failed load; nothing here retries.
                binding.footerView.visibility = View.VISIBLE
            }
        }
    }
}
