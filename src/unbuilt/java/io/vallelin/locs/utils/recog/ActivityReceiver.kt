/*
 * Receives broadcasts and moves their handling to a background job, which extracts a recognition
 * or transition result and stores it through the matching helper's handleResult; both handlers
 * synchronize on the receiver, so one instance processes results one at a time.
 */
package io.vallelin.locs.utils.recog

import android.content.Context
import android.content.Intent

import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult

import io.vallelin.locs.receiver.BaseBroadcastReceiver
import io.vallelin.locs.utils.ThreadUtils

internal class ActivityReceiver : BaseBroadcastReceiver() {

  override fun doOnReceive(context: Context, intent: Intent) {
    ThreadUtils.execute(job = { handleIntent(intent) })
  }

  @Synchronized
  fun handleIntent(intent: Intent?) {
    val result: Any? = if (intent != null) extractIfHasResult(intent = intent) else null
    processResult(result)
  }

  @Synchronized
  fun processResult(result: Any?) {
    // Any other type, including null, matches no branch and is ignored.
    when (result) {
      is ActivityRecognitionResult -> ActivityRecogHelper.handleResult(result)
      is ActivityTransitionResult -> ActivityTransitionHelper.handleResult(result)
    }
  }

}
