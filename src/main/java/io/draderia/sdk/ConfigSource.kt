package io.draderia.sdk

import java.util.concurrent.CopyOnWriteArrayList

/** Holds the current remote config and tells its listeners when a new one replaces it. */
object ConfigSource {
    interface ConfigListener {
        fun onConfigChanged(old: RemoteConfig2?, new: RemoteConfig2)
    }

    private val listeners = CopyOnWriteArrayList<ConfigListener>()

    @Volatile
    var config: RemoteConfig2? = null
        private set

    fun addListener(listener: ConfigListener) {
        listeners.addIfAbsent(listener)
    }

    internal fun update(new: RemoteConfig2) {
        val old = config
        config = new
        listeners.forEach { it.onConfigChanged(old, new) }
    }

    internal fun clear() {
        config = null
    }
}
