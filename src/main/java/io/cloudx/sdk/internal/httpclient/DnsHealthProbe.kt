package io.cloudx.sdk.internal.httpclient

import android.os.Build
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select

/**
 * Differential sanity check of the system resolver.
 *
 * Compares [systemResolver] against an independent ground-truth [bypassResolver]
 * (a [CacheBypassHostResolver] on API 29+, or `null` below 29, where probing returns
 * [ResolverVerdict.UNKNOWN]). Both lookups run in parallel; if the system resolver answers
 * within [systemBudgetMs] and shares at least one address with the ground truth, the verdict is
 * [ResolverVerdict.HEALTHY]. A slow, failed/empty or disjoint system answer yields a suspect
 * verdict.
 */
internal class DnsHealthProbe(
    private val systemResolver: HostResolver = CloudXResilientDns.systemResolver(),
    private val bypassResolver: HostResolver? = defaultBypassResolver(),
    private val systemBudgetMs: Long = SYSTEM_BUDGET_MS,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {

    /**
     * Returns UNKNOWN without starting any lookup when no ground-truth resolver exists, as on
     * devices below API 29.
     */
    suspend fun probe(hostname: String): ResolverVerdict {
        val bypass = bypassResolver ?: return ResolverVerdict.UNKNOWN

        // Both lookups start before either is awaited, so they run concurrently. Exceptions become
        // Result values, so a throwing resolver turns into an empty answer instead of failing the
        // probe.
        val systemDeferred = scope.async {
            try {
                Result.success(systemResolver.resolve(hostname))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
        val bypassDeferred = scope.async {
            try {
                Result.success(bypass.resolve(hostname))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

        // The ground truth is awaited with no time limit. The system budget only starts after it
        // returns, so the system lookup gets the bypass time plus systemBudgetMs.
        val bypassAddresses = bypassDeferred.await().getOrNull().orEmpty()
        if (bypassAddresses.isEmpty()) {
            // Ground truth itself failed -- the host may genuinely be unresolvable right now.
            // Be conservative: report no verdict rather than suggesting extra DNS work.
            systemDeferred.cancel()
            return ResolverVerdict.UNKNOWN
        }

        val budgetDeferred = scope.async { delay(systemBudgetMs) }
        // Whichever finishes first wins. A null result means the budget ran out before the system
        // answered.
        val systemResult = select<Result<List<InetAddress>>?> {
            systemDeferred.onAwait { it }
            budgetDeferred.onJoin { null }
        }
        // Stops the timer so it does not stay in the long-lived scope after a fast system answer.
        budgetDeferred.cancel()

        if (systemResult == null) {
            // Slow past budget; ground truth resolved fine, so this is worth hedging.
            systemDeferred.cancel()
            return ResolverVerdict.SUSPECT_SLOW
        }

        val systemAddresses = systemResult.getOrNull().orEmpty()
        if (systemAddresses.isEmpty()) {
            // System lookup failed or came back empty while ground truth has addresses.
            return ResolverVerdict.SUSPECT_FAILED
        }

        // One shared address is enough. For example, system [A, B] and ground truth [B, C] gives
        // HEALTHY.
        val overlapping = systemAddresses.any { it in bypassAddresses }
        return if (overlapping) ResolverVerdict.HEALTHY else ResolverVerdict.SUSPECT_DISJOINT
    }

    companion object {
        private const val SYSTEM_BUDGET_MS = 1500L

        // The cache-bypass ground truth needs API 29+.
        fun defaultBypassResolver(): HostResolver? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> CacheBypassHostResolver()
            else -> null
        }
    }
}
