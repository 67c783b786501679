package sdk.network

/**
 * Holds properties of the country.
 *
 * This data class represents country-specific properties such as ISO code.
 *
 * ```text
 * Example Usage:
 * val props = CountryProperties("US")
 * println(props.toString()) // Properties(iso_a2_eh=US)
 * ```
 *
 * @property countryCode The ISO Alpha-2 code of the country.
 */
public data class CountryProperties(
    val countryCode: String
) {
    /**
     * Prints the field as iso_a2_eh, not as countryCode.
     */
    override fun toString(): String {
        return "Properties(iso_a2_eh=$countryCode)"
    }
}
