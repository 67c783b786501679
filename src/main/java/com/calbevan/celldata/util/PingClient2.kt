package com.calbevan.celldata.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs a single ping and returns the reported round-trip time, or null on any failure.
suspend fun ping(host: String?): Double? = withContext(Dispatchers.IO) {
    // No host means no process is started.
    if (host == null) {
        return@withContext null
    }
    try {
        // "-c 1" sends one packet, so the process ends on its own.
        val process = ProcessBuilder("ping", "-c", "1", host).start()
        process.inputStream.bufferedReader().useLines { lines ->
            lines.firstOrNull { it.contains("time=") }
                ?.substringAfter("time=")
                ?.substringBefore(" ")
                ?.toDoubleOrNull()
        }
    } catch (e: Exception) {
        null
    }
}
