package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

/** Tells whether the host app is a debug or a release build. Written from its implementation and caller. */
interface BuildChecker {
    fun getEnvironment(): BuildEnvironment
}

/** The host app's build kind (UnsafeBuildEvaluator handles each). */
enum class BuildEnvironment { DEBUG, RELEASE }
