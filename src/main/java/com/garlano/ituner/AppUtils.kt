/*
 * runSafely, which the consent listeners use, records any Throwable to Crashlytics and then
 * returns normally. loadPackageInfo reads this app's own PackageInfo through the PackageManager
 * overload that matches the SDK level.
 */
package com.garlano.ituner

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Wraps the [task] in a try-catch that reports any exception to Crashlytics.
 */
fun runSafely(task: () -> Unit) {
    try {
        task()
    } catch (t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
    }
}

fun getPackageInfo2(context: Context): PackageInfo {
    return loadPackageInfo(context)
}

fun loadPackageInfo(context: Context): PackageInfo {
    // Android 13 adds the PackageInfoFlags overload, and flags of 0 request no optional sections.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.PackageInfoFlags.of(0)
        )
    } else {
        context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
