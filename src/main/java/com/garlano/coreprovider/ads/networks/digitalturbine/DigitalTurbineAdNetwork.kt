package com.garlano.coreprovider.ads.networks.digitalturbine

object DigitalTurbineAdNetwork {
    fun muteVideo() {}
}
