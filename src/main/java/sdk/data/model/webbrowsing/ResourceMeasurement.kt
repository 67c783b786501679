package sdk.data.model.webbrowsing

/**
 * Measurements for a single resource loaded during page navigation.
 */
data class ResourceMeasurement(
    val url: String,
    val resourceType: ResourceType,
    val httpStatusCode: Int = -1,
    val transferSizeBytes: Long = 0L,
    /** Time at which the resource request started */
    val requestStartMs: Long = 0L,
    /** Time at which the resource response ended */
    val responseEndMs: Long = 0L,
    /** Time to first byte for this resource */
    val ttfbMs: Long = -1L,
    /** MIME type of the resource */
    val mimeType: String = "",
    val servedFromCache: Boolean = false
)
