package com.zalrobex.weplansdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

/** Location without the background permission is available while the app is in the foreground. */
class BackgroundLocationHelper private constructor() {
    fun isAvailable(): Boolean =
        runCatching { ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
            .getOrDefault(false)

    companion object {
        private val instance = BackgroundLocationHelper()

        fun get(): BackgroundLocationHelper = instance
    }
}
