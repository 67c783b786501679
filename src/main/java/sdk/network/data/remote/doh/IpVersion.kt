/*
 * Lists the two IP address families a DNS lookup can ask for.
 */
package sdk.network.data.remote.doh

enum class IpVersion {
    V4,
    V6
}
