/*
 * Holds the Logcat tag used by AnalyticsManager2Impl's debug lines, under the JVM class name
 * AnalyticsManager2ImplKt.
 */
@file:JvmName("AnalyticsManager2ImplKt")

package com.garlano.ituner.analytics2

internal const val TAG = "AnalyticsManager2Impl"
