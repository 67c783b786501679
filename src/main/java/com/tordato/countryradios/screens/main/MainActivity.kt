package com.tordato.countryradios.screens.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.NavGraphDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.databinding.MainActivityBinding

/**
 * The main screen: the nav host with the app's screens above the mini player and the bottom bar.
 * Launch data (deep links) is handed to the nav graph.
 */
class MainActivity : AppCompatActivity(), FragmentMenuItemClickListener {

    private lateinit var binding: MainActivityBinding
    private val mainViewModel by viewModels<MainViewModel>()
    private lateinit var mediaConnection: MediaBrowserConnection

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
        mainViewModel.actions.observe(this) { event ->
            if (event is MainViewModel.Event.ClickedItem) onItemClicked(event.item, event.statisticsOpenSource)
        }

        AdManager.onCreate(this)
        handleIntent(intent)
    }

    /**
     * A station or episode tapped in a list plays through the media service, tagged with the list
     * it came from; the play counts for the start tasks and as a zapping for the interstitials.
     */
    private fun onItemClicked(item: Any, statisticsOpenSource: String?) {
        val controls = mediaConnection.currentMediaController()?.transportControls ?: return
        if (item is Playable2 && item !is Podcast) {
            controls.playFromMediaId(item.mediaID, Bundle().apply { putString(MediaService2.EXTRA_KEY_STATISTICS, statisticsOpenSource) })
            StartupTasks.runStartupTasks(true, true, true)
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
        if (intent?.data != null) {
            navController.handleDeepLink(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        mediaConnection.connect()
        AdManager.onStart(this, null)
    }

    override fun onStop() {
        super.onStop()
        mediaConnection.disconnect()
        AdManager.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.onDestroy()
    }
}
