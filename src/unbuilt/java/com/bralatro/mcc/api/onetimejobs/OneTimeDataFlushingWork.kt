/*
 * Queues a single immediate run of DataFlushingWorker through WorkManager, with input data that
 * marks the run as not scheduled.
 */
package com.bralatro.mcc.api.onetimejobs

import android.content.Context
import androidx.annotation.Keep
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bralatro.mcc.api.workers.DataFlushingWorker

@Keep
class OneTimeDataFlushingWork {

    companion object {

        @JvmStatic
        fun runOnceNow(context: Context) {
            val dataBuilder = Data.Builder()
            dataBuilder.putBoolean("scheduled_work", false)

            val jobRequest = OneTimeWorkRequest
                .Builder(DataFlushingWorker::class.java)
                .setInputData(dataBuilder.build())
                .build()

            // The fixed unique name with REPLACE means a second call before the first request
            // finishes cancels the pending one and queues this request in its place.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "one_time_dataflushing",
                ExistingWorkPolicy.REPLACE,
                jobRequest
            )
        }
    }

}
