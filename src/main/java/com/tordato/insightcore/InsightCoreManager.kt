package com.tordato.insightcore

import android.app.Application

/**
 * InsightCore entry points; all currently do nothing.
 */
object InsightCoreManager {

    /**
     * Both arguments are ignored, and start and setDebugEnabled have no effect either.
     */
    fun initialize(application: Application, debug: Boolean) {
        // no-op
    }

    fun start(application: Application) {
        // no-op
    }

    fun setDebugEnabled(enabled: Boolean) {
        // no-op
    }
}
