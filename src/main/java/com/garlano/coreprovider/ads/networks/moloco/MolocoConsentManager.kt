package com.garlano.coreprovider.ads.networks.moloco

import android.app.Application

object MolocoConsentManager {
    fun init(application: Application) {}
}
