/*
 * Talks to the backend for the SDK. initialize keeps the application context and, on a background
 * coroutine, posts the install id, package and version to config, then publishes a parsed answer
 * through ConfigSource. start and stop flip the running flag and start or stop NetworkMonitor, and
 * stop also cancels HeartbeatScheduler. post is the one HTTP path and is also used by
 * HeartbeatWorker; installId supplies the id that both of them send.
 */
package io.draderia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The SDK's entry point: [initialize] fetches the remote config from the backend (whose base URL is the
 * preference `api_url`, else the string `draderia_api_url`), [start] follows the network and schedules the
 * heartbeat, [stop] cancels it, [clearData] forgets the install id and the config.
 */
@SuppressLint("StaticFieldLeak")
object Draderia {
    const val VERSION = "1.1.3"
    private const val PREFS = "io.draderia.sdk"
    private const val KEY_API_URL = "api_url"
    private const val KEY_INSTALL_ID = "install_id"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, and IO suits the blocking
     * OkHttp calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    }

    /**
     * Set only by initialize; start, stop and clearData read it, so calling any of them before
     * initialize throws.
     */
    lateinit var context: Context
        private set

    @Volatile
    private var started = false

    fun isStarted(): Boolean = started

    /** Calls back with true once the config is fetched, false when it can't be. */
    fun initialize(context: Context, callback: (Boolean) -> Unit) {
        this.context = context.applicationContext
        // The callback runs on this IO coroutine, not on the main thread.
        scope.launch {
            // Any failure, including a non-2xx status or an answer that is not a JSON object, is
            // logged and turns into false, leaving the current config in place.
            val config = runCatching { fetchConfig(this@Draderia.context) }
                .onFailure { DraderiaLog.w("Draderia: config fetch failed", it) }
                .getOrNull()
            if (config != null) ConfigSource.update(config)
            callback(config != null)
        }
    }

    fun start() {
        if (started) return
        started = true
        DraderiaLog.d("Draderia: started, heartbeat every ${HeartbeatScheduler.intervalMinutes}min")
        NetworkMonitor.start(context)
    }

    fun stop() {
        if (!started) return
        started = false
        // The cancel comes before the monitor is stopped, and both are skipped if start never ran.
        HeartbeatScheduler.cancel(context)
        NetworkMonitor.stop(context)
        DraderiaLog.d("Draderia: stopped")
    }

    fun clearData() {
        // The next installId call creates a new id; the running state is left as it is.
        prefs(context).edit().remove(KEY_INSTALL_ID).apply()
        ConfigSource.clear()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun apiUrl(context: Context): String =
        prefs(context).getString(KEY_API_URL, null)
            ?: context.getString(com.ixdatra.core.R.string.draderia_api_url)

    /**
     * Synchronized so that two first calls on different threads do not each create and store a
     * different id.
     */
    @Synchronized
    internal fun installId(context: Context): String {
        val prefs = prefs(context)
        return prefs.getString(KEY_INSTALL_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_INSTALL_ID, it).apply() }
    }

    private fun fetchConfig(context: Context): RemoteConfig2 {
        val body = mapOf("installId" to installId(context), "packageName" to context.packageName, "sdkVersion" to VERSION)
        val answer = JsonParser.parseString(post(context, "config", gson.toJson(body))).asJsonObject
        // Accepts both {"result":{...}} and a bare object as the config.
        val result = if (answer.has("result")) answer.get("result") else answer
        return gson.fromJson(result, RemoteConfig2::class.java)
    }

    /** Sends a JSON body to a path under the backend's base URL; returns the answer's body. */
    internal fun post(context: Context, path: String, json: String): String {
        val request = Request.Builder()
            .url(apiUrl(context).trimEnd('/') + "/" + path)
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A missing body becomes an empty string.
            return response.body?.string().orEmpty()
        }
    }
}
