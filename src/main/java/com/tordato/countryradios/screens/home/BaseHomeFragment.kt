/*
 * Builds the home screen: a header, a tab strip linked to a ViewPager2 whose pages come from
 * HomeTabsAdapter, and a switch between loading, error and content views. onViewCreated sets up
 * the header, pager, tab listener and remote-config colours, then observes two view models: the
 * fragment-scoped HomeViewModel supplies the tab list, and the activity-scoped MainViewModel sends
 * deeplink tab switches and tooltip requests. Those requests are kept in pendingSwitch and
 * pendingTooltip and replayed when tabs arrive, since they can come before the adapter has items.
 * Tabs the user selects are saved to preferences, sent to analytics and mapped to a games event,
 * while the restore step and the first selection after view creation are not tracked. Subclasses
 * supply only the country code and the regional mode flag.
 */
package com.tordato.countryradios.screens.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.gamesapi.model.GameEventType
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.commontoolbars.bindMainHeader
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction
import com.tordato.countryradios.screens.common.tooltips.TooltipController
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.screens.marketing.MarketingPopupManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics

abstract class BaseHomeFragment : Fragment() {

    /**
     * Used only in the crash report message when loading tabs fails.
     */
    protected abstract val countryCode: String

    /**
     * Passed to HomeViewModel.Factory, so it decides how the tab list is built.
     */
    protected abstract val isRegionalAppMode: Boolean

    private val homeViewModel by activityViewModels<MainViewModel>()
    /**
     * A new factory is built on every read; the viewModels delegate below reads it only when the
     * HomeViewModel has to be created.
     */
    private val homeViewModelFactory: HomeViewModel.Factory
        get() = HomeViewModel.Factory(
            isRegionalAppMode,
            AppApplication.getInstance().homeTabsRepository,
            CountryRadiosApplication.getInstance().uiRemoteConfig
        )
    /**
     * Scoped to this fragment, unlike homeViewModel, which is shared with the activity.
     */
    private val tabsViewModel by viewModels<HomeViewModel> { homeViewModelFactory }

    private var binding: CrFragmentHomeBinding by viewBinding()

    /**
     * Set for each new view in setupViewPager and reset through the observeViewLifecycle callback
     * there. Every use checks for null first, so calls made after the reset do nothing.
     */
    private var pagerAdapter: HomeTabsAdapter? = null
    private val analytics by lazy { AppApplication.getInstance().analyticsManager }
    private val repository by lazy { AppApplication.getInstance().gamesRepository }

    /**
     * True only while restoreSelectedTab moves the pager, so trackTabSelection neither saves nor
     * reports that move.
     */
    private var isUpdatingTabs = false

    // The first tab selection after the view is (re)created is not tracked
    private var ignoreNextTabSelection = true

    // Store pending navigation events for processing after data loads
    private var pendingSwitch: MainViewModel.Event.DeeplinkSelectHomeTab? = null
    private var pendingTooltip: MainViewModel.Event.TooltipHighlightHomeTab? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup dynamic header
        setupDynamicHeader()

        // Setup ViewPager and TabLayout
        setupViewPager()
        setupTabListener()

        // Apply remote config styling
        applyTabColors()

