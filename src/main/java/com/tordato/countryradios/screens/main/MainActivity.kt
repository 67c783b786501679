package com.tordato.countryradios.screens.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.ad.AdManager
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.MainActivityBinding

/**
 * The main screen: the nav host with the app's screens above the mini player and the bottom bar.
 * Launch data (deep links) is handed to the nav graph.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: MainActivityBinding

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

        AdManager.onCreate(this)
        handleIntent(intent)
    }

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
        AdManager.onStart(this, null)
    }

    override fun onStop() {
        super.onStop()
        AdManager.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.onDestroy()
    }
}
