/*
 * Runs a one-off web page analysis as a scheduled job. scheduleAnalysis stores the URL and the
 * JSON settings in the job extras. onStartJob reads them back, runs the WebView analysis off the
 * main thread and dispatches any result. Scheduling and cancelling use the same job id, 3011, so
 * only one such job is pending at a time. Exceptions at each step are caught and dropped.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import androidx.annotation.RequiresApi
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.WebAnalysisResult
import com.zalrobex.weplansdk.WebAnalysisResultDispatcher
import com.zalrobex.weplansdk.WebAnalysisSettings

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class WebAnalysisJobService : JobService() {

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        try {
            // A null parameter object or an empty URL ends the job at once by returning false.
            val params = jobParameters ?: return false
            val url = getWebUrl(params)
            val sdkSettings = getAnalysisSettings(params)
            if (url.isNotEmpty()) {
                doAsync {
                    startAnalysis(url, sdkSettings) {
                        // jobFinished is called without reschedule whether the result is null or
                        // not, so a null result ends the job with nothing dispatched.
                        it?.run { deliverResult(it) }
                        jobFinished(params,  false)
                    }
                }
                // Returning true keeps the job running until jobFinished is called from the
                // analysis callback.
                return true
            }
        } catch (e: Exception) {}
        return false
    }

    private fun getWebUrl(params: JobParameters): String {
        return params.extras.getString("WebUrl", "")
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped before it finishes.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

    private fun startAnalysis(url: String, sdkSettings: WebAnalysisSettings, callback: (WebAnalysisResult?) -> Unit) {
        try {
            WebViewWebAnalysisDataSource(this).doAnalysis(url, sdkSettings) { callback(it) }
        } catch (e: Exception) {}
    }

    private fun getAnalysisSettings(params: JobParameters): WebAnalysisSettings {
        // An absent settings extra falls back to the default settings instead of failing the job.
        return params.extras.getString("WebAnalysisSettings")?.let { WebAnalysisSettings.fromJson(it) }
            ?: WebAnalysisSettings.Default
    }

    private fun deliverResult(result: WebAnalysisResult) {
        try {
            WebAnalysisResultDispatcher.dispatch(this, result)
        } catch (e: Exception) {}
    }

    companion object {
        internal fun scheduleAnalysis(context: Context, url: String, analysisSettings: WebAnalysisSettings) {
            try {
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // Replace any pending web analysis job
                jobScheduler.cancel(3011)
                // The job is not persisted across reboots and does not require charging. Its
                // extras carry the URL and the settings that onStartJob reads back.
                jobScheduler.schedule(
                    JobInfo.Builder(3011, ComponentName(context, WebAnalysisJobService::class.java))
                        .setPersisted(false)
                        .setRequiresCharging(false)
                        .setExtras(PersistableBundle().apply {
                            putString("WebUrl", url)
                            putString("WebAnalysisSettings", analysisSettings.toJsonString())
                        })
                        .build()
                )
            } catch (e: Exception) {}
        }
    }

}
