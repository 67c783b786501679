package com.tordato.countryradios.start

import com.garlano.testing.pointContentApiAt
import com.garlano.testing.views
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.localserver.LocalContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LauncherStartTest {

    @Test
    fun launcherIntentOpensSplashWhichOpensMainScreenWhoseFirstHomeTabListsTheServersStations() {
        val server = LocalContentServer(0).start()
        try {
            val context = RuntimeEnvironment.getApplication()
            pointContentApiAt(context, server.baseUrl())
            StartProgram.reloadGeolocation()
            StartProgram.bindProgramServices()
            val launch = StartProgram.launchIntent("")
            assertEquals(SplashActivity::class.java.name, launch.component!!.className)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()

            val next = StartProgram.runUntilNextActivity(splash.get())!!

            assertEquals(MainActivity::class.java.name, next.component!!.className)
            assertTrue(splash.get().isFinishing)
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
            StartProgram.runUntilNextActivity(main.get())
            StartProgram.describe(main.get())
            val bottomBar = views(main.get().window.decorView).filterIsInstance<BottomNavigationView>().single()
            assertEquals(5, bottomBar.menu.size())
            assertTrue(bottomBar.isShown)
            val pager = main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager)
            assertEquals(0, pager.currentItem)
            val titles = views(pager).filter { it.id == R.id.title }.map { (it as TextView).text.toString() }
            assertEquals(listOf("Thames Talk", "Capital Pop Hits", "Northern Rock FM", "Clyde Classics", "Valley Voices"), titles)
            main.pause().stop().destroy()
            splash.pause().stop().destroy()
        } finally {
            server.stop()
        }
    }

    @Test
    fun deepLinkGoesThroughSplashToMainScreenWithItsData() {
        val launch = StartProgram.launchIntent("countryradios://radio/123")
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        val next = StartProgram.runUntilNextActivity(splash)!!

        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("countryradios://radio/123", next.dataString)
    }
}
