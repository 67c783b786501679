/*
 * Runs scheduled jobs by reading a worker class name from the job extras, building that worker
 * reflectively with the application context and calling its doWork on a background coroutine. Each
 * coroutine is a child of one shared SupervisorJob, so one failing worker leaves the others
 * running, while stopping or destroying the service cancels them all.
 */
package sdk.network.data.jobScheduler.implementation

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.PersistableBundle

import androidx.annotation.Keep

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Keep
class WorkerService : JobService() {

    val TAG = "WorkerService"

    private val serviceJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + serviceJob)

    override fun onStartJob(params: JobParameters?): Boolean {
        // Without extras or a class name the job cannot run, and returning false tells the system
        // nothing is pending.
        val extras: PersistableBundle = params?.extras ?: return false

        val className = extras.getString("worker_class") ?: return false

        val isPeriodic = extras.getBoolean("periodic", false)
        val tag = extras.getString("job_tag", "")

        scope.launch {
            try {
                val clazz = Class.forName(className)
                // Takes the first one-argument constructor whose parameter is Context or a
                // supertype of it.
                val ctor = clazz.constructors.firstOrNull {
                    it.parameterTypes.size == 1 &&
                            it.parameterTypes[0].isAssignableFrom(Context::class.java)
                } ?: throw NoSuchMethodException("No Context constructor for $className")
                val worker = ctor.newInstance(applicationContext) as Worker

                // The outcome does not change how the job is finished
                when (worker.doWork()) {
                    is Worker.Result.Success -> Unit
                    is Worker.Result.Failure -> Unit
                }
            } catch (e: Exception) {
                // A failing worker must not crash the service
            } finally {
                // Reached after success, failure or an exception; false asks the system not to
                // retry this run.
                jobFinished(params, false)
            }
        }

        // True keeps the job open until the coroutine calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        serviceJob.cancel()
        return true
    }

    override fun onNetworkChanged(params: JobParameters) {
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceJob.cancel()
    }
}
