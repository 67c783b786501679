package com.ixdatra

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Utility methods to return information about the current running process.
 */
object ProcessInfoHelper {
  /**
   * Finds the [ActivityManager.RunningAppProcessInfo] for the current process, specified by
   * [Process.myPid], or null if it can't be found.
   */
  fun findCurrentProcessInfo(
      context: Context
  ): ActivityManager.RunningAppProcessInfo? {
    val currentPid = Process.myPid()
    // A missing service or one that isn't an ActivityManager gives null instead of throwing.
    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager? ?: return null
    // A null process list gives null, the same result as when no entry has this pid.
    return activityManager
        .runningAppProcesses
        ?.firstOrNull { processInfo: ActivityManager.RunningAppProcessInfo ->
          processInfo.pid == currentPid
        }
  }

  /**
   * @return true if the [ActivityManager.RunningAppProcessInfo] of the current process can't be
   *   found, or if [ProcessUtils.isCurrentProcess] accepts it.
   */
  fun isImportantProcess(
      context: Context
  ): Boolean {
    val runningAppProcessInfo = findCurrentProcessInfo(context)
    // A process whose info can't be found counts as important, not unimportant.
    return runningAppProcessInfo == null ||
        runningAppProcessInfo.isCurrentProcess(context)
  }
}
