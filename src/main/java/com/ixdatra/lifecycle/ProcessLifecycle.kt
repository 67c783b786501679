/*
 * Tracks whether the whole app process is in the foreground and passes process start and stop
 * events on to registered listeners. initialize stores the application context, records a
 * foreground event once the SDK finishes initializing, and then attaches the observer to the
 * process lifecycle. Until that happens, listeners are stored but get no transition callbacks,
 * apart from the immediate one that addListener can send.
 */
package com.ixdatra.lifecycle

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixdatra.ForegroundEventRecorder
import com.ixdatra.Ixdatra
import com.ixdatra.atomic.AtomicFlag

@Keep
object ProcessLifecycle {
    private val initialized = AtomicFlag()

    private var context: Context? = null

    @get:Keep
    val isForeground: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private val lifecycle get() = ProcessLifecycleOwner.get().lifecycle

    /**
     * This is a set, so a listener added twice is stored and notified only once.
     */
    private val listeners = mutableSetOf<Listener>()
    private val lifecycleObserver =
        object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                context?.let { ForegroundEventRecorder.startRecording(it) }
                for (listener in listeners) {
                    listener.onForeground()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                context?.let { ForegroundEventRecorder.startRecording(it) }
                for (listener in listeners) {
                    listener.onBackground()
                }
            }
        }

    @AnyThread
    @Keep
    @JvmStatic
    @JvmOverloads
    fun addListener(
        listener: Listener,
        notifyImmediately: Boolean = false,
    ) {
        listeners.add(listener)
        // Without notifyImmediately, the listener hears nothing until the next process transition.
        if (!notifyImmediately) return

        if (isForeground) {
            listener.onForeground()
        } else {
            listener.onBackground()
        }
    }

    @AnyThread
    @Keep
    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @Keep
    internal fun initialize(context: Context) {
        if (!initialized.set()) return

        // The application context is kept rather than the passed one, because this object lives as
        // long as the process.
        this.context = context.applicationContext

        Ixdatra.waitForInitialization {
            ForegroundEventRecorder.recordIfForeground(context)
        }
        
        lifecycle.addObserver(lifecycleObserver)
    }

    @Keep
    interface Listener {
        @Keep open fun onBackground() {}

        @Keep open fun onForeground() {}
    }
}
