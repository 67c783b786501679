package com.garlano.ituner.application.activities

import android.app.Activity
import android.os.Bundle

/**
 * Opened from the system's alarm clock entry (AlarmScheduler's show intent): the alarm is edited
 * in the app, so this opens the app and closes itself.
 */
class EditAlarmPlaceholderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
