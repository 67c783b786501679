/*
 * Observes activity transition updates over a broadcast action: the helper's pending intent
 * carries ACTION, provideIntentFilter matches it, and convert extracts transition results, while
 * request and removal tasks are delegated to ActivityTransitionHelper.
 */
package io.vallelin.locs.utils.recog

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter

import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.tasks.Task

import io.vallelin.locs.state.base.BaseReceiverTaskObserver

import java.util.concurrent.TimeUnit

@Suppress("unused")
internal class ActivityTransitionObserver(
    activityTransitionRequest: ActivityTransitionRequest,
    flags: Int = PendingIntent.FLAG_CANCEL_CURRENT,
    timeout: Long = TimeUnit.SECONDS.toMillis(15)
) : BaseReceiverTaskObserver<Void?, ActivityTransitionResult>(null, timeout, false) {

  companion object {
    const val ACTION = "activityTransitionResultObserverKey"
  }

  /**
   * With the default FLAG_CANCEL_CURRENT, any existing pending intent with the same request code
   * and intent is cancelled before this one is created.
   */
  private val helper: ActivityTransitionHelper = ActivityTransitionHelper(
      activityTransitionRequest,
      ActivityTransitionHelper.makePendingIntent(intent = Intent(ACTION), flags = flags)
  )

  /**
   * Returns null when the intent is null or holds no transition result.
   */
  override fun convert(intent: Intent?): ActivityTransitionResult? {
    intent?.run {
      if (ActivityTransitionResult.hasResult(this)) {
        return ActivityTransitionResult.extractResult(this)
      }
    }
    return null
  }

  override fun provideIntentFilter(): IntentFilter? = IntentFilter(ACTION)

  override fun provideRemovalTask(): Task<Void?> = helper.provideRemovalTask()

  override fun provideRequestTask(): Task<Void?> = helper.provideRequestTask()

}
