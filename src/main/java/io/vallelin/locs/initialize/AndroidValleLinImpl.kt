/*
 * Carries the SDK's public calls: a stored enabled flag, the status callbacks, and three backend
 * requests. Each request runs on one daemon thread, builds its URL from baseUrl, turns any thrown
 * error into an error result and posts the result to its callback through the main handler. Status
 * changes reach the registered callbacks the same way. initialize enables the SDK and reports
 * whether the location permission is held, and shutdownAndDisable clears the flag.
 */
package io.vallelin.locs.initialize

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import io.vallelin.locs.common.utils.currentInstallIdAndGenerateIfNeeded
import io.vallelin.locs.gdpr.GDPRRegionCallback
import io.vallelin.locs.gdpr.GDPRRegionResult
import io.vallelin.locs.gdpr.GDPRRegionStatus
import io.vallelin.locs.gdpr.OptPolicyCallback
import io.vallelin.locs.gdpr.OptPolicyResult
import io.vallelin.locs.gdpr.OptRequestCallback
import io.vallelin.locs.gdpr.OptRequestResult
import io.vallelin.locs.gdpr.ResponseStatus
import io.vallelin.locs.work.workers.init.ShutdownCallback
import io.vallelin.networkmodule.data.ConsentType
import io.vallelin.networkmodule.data.Policy
import io.vallelin.networkmodule.data.PolicyType
import io.vallelin.utils.permissions.hasLocationPermission
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * The SDK's implementation behind [AndroidValleLin] (written from its callers): the enabled state, the status
 * callbacks, and the opt requests, opt policy and GDPR region, which the SDK's backend answers for this
 * installation. The backend's base URL is the preference `pref_key_vallelin_base_url`, else the manifest
 * meta-data `io.vallelin.api_base_url`. Results are delivered on the main thread.
 */
internal object AndroidValleLinImpl {

    private const val PREFERENCES = "vallelin.sdk"
    private const val KEY_ENABLED = "enabled"

    /**
     * A set, so a callback added twice still receives each status once.
     */
    private val statusCallbacks = CopyOnWriteArraySet<AndroidValleLinStatusCallback>()
    /**
     * One thread, so requests run one after another in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "vallelin").apply { isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client by lazy { OkHttpClient() }

    fun addAndroidValleLinStatusCallback(callback: AndroidValleLinStatusCallback) {
        statusCallbacks.add(callback)
    }

    fun removeAndroidValleLinStatusCallback(callback: AndroidValleLinStatusCallback) {
        statusCallbacks.remove(callback)
    }

    fun removeAllAndroidValleLinStatusCallbacks() {
        statusCallbacks.clear()
    }

    fun enable(context: Context) {
        preferences(context).edit().putBoolean(KEY_ENABLED, true).apply()
    }

    /**
     * false until enable or initialize has run.
     */
    fun isEnabled(context: Context): Boolean = preferences(context).getBoolean(KEY_ENABLED, false)

    /**
     * Enables before checking, so the flag is set even when the permission is missing and
     * LOCATION_PERMISSION_MISSING is reported.
     */
    fun initialize(context: Context) {
        enable(context)
        if (hasLocationPermission(context)) {
            report(AndroidValleLinStatus.INITIALIZATION_SUCCESSFUL)
        } else {
            report(AndroidValleLinStatus.LOCATION_PERMISSION_MISSING)
        }
    }

    fun initialize(application: Application) = initialize(application as Context)

    fun onRequestPermissionsResult(context: Context, permissions: Array<out String>, grantResults: IntArray) {
        // True when any granted permission name ends in _LOCATION, e.g. ACCESS_FINE_LOCATION;
        // getOrNull covers a results array shorter than the list of names.
        val locationGranted = permissions.indices.any { i ->
            permissions[i].endsWith("_LOCATION") && grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
        }
        // Runs initialize again only for an SDK that is already enabled, which then reports
        // success.
        if (locationGranted && isEnabled(context)) initialize(context)
    }

    /**
     * Only clears the flag; the status and then the shutdown callback are posted to the main
     * thread in that order, and the shutdown always reports SUCCEEDED.
     */
    fun shutdownAndDisable(context: Context, callback: ShutdownCallback) {
        preferences(context).edit().putBoolean(KEY_ENABLED, false).apply()
        report(AndroidValleLinStatus.SHUTDOWN_SUCCESSFUL)
        mainHandler.post { callback.onShutdown(ShutdownCallback.Status.SUCCEEDED) }
    }

