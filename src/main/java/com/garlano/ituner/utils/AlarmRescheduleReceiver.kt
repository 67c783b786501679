/*
 * Re-arms alarms when the exact-alarm permission state changes, by calling
 * AlarmNotificationHelper.resetAlarm. That broadcast exists only from Android 12 (S), so earlier
 * versions, null arguments and other actions are ignored.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import timber.log.Timber

class AlarmRescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null || intent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return

        if(intent.action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
            Timber.d("Exact alarm permission intent received: $intent")
            AlarmNotificationHelper.resetAlarm(context)
        }
    }
}
