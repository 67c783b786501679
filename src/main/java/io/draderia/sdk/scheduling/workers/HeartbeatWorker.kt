package io.draderia.sdk.scheduling.workers

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.draderia.sdk.Draderia
import io.draderia.sdk.DraderiaLog
import io.draderia.sdk.HeartbeatScheduler
import io.draderia.sdk.NetworkMonitor
import io.draderia.sdk.CellularInfo
import io.draderia.sdk.CellularInfoFactory
import io.draderia.sdk.NetworkType2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The periodic heartbeat: collects the device's state and sends it to the backend's `heartbeat` path. A
 * failed upload is retried with the scheduler's backoff.
 */
class HeartbeatWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    internal data class Heartbeat(
        @SerializedName("installId") val installId: String,
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("sdkVersion") val sdkVersion: String,
        @SerializedName("packageName") val packageName: String,
        @SerializedName("networkType") val networkType: NetworkType2,
        @SerializedName("intervalMinutes") val intervalMinutes: Long,
        @SerializedName("osVersion") val osVersion: Int,
        @SerializedName("manufacturer") val manufacturer: String?,
        @SerializedName("model") val model: String?,
        @SerializedName("cellularInfo") val cellularInfo: CellularInfo?,
    )

    private suspend fun collect(context: Context) = Heartbeat(
        installId = Draderia.installId(context),
        timestamp = System.currentTimeMillis(),
        sdkVersion = Draderia.VERSION,
        packageName = context.packageName,
        networkType = NetworkMonitor.currentType(context),
        intervalMinutes = HeartbeatScheduler.intervalMinutes,
        osVersion = Build.VERSION.SDK_INT,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        cellularInfo = CellularInfoFactory.collectCellularInfo(context),
    )

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val heartbeat = collect(applicationContext)
        runCatching { Draderia.post(applicationContext, "heartbeat", Gson().toJson(heartbeat)) }
            .fold(
                onSuccess = { DraderiaLog.d("HeartbeatWorker: sent"); Result.success() },
                onFailure = { DraderiaLog.w("HeartbeatWorker: upload failed", it); Result.retry() },
            )
    }
}
