/*
 * Checks that Robolectric creates the manifest's CountryRadiosApplication and that its onCreate
 * runs to the end. The two checks for this are that the billing module answers locked and that the
 * database opens.
 */
package com.tordato.countryradios

import com.garlano.ituner.AppApplication
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun manifestApplicationIsCreatedAndSetUp() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CountryRadiosApplication)
        // The application registered itself as the shared instance.
        assertSame(app, AppApplication.getInstance())
        // onCreate ran through to the end: the billing answers locked, the database opens.
        assertTrue(!CountryRadiosApplication.getInstance().billingModule.isUnlocked())
        // Opening the database proves that onCreate ran past its setup.
        assertTrue(CountryRadiosApplication.getInstance().getDatabase().database.isOpen)
    }
}
