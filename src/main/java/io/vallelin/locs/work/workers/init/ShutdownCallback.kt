package io.vallelin.locs.work.workers.init

/**
 * Creates a [ShutdownCallback] that forwards the status to [onShutdown].
 */
fun ShutdownCallback(onShutdown: (ShutdownCallback.Status) -> Unit) : ShutdownCallback {
    // Lets a lambda stand in for the interface, as in ShutdownCallback { status -> }.
    return object : ShutdownCallback {
        override fun onShutdown(status: ShutdownCallback.Status) { onShutdown(status) }
    }
}

/**
 * Receives the outcome of a shutdown.
 */
interface ShutdownCallback {

    enum class Status { SUCCEEDED, FAILED }

    fun onShutdown(status: Status)

}
