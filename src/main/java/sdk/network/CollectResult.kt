package sdk.network

/**
 * Why a collector is, or is not, collecting: the value its collect()/start() returns and keeps as its reason.
 */
enum class CollectResult {
    STARTED,
    STOPPED,
    MISSING_PERMISSIONS
}
