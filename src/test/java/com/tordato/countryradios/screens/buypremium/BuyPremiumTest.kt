/*
 * Opens the settings dialog activity under Robolectric, with the program's services bound before
 * each test. It checks the buy-premium dialog when no billing store answers, and checks that the
 * player settings dialog shows its alarm and sleep-timer controls. Every activity built is
 * registered through tracked() so the @After hook can tear it down.
 */
package com.tordato.countryradios.screens.buypremium

import android.view.View
import android.widget.TextView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppState
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.radios.gb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import android.app.Activity
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Buy premium with no store on this machine: the price is unknown and the app stays locked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class BuyPremiumTest {
    /** The screens a test opens are closed after it (AppCompat keeps open ones in a process-wide list). */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Returns the same controller, so it can be recorded in the middle of a build expression
     * without breaking the chain.
     */
    private fun <T : Activity> ActivityController<T>.tracked() = also { opened += it }

    @After
    fun closeScreens() = opened.forEach { runCatching { it.pause().stop().destroy() } }


    // The settings screens connect to the media service, as the system would answer them.
    @Before
    fun bindServices() = StartProgram.bindProgramServices()

    @Test
    fun buyPremiumShowsTheStoreAsUnavailableAndTheAppStaysLocked() {
        val activity = Robolectric.buildActivity(SettingsDialogActivity::class.java,
            SettingsDialogActivity.createIntent(RuntimeEnvironment.getApplication())).setup().tracked().get()

        PremiumPurchaser.showBuyPremiumDialog(activity)
        // A lambda, so each call looks the fragment up again: neither it nor its view exists until
        // the dialog is shown.
        val dialog = { activity.supportFragmentManager.fragments.filterIsInstance<BuyPremiumFragment>().singleOrNull()?.view }
        runUntil { dialog()?.findViewById<View>(R.id.error_view)?.visibility == View.VISIBLE }

        val screen = dialog()!!
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.error_view).visibility)
        // INVISIBLE rather than GONE: the button is hidden but keeps its place in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.buy_button).visibility)
        assertEquals("", screen.findViewById<TextView>(R.id.price_text).text.toString())
        assertEquals("Error showing price data", ShadowToast.getTextOfLatestToast())

        // A purchase asked for anyway starts no purchase flow, and nothing unlocks.
        PremiumPurchaser.purchaseInApp(MyApplication.getInstance().billingModule, activity, "pro_upgrade")
        // Both the app-wide lock and the billing module must still report no unlock.
        assertTrue(AppState.isLocked)
        assertFalse(MyApplication.getInstance().billingModule.isUnlocked())
    }

    @Test
    fun thePlayersSettingsDialogShowsTheAlarmAndTheSleepTimerAndCloses() {
        val controller = Robolectric.buildActivity(SettingsDialogActivity::class.java,
            SettingsDialogActivity.createIntent(RuntimeEnvironment.getApplication())).setup().tracked()
        val root = controller.get().window.decorView
        // Waits for the settings content to be inflated before reading its texts.
        runUntil { views(root).any { it.id == R.id.alarm_switch } }

        val texts = views(root).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue("$texts", "Alarm" in texts && "Sleep timer" in texts)
        assertTrue(views(root).any { it.id == R.id.toggle_button })

        // close_button comes from the countryradios resources, while the other ids come from the
        // gb resources imported as R.
        root.findViewById<View>(com.tordato.countryradios.R.id.close_button).performClick()
        assertTrue(controller.get().isFinishing)
    }
}
