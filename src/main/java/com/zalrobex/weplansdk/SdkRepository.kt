/*
 * Posts the credentials, package name and SDK user id to the validation endpoint on a background
 * thread. It reports the server's verdict, or the failure, through the given callbacks.
 */
package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.utils.async.doAsync
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Server calls of the SDK. The base URL is the preference [KEY_API_BASE_URL] of the SDK's preferences, else the
 * string `weplan_api_base_url`.
 */
class SdkRepository(private val context: Context, private val preferenceStore: PreferenceStore) {

    /** Asks the server whether the credentials are registered for this package; runs off the calling thread. */
    fun validate(
        clientId: String,
        clientSecret: String,
        onSuccess: (Boolean) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        // doAsync runs this on a pool thread, so both callbacks run there and not on the main
        // thread. Anything they throw is dropped by doAsync.
        doAsync {
            val valid = try {
                val body = JSONObject()
                    .put("clientId", clientId)
                    .put("clientSecret", clientSecret)
                    .put("packageName", context.packageName)
                    .put("userId", UserIdProvider.getUserId(context))
                // baseUrl always ends with a slash, so a base of "api" becomes
                // "api/v1/sdk/validate".
                val connection = URL(baseUrl() + "v1/sdk/validate").openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // use closes the output stream after writing. Kotlin's toByteArray encodes the
                    // body as UTF-8.
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                    // A 200 response yields the body's "valid" field, or false if that field is
                    // absent. 401 and 403 count as an answer of false. Any other code throws and
                    // reaches onError.
                    when (connection.responseCode) {
                        HttpURLConnection.HTTP_OK ->
                            JSONObject(connection.inputStream.bufferedReader().readText()).optBoolean("valid", false)
                        HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> false
                        else -> throw IllegalStateException("HTTP ${connection.responseCode}")
                    }
                } finally {
                    // Runs on success and on an exception alike, so the connection is always
                    // released.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                onError(e)
                // Returning here keeps onSuccess from also running after onError.
                return@doAsync
            }
            // Called outside the try, so an exception thrown by onSuccess is not routed to
            // onError.
            onSuccess(valid)
        }
    }

    /**
     * A stored preference takes priority over the string resource. A trailing slash is added when
     * missing.
     */
    private fun baseUrl(): String =
        (preferenceStore.getStringPreference(KEY_API_BASE_URL, null)
            ?: context.getString(com.tordato.countryradios.R.string.weplan_api_base_url)).let { if (it.endsWith("/")) it else "$it/" }

    companion object {
        const val KEY_API_BASE_URL = "api_base_url"
    }
}
