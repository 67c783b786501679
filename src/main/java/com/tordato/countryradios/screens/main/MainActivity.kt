package com.tordato.countryradios.screens.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.workers.APISyncWorker
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.NavGraphDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.common.miniplayer.MiniPlayerPresenter
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.common.RaterConfig
import kotlinx.coroutines.launch
import com.tordato.countryradios.databinding.MainActivityBinding
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.parsers.messaging.DeepLinkParser
import com.tordato.countryradios.parsers.model.NavigationTarget
import com.tordato.countryradios.screens.common.tooltips.TooltipController
import com.tordato.countryradios.screens.common.tooltips.TooltipManager
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.marketing.MarketingPopupDialogFragment
import com.tordato.countryradios.screens.marketing.MarketingPopupManager
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.CountryContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The main screen: the nav host with the app's screens above the mini player and the bottom bar.
 * Launch data (app links, or a push's extras) is parsed into a navigation target and handed to
 * the code that handles it.
 */
class MainActivity : AppCompatActivity(), FragmentMenuItemClickListener {

    private lateinit var binding: MainActivityBinding
    private val mainViewModel by viewModels<MainViewModel>()
    private lateinit var mediaConnection: MediaBrowserConnection
    private lateinit var miniPlayerPresenter: MiniPlayerPresenter

    /** Whether the last link asked for its station or podcast to be added to the favourites. */
    private var linkAddsFavorite = false
    /** A linked station that waits for the media service's connection to be played. */
    private var pendingLinkedStation: Radio? = null
    /** The service asks for the rater after each successful play; RaterConfig's rules decide whether it opens. */
    private val raterReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            lifecycleScope.launch { RaterConfig.startRaterActivity(this@MainActivity) }
        }
    }

    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.n2) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val remoteConfig = CountryRadiosApplication.getInstance().uiRemoteConfig
        BottomBarMenuBuilder.bind(
            binding.bottomNavigation,
            BottomBarMenuBuilder.BottomBarMenuConfig(
                useNewsVariant = false,
                includePodcasts = resources.getBoolean(com.tordato.radios.gb.R.bool.cr_podcasts_enabled),
                includeWorld = true
            ),
            remoteConfig.menuColors
        )

        // A restored activity gets its nav host back from the fragment manager.
        if (savedInstanceState == null) {
            val navHost = NavHostFragment.create(R.xml.nav_graph)
            supportFragmentManager.beginTransaction()
                .replace(R.id.n2, navHost)
                .setPrimaryNavigationFragment(navHost)
                .commitNow()
        }

        binding.bottomNavigation.setOnItemSelectedListener { item ->
            if (navController.currentDestination?.id != item.itemId) {
                navController.navigate(item.itemId)
            }
            true
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            binding.bottomNavigation.menu.findItem(destination.id)?.isChecked = true
        }

        mediaConnection = MediaBrowserConnection(this, MediaService2::class.java)
        miniPlayerPresenter = MiniPlayerPresenter(this, binding.miniPlayer)
        mainViewModel.actions.observe(this) { event ->
            if (event is MainViewModel.Event.ClickedItem) onItemClicked(event.item, event.statisticsOpenSource)
            if (event is MainViewModel.Event.ClickedSearchBar) navController.navigate(R.id.search_navigation)
        }
        mediaConnection.setConnectedListener(object : MediaBrowserConnection.ConnectedListener {
            override fun onConnected(mediaController: MediaControllerCompat) {
                pendingLinkedStation?.let { pendingLinkedStation = null; onItemClicked(it, null) }
            }

            override fun onDisconnected() {}
        })
        mainViewModel.highlights.observe(this) { it?.second?.let(::onStationLink) }
        mainViewModel.podcasts.observe(this) { it?.let(::onPodcastLink) }

        AdManager.onCreate(this)
        // The catalogue check and the statistics sync run in the background once the main screen opens.
        if (savedInstanceState == null) APISyncWorker.enqueueSync(this)
        handleIntent(intent)
        // The session's tooltip and marketing pop-up, as remote config enables them, once per opening.
        if (savedInstanceState == null) lifecycleScope.launch {
            TooltipManager.checkTooltips(this@MainActivity, remoteConfig)
            showMarketingPopup()
        }
    }

    /** The first marketing pop-up remote config gives for this session, its tiles named by their stations. */
    private suspend fun showMarketingPopup() {
        val session = AppApplication.sharedInstance.appUsageTrackerModule.skipCount
        val popups = CountryRadiosApplication.getInstance().uiRemoteConfig.marketingPopup.popups
        val popup = MarketingPopupManager.firstEligiblePopup(this, popups, session) ?: return
        val ids = popup.items.map { it.id }
        val stations = withContext(Dispatchers.IO) { CountryContentRepository().getStationsWithIds(ids) }
        val shown = MarketingPopupDialogFragment.show(
            supportFragmentManager, popup.popupId, popup.promotedFunction, popup.title, popup.subtitle,
            popup.actionButtonText, ids, ids.map { stations[it]?.title.orEmpty() }, popup.items.map { it.imageUrl.orEmpty() }
        )
        if (shown) MarketingPopupManager.markShown(this, popup.popupId, session)
    }

    /** A home tab's tooltip is shown by the home screen over that tab. */
    fun showHomeTabTooltip(message: String, type: TooltipData.HighlightHomeTab, preferenceName: String) =
        mainViewModel.postTooltipHighlight(message, type, preferenceName)

    fun showFavoritesMenuTooltip(message: String, preferenceName: String) = showMenuTooltip(R.id.tab_favorites, message, preferenceName)

    fun showPodcastsMenuTooltip(message: String, preferenceName: String) = showMenuTooltip(R.id.L3, message, preferenceName)

    fun showWorldMenuTooltip(message: String, preferenceName: String) = showMenuTooltip(R.id.P3, message, preferenceName)

    fun showPreferencesTooltip(message: String, preferenceName: String) = showMenuTooltip(R.id.tab_preferences, message, preferenceName)

    /**
     * A tooltip over a bottom bar item (when the bar holds it), once the item is laid out (a balloon
     * needs its anchor in the window); a tap on it opens the item's tab.
     */
    private fun showMenuTooltip(itemId: Int, message: String, preferenceName: String) {
        val anchor = binding.bottomNavigation.findViewById<android.view.View>(itemId) ?: return
        anchor.doOnLayout {
            TooltipController.showFromActivity(this, message, R.drawable.E, anchor, preferenceName) {
                binding.bottomNavigation.selectedItemId = itemId
            }
        }
    }

    /**
     * A station or episode tapped in a list plays through the media service, tagged with the list
     * it came from; the play counts for the start tasks and as a zapping for the interstitials.
     */
    private fun onItemClicked(item: Any, statisticsOpenSource: String?) {
        // A news playlist opens its bursts.
        if (item is NorviniaPlaylistInfo) {
            navController.navigate(com.tordato.radios.gb.R.id.action_global_norviniaPlaylistFragment, Bundle().apply { putSerializable("playlist", item) })
            return
        }
        val controls = mediaConnection.currentMediaController()?.transportControls ?: return
        if (item is Playable2 && item !is Podcast) {
            if (item is Radio) CountryRadiosApplication.getInstance().playableLiveData.value = item
            controls.playFromMediaId(item.mediaID, Bundle().apply { putString(MediaService2.EXTRA_KEY_STATISTICS, statisticsOpenSource) })
            StartupTasks.runStartupTasks(true, true, true)
            CountryRadiosApplication.getInstance().appUsageTracker.pauseTracking() // counts the zapping
            AdManager.onPlayClicked()
        }
    }

    /** The podcasts list hands a tapped podcast to its activity, which opens the podcast's detail. */
    override fun onItemClickedListener(categoryItem: NavigationEntityItem) {
        if (categoryItem is Podcast) navController.navigate(NavGraphDirections.toPodcastDetail(categoryItem))
    }

    override fun onSearchBarClicked() = mainViewModel.postSearchBarClick()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val target = intent?.data?.let(AppLinkParser::parseAppLink)
            ?: intent?.extras?.let(DeepLinkParser::parseExtras)
            ?: return
        when (target) {
            is NavigationTarget.PlayRadio -> {
                linkAddsFavorite = target.addFavorite
                mainViewModel.handleParsedAction(target, null)
            }
            is NavigationTarget.ShowPodcastEpisodes -> {
                linkAddsFavorite = target.addFavorite
                // The http form carries the podcast's id in its path segment.
                (target.eitherPodcastID ?: target.eitherWebsiteSlug?.toLongOrNull())?.let(mainViewModel::loadPodcast)
            }
            is NavigationTarget.OpenHomeTab -> {
                binding.bottomNavigation.selectedItemId = R.id.tab_home
                mainViewModel.parseDeeplinkTab(target.tabKey)
            }
            NavigationTarget.MenuPodcasts -> binding.bottomNavigation.selectedItemId = R.id.L3
            NavigationTarget.MenuStationsOrLocals -> binding.bottomNavigation.selectedItemId = R.id.tab_stations
            NavigationTarget.PresentBuyPro -> PremiumPurchaser.showBuyPremiumDialog(this)
        }
    }

    /** A linked station is played (once the media service is connected), and added to the favourites when the link asks. */
    private fun onStationLink(info: RadioDeeplinkInfo) {
        val radio = info.radio ?: return
        if (linkAddsFavorite && !info.isFavorite) mainViewModel.saveStation(info)
        if (mediaConnection.currentMediaController() == null) pendingLinkedStation = radio
        else onItemClicked(radio, null)
    }

    /** A linked podcast opens its episodes, and is added to the favourites when the link asks. */
    private fun onPodcastLink(info: PodcastDeeplinkInfo) {
        val podcast = info.podcast ?: return
        if (linkAddsFavorite && !info.isFavorite) mainViewModel.savePodcast(info)
        navController.navigate(NavGraphDirections.toPodcastDetail(podcast))
    }

    override fun onStart() {
        super.onStart()
        mediaConnection.connect()
        miniPlayerPresenter.attach()
        EventsHelper.registerReceiver(this, raterReceiver, EventsHelper.EVENT_SHOW_RATER)
        AdManager.onStart(this, null)
    }

    override fun onStop() {
        super.onStop()
        mediaConnection.disconnect()
        miniPlayerPresenter.dispose()
        EventsHelper.unregisterReceiver(this, raterReceiver)
        AdManager.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.onDestroy()
    }
}
