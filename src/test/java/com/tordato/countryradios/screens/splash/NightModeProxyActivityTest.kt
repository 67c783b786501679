/*
 * Checks under Robolectric that NightModeProxyActivity stores a night-mode preference only when
 * none is stored, then starts MainActivity with the deep-link data it received. Both tests read
 * the default shared preferences through the same key resource and look at the intent the proxy
 * started.
 */
package com.tordato.countryradios.screens.splash

import android.content.Intent
import android.net.Uri
import androidx.preference.PreferenceManager
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NightModeProxyActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Builds the proxy with a deep-link URI, runs it through setup (create, start, resume) and
     * returns the first activity it started. If it started none, the callers' component check
     * fails.
     */
    private fun start(): Intent {
        val intent = Intent(app, NightModeProxyActivity::class.java).setData(Uri.parse("countryradios://radio/7"))
        val activity = Robolectric.buildActivity(NightModeProxyActivity::class.java, intent).setup().get()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun firstLaunchStoresTheDefaultNightModeAndOpensMainWithTheSameData() {
        val next = start()

        assertEquals("yes", prefs.getString(app.getString(R.string.pref_key_night_mode), null))
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("countryradios://radio/7", next.dataString)
    }

    @Test
    fun aStoredNightModeIsKept() {
        // commit() writes synchronously, so the value is stored before the proxy's onCreate can
        // read it.
        prefs.edit().putString(app.getString(R.string.pref_key_night_mode), "no").commit()

        start()

        assertEquals("no", prefs.getString(app.getString(R.string.pref_key_night_mode), null))
    }
}
