/*
 * Holds an immutable latitude and longitude pair as a data class.
 */
package com.garlano.ituner.location

data class MytunerLocation(val latitude: Double, val longitude: Double)
