package com.garlano.coreprovider.ads.networks.applovin

import android.content.Context

object AppLovinAdNetwork {
    fun initialize3(context: Context) {}
}
