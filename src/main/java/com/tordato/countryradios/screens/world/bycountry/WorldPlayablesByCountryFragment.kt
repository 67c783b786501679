/*
 * Shows the by-country list: it inflates the layout, sets up the header and a recycler view, and
 * renders the view model's loading, content or error state by toggling the progress bar, list and
 * footer. The view model is scoped to the nav graph, so it and its last loaded state outlive this
 * fragment while that graph is on the back stack. Observation is tried from onViewCreated and
 * again when the activity reaches onStart. The observing flag makes sure only one of those
 * attempts registers an observer. Clicking a row navigates to the filter list for that item.
 */
package com.tordato.countryradios.screens.world.bycountry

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
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.AnalyticsManager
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

class WorldPlayablesByCountryFragment : Fragment() {

    /**
     * Lazy, so the application instance is read only on first use, after the fragment exists.
     */
    private val analyticsManager: AnalyticsManager by lazy { provideAnalytics() }
    private val gamesRepository: GamesRepository by lazy { provideGamesRepository() }

    // View binding
    var binding by viewBinding<CrFragmentListWithStationsCountBinding>()

    // Internal state
    private var observing: Boolean = false

    // Activity and nav graph scoped ViewModels
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * The factory runs only when the graph-scoped store has no instance yet. A re-created fragment
     * therefore gets the existing model and its cached state.
     */
    val viewModel: PlayablesByCountryViewModel by navGraphViewModels(R.id.nav_graph) {
        PlayablesByCountryViewModel.ViewModelFactory(CatalogRepository(GetLocationUseCase))
    }

    // List adapter
    private var adapter: SimpleItemAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Wait for the activity to start before observing the view model state
        val lifecycle = requireActivity().lifecycle
        // Removes itself on the first onStart. If the activity has already started, addObserver
        // dispatches onStart at once while view is still null, so that call does nothing and
        // onViewCreated does the observing.
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                observeWhenReady()
            }
        }
        lifecycle.addObserver(observer)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Must be assigned before onViewCreated, which reads binding to set the title, toolbar and
        // list.
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so returning to this screen from the back stack records another
        // view.
        analyticsManager.track(AnalyticsEvent.ViewedWorldByCountry)
    }

    /**
     * setupRecyclerView runs before observeWhenReady so the adapter exists when LiveData delivers
     * a cached ContentState straight away. Otherwise submitItems would be skipped through the
     * null-safe call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleView.text = getString(R.string.world_by_country_title)
        setupToolbar()
        setupRecyclerView()
        observeWhenReady()
    }

    // Observe view model state to update UI
    private fun observeState() {
        // Tied to viewLifecycleOwner, so the observer lives only as long as this view. LiveData
        // sends its latest value to a new observer, so a re-created view shows the cached list
        // without reloading.
        viewModel.state.observe(viewLifecycleOwner) { state: ViewState<List<SimpleItemWithCount>> ->
            renderState(state)
        }
    }

    // Clears the observing flag so the state can be observed again
    private fun clearObservedFlag() {
        observing = false
    }

    /* *********************************************************************************************
     * VIEW RENDERING
     */
    private fun renderState(state: ViewState<List<SimpleItemWithCount>>) {
        // The list is GONE while loading or on error. The footer is shown only on error and
        // otherwise kept INVISIBLE.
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
                // If the adapter has been cleared, the list is made visible but no items are
                // submitted.
                adapter?.submitItems(state.data)
            }
            is ViewState.ErrorState -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.GONE
                binding.footerView.visibility = View.VISIBLE
            }
        }
    }

    // This function will attempt to observe whenever called (in onViewCreated and onStart)
    private fun observeWhenReady() {
        // All three must hold. For example, if onViewCreated observes first and sets the flag, the
        // later onStart call finds observing true and skips, so no second observer is added.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) &&
            view != null &&
            !observing
        ) {
            observeState()
            observing = true
            // Reset the flag from the view lifecycle callback
            observeViewLifecycle { clearObservedFlag() }
        }
    }


    /* *********************************************************************************************
     * ROOT MAIN VIEWS SETUP
     */
    private fun setupToolbar() {
        binding.button.setOnClickListener { view ->
            onNavigateUpClicked(view)
        }
        binding.dynamicHeader.bindMainHeader(
            requireActivity().application,
            false,
            findNavController(),
            gamesRepository,
            analyticsManager,
            mainViewModel
        )
    }

    private fun onNavigateUpClicked(view: View) {
        findNavController().navigateUp()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )

        // The position argument is ignored, and only the clicked item is passed on.
        val listener = SimpleItemAdapter.OnItemClickListener { item: SimpleItemWithCount, _: Int ->
            onItemClicked(item)
        }
        adapter = SimpleItemAdapter(listener)

        observeViewLifecycle {
            clearAdapter()
        }

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        // One decoration per RecyclerView, since this runs once from onViewCreated for each new
        // view.
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(R.dimen.list_item_spacing, binding.root.context)
        )
    }

    private fun onItemClicked(item: SimpleItemWithCount) {
        val nav = findNavController()
        val globalApp = AppApplication.currentInstance()
        // The first-session event is tracked only while skipCount is at most 1, so 0 and 1 track
        // and 2 or more do not.
        if (globalApp.appUsageTrackerModule.skipCount <= 1) {
            globalApp.analyticsManager.track(
                AnalyticsEvent.FirstSessionClick(
                    AnalyticsEvent.FirstSessionTarget.WorldByCountryTarget
                )
            )
        }
        // The genre id is always null here. The item's numeric id is passed as the country id
        // string, and its name becomes argName.
        nav.navigate(WorldPlayablesByCountryDirections.show(null, item.id.toString(), item.name))
    }

    private fun clearAdapter() {
        adapter = null
    }

    /* *********************************************************************************************
     * DATA INJECTION
     */
    private fun provideAnalytics(): AnalyticsManager {
        // Read from the global application instance instead of being injected.
        return AppApplication.currentInstance().analyticsManager
    }

    private fun provideGamesRepository(): GamesRepository {
        return AppApplication.currentInstance().gamesRepository
    }
}
