/*
 * Tests that AppUnlockStore's lock state survives across store instances on the same application.
 * It also tests that, when the manufacturer is HUAWEI, relock leaves the app unlocked.
 */
package com.garlano.ituner.appunlock

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AppUnlockStoreTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun lockedUntilUnlockedAndRelockedAgain() {
        val store = AppUnlockStore(application)
        assertFalse(store.isUnlocked())

        store.unlock()
        // The check uses a new store, so the unlock must be kept outside the instance that set it.
        assertTrue(AppUnlockStore(application).isUnlocked())

        store.relock()
        assertFalse(store.isUnlocked())
    }

    @Test
    fun huaweiDevicesStayUnlocked() {
        // ShadowBuild changes Build.MANUFACTURER only in Robolectric. The store is created after
        // this call so that it sees the value.
        ShadowBuild.setManufacturer("HUAWEI")
        val store = AppUnlockStore(application)
        store.unlock()

        store.relock()

        assertTrue(store.isUnlocked())
    }
}
