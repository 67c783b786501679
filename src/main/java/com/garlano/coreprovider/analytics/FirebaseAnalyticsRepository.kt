/*
 * Forwards each named event and its optional Bundle straight to FirebaseAnalytics, with no checks
 * or changes.
 */
package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs events to Firebase Analytics.
 */
class FirebaseAnalyticsRepository(context: Context) : AnalyticsRepository {

    /**
     * Obtained once, when the repository is built.
     */
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(name: String, params: Bundle?) {
        analytics.logEvent(name, params)
    }
}
