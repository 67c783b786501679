/*
 * Posts and receives in-process broadcasts through LocalBroadcastManager, which is always looked
 * up with the application context. Sends run on a newly started thread, while registering and
 * unregistering receivers happen on the calling thread.
 */
package com.garlano.mytuner.dataprovider.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber
import kotlin.concurrent.thread

object BroadcastHelper {

    private val TAG = BroadcastHelper::class.java.simpleName

    @Suppress("UnsafeImplicitIntentLaunch")
    fun sendBroadcastSafely(context: Context, action: String, extras: Bundle? = null) {
        val intent = Intent(action)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // The try wraps only creating and starting the thread, so it logs a failure to start it;
        // the broadcast itself runs later on the new thread.
        try {
            thread(start = true) {
                sendLocalBroadcast(context, intent)
            }
        } catch (t: Throwable) {
            Timber.tag(TAG).e(t)
        }
    }

    private fun sendLocalBroadcast(context: Context, intent: Intent) {
        val manager = LocalBroadcastManager.getInstance(context.applicationContext)
        manager.sendBroadcast(intent)
    }

    fun registerReceiver2(context: Context, receiver: BroadcastReceiver, vararg actions: String) {
        // With no actions the receiver is not registered at all, and the method returns without
        // touching the manager.
        if (actions.isEmpty()) return
        val intentFilter = IntentFilter()
        for (action in actions) {
            intentFilter.addAction(action)
        }
        val manager = LocalBroadcastManager.getInstance(context.applicationContext)
        manager.registerReceiver(receiver, intentFilter)
    }

    fun unregisterReceiver2(context: Context, receiver: BroadcastReceiver) {
        val manager = LocalBroadcastManager.getInstance(context.applicationContext)
        manager.unregisterReceiver(receiver)
    }
}
