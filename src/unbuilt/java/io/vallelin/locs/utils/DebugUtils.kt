/*
 * Build-type helpers that read BuildConfig.DEBUG, plus a debug flag that starts from that value
 * but can be changed at runtime.
 */
package io.vallelin.locs.utils

import io.vallelin.locs.BuildConfig
import timber.log.Timber as XLog

val isReleaseBuildConfig: Boolean inline get() = !isBuildConfigDebug

/**
 * Runs action only when isDebug is false and otherwise only logs.
 */
internal inline fun runIfNotInDebug(isDebug: Boolean = BuildConfig.DEBUG, action: () -> Unit) =
    if (!isDebug) action() else XLog.i("Won't run when BuildConfig.DEBUG = false")

@Volatile var debug = BuildConfig.DEBUG
internal val isNotBuildConfigDebug: Boolean get() = !isBuildConfigDebug
internal val isBuildConfigDebug: Boolean inline get() = BuildConfig.DEBUG
