/*
 * Describes a network by IP, ASN and country; asn defaults to 0, the other fields to null.
 */
package sdk.data.model.network

data class NetworkInfo(
    val ipAddress: String? = null,
    val asn: Long = 0,
    val asName: String? = null,
    val countryCode: String? = null,
)
