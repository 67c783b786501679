package io.cloudx.sdk.internal.httpclient

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import io.cloudx.sdk.internal.CXLogger
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * OkHttp [Dns] that tries an ordered list of [ResolverRung]s and returns the first non-empty
 * answer. Built by [forContext].
 */
class CloudXResilientDns(
    /**
     * Ordered resolver strategies, tried first-to-last. Must not be empty.
     */
    private val rungs: List<ResolverRung>,
) : Dns {

    init {
        // An empty list would make lookup throw without trying any resolver.
        require(rungs.isNotEmpty()) { "CloudXResilientDns needs at least one resolver rung" }
    }

    private val logger = CXLogger.forComponent("CloudXResilientDns")

    override fun lookup(hostname: String): List<InetAddress> {
        var firstFailure: Throwable? = null
        var lastFailure: Throwable? = null

        rungs.forEachIndexed { index, rung ->
            val attempt = resolveCatching { rung.resolver.resolve(hostname) }
            val addrs = attempt.getOrNull()
            // An empty answer without an exception moves on to the next rung but records no
            // failure.
            if (!addrs.isNullOrEmpty()) {
                if (index > 0) logger.i("Resolved $hostname via '${rung.name}' after $index failed rung(s)")
                return addrs
            }
            attempt.exceptionOrNull()?.let {
                // Only the first rung's failure and the earliest failure among later rungs are
                // kept. For example, if system throws UnknownHostException, activeNetwork throws
                // SecurityException and cacheBypass times out, system's exception is rethrown.
                if (index == 0) firstFailure = it else if (lastFailure == null) lastFailure = it
            }
        }

        val first = firstFailure
        // An UnknownHostException from the first rung is rethrown as is.
        if (first is UnknownHostException) throw first
        // Other failures are wrapped in UnknownHostException, the exception OkHttp's Dns contract
        // expects from lookup.
        val rethrow: Throwable? = first ?: lastFailure
        throw UnknownHostException(
            "CloudXResilientDns could not resolve $hostname" +
                (rethrow?.let { ": $it" } ?: " (resolvers returned no addresses)")
        ).apply { rethrow?.let { initCause(it) } }
    }

    companion object {
        /** Wraps [Dns.SYSTEM] as a [HostResolver] (the default system rung). */
        fun systemResolver(): HostResolver = HostResolver { hostname -> Dns.SYSTEM.lookup(hostname) }

        /**
         * Resolves via the active network (`network.getAllByName`) — a path independent from
         * [systemResolver].
         */
        @SuppressLint("MissingPermission")
        fun activeNetworkResolver(appContext: Context): HostResolver = HostResolver { hostname ->
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // With no active network this rung throws, so the chain moves on to the next rung.
            val network = cm?.activeNetwork
                ?: throw UnknownHostException("No active network to resolve $hostname")
            network.getAllByName(hostname).toList()
        }

        /**
         * Builds the default resolver chain for [context]:
         * 1. **system** — [Dns.SYSTEM].
         * 2. **activeNetwork** — `network.getAllByName(host)` on the active network.
         * 3. **cacheBypass** (API 29+) — [CacheBypassHostResolver], a live `DnsResolver` query that
         *    skips the platform resolver's cache.
         */
        fun forContext(context: Context): CloudXResilientDns {
            val appContext = context.applicationContext

            val rungs = buildList {
                add(ResolverRung("system", systemResolver()))
                add(ResolverRung("activeNetwork", activeNetworkResolver(appContext)))
                // DnsResolver (cache-bypass) first appeared in API 29. On older OS the two rungs
                // above are the whole chain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The 2000 ms timeout, below the 5000 ms default, limits how long this last
                    // rung can add to a failed lookup.
                    add(ResolverRung("cacheBypass", CacheBypassHostResolver(timeoutMs = 2000L)))
                }
            }
            return CloudXResilientDns(rungs)
        }
    }
}

/** Runs [block], capturing any exception as a [Result] so callers can cascade to the next resolver. */
internal inline fun <T> resolveCatching(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Exception) {
        Result.failure(e)
    }
