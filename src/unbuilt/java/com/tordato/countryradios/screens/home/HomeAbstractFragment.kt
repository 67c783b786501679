/*
 * Builds the home screen from a header and a tab pager whose tab list comes from
 * HomeTabsViewModel, and turns deeplink and tooltip events from the activity-scoped
 * MainActivityViewModel into tab changes. onViewCreated wires the header, then the adapter and
 * TabLayoutMediator, then a selection listener, then the LiveData observers. On a successful tab
 * load the adapter is filled, and then either a pending deeplink tab is applied, or the saved tab
 * is restored and any pending tooltip is shown. Tabs chosen by the user are saved to preferences,
 * reported to analytics and passed to the games repository as a top tab type.
 */
package com.tordato.countryradios.screens.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import com.garlano.android.fragment.doOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.PreferenceUtil
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.DrawableResources
import com.tordato.countryradios.NavGraphDirections
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.screens.common.tooltips.TooltipHelper
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeProvider
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeSetter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Base fragment of the home screen: header, tab layout and tab pager.
 */
abstract class HomeAbstractFragment : Fragment() {

    /**
     * Main view model
     */
    private val mainViewModel by activityViewModels<MainActivityViewModel>()
    /**
     * The factory reads the subclass's isTabsEnabled when the view model is first accessed, which
     * happens in observeViewModels, after the fragment is fully constructed.
     */
    private val tabsViewModel by viewModels<HomeTabsViewModel> {
        val application = MyApplication.instance
        HomeTabsViewModel.Factory(isTabsEnabled, application.homeTabsGetter())
    }

    /**
     * Binding
     */
    private var binding by this.viewBinding<HomeAbstractFragment, CrFragmentHomeBinding>()
    /**
     * Set in setupTabs and nulled by doOnDestroyView, so it exists only while a view exists; every
     * caller goes through ?. or returns early.
     */
    private var tabsAdapter: TabsPagerAdapter? = null
    /**
     * A deeplink request is held here until tabs are loaded, and applyPendingTab clears it once it
     * has been handled.
     */
    private var pendingTab: MainActivityViewModel.UiEvent.DeeplinkSelectHomeTab? = null
    /**
     * Unlike pendingTab, this is never cleared, so the tooltip is re-offered on each Success state
     * when no deeplink is pending.
     */
    private var pendingTabAction: MainActivityViewModel.UiEvent.TooltipHighlightHomeTab? = null
    /**
     * Starts true and is reset to true in onDestroyView, so the first selection callback after a
     * view is built is swallowed instead of being persisted as a user choice.
     */
    private var suppressTabCallback: Boolean = true

    /**
     * Is tabs enabled
     */
    abstract val isTabsEnabled: Boolean

    /**
     * Analytics
     */
    private val analytics: AnalyticsManager2 by lazy {
        MyApplication.instance.appAnalyticsManager()
    }

    /**
     * Games repository
     */
    private val gamesRepository: GamesRepository by lazy {
        MyApplication.instance.appGamesRepository()
    }

    /**
     * @return the screen's name used in error reports
     */
    abstract fun getScreenName(): String

