package com.tordato.countryradios.screens.home

import com.garlano.testing.pointContentApiAt
import com.garlano.testing.views
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HomeTabsTest {

    @Test
    @Config(qualifiers = "en-rGB")
    fun withTheContentApiUnreachableTheBuiltInTabsShowAndTheCountryTopTabListsTheDatabasesStations() {
        val context = RuntimeEnvironment.getApplication()
        // Nothing listens on the discard port, so every content API call fails at once.
        pointContentApiAt(context, "http://127.0.0.1:9/")
        StartProgram.bindProgramServices()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup()
        StartProgram.runUntilNextActivity(main.get())
        StartProgram.describe(main.get())

        val tabs = main.get().findViewById<TabLayout>(R.id.cr_home_tabs)
        val names = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(listOf(context.getString(R.string.m), context.getString(R.string.k)), names)
        val pager = main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager)
        assertEquals(0, pager.currentItem)
        assertEquals(listOf("Thames Talk", "Capital Pop Hits", "Northern Rock FM", "Clyde Classics", "Valley Voices"), shownTexts(pager, R.id.title))

        // The near-me tab, with no location known and no permission, asks for the permission.
        pager.setCurrentItem(1, false)
        StartProgram.runUntilNextActivity(main.get())
        StartProgram.describe(main.get())
        assertEquals(listOf(context.getString(R.string.near_me_request_permission_message)), shownTexts(pager, R.id.s4).filter { it.isNotEmpty() })
        main.pause().stop().destroy()
        splash.pause().stop().destroy()
    }

    private fun shownTexts(root: View, id: Int): List<String> =
        views(root).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
}
