/*
 * Schedules worker classes as JobScheduler jobs handled by WorkerService, putting the class name,
 * a periodic flag and the tag into extras under the keys WorkerService reads. Each job ID is the
 * hash of tag, a kind marker and class name, so enqueueing the same pair again reuses the ID and
 * replaces the earlier job. Periodic jobs persist across reboots, and canReceiveBoot reports
 * whether boot permission, receiver state and install location allow that.
 */
package sdk.network.data.jobScheduler.implementation

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.PersistableBundle

import androidx.annotation.Keep

import sdk.network.platform.receivers.BootCompletedReceiver

@Keep
object WorkManagerLite {
    private const val TAG = "WorkManagerLite"

    private fun hasBootPermission(context: Context) =
        context.packageManager.checkPermission(
            "android.permission.RECEIVE_BOOT_COMPLETED",
            context.packageName
        ) == PackageManager.PERMISSION_GRANTED

    private fun isBootReceiverEnabled(context: Context): Boolean {
        val component = ComponentName(context, BootCompletedReceiver::class.java)
        val state = context.packageManager.getComponentEnabledSetting(component)
        // DEFAULT counts as enabled, so a receiver never toggled at runtime passes.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun isInstalledOnInternalStorage(context: Context): Boolean {
        val info: ApplicationInfo =
            context.packageManager.getApplicationInfo(context.packageName, 0)
        return (info.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun canReceiveBoot(context: Context): Boolean {
        // Evaluated left to right, so the package lookup that may throw runs only when the first
        // two checks pass.
        return hasBootPermission(context) && isBootReceiverEnabled(context) && isInstalledOnInternalStorage(context)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun enqueue(request: PeriodicWorkRequest, context: Context) {
        canReceiveBoot(context)
        // A null tag becomes the text "null" here, while the default empty tag stays empty.
        val tag: String = request.tag.toString()
        val component = ComponentName(context, WorkerService::class.java)

        val scheduler = context.getSystemService(JobScheduler::class.java)

        val extras = PersistableBundle().apply {
            putString("worker_class", request.workerClass.name)
            putBoolean("periodic", true)
            putString("job_tag", tag)
        }

        // For tag "sync" and class a.B this hashes "sync_periodic_a.B", a different string from
        // the one-time job's for the same pair.
        val uniqueId = (tag + "_periodic_" + request.workerClass.name).hashCode()

        val job = JobInfo.Builder(uniqueId, component)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setPeriodic(request.repeatIntervalMillis, request.flexMillis)
            .setRequiresBatteryNotLow(true)
            .setRequiresStorageNotLow(true)
            .setExtras(extras)
            .build()

        scheduler.schedule(job)
    }

    fun enqueueOneTime(request: OneTimeWorkRequest, context: Context) {
        val tag: String = request.tag.toString()
        val component = ComponentName(context, WorkerService::class.java)

        val scheduler = context.getSystemService(JobScheduler::class.java)

        val extras = PersistableBundle().apply {
            putString("worker_class", request.workerClass.name)
            putBoolean("periodic", false)
            putString("job_tag", tag)
        }

        val uniqueId = (tag + "_oneTime_" + request.workerClass.name).hashCode()

        val builder = JobInfo.Builder(uniqueId, component)

        // With a delay of 5000, the job may start after 5000 ms and runs by 6000 ms even if other
        // constraints are unmet; zero or negative delays add no timing limit.
        if (request.delayMillis > 0L) {
            builder.setMinimumLatency(request.delayMillis)
            builder.setOverrideDeadline(request.delayMillis + 1000)
        }

        val job = builder
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(false)
            .setRequiresBatteryNotLow(true)
            .setRequiresStorageNotLow(true)
            .setExtras(extras)
            .build()

        scheduler.schedule(job)
    }

    fun stopAll(context: Context) {
        val js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancels every job this app has scheduled, including ones not created here.
        js.cancelAll()
    }
}
