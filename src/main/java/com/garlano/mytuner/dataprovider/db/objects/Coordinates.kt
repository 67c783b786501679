package com.garlano.mytuner.dataprovider.db.objects

data class Coordinates(val latitude: Double, val longitude: Double)
