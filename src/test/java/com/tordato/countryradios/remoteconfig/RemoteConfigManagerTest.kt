/*
 * Checks that the app's UI remote config picks up the favourite-prompt sessions only on reload().
 * The @After hook empties the key again, because the FirebaseRemoteConfig singleton is shared
 * across tests.
 */
package com.tordato.countryradios.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    private val uiConfig = CountryRadiosApplication.getInstance().uiRemoteConfig

    @After
    fun noPromptSessionsConfigured() {
        remoteConfig.setDefaultsAsync(mapOf("ADD_TO_FAVORITE_PROMPT_ALLOWED_SESSIONS" to ""))
    }

    @Test
    fun theAppsUiConfigTakesTheInAppDefaultsAndConfiguredValuesOnReload() {
        // As the splash does: the in-app defaults, then a reload once the fetch is done.
        remoteConfig.setDefaultsAsync(R.xml.c)
        remoteConfig.setDefaultsAsync(mapOf("ADD_TO_FAVORITE_PROMPT_ALLOWED_SESSIONS" to "[2, \"5\", 5.9]"))
        // Before reload() the value set just above is not yet seen, so the set is still {1}.
        assertEquals(setOf(1), uiConfig.favoriteSessions)

        uiConfig.reload()

        assertEquals(5L, remoteConfig.getLong("MAX_TIME_SPLASH"))
        // The string "5" counts as 5 and 5.9 adds nothing new, which gives {2, 5}.
        assertEquals(setOf(2, 5), uiConfig.favoriteSessions)
    }

    @Test
    fun aSessionBelowOneRejectsTheWholeSetOfPromptSessions() {
        remoteConfig.setDefaultsAsync(mapOf("ADD_TO_FAVORITE_PROMPT_ALLOWED_SESSIONS" to "[0, 3]"))

        uiConfig.reload()

        // A 0 rejects the whole array, 3 included, so the set falls back to {1}.
        assertEquals(setOf(1), uiConfig.favoriteSessions)
    }
}
