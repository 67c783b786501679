package sdk.network

/**
 * Polygon geometry.
 */
private data class PolygonGeometry(
    override val coordinates: ArrayList<ArrayList<Double>>
) : TypedRequest("Polygon")