    /**
     * Opt-in and opt-out differ only in their path and post the same body.
     */
    fun requestOptIns(context: Context, callback: OptRequestCallback, policyTypes: Set<PolicyType>) =
        requestOpt(context, "v1/optants/opt-in", callback, policyTypes)

    fun requestOptOuts(context: Context, callback: OptRequestCallback, policyTypes: Set<PolicyType>) =
        requestOpt(context, "v1/optants/opt-out", callback, policyTypes)

    fun requestOptPolicy(context: Context, callback: OptPolicyCallback) {
        val appContext = context.applicationContext
        executor.execute {
            // Any throwable, including a missing or malformed base URL, becomes a result that
            // carries it.
            val result = try {
                val url = (baseUrl(appContext) + "v1/optants/policy").toHttpUrl().newBuilder()
                    .addQueryParameter("install_id", currentInstallIdAndGenerateIfNeeded(appContext)).build()
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("policy request answered ${response.code}")
                    val json = JSONObject(response.body!!.string())
                    // A missing or empty gdpr field gives a null consent type; a name that matches
                    // no ConsentType constant gives ERROR.
                    val consentType = json.optString("gdpr").takeIf { it.isNotEmpty() }
                        ?.let { name -> ConsentType.values().firstOrNull { it.name == name } ?: ConsentType.ERROR }
                    OptPolicyResult(Policy(consentType))
                }
            } catch (t: Throwable) {
                OptPolicyResult(throwable = t)
            }
            mainHandler.post { callback.onResult(result) }
        }
    }

    fun isCurrentlyInGDPR(context: Context, callback: GDPRRegionCallback) {
        val appContext = context.applicationContext
        executor.execute {
            val result = try {
                // The country is sent as a query parameter, e.g. v1/gdpr-region?country=DE.
                val url = (baseUrl(appContext) + "v1/gdpr-region").toHttpUrl().newBuilder()
                    .addQueryParameter("country", deviceCountry(appContext)).build()
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("region request answered ${response.code}")
                    // getBoolean throws when in_gdpr is missing or not a boolean, which ends as an
                    // ERROR result.
                    val inGdpr = JSONObject(response.body!!.string()).getBoolean("in_gdpr")
                    GDPRRegionResult(if (inGdpr) GDPRRegionStatus.IN_GDPR else GDPRRegionStatus.NOT_IN_GPDR)
                }
            } catch (t: Throwable) {
                GDPRRegionResult(GDPRRegionStatus.ERROR, t)
            }
            mainHandler.post { callback.onResult(result) }
        }
    }

    private fun requestOpt(context: Context, path: String, callback: OptRequestCallback, policyTypes: Set<PolicyType>) {
        val appContext = context.applicationContext
        executor.execute {
            val result = try {
                // The body holds the install id and the names of the policy types as a JSON array.
                val body = JSONObject()
                    .put("install_id", currentInstallIdAndGenerateIfNeeded(appContext))
                    .put("policy_types", JSONArray(policyTypes.map { it.name }))
                    .toString().toRequestBody("application/json".toMediaType())
                val request = Request.Builder().url(baseUrl(appContext) + path).post(body).build()
                // A reply with a non-2xx status is FAILED, and an exception before or during the
                // call is ERROR; the reply body is not read.
                client.newCall(request).execute().use { response ->
                    OptRequestResult(if (response.isSuccessful) ResponseStatus.SUCCESS else ResponseStatus.FAILED)
                }
            } catch (t: Throwable) {
                OptRequestResult(ResponseStatus.ERROR, t)
            }
            mainHandler.post { callback.onResult(result) }
        }
    }

    private fun report(status: AndroidValleLinStatus) {
        val result = AndroidValleLinResult(status)
        // The callbacks present when the post runs, not when report is called, receive the result.
        mainHandler.post { statusCallbacks.forEach { it.onResult(result) } }
    }

    private fun deviceCountry(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The mobile network's country code comes first; without one, the default locale's country
        // is used, and it can be empty.
        val country = telephony?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country
        // Locale.US keeps the upper-casing the same in every device locale.
        return country.uppercase(Locale.US)
    }

    private fun baseUrl(context: Context): String {
        // The default shared preferences override the manifest meta-data; with neither set, the
        // throw ends as an error result of the request.
        val configured = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_vallelin_base_url", null)
            ?: context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("io.vallelin.api_base_url")
            ?: throw IllegalStateException("no backend URL is set")
        return if (configured.endsWith("/")) configured else "$configured/"
    }

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
