package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/** Which of the SDK's public interfaces a health-check event came through. Written from its callers. */
enum class SdkInterface { Simplified }
