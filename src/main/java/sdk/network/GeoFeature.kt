/*
 * Holds one GeoJSON feature whose hash and text form include the fixed type "Feature".
 */
package sdk.network

/** GeoJSON feature; its type is always "Feature". */
data class GeoFeature(
    val properties: CountryProperties,
    val geometry: TypedRequest,
    val bounds: List<Any>
) {
    override fun hashCode(): Int {
        // The constant seed adds the same amount to every hash, so equal features still hash
        // equal.
        var result = "Feature".hashCode()
        result = 31 * result + properties.hashCode()
        result = 31 * result + geometry.hashCode()
        result = 31 * result + bounds.hashCode()
        return result
    }

    override fun toString(): String =
        "Feature(type=Feature, properties=$properties, geometry=$geometry, bounds=$bounds)"
}
