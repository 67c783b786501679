/*
 * Runs startup work chosen by three flags: ad setup, a zapping report to Facebook analytics, and,
 * on app startup only, a background session start that feeds monthly zapping stats and local push
 * scheduling.
 */
package com.tordato.countryradios.common.usecases

import com.garlano.ituner.ad.AdManager
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.LocalPushScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object StartupTasks {

    fun runStartupTasks(appStartup: Boolean, initAds: Boolean, scheduleLocalPushes: Boolean) {

        if (initAds)
            AdManager.setupBigo()

        if (appStartup) {

            val application = CountryRadiosApplication.getInstance()

            val facebookAnalytics = application.facebookAnalytics

            facebookAnalytics.reportFourZappings()


            // scheduleLocalPushes has no effect unless appStartup is true.
            if (scheduleLocalPushes) {
                GlobalScope.launch(Dispatchers.IO) {
                    application.appUsageTracker.startSession()
                    // This is read after startSession in the same coroutine, so it holds the start
                    // time of the session just begun.
                    val openAt = application.appUsageTracker.sessionStartTime

                    application.analyticsManager.setZappingsPerMonth(openAt)

                    LocalPushScheduler.scheduleAfterOpenAlarms(application)
                }
            }

        }
    }

}
