/*
 * A content provider that stores no data: its onCreate sets up Firebase with performance
 * collection off, the SDK initializer, the date utilities and the log tag, and its data methods
 * return fixed values. Two nested JobServices do their work on a background thread through doAsync
 * and call jobFinished on the UI thread. Each one first copies the work mode saved under
 * "currentSdkWorkMode" (Heartbeat if none is saved) into SdkWorkMode, then calls further SDK code.
 * The heartbeat job starts the SDK at most once per calendar day, keyed on the
 * "heartbeat_last_timestamp" preference.
 */
package com.zalrobex.sdk.core.provider

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.FirebaseConfigProvider
import com.zalrobex.weplansdk.RepositoryProvider
import com.zalrobex.weplansdk.SdkInitializer
import com.zalrobex.weplansdk.SdkLogTag
import com.zalrobex.weplansdk.SdkStarter
import com.zalrobex.weplansdk.SdkWorkMode
import com.zalrobex.weplansdk.ServiceLocator
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance

class HeartbeatProvider: ContentProvider() {


    /**
     * Firebase, date and log-tag setup are each caught on their own, so a failure in one still
     * lets the later steps run, and the provider always reports itself as created.
     */
    override fun onCreate(): Boolean {
        context?.let {
            try {
                FirebaseApp.initializeApp(
                    it,
                    FirebaseConfigProvider.instance.options(it)
                )
                FirebasePerformance.getInstance().isPerformanceCollectionEnabled = false
            } catch (e: Exception) {
            }
            SdkInitializer.init(it)
            try {
                WeplanDateUtils.init(it)
            } catch (e: Exception) {
                // Nothing
            }
            try {
                SdkLogTag.init(it)
            } catch (e: Exception) {
                // Nothing
            }
        }
        return true
    }

    /**
     * These data methods keep the provider's contract but do nothing: an empty Uri, a null cursor,
     * -1 rows and the type "heartbeat".
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        return Uri.parse("")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun getType(uri: Uri): String? {
        return "heartbeat"
    }

    class SubscriptionInfoJobService: JobService() {

        /**
         * Returns true because the work goes on in doAsync, and the job stays open until
         * jobFinished is called with false, which asks for no reschedule.
         */
        override fun onStartJob(params: JobParameters?): Boolean {

            doAsync {
                val workMode = SdkWorkMode.fromValue(
                    RepositoryProvider.get(this@SubscriptionInfoJobService).preferences.getIntPreference(
                        "currentSdkWorkMode",
                        SdkWorkMode.Heartbeat.value
                    )
                )

                // The mode is only updated when the saved value differs from the current one.
                if (SdkWorkMode.current() != workMode) {
                    SdkWorkMode.update(workMode)
                }

                val repository = ServiceLocator.get(this@SubscriptionInfoJobService).getSubscriptionInfoRepository()
                if (repository.isEnabled()) {
                    // When the repository is enabled, the job finishes only when its onAvailable
                    // callback fires.
                    repository.onAvailable {
                        uiThread {
                            jobFinished(params, false)
                        }
                    }
                } else {
                    uiThread {
                        jobFinished(params, false)
                    }
                }
            }

            return true
        }

        /**
         * Returning false asks the system not to reschedule a job that was stopped early.
         */
        override fun onStopJob(params: JobParameters?): Boolean {

            return false
        }
    }



    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    class HeartbeatJobService: JobService() {

        companion object

        override fun onStartJob(params: JobParameters?): Boolean {

            doAsync {

                // Any exception while reading or writing preferences counts as no heartbeat for
                // this run. For example, with no saved timestamp the default 0 falls on an earlier
                // day, so the first run sends one.
                val shouldSendHeartbeat = try {
                    val preferencesManager = RepositoryProvider.get(applicationContext).preferences
                    val lastHeartbeatTimestamp = WeplanDate(preferencesManager.getLongPreference("heartbeat_last_timestamp", 0))
                    if (isNewDay(lastHeartbeatTimestamp)) {
                        // The new timestamp is saved before the SDK starts, so later runs on the
                        // same day are skipped even if the start fails.
                        preferencesManager.saveLongPreference("heartbeat_last_timestamp", WeplanDateUtils.nowMillis())
                        preferencesManager.getLongPreference("heartbeat_last_timestamp", 0)
                        lastHeartbeatTimestamp.millis
                        true
                    } else {
                        false
                    }

                } catch (e: Exception) {
                    false
                }


                try {
                    // On a day that already had a heartbeat, the job ends at once without touching
                    // the work mode or the SDK.
                    if (!shouldSendHeartbeat) {
                        uiThread {
                            jobFinished(params, false)
                        }
                        return@doAsync
                    }

                    val currentSdkWorkMode = SdkWorkMode.fromValue(
                        RepositoryProvider.get(this@HeartbeatJobService).preferences.getIntPreference(
                            "currentSdkWorkMode", SdkWorkMode.Heartbeat.value
                        ))

                    if (SdkWorkMode.current() != currentSdkWorkMode) {
                        SdkWorkMode.update(currentSdkWorkMode)
                    }

                    SdkStarter.start(applicationContext)

                    // This call's callback is what finishes the job, once the start completes.
                    SdkStarter.start(applicationContext) {
                        uiThread {
                            jobFinished(params, false)
                        }
                    }
                } catch (e: Exception) {
                    uiThread {
                        jobFinished(params, false)
                    }
                }


            }

            return true
        }

        override fun onStopJob(params: JobParameters?): Boolean {
            return false
        }

        /**
         * Compares start-of-day values only: a last heartbeat at 23:50 and a run at 00:05 the next
         * day give true, and 08:00 and 20:00 on one day give false.
         */
        private fun isNewDay(lastHeartbeat: WeplanDate): Boolean {
            return WeplanDateUtils.now().toLocalDate().withTimeAtStartOfDay()
                    .isAfter(lastHeartbeat.toLocalDate().withTimeAtStartOfDay())
        }
    }

    private companion object
}
