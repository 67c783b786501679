/*
 * Turns car connection updates from the androidx car library into a shared connected flag and
 * listener callbacks. Each instance watches its own CarConnection type LiveData once
 * observeConnection is called. Every observer feeds the same companion dispatch, so the listeners
 * and the flag are shared by all instances. Nothing is dispatched before observeConnection runs.
 */
package com.garlano.ituner.media.service2.auto

import android.content.Context
import androidx.car.app.connection.CarConnection
import androidx.lifecycle.Observer
import timber.log.Timber

/**
 * Listens to Android Auto connection state using [CarConnection].
 */
class AutoModeHelper(context: Context) {

    fun interface AutoModeListener {
        fun onAutoModeChanged(isAutoMode: Boolean)
    }

    private val carConnection = CarConnection(context.applicationContext)

    private val connectionObserver = Observer<Int> { connectionType: Int ->
        dispatch(connectionType)
    }

    /**
     * Starts observing Android Auto connection state.
     */
    fun observeConnection() {
        // observeForever needs no lifecycle owner, so updates keep arriving until the observer is
        // removed. LiveData requires this call to be made on the main thread.
        carConnection.type.observeForever(connectionObserver)
    }

    companion object {
        private val listeners = arrayListOf<AutoModeListener>()

        @Volatile
        private var connected = false

        /**
         * Adds an Android Auto mode listener. Listeners are never removed.
         */
        fun addListener(listener: AutoModeListener) {
            listeners.add(listener)
        }

        /**
         * Returns true if a car connection is currently reported.
         */
        fun isConnected(): Boolean = connected

        private fun dispatch(connectionType: Int) {
            when (connectionType) {
                CarConnection.CONNECTION_TYPE_PROJECTION -> {
                    Timber.d("Android Auto connected")
                    connected = true
                }
                CarConnection.CONNECTION_TYPE_NATIVE -> {
                    Timber.d("Native car connection")
                    connected = true
                }
                CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> {
                    Timber.d("Android Auto disconnected")
                    connected = false
                }
            }
            // Every update reaches all listeners, including a repeat of the same state or an
            // unknown type that left the flag unchanged.
            listeners.forEach { listener -> listener.onAutoModeChanged(connected) }
        }
    }
}
