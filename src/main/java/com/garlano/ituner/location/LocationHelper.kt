package com.garlano.ituner.location

object LocationHelper {
    class LocationInfo(val latitude: Double, val longitude: Double)

    fun getLocation(): LocationInfo? = null
}
