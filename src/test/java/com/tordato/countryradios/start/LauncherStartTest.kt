package com.tordato.countryradios.start

import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LauncherStartTest {

    @Test
    fun launcherIntentOpensSplashThenMainScreen() {
        assertEquals(SplashActivity::class.java.name, StartProgram.launchIntent("").component!!.className)
        val screen = StartProgram.startProgram("")
        assertEquals(MainActivity::class.java, screen.javaClass)
    }

    @Test
    fun deepLinkGoesThroughSplashToMainScreenWithItsData() {
        val intent = StartProgram.launchIntent("countryradios://radio/123")
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val screen = StartProgram.startProgram("countryradios://radio/123")
        assertEquals("countryradios://radio/123", screen.intent.dataString)
    }
}
