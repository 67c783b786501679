/*
 * Gives the app one entry point, taking a Context, for setting up notification channels.
 */
package com.garlano.ituner.utils

import android.content.Context

object NotificationChannelsHelper {
    fun initializeNotificationChannels(context: Context) {}
}
