/*
 * Checks internet reachability in the background by resolving two public host names in parallel,
 * and keeps the outcome in an atomic flag. verify launches an IO coroutine. If the app reports a
 * network connection, reachRemote races the two lookups under one time limit, and whichever
 * finishes first decides the result. A disabled network, an exception or a timeout all store
 * false. isReachable returns the last stored value.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

import android.content.Context
import com.garlano.ituner.MyApplication
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class ReachabilityVerifierImpl(private val context: Context) : ReachabilityVerifier {

    /**
     * Starts false, so isReachable reports unreachable until a verify run completes. It is atomic
     * because an IO thread writes it while callers on any thread read it.
     */
    private val reachable = AtomicBoolean(false)

    override fun verify(listener: ReachabilityListener) {
        // verify returns at once; this scope is not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val isReachable = try {
                if (isReachabilityEnabled()) {
                    reachRemote()
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }

            reachable.set(isReachable)

            withContext(Dispatchers.Main) {
            }
        }
    }

    override fun isReachable(): Boolean {
        return reachable.get()
    }

    private fun isReachabilityEnabled(): Boolean {
        return MyApplication.getInstance().isNetworkConnected()
    }

    private suspend fun reachRemote(): Boolean {
        // The 5000 ms limit covers both lookups together.
        return withTimeoutOrNull(5000L) {
            coroutineScope {
                val deferredGoogle = async { reachGoogle() }
                val deferredBaidu = async { reachBaidu() }

                // Whichever lookup finishes first decides the result
                val result = select<Boolean> {
                    deferredGoogle.onAwait { it }
                    deferredBaidu.onAwait { it }
                }

                // Cancels the slower lookup so the scope does not wait for it.
                deferredGoogle.cancel()
                deferredBaidu.cancel()

                result
            }
        } ?: false // Return false if the operation times out
    }

    private suspend fun reachGoogle(): Boolean = withContext(Dispatchers.IO) {
        try {
            // A failed resolution throws, and the catch turns it into false.
            val address = InetAddress.getByName("google.com")
            address.hostName.isNotEmpty()
        } catch (e: Exception) {
            Timber.d(e.javaClass.simpleName + ": " + e.message)
            false
        }
    }

    private suspend fun reachBaidu(): Boolean = withContext(Dispatchers.IO) {
        try {
            val address = InetAddress.getByName("baidu.com")
            address.hostName.isNotEmpty()
        } catch (e: Exception) {
            Timber.d(e.javaClass.simpleName + ": " + e.message)
            false
        }
    }
}
