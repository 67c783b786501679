package com.drabenex.xmediator.core.utils.logging

/** A log destination (LocalLogger, the remote loggers). Written from its implementations. */
interface Logger {
    suspend fun init()
    fun cancel()
    fun log(timestamp: Long?, category: Category, level: Level, message: String)
}
