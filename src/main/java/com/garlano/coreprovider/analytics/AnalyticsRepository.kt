package com.garlano.coreprovider.analytics

import android.os.Bundle

/**
 * An analytics service that events are logged to by name.
 */
interface AnalyticsRepository {
    fun logEvent(name: String, params: Bundle?)
}
