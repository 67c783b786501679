package sdk.network

/** Raw HTTP response: status code and body. */
private data class RawHttpResponse(
    val statusCode: Int,
    val body: String?
)
