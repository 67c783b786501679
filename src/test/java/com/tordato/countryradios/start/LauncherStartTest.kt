package com.tordato.countryradios.start

import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LauncherStartTest {

    @Test
    fun launcherIntentOpensSplashWhichOpensMainScreen() {
        val launch = StartProgram.launchIntent("")
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        val next = StartProgram.runUntilNextActivity(splash)!!

        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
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