    /** Setup header. */
    private fun setupHeader() {
        val header = binding.header
        header.btnSettings.setOnClickListener {
            gamesRepository.onSettingsOpened()
            val directions = NavGraphDirections.actionGlobalSettings()
            header.findNavController().navigate(directions)
        }
        header.setOnSearchClickListener(View.OnClickListener {
            mainViewModel.onSearchClicked()
        })

        val listingTypeSetter = ListingTypeSetter(requireActivity().application, analytics)
        header.listingType.setOnListTypeSelected { isGrid ->
            listingTypeSetter.setListingType(isGrid)
        }

        // The when is exhaustive over ListingType, so the header toggle starts in step with the
        // stored preference.
        val isGrid = when (ListingTypeProvider.getListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
        header.listingType.setGridSelected(isGrid, false)
    }

    /** Setup tabs. */
    private fun setupTabs() {
        // clear the adapter reference together with the view
        tabsAdapter = TabsPagerAdapter(childFragmentManager, lifecycle)
        doOnDestroyView {
            tabsAdapter = null
        }
        binding.tabsPager.adapter = tabsAdapter
        // Tab titles come from the adapter; if the adapter is already gone, an empty title is
        // used.
        TabLayoutMediator(binding.tabLayout, binding.tabsPager, true) { tab, position ->
            tab.text = tabsAdapter?.getTabTitle(position) ?: ""
        }.attach()
    }

    /** Setup callbacks. */
    private fun addTabListener() {
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The first callback while suppression is on only clears the flag. After that,
                // each non-null tab whose position has a key is persisted with its label.
                if (tab != null && !suppressTabCallback) {
                    tabsAdapter?.getTabKey(tab.position)?.let { persistTab(it, tab.text) }
                    return
                }
                suppressTabCallback = false
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) = Unit

            override fun onTabReselected(p0: TabLayout.Tab?) = Unit
        })
    }

    /** Observe view models. */
    private fun observeViewModels() {
        // Both observers are bound to viewLifecycleOwner, so they stop before the binding is torn
        // down.
        tabsViewModel.tabsLiveData.observe(viewLifecycleOwner) { handleTabsState(it) }
        mainViewModel.uiEventsLive.observe(viewLifecycleOwner) { handleMainState(it) }
    }

    /** Restore saved tab. */
    private fun restoreSavedTab() {
        val adapter = tabsAdapter ?: return
        val savedKey = PreferenceUtil.getString(requireActivity().application, StringRes.pref_selected_home_tab, null)
        // The saved key is used if present, otherwise the adapter default. An unknown key yields
        // -1, which fails the range check; with 4 tabs, -1 falls to the else branch and page 0 is
        // selected without smooth scrolling.
        val targetIndex = savedKey?.let(adapter::indexOfTabKey) ?: adapter.defaultTabIndex
        if (targetIndex in 0 until adapter.itemCount) {
            if (binding.tabsPager.currentItem != targetIndex) {
                binding.tabsPager.setCurrentItem(targetIndex, false)
            }
        } else if (binding.tabsPager.currentItem != 0) {
            binding.tabsPager.setCurrentItem(0, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Re-arming before super keeps the next view's initial selection from overwriting the
        // saved tab.
        suppressTabCallback = true
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup runs before observing, because LiveData may deliver a cached state at once, and
        // handlers need the adapter and binding ready.
        setupHeader()
        setupTabs()
        addTabListener()
        observeViewModels()
    }

    private fun handleTabsState(
        state: ViewState<HomeTabsViewModel.GetHomeTabsResult>
    ) = with(state) {
        when (this) {
            ViewState.LoadingState -> {
                binding.errorText.visibility = View.GONE
                binding.stateContainer.visibility = View.VISIBLE
                binding.loadingIndicator.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the tab area's layout space while loading.
                binding.tabsContent.visibility = View.INVISIBLE
            }

            is ViewState.Success -> {
                tabsAdapter?.setTabs(data.tabs)
                // A pending deeplink takes precedence; the saved tab and the tooltip are applied
                // only when no deeplink is waiting.
                if (pendingTab == null) {
                    restoreSavedTab()
                    applyPendingAction()
                } else {
                    applyPendingTab()
                }
                binding.errorText.visibility = View.GONE
                binding.stateContainer.visibility = View.GONE
                binding.loadingIndicator.visibility = View.GONE
                binding.tabsContent.visibility = View.VISIBLE
            }
            is ViewState.ErrorState -> {
                // The error path leaves tabsContent visibility untouched and records the failure
                // to Crashlytics with the subclass's screen name.
                binding.loadingIndicator.visibility = View.GONE
                binding.stateContainer.visibility = View.VISIBLE
                binding.errorText.text = getString(StringRes.error_loading_tabs)
                binding.errorText.visibility = View.VISIBLE
                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException(
                        "Unexpected error loading tabs (${getScreenName()})", ex
                    )
                )
            }
        }
    }

    private fun handleMainState(state: MainActivityViewModel.UiEvent) = when (state) {
        // Search and item clicks need no handling on this screen.
        MainActivityViewModel.UiEvent.ClickedSearchBar,
        is MainActivityViewModel.UiEvent.ClickedItem -> Unit

        is MainActivityViewModel.UiEvent.DeeplinkSelectHomeTab -> {
            pendingTab = state
            // If tabs are not loaded yet, applyPendingTab returns early and the request waits for
            // the next Success state.
            applyPendingTab()
        }

        is MainActivityViewModel.UiEvent.TooltipHighlightHomeTab -> {
            pendingTabAction = state
            applyPendingAction()
        }
    }

    /** Persist tab. */
    private fun persistTab(tabKey: String, tabDisplayText: CharSequence?) {
        // This preference key is the one restoreSavedTab reads back.
        PreferenceUtil.put(requireContext(), StringRes.pref_selected_home_tab, tabKey)
        if (tabDisplayText != null) {
            analytics.trackTabSelected(tabDisplayText)
            // The SelectedTab user property is set only while the open count is at most 1.
            if (MyApplication.instance.appPreferences().getOpenCount() <= 1) {
                analytics.setUserProperty(
                    AnalyticsManager2.UserProperty.SelectedTab(tabDisplayText.toString())
                )
            }
        }
        // Both country-top keys map to TOP_STATIONS, and any unrecognised key maps to CUSTOM.
        gamesRepository.setTopTabType(
            when (tabKey) {
                "NEAR_ME" -> GameTopTabType.NEAR_ME
                "FAVORITES" -> GameTopTabType.FAVORITES
                "RECENTS" -> GameTopTabType.RECENTS
                "COUNTRY_TOP", "REGIONAL_APP_COUNTRY_TOP" -> GameTopTabType.TOP_STATIONS
                else -> GameTopTabType.CUSTOM
            }
        )
    }

    /** Apply pending tab. */
    private fun applyPendingTab() {
        val targetRequest = pendingTab ?: return
        val adapter = tabsAdapter ?: return
        // With an empty adapter the request stays pending rather than being dropped.
        if (adapter.itemCount <= 0) return
        val index = when {
            // A request without a key prefers REGIONAL_APP_COUNTRY_TOP, then COUNTRY_TOP; if
            // neither exists, index is null and the pager is left as is.
            targetRequest.tabKey == null -> {
                adapter.indexOfTabKey("REGIONAL_APP_COUNTRY_TOP").takeIf { it != -1 }
                    ?: adapter.indexOfTabKey("COUNTRY_TOP").takeIf { it != -1 }
            }

            else -> adapter.indexOfTabKey(targetRequest.tabKey).takeIf { it != -1 }
        }
        if (index != null) {
            binding.tabsPager.currentItem = index
        }
        // Cleared even when no tab matched, so an unmatched deeplink is not retried.
        pendingTab = null
    }

    private fun applyPendingAction() {
        val action = pendingTabAction ?: return
        applyTabAction(action)
    }

    private fun applyTabAction(
        action: MainActivityViewModel.UiEvent.TooltipHighlightHomeTab,
    ) {
        val adapter = tabsAdapter ?: return
        val target = action.target
        // Matching priority is id (case-insensitive equality), then title substring, then a raw
        // index. A target with none of these, or a -1 result, ends the call.
        val index = when {
            target.tabId != null -> adapter.indexOfTab { it.id.equals(target.tabId, ignoreCase = true) }
            target.tabTitle != null -> adapter.indexOfTab {
                it.title.contains(target.tabTitle, ignoreCase = true)
            }

            target.tabIndex != null -> target.tabIndex
            else -> return
        }.takeIf { it != -1 } ?: return
        // A raw tabIndex is not range-checked here; getTabAt returning null for an out-of-range
        // index is what stops the call.
        val tab = binding.tabLayout.getTabAt(index) ?: return

        // No tooltip is shown when the target tab is already current; otherwise the trailing
        // lambda passed to TooltipHelper switches the pager to that tab.
        if (binding.tabsPager.currentItem != index) {
            TooltipHelper.showTooltip(
                fragment = this,
                text = action.text,
                position = DrawableResources.tooltip_tab,
                target = tab.view,
                bottomButtonText = action.buttonText
            ) {
                binding.tabsPager.currentItem = index
            }
        }
    }

}
