/*
 * Holds one parsed ping reply: responding address, which may be null, and response time.
 */
package sdk.network

data class ParsedPingLine(val ipAddress: String?, val responseTimeMs: Double)
