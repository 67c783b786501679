package sdk.network

/**
 * Summary of a page load.
 *
 * The core timing/URL fields are required. Navigation metadata may be absent;
 * the secondary constructor then sets the navigation timings to `-1` (ms),
 * [navTransferSizeBytes] to `0` and [navProtocol] to an empty string.
 */
data class LoadResult2(
    val finalUrl: String,
    val navigationStartMs: Long,
    val pageLoadTimeMs: Long,
    /** Whether the page load completed. */
    val completed: Boolean,
    val resources: List<Any?>,
    // --- Navigation timing metadata ---
    val navDnsMs: Long,
    val navConnInitMs: Long,
    val navTcpMs: Long,
    val navTlsMs: Long,
    val navTtfbMs: Long,
    val navServiceAccessMs: Long,
    val navTransferSizeBytes: Long,
    val navProtocol: String,
    val errorCode: Int,
    val error: String?
) {
    /**
     * Used when navigation timing is missing. Here -1 marks a timing as unknown, which keeps it
     * distinct from a real 0 ms phase.
     */
    constructor(
        finalUrl: String,
        navigationStartMs: Long,
        pageLoadTimeMs: Long,
        completed: Boolean,
        resources: List<Any?>,
        errorCode: Int,
        error: String?
    ) : this(
        finalUrl,
        navigationStartMs,
        pageLoadTimeMs,
        completed,
        resources,
        -1L,
        -1L,
        -1L,
        -1L,
        -1L,
        -1L,
        0L,
        "",
        errorCode,
        error
    )

    /**
     * The output is labelled LoadResult, not LoadResult2, and lists every property in declaration
     * order.
     */
    override fun toString(): String {
        return "LoadResult(finalUrl=$finalUrl, navigationStartMs=$navigationStartMs, pageLoadTimeMs=$pageLoadTimeMs, completed=$completed" +
            ", resources=$resources, navDnsMs=$navDnsMs, navConnInitMs=$navConnInitMs, navTcpMs=$navTcpMs, navTlsMs=" +
            "$navTlsMs, navTtfbMs=$navTtfbMs, navServiceAccessMs=$navServiceAccessMs, navTransferSizeBytes=$navTransferSizeBytes" +
            ", navProtocol=$navProtocol, errorCode=$errorCode, error=$error)"
    }
}
