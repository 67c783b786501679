package com.tordato.topsmenu

import android.app.Application
import com.tordato.topsmenu.data.DefaultJurisdictionSource
import com.tordato.topsmenu.data.JurisdictionSource

/**
 * The application argument does not affect the result; every caller gets the same source.
 */
object TopsMenuJurisdictionProvider {

    /**
     * Returns a [JurisdictionSource] for the given app. Returns [DefaultJurisdictionSource] which
     * always resolves GENERAL.
     *
     * @param application The current [Application]; not used.
     */
    fun getJurisdictionSource(application: Application): JurisdictionSource =
        DefaultJurisdictionSource
}
