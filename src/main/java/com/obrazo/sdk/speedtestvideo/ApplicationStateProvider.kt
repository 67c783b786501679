/*
 * Keeps at most one registered listener; Impl only stores the reference, and registering a new one
 * first clears any previous one.
 */
package com.obrazo.sdk.speedtestvideo

internal interface ApplicationStateProvider {
    fun setListener(listener: Listener)
    fun clearListener()

    interface Listener

    open class Impl : ApplicationStateProvider {
        private var listener: Listener? = null

        override fun setListener(listener: Listener) {
            // Going through clearListener lets a subclass override see the old listener being
            // removed.
            if (this.listener != null) {
                clearListener()
            }
            this.listener = listener
        }

        override fun clearListener() {
            listener = null
        }
    }
}
