package io.vallelin.locs.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.vallelin.locs.finder.EntityFinder
import io.vallelin.locs.utils.ThreadUtils

/**
 * Abstract BroadcastReceiver implementation that handles work
 * in a background thread. This class additionally responsible
 * for initializing [EntityFinder], if not already initialized.
 *
 * **************************************************************************
 * */
abstract class BaseBroadcastReceiver: BroadcastReceiver() {

    /**
     * Abstract function to override in subclasses.
     *
     * @param context (nullable) Context
     * @param intent (nullable) Intent
     *
     * */
    abstract fun doOnReceive(context: Context?, intent: Intent?)


    fun handleOnReceive(context: Context?, intent: Intent?) {
        // A null context skips initialization, but doOnReceive is still called.
        context?.let { EntityFinder.initIfNeeded(it) }
        doOnReceive(context, intent)
    }

    /**
     * ************************************************
     *
     * From [BroadcastReceiver]
     *
     * ************************************************
     * */

    override fun onReceive(context: Context?, intent: Intent?) {
        // onReceive runs on the main thread, so the work goes to ThreadUtils; handleOnReceive may
        // run after onReceive has returned.
        ThreadUtils.execute {
            handleOnReceive(context, intent)
        }
    }

}
