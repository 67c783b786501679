package io.cloudx.sdk.internal.store

/** Events waiting to be sent again, kept for the life of the process, oldest dropped past [capacity]. */
internal class CXPendingEventStore<T>(private val capacity: Int = 200) {
    private val events = ArrayDeque<T>()

    @Synchronized
    fun append(event: T) {
        if (events.size >= capacity) events.removeFirst()
        events.addLast(event)
    }

    @Synchronized
    fun readAllAndClear(): List<T> = events.toList().also { events.clear() }
}
