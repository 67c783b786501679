/*
 * Holds received and sent byte counts: total, mobile and Wi-Fi.
 */
package sdk.data.model.traffic

data class TrafficSnapshot(
    val totalRxBytes: Long,
    val totalTxBytes: Long,
    val mobileRxBytes: Long,
    val mobileTxBytes: Long,
    val wifiRxBytes: Long,
    val wifiTxBytes: Long
)
