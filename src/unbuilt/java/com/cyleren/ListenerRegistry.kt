/*
 * Holds state flags and a listener list; addListener locks the list and skips listeners already
 * present by equals.
 */
package com.cyleren

class ListenerRegistry {
    var active: Boolean = false
    var paused: Boolean = false
    var finished: Boolean = false

    val listeners: ArrayList<RegistryListener> = ArrayList()

    fun addListener(listener: RegistryListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    interface Callback {
        fun onStart()

        fun onFinish()
    }
}
