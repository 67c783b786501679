package sdk.data.model

/**
 * Transport of the active connection as the connectivity collector sees it.
 */
enum class ConnectivityType {
    WIFI,
    MOBILE,
    OTHER,
    NONE,
    UNKNOWN
}
