/*
 * Logs foreground and background transitions for the whole app process under its own APP-LIFECYCLE
 * category by adding an observer to ProcessLifecycleOwner. Nothing is logged until
 * subscribeToLifecycleEvents is called.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLifecycleLogger {
    private val lifecycleObserver = object: LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() = XMediatorLogger.info(Category.appLifecycle) { "App sent to background" }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() = XMediatorLogger.info(Category.appLifecycle) { "App is now in foreground" }
    }

    /**
     * The observer is declared above this field but only reads it when an event fires, and by then
     * the constructor has set it.
     */
    private val category = Category("APP-LIFECYCLE")

    private val Category.Companion.appLifecycle: Category
        get() = category

    suspend fun subscribeToLifecycleEvents() {
        // Lifecycle observers have to be added on the main thread, so this switches to
        // Dispatchers.Main whatever the caller's dispatcher.
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }
}
