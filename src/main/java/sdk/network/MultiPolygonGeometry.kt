/*
 * MultiPolygon request geometry whose coordinates nest polygons, rings, points and numeric values.
 */
package sdk.network

data class MultiPolygonGeometry(
    val coordinates: ArrayList<List<List<List<Double>>>>,
) : TypedRequest("MultiPolygon")
