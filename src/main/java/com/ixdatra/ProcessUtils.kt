/*
 * Counts a process as this app's when its name is null, empty or the package name.
 */
package com.ixdatra

import android.app.ActivityManager
import android.content.Context

fun ActivityManager.RunningAppProcessInfo.isCurrentProcess(context: Context) =
    processName == null || processName.isEmpty() || processName == context.packageName
