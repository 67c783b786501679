/*
 * Runs the NTP query for the given hosts on the IO dispatcher and returns its result.
 */
package sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NtpQueryLambda2(private val hosts: List<String>) : suspend () -> SntpResult? {
    override suspend operator fun invoke(): SntpResult? {
        return withContext(Dispatchers.IO, NtpQueryLambda(hosts))
    }
}
