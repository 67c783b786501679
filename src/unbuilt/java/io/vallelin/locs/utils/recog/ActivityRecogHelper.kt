package io.vallelin.locs.utils.recog

import android.app.PendingIntent
import android.content.Intent

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.tasks.Task

import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.finder.EntityFinder
import io.vallelin.locs.state.base.TaskContract
import io.vallelin.persistence.db.entity.ActivityRecognitionEntity

import java.util.concurrent.TimeUnit

/**
 * This class defines a request and removal Google api task factory.
 * Inside the companion object is an [ActivityRecognitionResult] result handler as well as
 * a makeshift pending intent factory.
 *
 * @param pendingIntent the provided pending intent from the creator.
 * @param detectionIntervalMillis the intervals at which a new activity result is fired.
 * @property client the Google ActivityRecognitionClient implementation.
 */
internal class ActivityRecogHelper(
    private val pendingIntent: PendingIntent,
    private val detectionIntervalMillis: Long
) : TaskContract<Void?> {

  val client: ActivityRecognitionClient = ActivityRecognition.getClient(ContextProvider.applicationContext)

  override fun awaitTask(
      task: Task<Void?>,
      timeout: Long,
      onSuccess: () -> Unit,
      onError: (Throwable) -> Unit
  ) {
    // Only delegates to the TaskContract default.
    super.awaitTask(task, timeout, onSuccess, onError)
  }

  override fun provideRemovalTask(): Task<Void?> = client.removeActivityUpdates(pendingIntent)

  override fun provideRequestTask(): Task<Void?> = client.requestActivityUpdates(
      detectionIntervalMillis, pendingIntent)

  fun removeUpdates(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    // Both removal and request wait at most 10 seconds (10,000 ms) for the task.
    awaitTask(provideRemovalTask(), TimeUnit.SECONDS.toMillis(10), onSuccess, onError)
  }

  fun requestUpdates(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    awaitTask(provideRequestTask(), TimeUnit.SECONDS.toMillis(10), onSuccess, onError)
  }



  companion object {

    /**
     * Differs from ActivityTransitionHelper.REQUEST_CODE (1011), so the two PendingIntents for
     * ActivityReceiver stay distinct and one does not replace the other.
     */
    internal const val REQUEST_CODE: Int = 1010

    /**
     * By default the intent targets ActivityReceiver. flags decide what happens to an existing
     * PendingIntent with the same request code and matching intent.
     */
    fun makePendingIntent(
        intent: Intent = Intent(ContextProvider.applicationContext, ActivityReceiver::class.java),
        flags: Int
    ): PendingIntent = PendingIntent.getBroadcast(
        ContextProvider.applicationContext, REQUEST_CODE, intent, flags)

    fun handleResult(result: ActivityRecognitionResult) {
      // Inserts synchronously on the caller's thread. ActivityReceiver calls this from its
      // ThreadUtils job.
      val entity: ActivityRecognitionEntity = ActivityRecognitionEntity.build(result)
      EntityFinder.getAppDatabase().activityRecognitionDao().insert(entity)
    }
  }
}