        // Observe view models
        observeViewModels()
    }

    override fun onDestroyView() {
        // Re-armed so that the selection TabLayout makes when the next view fills its tabs is not
        // counted as a user click.
        ignoreNextTabSelection = true
        super.onDestroyView()
    }

    private fun setupDynamicHeader() {
        val navController = findNavController()

        binding.dynamicHeader.bindMainHeader(
            application = requireActivity().application,
            showListingType = true,
            navController = navController,
            gamesRepository = repository,
            analyticsManager = analytics,
            activityViewModel = homeViewModel,
        )
    }

    private fun setupViewPager() {
        // Setup adapter
        pagerAdapter = HomeTabsAdapter(childFragmentManager, lifecycle)
        observeViewLifecycle { pagerAdapter = null }
        // The mediator below passes autoRefresh = true, so when setTabs changes the adapter the
        // tabs are rebuilt and configureTab runs again for each position.
        binding.crHomeViewPager.adapter = pagerAdapter

        // Link TabLayout with ViewPager2
        TabLayoutMediator(
            binding.crHomeTabs,
            binding.crHomeViewPager,
            true,
        ) { tab: TabLayout.Tab, position: Int ->
            configureTab(tab, position)
        }.attach()
    }

    /**
     * Falls back to an empty title if the adapter has already been cleared.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Regular fragment-based tab with text from adapter
        val tabName = pagerAdapter?.getTabTitle(position) ?: ""
        tab.text = tabName
        // Apply custom styling to the tab
        tab.view.let { tabView ->
            styleTabView(tabView)
        }
    }

    /**
     * Any tab type containing "podcast" in any case, for example "MY_PODCASTS", counts as
     * PODCASTS; every other type counts as RADIOS.
     */
    private fun openTabCategory(tabType: String) {
        val function = when {
            tabType.contains("podcast", ignoreCase = true) -> PromotedFunction.PODCASTS
            else -> PromotedFunction.RADIOS
        }
        MarketingPopupManager.markFunctionUsed(
            context = requireContext(),
            function = function,
        )
    }

    private fun observeViewModels() {
        // Both observers are bound to viewLifecycleOwner, so they stop with the view and are added
        // again on the next onViewCreated.
        tabsViewModel.state.observe(viewLifecycleOwner) { state ->
            handleTabsState(state)
        }
        homeViewModel.actions.observe(viewLifecycleOwner) { action ->
            handleViewModelAction(action)
        }
    }

    private fun setupTabListener() {
        binding.crHomeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The first call after the flag is armed uses it up and returns, even when tab is
                // null.
                if (tab == null || ignoreNextTabSelection) {
                    ignoreNextTabSelection = false
                    return
                }
                // The mediator keeps tab positions equal to adapter positions, so the position
                // looks up the adapter's tab type directly.
                val tabType = pagerAdapter?.getTabType(tab.position)
                if (tabType != null) {
                    trackTabSelection(
                        tabType,
                        tabDisplayText = tab.text
                    )
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * The saved type is looked up only when one exists; with nothing saved, the first regular tab
     * is used. If a saved type is no longer present, its -1 fails the range check and the pager
     * goes to index 0.
     */
    private fun restoreSelectedTab() {
        val adapter = pagerAdapter ?: return
        isUpdatingTabs = true
        val saved = PrefsHelper.getString(requireActivity().application, R.string.P0, null)
        var index = saved?.let { adapter.indexOfTabType(it) }
            ?: adapter.indexOfFirstRegularTab()
        if (index !in 0 until adapter.itemCount) index = 0
        // Jumps without animation, and only when the page actually changes, while isUpdatingTabs
        // keeps the resulting selection out of tracking.
        if (binding.crHomeViewPager.currentItem != index) {
            binding.crHomeViewPager.setCurrentItem(index, false)
        }
        isUpdatingTabs = false
    }

    /**
     * On content, tabs are set before anything uses indices. A pending deeplink switch takes
     * priority over the saved tab, and the pending tooltip is replayed only when there is no
     * switch.
     */
    private fun handleTabsState(state: ViewState<HomeViewModel.GetHomeTabsResult>) {
        when (state) {
            ViewState.LoadingState -> {
                binding.tvError.isVisible = false
                binding.crHomeProgress.isVisible = true
                setContentVisible(visible = false)
            }

            is ViewState.ContentState -> {
                pagerAdapter?.setTabs(state.data.tabs)
                if (pendingSwitch == null) {
                    restoreSelectedTab()
                    applyPendingTooltip()
                } else {
                    applyPendingSwitch()
                }
                binding.tvError.isVisible = false
                binding.crHomeProgress.isVisible = false
                setContentVisible(visible = true)
            }

            is ViewState.ErrorState -> {
                // Content visibility is left as it was; only the progress view and the error text
                // change.
                binding.crHomeProgress.isVisible = false
                with(binding.tvError) {
                    text = getString(R.string.X)
                    isVisible = true
                }

                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException(
                        "Unexpected error loading tabs ($countryCode)",
                        state.throwable
                    )
                )
            }
        }
    }

    private fun handleViewModelAction(action: MainViewModel.Event) {
        when (action) {
            // These events are handled elsewhere and ignored here.
            MainViewModel.Event.ClickedSearchBar, is MainViewModel.Event.ClickedItem,
            is MainViewModel.Event.AutoPlayFirstSession -> Unit

            is MainViewModel.Event.DeeplinkSelectHomeTab -> {
                // Stored before applying, so if the adapter is still empty the switch is kept and
                // replayed when ContentState arrives.
                pendingSwitch = action
                applyPendingSwitch()
            }

            is MainViewModel.Event.TooltipHighlightHomeTab -> {
                pendingTooltip = action
                applyPendingTooltip()
            }
        }
    }

    /**
     * The target is chosen by key first, then by label suffix, then by raw position. A position
     * outside the tab range makes getTabAt return null, which ends the call. The tooltip is shown
     * only when the target is not the current page, and its callback moves the pager there with
     * animation.
     */
    private fun showTooltipForAction(event: MainViewModel.Event.TooltipHighlightHomeTab) {
        val adapter = pagerAdapter ?: return
        val tabType = event.type
        val targetIndex = when {
            tabType.tabKey != null -> adapter.indexOfFirstMatch { tab -> tabType.matchesTabId(tab) }
            tabType.tabName != null -> adapter.indexOfFirstMatch { tab -> tabType.matchesTabLabel(tab) }
            tabType.tabPosition != null -> tabType.tabPosition
            else -> return
        }
        if (targetIndex == -1) return
        val tab = binding.crHomeTabs.getTabAt(targetIndex) ?: return
        if (binding.crHomeViewPager.currentItem != targetIndex) {
            TooltipController.showFromFragment(
                fragment = this@BaseHomeFragment,
                message = event.message,
                iconResId = R.drawable.E,
                anchorView = tab.view,
                preferenceName = event.preferenceName,
            ) {
                binding.crHomeViewPager.setCurrentItem(targetIndex)
            }
        }
    }

    /**
     * Skipped while restoreSelectedTab is moving the pager, so only user choices are saved or
     * reported.
     */
    private fun trackTabSelection(tabType: String, tabDisplayText: CharSequence?) {
        if (isUpdatingTabs) return

        // Remember the selected tab
        PrefsHelper.putString(requireContext(), R.string.P0, tabType)
        openTabCategory(tabType)

        // Tracking
        tabDisplayText?.let { tabName ->
            analytics.track(AnalyticsEvent.ClickedHomeTab(tabName.toString()))

            // FirstSessionClick is sent in addition to ClickedHomeTab only while the tracker's
            // skipCount is 1 or less.
            if (AppApplication.getInstance().appUsageTrackerModule.skipCount <= 1) {
                analytics.track(
                    AnalyticsEvent.FirstSessionClick(
                        AnalyticsEvent.FirstSessionTarget.HomeTabTarget(tabName.toString())
                    )
                )
            }
        }

        // Special favorites tracking
        if (tabType.contentEquals("FAVORITES")) {
            // A FAVORITES selection sends both favourites events as well as the generic tab event
            // above.
            analytics.track(AnalyticsEvent.ClickedHomeTabFavorites)
            analytics.track(AnalyticsEvent.ClickedFavorites)
        }

        // Match events to Games
        val eventType = when (tabType) {
            "NEAR_ME" -> GameEventType.NEAR_ME
            "COUNTRY_TOP" -> GameEventType.TOP_STATIONS
            "FAVORITES" -> GameEventType.FAVORITES
            "REGIONAL_APP_COUNTRY_TOP" -> GameEventType.TOP_STATIONS
            "RECENTS" -> GameEventType.RECENTS
            else -> GameEventType.CUSTOM
        }
        // COUNTRY_TOP and REGIONAL_APP_COUNTRY_TOP both log TOP_STATIONS; any unlisted type logs
        // CUSTOM.
        repository.logEvent(eventType)
    }

    /**
     * With no type given, the regional top tab is chosen, then the country top tab. A key needs an
     * exact match, ignoring case, and a name matches a label suffix. A position is used unchanged.
     * When no index is found the page stays where it is, but once the adapter has items the
     * pending switch is cleared either way.
     */
    private fun applyPendingSwitch() {
        val pending = pendingSwitch ?: return

        // If adapter not ready yet, keep pending for later
        if (pagerAdapter == null || pagerAdapter!!.itemCount == 0) return

        val tabType = pending.type
        val targetKey = tabType?.tabKey
        val targetName = tabType?.tabName
        val targetPos = tabType?.tabPosition

        val idx = when {
            tabType == null -> pagerAdapter!!.let { adapter ->
                val favorites = adapter.indexOfTabType("REGIONAL_APP_COUNTRY_TOP")
                if (favorites != -1) favorites else adapter.indexOfTabType("COUNTRY_TOP")
            }
            targetKey != null -> pagerAdapter!!.indexOfTabType(targetKey)
            targetName != null -> pagerAdapter!!.indexOfFirstMatch { tab -> tabType.matchesTabLabel(tab) }
            targetPos != null -> targetPos
            else -> -1
        }
        if (idx != -1) binding.crHomeViewPager.setCurrentItem(idx)
        pendingSwitch = null
    }

    /**
     * False whenever tabKey is null; otherwise the keys are compared ignoring case.
     */
    private fun TooltipData.HighlightHomeTab.matchesTabId(tab: HomeTab) = tabKey?.let { tab.key.equals(it, true) } == true

    /**
     * A suffix match ignoring case: tabName "podcasts" matches a tab named "Top Podcasts".
     */
    private fun TooltipData.HighlightHomeTab.matchesTabLabel(tab: HomeTab) = tabName?.let { tab.name.endsWith(it, true) } == true

    private fun applyPendingTooltip() {
        val pending = pendingTooltip ?: return
        showTooltipForAction(pending)
    }

    //----| Remote config styling |--------------------------------------------

    private fun applyTabColors() {
        // Colours are resolved against the view's context, so they follow its theme and
        // configuration.
        val context = binding.root.context

        // Get the UI remote config
        val config = CountryRadiosApplication.getInstance().uiRemoteConfig
        val colors = config.menuColors

        // Apply container background
        colors.homeTabsBackgroundColor(context)?.let { bgColor ->
            binding.crHomeTabsContainer.setBackgroundColor(bgColor)
        }

        // Apply indicator styling
        colors.homeTabsIndicatorBackgroundColor(context)?.let { indicatorColor ->
            // Use active tab stroke color for indicator border
            val indicatorStroke = colors.homeTabsTabStrokeActiveColor(context) ?: 0
            // With no active stroke colour the border colour is 0, which is fully transparent.
            val indicator = createTabIndicator(
                context = context,
                backgroundColor = indicatorColor,
                borderColor = indicatorStroke
            )
            binding.crHomeTabs.setSelectedTabIndicator(indicator)
        }

        // Apply text colors
        val activeColor = colors.homeTabsTextActiveColor(context)
        val inactiveColor = colors.homeTabsTextInactiveColor(context)
        // Text colours are applied only when both exist, because setTabTextColors needs the normal
        // and the selected colour together.
        if (activeColor != null && inactiveColor != null) {
            binding.crHomeTabs.setTabTextColors(inactiveColor, activeColor)
        }
    }

    /**
     * Runs for each tab from configureTab, so each tab rebuilt by the mediator gets a new
     * background.
     */
    private fun styleTabView(tabView: TabLayout.TabView) {
        // Apply custom background states to each tab
        val context = binding.root.context
        val colors = CountryRadiosApplication.getInstance().uiRemoteConfig.menuColors

        colors.homeTabsTabBackgroundColor(context)?.let { tabBgColor ->

            val tabStroke = colors.homeTabsTabStrokeInactiveColor(context) ?: 0
            val tabBackground =
                createTabIndicator(context, tabBgColor, borderColor = tabStroke)
            // Insets the shape by 4dp on the left and right so neighbouring tab backgrounds do not
            // touch.
            val layerDrawable = LayerDrawable(arrayOf(tabBackground)).apply {
                // Add padding/margins to create separation
                setLayerInset(0, context.dpToPx(4), context.dpToPx(0), context.dpToPx(4), context.dpToPx(0))
            }

            // StateListDrawable for press/focus feedback
            val stateDrawable = StateListDrawable().apply {
                // StateListDrawable uses the first state that matches. Pressed or focused tabs
                // show the transparent drawable, and the empty state set is added last as the
                // default.
                val shade = ColorDrawable(Color.TRANSPARENT)
                addState(intArrayOf(android.R.attr.state_pressed), shade)
                addState(intArrayOf(android.R.attr.state_focused), shade)
                addState(intArrayOf(), layerDrawable)
            }

            // Apply as tab background
            tabView.background = stateDrawable
        }
    }

    private fun Context.dpToPx(dp: Int): Int {
        // Truncates toward zero: 4dp at density 2.75 gives 11px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun createTabIndicator(
        context: Context,
        backgroundColor: Int,
        borderColor: Int
    ): GradientDrawable {
        // Shared by the selected indicator and each tab background; only the fill and border
        // colours differ.
        return GradientDrawable().apply {
            val radius = context.resources.getDimension(R.dimen.i)
            val borderWidth = context.resources.getDimensionPixelSize(R.dimen.e)
            val indicatorHeight = context.resources.getDimensionPixelSize(R.dimen.d)
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(backgroundColor)
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight)
            setStroke(borderWidth, borderColor)
        }
    }

    /**
     * While loading, the pager is made INVISIBLE rather than GONE, so it keeps its layout size,
     * while the tab views are removed from layout.
     */
    private fun setContentVisible(visible: Boolean) {
        if (visible) {
            binding.crHomeTabsContainer.isVisible = true
            binding.crHomeTabs.isVisible = true
            binding.crHomeViewPager.isVisible = true
        } else {
            binding.crHomeTabsContainer.isVisible = false
            binding.crHomeTabs.isVisible = false
            binding.crHomeViewPager.isInvisible = true
        }
    }
}
