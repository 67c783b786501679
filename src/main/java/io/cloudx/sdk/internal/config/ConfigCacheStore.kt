package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ContextSingleton
import java.io.File
import org.json.JSONObject

/**
 * Single-entry file store for the raw (server-JSON) [Config] body, scoped by appKey + sdkVersion.
 *
 * The file holds a JSON envelope with the appKey, the sdkVersion and the body ([Config.rawJson]).
 * Reads validate appKey and sdkVersion; a mismatch or error wipes the file and returns null so a stale
 * config is never trusted. Write policy lives in [CachedConfigRepository].
 */
internal class ConfigCacheStore(private val dir: File) {

    companion object {
        private const val KEY_APP_KEY = "appKey"
        private const val KEY_SDK_VERSION = "sdkVersion"
        private const val KEY_BODY = "body"

        /**
         * noBackupFilesDir keeps the cache out of Android auto backup, so it is not restored onto
         * another install.
         */
        private val singleton: ContextSingleton<ConfigCacheStore> = ContextSingleton { ctx ->
            ConfigCacheStore(File(ctx.applicationContext.noBackupFilesDir, "cloudx_config_cache_dir"))
        }

        fun instance(context: Context): ConfigCacheStore = singleton.get(context)
    }

    private val logger: CloudXLogger = CXLogger.forComponent("ConfigCacheStore")

    private fun ensureDir() {
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * One fixed file name means one entry: a write for another appKey or sdkVersion replaces the
     * previous one.
     */
    private fun file(): File = File(dir, "cloudx_config_cache")

    /** Writes the raw config body wrapped in a JSON envelope with appKey and sdkVersion. */
    fun write(appKey: String, sdkVersion: String, rawJson: String) {
        ensureDir()
        try {
            val envelope = JSONObject().apply {
                put(KEY_APP_KEY, appKey)
                put(KEY_SDK_VERSION, sdkVersion)
                put(KEY_BODY, rawJson)
            }.toString()
            // writeText replaces the whole file, so no earlier envelope remains after a successful
            // write.
            file().writeText(envelope)
        } catch (t: Exception) {
            // Write failures are only logged; callers see no error, and the previous file may
            // remain.
            logger.w("Failed to write config cache", t)
        }
    }

    /**
     * Reads the cached config body, validating both appKey and sdkVersion. Returns null on miss or any
     * mismatch/error, wiping the cache so a stale config is never trusted.
     */
    fun read(appKey: String, sdkVersion: String): String? {
        val f = file()
        if (!f.exists()) return null
        return try {
            val envelope = JSONObject(f.readText())
            // Either mismatch deletes the file, so the next read is a plain miss.
            if (envelope.optString(KEY_APP_KEY) != appKey) {
                wipe()
                return null
            }
            if (envelope.optString(KEY_SDK_VERSION) != sdkVersion) {
                wipe()
                return null
            }
            // An empty body is a miss, but unlike a mismatch it leaves the file in place.
            envelope.optString(KEY_BODY).takeIf { it.isNotEmpty() }
        } catch (t: Exception) {
            logger.w("Failed to read config cache; wiping and treating as miss", t)
            wipe()
            null
        }
    }

    /**
     * Wipe failures are only logged; delete also returns false without error when there is no
     * file.
     */
    fun wipe() {
        try {
            file().delete()
        } catch (t: Exception) {
            logger.w("Failed to wipe config cache", t)
        }
    }
}
