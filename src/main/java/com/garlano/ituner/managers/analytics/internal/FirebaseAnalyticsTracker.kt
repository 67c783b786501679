/*
 * Passes analytics calls on to Firebase Analytics. Consent flags are mapped into one consent map
 * and applied together. onEvent writes a user property. Each tracked event is expanded into
 * payloads, and every payload is logged as its own Firebase event. A platform user property is set
 * during construction, before any other call can arrive.
 */
package com.garlano.ituner.managers.analytics.internal

import android.content.Context
import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsTracker(applicationContext: Context): AnalyticsListener {

    private val analytics = FirebaseAnalytics.getInstance(applicationContext)

    private val context: Context = applicationContext


    /**
     * The property initializers above run before this block, so analytics already exists when
     * onEvent is called here.
     */
    init {
        onEvent("DEVICE_PLATFORM", "googleAdmoblegacy")
    }

    override fun onConsentChanged(analyticsStorage: Boolean, adStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {
        // All four flags are converted by ConsentStatusMapper and applied in a single setConsent
        // call, so Firebase never holds a partial update.
        val builder = ConsentBuilder()
        builder.analyticsStorage = ConsentStatusMapper.convertConsent(analyticsStorage)
        builder.adStorage = ConsentStatusMapper.convertConsent(adStorage)
        builder.adUserData = ConsentStatusMapper.convertConsent(adUserData)
        builder.adPersonalization = ConsentStatusMapper.convertConsent(adPersonalization)
        analytics.setConsent(builder.asMap())
    }

    /**
     * Despite the method name, this sets a user property rather than logging an event.
     */
    override fun onEvent(userProperty: String, value: String?) {
        analytics.setUserProperty(userProperty, value)
    }

    override fun onUserProperty(propertyName: String, value: String?) {
        return
    }

    override fun onEventTracked(event: AnalyticsEvent) {
        // One event can yield several payloads, which are logged in list order. An empty list logs
        // nothing.
        val payloads = event.toLogPayloads()

        payloads.forEach {
            analytics.logEvent(it.eventName, it.params)
        }
    }
}
