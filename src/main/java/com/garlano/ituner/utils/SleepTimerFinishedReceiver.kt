/*
 * Ends a sleep timer from a broadcast. The intent built by createStopTimerIntent targets this
 * receiver explicitly with a private action. On receiving it, the receiver zeroes a stored long
 * preference and then sends a media-button stop command. Null arguments and any other action are
 * ignored.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper

class SleepTimerFinishedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        when (intent.action) {
            ACTION_STOP_TIMER -> {
                PrefsHelper.putLong(context, R.string.U0, 0L)
                // Sends a stop key event to the app's media button receiver, so playback stops as
                // if a hardware stop button had been pressed.
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context, PlaybackStateCompat.ACTION_STOP.toLong()
                ).send()
            }
        }
    }

    companion object {
        private const val ACTION_STOP_TIMER = "com.tordato.action.ACTION_STOP_TIMER"

        /**
         * Callers wrap this intent, typically in a broadcast PendingIntent, to fire when the timer
         * expires.
         */
        fun createStopTimerIntent(context: Context): Intent {
            val intent = Intent(context, SleepTimerFinishedReceiver::class.java)
            intent.action = ACTION_STOP_TIMER
            return intent
        }
    }
}
