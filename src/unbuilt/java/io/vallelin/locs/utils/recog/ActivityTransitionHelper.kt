/*
 * Wraps the activity recognition client's transition-update calls as request and removal tasks and
 * waits on them with a 10-second timeout; the companion stores received transition results and
 * builds the broadcast pending intent. Both tasks use the same pendingIntent field, so removal
 * targets the registration this instance requested.
 */
package io.vallelin.locs.utils.recog

import android.app.PendingIntent
import android.content.Intent

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.tasks.Task

import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.finder.EntityFinder
import io.vallelin.locs.state.base.TaskContract
import io.vallelin.persistence.db.dao.ActivityTransitionDao
import io.vallelin.persistence.db.entity.ActivityTransitionEntity

import java.util.concurrent.TimeUnit

/**
 * This class defines a request and removal Google api task factory.
 * Inside the companion object is an [ActivityTransitionResult] result handler as well as a
 * makeshift pending intent factory.
 *
 * @param pendingIntent the provided pending intent from the creator.
 * @property client the Google ActivityRecognitionClient implementation.
 */
internal class ActivityTransitionHelper(
    private val activityTransitionRequest: ActivityTransitionRequest,
    private val pendingIntent: PendingIntent
) : TaskContract<Void?> {

  /**
   * Created once for each helper, from the application context.
   */
  val client: ActivityRecognitionClient = ActivityRecognition.getClient(ContextProvider.applicationContext)

  override fun awaitTask(
      task: Task<Void?>,
      timeout: Long,
      onSuccess: () -> Unit,
      onError: (Throwable) -> Unit
  ) {
    // Adds no behaviour to the default awaitTask of TaskContract.
    super.awaitTask(task, timeout, onSuccess, onError)
  }

  override fun provideRemovalTask(): Task<Void?> = client.removeActivityTransitionUpdates(pendingIntent)

  override fun provideRequestTask(): Task<Void?> = client.requestActivityTransitionUpdates(
      activityTransitionRequest, pendingIntent)

  /**
   * Each call builds a new task; TimeUnit gives 10 seconds as 10000 ms.
   */
  fun removeTransitionUpdates(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    awaitTask(provideRemovalTask(), TimeUnit.SECONDS.toMillis(10), onSuccess, onError)
  }

  fun requestTransitionUpdates(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    awaitTask(provideRequestTask(), TimeUnit.SECONDS.toMillis(10), onSuccess, onError)
  }

  companion object {

    /**
     * This request code differs from ActivityRecogHelper's 1010, so the two broadcast pending
     * intents do not replace each other even when their intents match.
     */
    internal const val REQUEST_CODE: Int = 1011

    /**
     * Builds one entity from the whole result and inserts it; passing a dao skips the app database
     * lookup.
     */
    fun handleResult(
        result: ActivityTransitionResult,
        activityTransitionDao: ActivityTransitionDao =
            EntityFinder.getAppDatabase().activityTransitionDao()
    ) {
      activityTransitionDao.insert(ActivityTransitionEntity.build(result))
    }

    /**
     * The default intent targets ActivityReceiver explicitly; flags decide how an existing pending
     * intent with the same request code and intent is treated.
     */
    fun makePendingIntent(
        intent: Intent = Intent(ContextProvider.applicationContext, ActivityReceiver::class.java),
        flags: Int
    ): PendingIntent = PendingIntent.getBroadcast(
        ContextProvider.applicationContext, REQUEST_CODE, intent, flags)
  }
}
