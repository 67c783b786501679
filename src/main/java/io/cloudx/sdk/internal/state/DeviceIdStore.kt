/*
 * Stores small boolean and string values as one file per key under the app's no-backup files
 * directory, with one shared instance per application. Reads treat a missing file as absent.
 * Writes create the directory first and then replace the whole file.
 */
package io.cloudx.sdk.internal.state

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton
import java.io.File

/**
 * Simple file-backed key/value store used for device ID persistence.
 *
 * Each key maps to a single file in the cloudx device ID directory.
 */
class DeviceIdStore(private val dir: File) {

    companion object {
        private val singleton = ContextSingleton {
            DeviceIdStore(File(it.applicationContext.noBackupFilesDir, "cloudx_device_ids"))
        }

        fun instance(context: Context): DeviceIdStore = singleton[context]
    }

    private fun ensureDir() {
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    private fun file(key: String) = File(dir, key)

    fun contains(key: String): Boolean = file(key).exists()

    fun getBoolean(key: String, default: Boolean): Boolean {
        val f = file(key)
        // Only the exact text "true" or "false" parses, so an empty or malformed file returns
        // default.
        return if (f.exists()) f.readText().toBooleanStrictOrNull() ?: default else default
    }

    fun getString(key: String): String? {
        val f = file(key)
        return if (f.exists()) f.readText().takeIf { it.isNotEmpty() } else null
    }

    fun putBoolean(key: String, value: Boolean) {
        ensureDir()
        file(key).writeText(value.toString())
    }

    fun putString(key: String, value: String?) {
        ensureDir()
        // Null is written as an empty file: getString then returns null, but contains still
        // returns true.
        file(key).writeText(value ?: "")
    }
}
