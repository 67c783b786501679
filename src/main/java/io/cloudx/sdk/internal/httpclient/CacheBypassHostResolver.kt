package io.cloudx.sdk.internal.httpclient

import android.net.DnsResolver
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * API 29+ host resolver that always performs a **live DNS query** via [DnsResolver], neither
 * reading from nor storing into the platform resolver's answer cache.
 *
 * Returns the full address list of the answer, or throws [UnknownHostException] on error,
 * timeout or an empty answer.
 *
 * The resolver only exists on API 29+, so call sites must be SDK_INT-gated.
 */
@RequiresApi(Build.VERSION_CODES.Q)
internal class CacheBypassHostResolver(
    private val timeoutMs: Long = 5000L,
) : HostResolver {

    override fun resolve(hostname: String): List<InetAddress> {
        val latch = CountDownLatch(1)
        val answers = AtomicReference<List<InetAddress>>()
        val notFoundRcode = AtomicReference<Int?>()
        val failure = AtomicReference<Throwable?>()
        val cancellationSignal = CancellationSignal()

        // A null network means the default network. The executor runs callbacks inline on the
        // thread that delivers them.
        DnsResolver.getInstance().query(
            null,
            hostname,
            DnsResolver.FLAG_NO_CACHE_LOOKUP or DnsResolver.FLAG_NO_CACHE_STORE,
            { runnable -> runnable.run() },
            cancellationSignal,
            object : DnsResolver.Callback<List<InetAddress>> {
                override fun onAnswer(addresses: List<InetAddress>, rcode: Int) {
                    answers.set(addresses)
                    // An empty answer still sets answers. The rcode is recorded only so the error
                    // message below can report it.
                    if (addresses.isEmpty()) notFoundRcode.set(rcode)
                    latch.countDown()
                }

                override fun onError(error: DnsResolver.DnsException) {
                    failure.set(error)
                    latch.countDown()
                }
            }
        )

        // If the wait is interrupted or times out, the query is cancelled. On interrupt, the
        // thread's interrupt flag is restored before throwing.
        val timedOut = try {
            !latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            cancellationSignal.cancel()
            throw UnknownHostException("Cache-bypass DNS interrupted for $hostname").apply {
                initCause(e)
            }
        }

        if (timedOut) {
            cancellationSignal.cancel()
            throw UnknownHostException("Cache-bypass DNS timed out after ${timeoutMs}ms for $hostname")
        }

        val result = answers.get()
        if (!result.isNullOrEmpty()) return result

        val error = failure.get()
        // The message detail is chosen in this order: the DnsException, then the rcode of an empty
        // answer, then a plain note.
        val detail = error?.let { ": $it" } ?: notFoundRcode.get()?.let { " (empty answer, rcode=$it)" } ?: " (empty answer)"
        return throw UnknownHostException("Cache-bypass DNS could not resolve $hostname$detail")
            .apply { error?.let { initCause(it) } }
    }
}
