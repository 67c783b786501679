package com.weldedor.android.xmediator.core.internal

/** Whether the app is in the foreground or the background, as the SDK's lifecycle watchers report it. Written from its callers. */
enum class AppVisibility { Foreground, Background }
