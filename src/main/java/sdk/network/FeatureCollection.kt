/*
 * Holds a list of GeoFeature items under a type label.
 */
package sdk.network

data class FeatureCollection(
    val type: String,
    val features: ArrayList<GeoFeature>
)
