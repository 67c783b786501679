package com.garlano.coreprovider.ads.networks.vungle

object VunglePrivacy {
    fun reset() {}
}
