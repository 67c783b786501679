package com.tordato.cyvonex.receivers

import android.content.BroadcastReceiver
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppUpdatedReceiverTest {

    @Test
    fun packageReplacedReachesTheReceiverWhichNeverThrows() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0).map { it.activityInfo.name }
        assertEquals(listOf(AppUpdatedReceiver::class.java.name), receivers)

        // The SDK was never set up in this process: the start fails inside and is only reported.
        val receiver = Class.forName(receivers.single()).getDeclaredConstructor().newInstance() as BroadcastReceiver
        receiver.onReceive(app, intent)
    }
}
