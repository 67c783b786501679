package io.ipinfo.device.models

import io.ipinfo.device.utils.buildQueryString

// RequestParams holds the device-specific information sent as query parameters.
data class RequestParams(
    /** Unique device ID. */
    var deviceId: String = "",

    /** Language of the device, or empty if unavailable. */
    var language: String = "",

    /** Timezone ID of the device (e.g. "Europe/Berlin"). */
    var timezone: String = "",

    /** Mobile Network Code of the current network operator, or empty if unavailable. */
    var mnc: String = "",

    /** Mobile Country Code of the current network operator, or empty if unavailable. */
    var mcc: String = "",

    /** Country code of the device's country. */
    var cc: String = "",

    /** Carrier or network operator name, or empty if unavailable. */
    var cn: String = "",

    /** Cell tower ID (CID), or null when cell ID is unavailable. */
    var cellId: Int? = null,

    /** Tracking Area Code (TAC), or null when TAC is unavailable. */
    var tac: Int? = null,

    /** Device manufacturer and model. */
    var model: String = "",

    /** Android operating system version (e.g. "14"). */
    var os: String = "",

    /** Advertising ID, or empty if unavailable. */
    var adid: String = "",

    /** Hash value, or empty if unavailable. */
    var hash: String = "",

    /** Mobile Country Code of the inserted SIM, or null when unavailable. */
    var simMobileCountryCode: String? = null,

    /** Mobile Network Code of the inserted SIM, or null when unavailable. */
    var simMobileNetworkCode: String? = null,

    /** Whether the device is currently roaming, or null when unavailable. */
    var roaming: Boolean? = null,

    /** Whether the active SIM is an eSIM, or null when unavailable. */
    var esim: Boolean? = null,
) {

    /**
     * Converts the parameters to a URL query string.
     *
     * Non-null values from [simMobileCountryCode], [simMobileNetworkCode], [roaming],
     * [esim], [cellId], and [tac] are included when present.
     * [roaming] and [esim] are encoded as "0" or "1".
     */
    override fun toString(): String {
        // These nine keys are always sent, even when empty. "os" always carries the "Android "
        // prefix, so an empty os still sends "Android ". hash is not sent, and deviceId goes to
        // buildQueryString separately.
        val query = mutableMapOf(
            "language" to language,
            "timezone" to timezone,
            "mnc" to mnc,
            "mcc" to mcc,
            "cc" to cc,
            "cn" to cn,
            "model" to model,
            "adid" to adid,
            "os" to "Android $os",
        )

        // Optional keys are added only when non-null, so a missing value drops the key rather than
        // sending an empty string. A cellId or tac of 0 is still sent as "0".
        cellId?.let { query["cell_id"] = it.toString() }
        tac?.let { query["tac"] = it.toString() }
        // Booleans are encoded as digits. For example, roaming=true with esim=false gives r=1 and
        // e=0.
        roaming?.let { query["r"] = if (it) "1" else "0" }
        simMobileCountryCode?.let { query["sim_mcc"] = it }
        simMobileNetworkCode?.let { query["sim_mnc"] = it }
        esim?.let { query["e"] = if (it) "1" else "0" }

        return buildQueryString(query, deviceId)
    }
}
