/*
 * Defines the navigation arguments for the world filter list screen and rebuilds them from a
 * Bundle. fromBundle requires all three keys to be present, but only argName must also be
 * non-null. The class compares, hashes and prints by value, so two instances built from equal
 * bundles are interchangeable.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * argGenreId and argCountryId may be null; argName is never null once built by fromBundle.
 */
class WorldPlayablesFilterListFragmentArgs(
    val argGenreId: String?,
    val argCountryId: String?,
    val argName: String
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorldPlayablesFilterListFragmentArgs) return false
        // Value equality over all three fields, with nulls equal only to nulls.
        return argGenreId == other.argGenreId &&
                argCountryId == other.argCountryId &&
                argName == other.argName
    }

    override fun hashCode(): Int {
        // Null fields hash as 0. Example: genre null, country null, name "a" gives (0*31+0)*31+97
        // = 97.
        return (((argGenreId?.hashCode() ?: 0) * 31) + (argCountryId?.hashCode() ?: 0)) * 31 + argName.hashCode()
    }

    override fun toString(): String {
        return "WorldPlayablesFilterListFragmentArgs(" +
            "argGenreId=$argGenreId, argCountryId=$argCountryId, argName=$argName)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorldPlayablesFilterListFragmentArgs {
            // The class loader is set before any read so the Bundle unparcels with this class's
            // loader.
            bundle.classLoader = WorldPlayablesFilterListFragmentArgs::class.java.classLoader
            // A missing key throws, but a key stored with a null value passes and yields null for
            // the two nullable ids.
            if (!bundle.containsKey("argGenreId")) {
                throw IllegalArgumentException("Required argument \"argGenreId\" is missing and does not have an android:defaultValue")
            }
            val argGenreId = bundle.getString("argGenreId")
            if (!bundle.containsKey("argCountryId")) {
                throw IllegalArgumentException("Required argument \"argCountryId\" is missing and does not have an android:defaultValue")
            }
            val argCountryId = bundle.getString("argCountryId")
            if (!bundle.containsKey("argName")) {
                throw IllegalArgumentException("Required argument \"argName\" is missing and does not have an android:defaultValue")
            }
            // Unlike the ids, argName must be both present and non-null, or an
            // IllegalArgumentException is thrown.
            val argName = bundle.getString("argName")
                ?: throw IllegalArgumentException("Argument \"argName\" is marked as non-null but was passed a null value.")
            return WorldPlayablesFilterListFragmentArgs(argGenreId, argCountryId, argName)
        }
    }
}
