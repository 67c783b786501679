/*
 * Queues one immediate run of SettingsCheckWorker through WorkManager under a fixed unique name,
 * with no input data; REPLACE makes a later call cancel and supersede any request still pending
 * under that name.
 */
package com.bralatro.mcc.api.onetimejobs

import android.content.Context
import androidx.annotation.Keep
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bralatro.mcc.api.workers.SettingsCheckWorker

@Keep
class OneTimeSettingsCheckWork {
    companion object {
        @JvmStatic
        fun runOnceNow(context: Context) {
            val jobRequest = OneTimeWorkRequest
                .Builder(SettingsCheckWorker::class.java)
                .build()

            WorkManager.getInstance(context).enqueueUniqueWork(
                "one_time_settingscheck",
                ExistingWorkPolicy.REPLACE,
                jobRequest
            )
        }
    }
}
