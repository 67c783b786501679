/*
 * Hosts the region list screen. It inflates the binding, sets up the header and a vertical list,
 * and renders each ViewState from a view model scoped to the R.id.r0 navigation graph. Observing
 * starts from two paths, onViewCreated and the activity's first onStart. It goes ahead only when
 * the activity is at least CREATED, the view exists and no observer is registered yet, so
 * whichever call comes second does the work. Tapping a region logs a first-session event when
 * skipCount is at most 1, then navigates to the region detail with its id and name.
 */
package com.tordato.countryradios.screens.regions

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
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.commontoolbars.bindMainHeader
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentRegionsListBinding
import com.tordato.countryradios.screens.common.adapters.SpacingItemDecoration
import com.tordato.countryradios.screens.main.MainViewModel

class RegionsListFragment : Fragment() {

    /**
     * The adapter is held only while a view exists. It is nulled by the view lifecycle callback
     * set up in setupRecyclerView.
     */
    private var adapter: RegionsAdapter? = null

    // binding

    private val bindingDelegate = viewBinding<CrFragmentRegionsListBinding>()
    var binding: CrFragmentRegionsListBinding by bindingDelegate

    // dependencies

    private val analyticsManager by lazy { AppApplication.currentInstance().analyticsManager }
    private val gamesRepository by lazy { AppApplication.currentInstance().gamesRepository }
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Scoping to graph R.id.r0 lets other destinations in that graph share this instance, and it
     * outlives this fragment's view. The load starts when the view model is first created, not on
     * each view.
     */
    val regionsViewModel by navGraphViewModels<RegionsListViewModel>(R.id.r0) {
        RegionsListViewModel.RegionsListViewModelFactory(CatalogRepository(GetLocationUseCase))
    }

    // state

    private var isObserving: Boolean = false

    // lifecycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The observer removes itself on its first onStart, so it fires only once per attach.
        val lifecycle = requireActivity().lifecycle
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                observeWhenReady()
            }
        }
        lifecycle.addObserver(observer)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentRegionsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        setupRecyclerView()
        observeWhenReady()
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, including returns from other screens.
        analyticsManager.track(AnalyticsEvent.ViewedRegionList)
    }

    // setups
    private fun setupToolbar() {
        binding.dynamicHeader.bindMainHeader(
            application = requireActivity().application,
            showListingType = false,
            navController = findNavController(),
            gamesRepository = gamesRepository,
            analyticsManager = analyticsManager,
            activityViewModel = mainViewModel
        )
    }

    private fun setupRecyclerView() {
        val mLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Inside apply, the name adapter still means the fragment's field, because RegionsAdapter
        // has no member of that name.
        adapter = RegionsAdapter().apply {
            observeViewLifecycle {
                adapter = null
            }
            listener = object : RegionsAdapter.ItemClickListener {
                override fun onRegionClick(region: RegionData, position: Int) {
                    findNavController().apply {
                        // Navigation happens only while the current destination is R.id.I3. A
                        // second tap after leaving that destination does nothing.
                        if (currentDestination?.id == R.id.I3) {
                            val app = AppApplication.currentInstance()
                            if (app.appUsageTrackerModule.skipCount <= 1) {
                                app.analyticsManager.track(AnalyticsEvent.FirstSessionClick(AnalyticsEvent.FirstSessionTarget.RegionListDetailTarget))
                            }
                            navigate(RegionsListFragmentDirections.actionToRegionDetail(region.id, region.name))
                        }
                    }
                }
            }
        }
        binding.regionsList.apply {
            layoutManager = mLinearLayoutManager
            // The qualifier is needed because a bare adapter here means the RecyclerView's own
            // property.
            adapter = this@RegionsListFragment.adapter
            setHasFixedSize(true)
            addItemDecoration(SpacingItemDecoration(R.dimen.c, binding.regionsList.context))
        }
    }

    private fun observeWhenReady() {
        // The three checks together stop a second observer from being registered for the same
        // view. Without the view check, viewLifecycleOwner would not be available yet.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) &&
            view != null &&
            !isObserving
        ) {
            observeState()
            isObserving = true
            // The reset lets observeWhenReady register again for a later view of this fragment.
            observeViewLifecycle {
                isObserving = false
            }
        }
    }

    /**
     * Observers
     * */
    private fun observeState() {
        // Binding to viewLifecycleOwner ties the observer to the current view, not to the
        // fragment.
        regionsViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.LoadingState -> {
                    // Each state sets all three views, so no visibility is left over from the
                    // previous state.
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.regionsList.visibility = View.GONE
                    binding.tvEmpty.visibility = View.INVISIBLE
                }
                is ViewState.ContentState -> {
                    binding.pbLoading.visibility = View.INVISIBLE
                    binding.regionsList.visibility = View.VISIBLE
                    binding.tvEmpty.visibility = View.INVISIBLE
                    // The safe call skips the update if the adapter has already been released.
                    adapter?.items = state.data
                }
                is ViewState.ErrorState -> {
                    binding.pbLoading.visibility = View.INVISIBLE
                    binding.regionsList.visibility = View.GONE
                    binding.tvEmpty.visibility = View.VISIBLE
                }
            }
        }
    }
}
