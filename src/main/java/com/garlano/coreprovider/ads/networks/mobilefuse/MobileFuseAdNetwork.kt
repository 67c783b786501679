package com.garlano.coreprovider.ads.networks.mobilefuse

import android.app.Application

object MobileFuseAdNetwork {
    fun initialize(application: Application) {}
}
