/*
 * Uploads locally stored measurements to a remote endpoint in encrypted chunks. It first decides
 * from the connectivity type and the configured per-network intervals whether an upload is due. It
 * then prunes records past the retention period. After that it repeats load, encrypt, upload and
 * delete until the store is empty or a step fails. The last upload time is advanced only after a
 * fully successful run that sent at least one chunk.
 */
package sdk.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.network.data.local.db.Measurement
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.security.PayloadEncryptor
import sdk.network.repository.collectors.connectivity.ConnectivityCollector

internal class MeasurementUploader(
    private val dbHelper: CrowdDatabaseHelper,
    private val hiveApi: HiveApi,
    private val trueTimeCollector: TrueTimeCollector,
    private val connectivityCollector: ConnectivityCollector,
    private val p3SharedPrefs: NetworkPrefs
) : MeasurementUploadRepository {
    override suspend fun uploadMeasurements(automatic: Boolean): Boolean {
        val now = trueTimeCollector.currentTime()
        val remoteConfig = RemoteConfig.config
        val wifiInterval = remoteConfig?.uploadIntervalMinutesWifi
        val mobileInterval = remoteConfig?.uploadIntervalMinutesMobile

        var connectivity: ConnectivityInfo
        try {
            connectivity = connectivityCollector.currentConnectivityInfo
        } catch (e: Exception) {
            // If connectivity cannot be read, the type falls back to NONE, which counts as due
            // below.
            connectivity = ConnectivityInfo(type = ConnectivityType.NONE)
        }

        val isTimeForUpload = when (connectivity.type) {
            ConnectivityType.WIFI -> {
                val intervalMinutes = wifiInterval ?: 0
                // A missing or non-positive interval makes every call due; with a 15-minute
                // interval, at least 900000 ms must have passed since the stored last upload time.
                intervalMinutes <= 0 || ((now.timestamp - PreferenceStore.readLong(p3SharedPrefs.prefs, "last_upload_time", 0L)) >= (intervalMinutes * 60000L))
            }

            ConnectivityType.MOBILE -> {
                val intervalMinutes = mobileInterval ?: 0
                intervalMinutes <= 0 || ((now.timestamp - PreferenceStore.readLong(p3SharedPrefs.prefs, "last_upload_time", 0L)) >= (intervalMinutes * 60000L))
            }

            ConnectivityType.NONE -> true
            else -> false
        }

        // An automatic call uploads regardless of the interval check.
        val shouldTrigger = automatic || isTimeForUpload
        if (!shouldTrigger) {
            val lastLocalUploadMs = p3SharedPrefs.lastUploadTime
            if (lastLocalUploadMs > 0L) SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(lastLocalUploadMs))
            val lastNetworkMs = now.timestamp
            if (lastNetworkMs > 0L) SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(lastNetworkMs))
            connectivity.type.toString()
            return false
        }

        val hivePublicKey = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAESnIXuKvqripJSgRV7367FHQiGppvZLMvKqL16wldyUdfrO2NaX4D6R1tlaF9HOxjwG9uTvy/JO43msjZIYIV7Q=="
        // Without a usable public key nothing is sent and the call reports failure.
        if (hivePublicKey.isBlank() || hivePublicKey == "PLACEHOLDER_HIVE_EC_PUBLIC_KEY_BASE64_PEM") {
            return false
        }

        val retentionDays = remoteConfig?.maxDataRetentionPeriodDays
        if (retentionDays != null && retentionDays > 0) {
            // With 7 retention days the cutoff is 604800000 ms before now, and older records are
            // deleted before uploading.
            val cutoffTimestamp = now.timestamp - (retentionDays * 24 * 60 * 60 * 1000L)
            dbHelper.deleteOldMeasurements(cutoffTimestamp)
        }

        var totalUploaded = 0
        var overallSuccess = true

        // Upload chunk by chunk until the local store is empty or a step fails
        while (true) {
            val measurements: List<Measurement>
            try {
                // The loop ends only when this returns nothing, so it depends on each uploaded
                // chunk being deleted; any failure breaks out so the same records are not resent.
                measurements = dbHelper.loadMeasurements()
            } catch (e: Exception) {
                e.message
                overallSuccess = false
                break
            }
            if (measurements.isEmpty()) break

            val chunkString = measurements.joinToString("\n") { it.data }
            val chunkBytes = chunkString.toByteArray(Charsets.UTF_8)
            // Records with a null id are sent but cannot be deleted here.
            val measurementIds = measurements.mapNotNull { it.id }
            val chunkSize = measurements.size

            val payload: ByteArray
            try {
                payload = PayloadEncryptor.preparePayload(chunkBytes.toString(Charsets.UTF_8), hivePublicKey)
            } catch (e: Exception) {
                e.message
                overallSuccess = false
                break
            }

            val uploadResult = hiveApi.uploadEncryptedChunk(payload)

            if (uploadResult.isSuccess) {
                try {
                    dbHelper.deleteMeasurements(measurementIds)
                    // Counts chunks, not records.
                    totalUploaded++
                    chunkSize
                } catch (e: Exception) {
                    e.message
                    overallSuccess = false
                    break
                }
            } else {
                totalUploaded
                uploadResult.exceptionOrNull()?.message
                overallSuccess = false
                break
            }
        }

        // A run that fails after some chunks leaves those chunks deleted but keeps the old upload
        // time.
        if (overallSuccess && totalUploaded > 0) {
            p3SharedPrefs.lastUploadTime = now.timestamp
        }

        // An empty store with no errors still returns true.
        return overallSuccess
    }
}
