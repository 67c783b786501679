/*
 * Declares the two Retrofit GET calls of the lookup service. One looks up the caller's own
 * address, and the other looks up a given IP. Each sends optional device, connection and location
 * details as headers and returns the decoded IPInfo wrapped in a Response.
 */
package io.ipinfo.device.network

import io.ipinfo.device.models.IPInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface IpInfoApi {
  /**
   * Non-ASCII values are allowed in the detail headers, so Retrofit does not reject them. The
   * Cloudflare trace header lacks that flag, and Retrofit omits any header whose value is null.
   */
  @GET("/json")
  suspend fun getIpInfo(
    @Header("user-agent", allowUnsafeNonAsciiValues = true) userAgent: String,
    @Header("x-device-details", allowUnsafeNonAsciiValues = true) deviceDetails: String?,
    @Header("x-conn-details", allowUnsafeNonAsciiValues = true) connectionDetails: String?,
    @Header("x-loc-details", allowUnsafeNonAsciiValues = true) locationDetails: String?,
    @Header("x-cloudflare") cloudflareTrace: String?,
  ): Response<IPInfo?>

  /**
   * The IP is put into the path and percent-encoded. The headers default to null, so callers can
   * pass only userAgent and ip.
   */
  @GET("/{IP}/json")
  suspend fun getIPInfoByIPAddress(
    @Header("user-agent", allowUnsafeNonAsciiValues = true) userAgent: String,
    @Header("x-device-details", allowUnsafeNonAsciiValues = true) deviceDetails: String? = null,
    @Header("x-conn-details", allowUnsafeNonAsciiValues = true) connectionDetails: String? = null,
    @Header("x-loc-details", allowUnsafeNonAsciiValues = true) locationDetails: String? = null,
    @Header("x-traceroute", allowUnsafeNonAsciiValues = true) traceroute: String? = null,
    @Path("IP") ip: String,
  ): Response<IPInfo?>
}
