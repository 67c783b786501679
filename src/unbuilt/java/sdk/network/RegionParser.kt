/*
 * Parses a GeoJSON FeatureCollection string into GeoFeature objects. Each carries the iso_a2_eh
 * country code, its Polygon or MultiPolygon rings and a bounding box. parseRings turns a JSON
 * array of rings into nested lists of [lng, lat] pairs and serves both geometry types. Missing
 * keys or wrong value types make org.json throw JSONException, which reaches the caller.
 */
package sdk.network

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

object RegionParser {

    /**
     * Each position keeps only its first two numbers, longitude then latitude, and any further
     * value such as altitude is dropped. An empty array gives an empty list.
     */
    private fun parseRings(jaRings: JSONArray): MutableList<List<List<Double>>> {
        val rings = mutableListOf<List<List<Double>>>()
        for (j in 0 until jaRings.length()) {
            val ring = mutableListOf<List<Double>>()
            val jaRing = jaRings.getJSONArray(j)
            for (k in 0 until jaRing.length()) {
                val lng = jaRing.getJSONArray(k).getDouble(0)
                val lat = jaRing.getJSONArray(k).getDouble(1)
                ring.add(listOf(lng, lat))
            }
            rings.add(ring)
        }
        return rings
    }

    fun parseFeatures(jsonString: String): FeatureCollection {
        // Trimming removes surrounding whitespace so that a padded string still parses as a JSON
        // object.
        val root = JSONObject(jsonString.trim())
        val features = root.getJSONArray("features")
        val parsedFeatures = mutableListOf<GeoFeature>()
        for (i in 0 until features.length()) {
            val featureObj = features.getJSONObject(i)
            val propsObj = featureObj.getJSONObject("properties")
            val props = CountryProperties(propsObj.getString("iso_a2_eh"))
            val geomObj = featureObj.getJSONObject("geometry")
            val type = geomObj.getString("type")
            // Anything that is not a Polygon is read as a MultiPolygon
            val geometry: PolygonMultiPolygonGeo =
                if (type == "Polygon") {
                    val jaCoordinates = geomObj.getJSONArray("coordinates")
                    val rings = parseRings(jaCoordinates)
                    PolygonGeometry(rings)
                } else {
                    val jaCoordinates = geomObj.getJSONArray("coordinates")
                    val polygons = mutableListOf<List<List<List<Double>>>>()
                    for (j in 0 until jaCoordinates.length()) {
                        val jaRings = jaCoordinates.getJSONArray(j)
                        val rings = parseRings(jaRings)
                        polygons.add(rings)
                    }
                    MultiPolygonGeometry(polygons)
                }
            // The bounds start at the extremes so that the first coordinate replaces them.
            // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double,
            // not the most negative one.
            var minLng = Double.MAX_VALUE
            var minLat = Double.MAX_VALUE
            var maxLng = -Double.MAX_VALUE
            var maxLat = -Double.MAX_VALUE
            // A Polygon is wrapped in a one-element list so that both shapes iterate as a list of
            // polygons.
            val rings = when (geometry) {
                is PolygonGeometry -> listOf(geometry.coordinates)
                is MultiPolygonGeometry -> geometry.coordinates
                else -> emptyList()
            }
            for (polygon in rings) {
                for (ring in polygon) {
                    for (coord in ring) {
                        val lng = coord[0]
                        val lat = coord[1]
                        minLng = min(minLng, lng)
                        minLat = min(minLat, lat)
                        maxLng = max(maxLng, lng)
                        maxLat = max(maxLat, lat)
                    }
                }
            }
            // If no coordinate was seen, minLng is still MAX_VALUE and the box is empty. Otherwise
            // it is [minLng, minLat, maxLng, maxLat]; for example, points (2,5) and (-1,7) give
            // [-1, 5, 2, 7].
            val bbox = if (minLng != Double.MAX_VALUE) listOf(
                minLng,
                minLat,
                maxLng,
                maxLat
            ) else emptyList()
            parsedFeatures.add(GeoFeature(props, geometry, bbox))
        }
        // The root's own type string is passed through without checking it.
        return FeatureCollection(root.getString("type"), parsedFeatures)
    }
}
