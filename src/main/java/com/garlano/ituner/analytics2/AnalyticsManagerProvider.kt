/*
 * Each call creates a new AnalyticsManager2Impl that sends events to a single
 * FirebaseAnalyticsRepository built from the given context.
 */
package com.garlano.ituner.analytics2

import android.content.Context

import com.garlano.coreprovider.analytics.FirebaseAnalyticsRepository

object AnalyticsManagerProvider {

    @JvmStatic
    fun getAnalyticsManager(applicationContext: Context): AnalyticsManager2 {
        return AnalyticsManager2Impl(
            listOf(FirebaseAnalyticsRepository(applicationContext))
        )
    }

}
