package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application

object HybidAdNetwork {
    fun initialize(application: Application, appToken: String) {}
}
