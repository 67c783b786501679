package com.garlano.coreprovider.ads.networks.mintegral

import android.app.Application

object MintegralAdNetwork {
    fun init() {}
    fun setDoNotSell(application: Application, optOut: Boolean) {}
    fun setConsent(application: Application, gdprApplies: Boolean) {}
}
