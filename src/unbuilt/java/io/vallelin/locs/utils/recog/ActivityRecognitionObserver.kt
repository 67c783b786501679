/*
 * Observes activity recognition updates over a broadcast action: the helper's pending intent
 * carries ACTION, provideIntentFilter matches that same action, and convert turns each delivered
 * intent into a result, while request and removal tasks come from ActivityRecogHelper.
 */
package io.vallelin.locs.utils.recog

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter

import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.tasks.Task

import io.vallelin.locs.state.base.BaseReceiverTaskObserver

import java.util.concurrent.TimeUnit

/**
 * This class wraps the ActivityRecogHelper.
 */
@Suppress("unused")
internal class ActivityRecognitionObserver(
    detectIntervalMillis: Long,
    flags: Int = PendingIntent.FLAG_CANCEL_CURRENT,
    timeout: Long = TimeUnit.SECONDS.toMillis(15)
) : BaseReceiverTaskObserver<Void?, ActivityRecognitionResult>(null, timeout, false) {

  companion object {
    const val ACTION = "activityResultObserverKey"
  }

  /**
   * The intent has only the action and no component, which replaces makePendingIntent's default
   * ActivityReceiver target, so delivery depends on a receiver registered with the ACTION filter.
   */
  private val helper: ActivityRecogHelper = ActivityRecogHelper(
      pendingIntent = ActivityRecogHelper.makePendingIntent(intent = Intent(ACTION), flags = flags),
      detectionIntervalMillis = detectIntervalMillis
  )

  /**
   * Returns null when the intent is null or holds no recognition result.
   */
  override fun convert(intent: Intent?): ActivityRecognitionResult? {
    intent?.run {
      if (ActivityRecognitionResult.hasResult(this)) {
        return ActivityRecognitionResult.extractResult(this)
      }
    }
    return null
  }

  override fun provideIntentFilter(): IntentFilter? = IntentFilter(ACTION)

  override fun provideRemovalTask(): Task<Void?> = helper.provideRemovalTask()

  override fun provideRequestTask(): Task<Void?> = helper.provideRequestTask()

}
