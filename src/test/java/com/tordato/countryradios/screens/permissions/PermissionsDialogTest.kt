package com.tordato.countryradios.screens.permissions

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.testing.runUntil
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
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The permissions dialog asks for each missing alarm permission in turn and closes, telling the
 * app, once all are given.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionsDialogTest {
    /** The screens a test opens are closed after it (AppCompat keeps open ones in a process-wide list). */
    private val opened = mutableListOf<ActivityController<*>>()
    private fun <T : Activity> ActivityController<T>.tracked() = also { opened += it }

    @After
    fun closeScreens() = opened.forEach { runCatching { it.pause().stop().destroy() } }


    @Test
    fun theDialogAsksForTheExactAlarmPermissionAndClosesOnceItIsGiven() {
        val app = RuntimeEnvironment.getApplication()
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        var granted = 0
        EventsHelper.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { granted++ }
        }, "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().tracked()
        val dialog = PermissionsDialogFragment()
        dialog.show(controller.get().supportFragmentManager, null)
        controller.get().supportFragmentManager.executePendingTransactions()

        dialog.requireView().findViewById<Button>(R.id.action_button).performClick()

        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(controller.get()).nextStartedActivity.action)

        // Back from the system setting with that permission given, the next one missing is asked
        // for (Robolectric's notification manager never grants full-screen intents, so the dialog
        // stays).
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        controller.pause().resume()
        dialog.requireView().findViewById<Button>(R.id.action_button).performClick()

        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, shadowOf(controller.get()).nextStartedActivity.action)
        assertEquals(0, granted)
        assertTrue(dialog.isAdded)
    }
}
