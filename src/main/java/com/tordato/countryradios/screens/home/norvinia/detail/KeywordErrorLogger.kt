/*
 * Logs failures to save a keyword topic through Timber, keeping no state.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import timber.log.Timber

object KeywordErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        Timber.e(p1, "Error while setting keywords")
    }
}
