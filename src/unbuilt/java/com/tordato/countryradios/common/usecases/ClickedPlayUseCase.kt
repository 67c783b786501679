/*
 * Handles a play tap: AdManager is always notified, and only when the flag is true is the click
 * tracked and the play events reported on an IO coroutine in GlobalScope.
 */
package com.tordato.countryradios.common.usecases

import com.garlano.ituner.ad.AdManager
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ClickedPlayUseCase {
    fun onPlayClicked(idDevicePlaying: Boolean) {
        AdManager.onPlayClicked()
        if(idDevicePlaying) {
            val application = CountryRadiosApplication.getInstance()
            application.getPlayClickTracker().trackClick()
            GlobalScope.launch(Dispatchers.IO) {
                application.getPlayEventsReporter().report()
            }
        }
    }
}
