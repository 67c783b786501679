/*
 * Holds a list of country records and looks up a country's two-letter code by its exact name,
 * returning the code uppercased.
 */
package io.vallelin.locs.common.utils

import com.google.gson.annotations.SerializedName

internal data class WorldData(
        val countryDataList: List<CountryData> = listOf()
) {

    /**
     * The first entry with an exact, case-sensitive name match wins, so "us" becomes "US"; the
     * result is null when no name matches or that entry's code is null.
     */
    fun getTwoLetterCountryCodeIfMatches(countryName: String): String? {

        return countryDataList.find { data -> data.name == countryName }
                ?.twoLetterCountryCode
                ?.uppercase()
    }

    internal data class CountryData(
            @SerializedName("alpha-2") val twoLetterCountryCode: String? = "",
            @SerializedName("country-code") val countryCodeInteger: String? = "",
            @SerializedName("name") val name: String? = ""
    )
}
