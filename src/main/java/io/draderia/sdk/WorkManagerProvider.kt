package io.draderia.sdk

import android.content.Context
import androidx.work.WorkManager

internal object WorkManagerProvider {
    /** Null when the app's WorkManager can't be obtained. */
    fun workManager(context: Context): WorkManager? =
        runCatching { WorkManager.getInstance(context) }
            .onFailure { DraderiaLog.w("WorkManagerProvider: no WorkManager", it) }
            .getOrNull()
}
