/*
 * Sends a foreground event through keyState on a background coroutine, guarded by a flag that is
 * reset when sending fails.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.lifecycle.ProcessLifecycle
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object ForegroundEventRecorder {
  private var foregroundFlag = AtomicFlag()

  /**
   * True means only that the coroutine was launched; if requireAssetKey or foregroundFlag.require
   * throws, nothing is sent and false is returned.
   */
  @Synchronized
  fun startRecording(context: Context): Boolean =
    runCatching {
      val assetKey = Settings.requireAssetKey(context)
      foregroundFlag.require()
      scope.launch(exceptionHandler) {
        val request = DataRequestBuilder.load(context, assetKey)
        keyState.recordForegroundEvent(request)
      }
    }.isSuccess

  /**
   * Returns false without touching the flag while the process is not in the foreground.
   */
  fun recordIfForeground(context: Context): Boolean =
    if (!ProcessLifecycle.isForeground) {
    false
  } else {
    startRecording(context)
  }

  private val scope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default)
  }

  /**
   * Resetting the flag lets a later startRecording call try again after a failed send.
   */
  private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    IxdatraLog.d("Failed to record foreground event", throwable)
    foregroundFlag.reset()
  }
}
