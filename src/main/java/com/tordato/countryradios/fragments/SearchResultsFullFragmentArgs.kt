/*
 * Holds the contentType navigation argument for the full search results screen and rebuilds it
 * from a Bundle.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchResultsFullFragmentArgs(
        val contentType: Int = 0
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchResultsFullFragmentArgs {
            bundle.classLoader = SearchResultsFullFragmentArgs::class.java.classLoader
            val __contentType : Int
            // A missing key gives 0, the same as the constructor default.
            if (bundle.containsKey("contentType")) {
                __contentType = bundle.getInt("contentType")
            } else {
                __contentType = 0
            }
            return SearchResultsFullFragmentArgs(__contentType)
        }
    }
}
