/*
 * Holds the two navigation arguments of the region detail screen, a required region id and a
 * non-null region name, and rebuilds them from a Bundle. Equality, hashing and the string form all
 * use both fields, so two instances with the same id and name compare equal.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle
import androidx.navigation.NavArgs

class RegionDetailFragmentArgs(
    val argRegionId: Long,
    val argRegionName: String
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as RegionDetailFragmentArgs

        if (argRegionId != other.argRegionId) return false
        if (argRegionName != other.argRegionName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = argRegionId.hashCode()
        // Combines both fields with the usual 31 multiplier: for id 5 and name "A" the result is
        // 31 * 5L.hashCode() + "A".hashCode().
        result = 31 * result + argRegionName.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegionDetailFragmentArgs(argRegionId=$argRegionId, argRegionName=$argRegionName)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegionDetailFragmentArgs {
            // The class loader is set before any value is read, so the Bundle unparcels with this
            // class's loader.
            bundle.setClassLoader(RegionDetailFragmentArgs::class.java.classLoader)
            val __argRegionId : Long
            // No defaults exist. A missing id, a missing name or a name stored as null each throw
            // IllegalArgumentException.
            if (bundle.containsKey("argRegionId")) {
                __argRegionId = bundle.getLong("argRegionId")
            } else {
                throw IllegalArgumentException("Required argument \"argRegionId\" is missing and does not have an android:defaultValue")
            }
            val __argRegionName : String?
            if (bundle.containsKey("argRegionName")) {
                __argRegionName = bundle.getString("argRegionName")
                if (__argRegionName == null) {
                    throw IllegalArgumentException("Argument \"argRegionName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"argRegionName\" is missing and does not have an android:defaultValue")
            }
            return RegionDetailFragmentArgs(__argRegionId, __argRegionName)
        }
    }
}
