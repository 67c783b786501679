package io.cloudx.sdk.internal.time

/** The device clock corrected by the offset to the server's time, once a server time is known. */
internal class TrustedClock {
    @Volatile
    private var offsetMs = 0L

    fun now(): Long = System.currentTimeMillis() + offsetMs

    fun sync(serverTimeMs: Long) {
        offsetMs = serverTimeMs - System.currentTimeMillis()
    }
}
