/*
 * Enables the Weplan SDK against the local backend with a client secret the backend doesn't hold.
 * It checks that the callback reports exactly one error, InvalidCredentials.
 */
package com.tordato.weplan

import com.garlano.testing.runUntil
import com.zalrobex.weplansdk.WeplanSdk
import com.zalrobex.weplansdk.WeplanSdkCallback
import com.zalrobex.weplansdk.init.WeplanSdkException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeplanCredentialsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun credentialsTheBackendDoesNotKnowReportInvalidCredentials() {
        WeplanFixture.start(app)
        // onSdkError appends each error name here, and the wait below watches this list.
        val errors = mutableListOf<String>()
        val callback = object : WeplanSdkCallback {
            override fun onSdkInit() {}

            override fun onSdkError(ex: WeplanSdkException) {
                errors += ex.error
            }
        }

        WeplanSdk.withContext(app).withClientId("local-weplan-client").withClientSecret("wrong").listening(callback).enable()

        // The wait ends at the first error, but the whole list is compared, so a second error
        // reported by then also fails the test.
        runUntil { errors.isNotEmpty() }
        assertEquals(listOf("InvalidCredentials"), errors)
    }
}
