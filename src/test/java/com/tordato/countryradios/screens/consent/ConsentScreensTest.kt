/*
 * Tests the consent screens under Robolectric. tapPrivacySettings hosts the main preferences in a
 * bare AppCompatActivity and clicks the Privacy settings row. What opens then depends on whether
 * IABTCF_gdprApplies is stored. Each test reads the user's answer back from the application's
 * adsConsent object, and every activity built goes through tracked() so the @After hook can
 * destroy it.
 */
package com.tordato.countryradios.screens.consent

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.activities.ConsentActivity
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.preferences.PreferencesFragment
import com.tordato.countryradios.start.StartProgram
import com.tordato.radios.gb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.app.Activity
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The consent screens: the settings' privacy entry (the consent screen inside the EEA, the privacy
 * policy elsewhere) and the consent screen shown outside GDPR; each stores the user's answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ConsentScreensTest {
    /** The screens a test opens are closed after it (AppCompat keeps open ones in a process-wide list). */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Returns the same controller, so it can be recorded in the middle of a build expression
     * without breaking the chain.
     */
    private fun <T : Activity> ActivityController<T>.tracked() = also { opened += it }

    @After
    fun closeScreens() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private val app = RuntimeEnvironment.getApplication()
    private val consent = MyApplication.getInstance().adsConsent

    private fun tapPrivacySettings(): AppCompatActivity {
        // Bound first, since the settings screens connect to the program's services.
        StartProgram.bindProgramServices()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().tracked().get()
        host.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, PreferencesFragment.newInstance(com.tordato.countryradios.R.xml.preferences_main)).commitNow()
        runUntil { views(host.window.decorView).any { it is TextView && it.text == "Privacy settings" } }
        val entry = views(host.window.decorView).first { it is TextView && it.text == "Privacy settings" }
        // The click goes to the row, the ancestor whose parent is the RecyclerView, rather than to
        // the label.
        generateSequence(entry) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        return host
    }

    @Test
    fun insideTheEeaThePrivacyEntryOpensTheConsentScreenWhichStoresTheAnswer() {
        // IABTCF_gdprApplies is the IAB TCF flag for whether GDPR applies; storing 1 puts the app
        // inside the EEA for this test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("IABTCF_gdprApplies", 1).commit()
        // The in-app remote config defaults, as the splash sets them at the program's start.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(com.tordato.countryradios.R.xml.c)
        val host = tapPrivacySettings()
        // The entry only starts ConsentActivity, so the test builds that activity from the
        // recorded intent.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, started.component?.className)

        val screen = Robolectric.buildActivity(ConsentActivity::class.java, started).setup().tracked().get()
        // Waits for the consent layout to become visible before reading its texts.
        runUntil { screen.findViewById<View>(R.id.cr_consent_layout).visibility == View.VISIBLE }
        val yes = screen.findViewById<Button>(R.id.btn_consent_yes)
        assertEquals("Yes, I agree", yes.text.toString())
        assertEquals("Radios GB is free thanks to its ads.", screen.findViewById<TextView>(R.id.tv_message_first).text.toString())
        yes.performClick()

        // Agreeing stores true for personalised ads and closes the screen.
        assertEquals(true, consent.personalizedAdsConsent)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun outsideTheEeaThePrivacyEntryShowsThePrivacyPolicy() {
        // No gdprApplies value is stored here, so the entry shows the privacy policy in a dialog
        // holding a WebView, not the consent screen.
        tapPrivacySettings()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(views(dialog.window!!.decorView).any { it is WebView })
    }

    @Test
    fun theConsentScreenOutsideGdprShowsTheAppsNameAndStoresTheAnswer() {
        // Built directly, without going through the settings entry.
        val screen = Robolectric.buildActivity(NotGdprConsentActivity::class.java).setup().tracked().get()
        val texts = views(screen.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue("$texts", "Radios GB and your data" in texts)

        screen.findViewById<Button>(com.garlano.coreprovider.ads.R.id.a).performClick()

        // Clicking this button stores false for personalised ads, and the screen finishes.
        assertEquals(false, consent.personalizedAdsConsent)
        assertTrue(screen.isFinishing)
    }
}
