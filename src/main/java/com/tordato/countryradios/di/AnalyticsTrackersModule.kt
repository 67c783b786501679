/*
 * Builds the analytics listeners supplied as a dependency: Firebase, Adjust and UxCam, in that
 * order.
 */
package com.tordato.countryradios.di

import android.app.Application
import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.internal.FirebaseAnalyticsTracker
import com.tordato.adjust.AdjustProvider
import com.tordato.countryradios.analytics.AdjustAnalyticsListener
import com.tordato.countryradios.analytics.UxCamAnalyticsListener

object AnalyticsTrackersModule {

    fun provideAnalyticsTrackers(application: Application): List<@JvmSuppressWildcards AnalyticsListener> {
        return listOf(
                FirebaseAnalyticsTracker(application),
                AdjustAnalyticsListener(AdjustProvider.instance.bridge),
                UxCamAnalyticsListener())
    }

}
