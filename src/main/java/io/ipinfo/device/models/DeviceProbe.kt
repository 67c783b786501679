package io.ipinfo.device.models

import android.content.Context
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/**
 * Probe class that collects detailed device information including advertising IDs,
 * device model, language, and timezone.
 */
object DeviceProbe {

    /**
     * Fetches the Google Play Services Advertising ID.
     *
     * @param context The application context.
     * @return The advertising ID, an empty string if not available, or null on error.
     */
    suspend fun fetchAdvertisingId(context: Context): String? {
        // getAdvertisingIdInfo is a blocking call, so it runs on Dispatchers.IO.
        return withContext(Dispatchers.IO) {
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
            } catch (e: Exception) {
                // Null means the ID could not be read, while an empty string means the service
                // returned no ID. Exceptions outside these four types propagate to the caller.
                when (e) {
                    is IOException, is GooglePlayServicesRepairableException,
                    is IllegalStateException, is GooglePlayServicesNotAvailableException -> null
                    else -> throw e
                }
            }
        }
    }

    /**
     * Retrieves the current language of the device.
     *
     * @return The language code (e.g., "en").
     */
    fun getLanguage2() = Locale.getDefault().language

    /**
     * Constructs the device model string from the manufacturer and model,
     * leaving out the manufacturer when the model already contains it.
     *
     * @return The full device model string.
     */
    fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This is a case-insensitive substring test. For example, "Google" with "Pixel 7" gives
        // "Google Pixel 7", but "samsung" with "Samsung SM-G991B" gives just "Samsung SM-G991B".
        return if (model.lowercase(Locale.ROOT).contains(manufacturer.lowercase(Locale.ROOT))) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    /**
     * Retrieves the current device timezone ID.
     *
     * @return The device timezone ID (e.g., "America/New_York"). Always returns a non-null value.
     */
    fun getTimezone(): String {
        return TimeZone.getDefault().id
    }

    /**
     * Fetches the App Set ID from Google Play Services.
     *
     * @param context The application context.
     * @return The App Set ID prefixed with "app-" if the scope is application-specific,
     * the raw ID if developer-scoped, or null on error.
     */
    suspend fun fetchAppSetId(context: Context): String? {
        return withContext(Dispatchers.IO) {
            try {
                val appSetIdInfo = AppSet.getClient(context).appSetIdInfo.await()
                // Developer-scoped IDs are returned bare. Any other scope gets the "app-" prefix,
                // so the two kinds stay distinguishable.
                if (appSetIdInfo.scope == AppSetIdInfo.SCOPE_DEVELOPER) {
                    appSetIdInfo.id
                } else {
                    "app-${appSetIdInfo.id}"
                }
            } catch (e: Exception) {
                // Unlike fetchAdvertisingId, every failure here becomes null and nothing is
                // rethrown.
                null
            }
        }
    }
}
