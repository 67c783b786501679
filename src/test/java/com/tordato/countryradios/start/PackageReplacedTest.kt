/*
 * Resolves the app's receivers for ACTION_MY_PACKAGE_REPLACED from the manifest and checks that
 * exactly the three expected classes answer. It then creates each one by reflection and calls
 * onReceive directly. The test passes only if none of them throws.
 */
package com.tordato.countryradios.start

import android.content.BroadcastReceiver
import android.content.Intent
import com.tordato.countryradios.receivers.StoreUpdateReceiver
import com.tordato.cyvonex.receivers.AppUpdatedReceiver
import com.tordato.external.signal.receivers.AppUpgradedReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PackageReplacedTest {

    @Test
    fun packageReplacedReachesTheManifestReceiversWhichNeverThrow() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        // The intent is limited to the app's own package, so receivers of other packages are not
        // counted.
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0).map { it.activityInfo.name }
        assertEquals(
            setOf(StoreUpdateReceiver::class.java.name, AppUpdatedReceiver::class.java.name, AppUpgradedReceiver::class.java.name),
            receivers.toSet()
        )

        // Neither SDK was set up or switched on remotely in this process, and no consent is stored: each receiver ends quietly.
        for (name in receivers) {
            // Each receiver needs a public no-argument constructor, which the system also needs to
            // create manifest receivers.
            val receiver = Class.forName(name).getDeclaredConstructor().newInstance() as BroadcastReceiver
            receiver.onReceive(app, intent)
        }
    }
}
