/*
 * Tracks whether the internet can be reached by combining the app's connectivity flag with a race
 * of DNS lookups for two hosts. refresh runs the check on a background coroutine and stores the
 * outcome in an atomic flag, which isReachable reads without waiting.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

import android.content.Context
import com.garlano.ituner.AppApplication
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

class NetworkReachability
    (private val context: Context) : Reachability {
    // Starts false, so callers see unreachable until the first refresh completes.
    private val reachable: AtomicBoolean = AtomicBoolean(false)

    override fun refresh(callbacks: AdRequestBuilderHelper?) {
        CoroutineScope(Dispatchers.Default).launch {
            // No connectivity or any exception yields false, so the lookups run only when the app
            // reports a connection.
            val isReachable = try { if (isNetworkAvailable()) raceHosts() else false } catch (e: Exception) { false }
            reachable.set(isReachable)
            withContext(Dispatchers.Main) {}
        }
    }

    override fun isReachable(): Boolean = reachable.get()

    fun isNetworkAvailable(): Boolean = AppApplication.currentInstance().isNetworkConnected

    suspend fun pingBaidu(): Boolean = withContext(Dispatchers.Default) {
        try { InetAddress.getByName("baidu.com").hostName.isNotEmpty() }
        catch (e: Exception) { Timber.d(e.message); false }
    }

    suspend fun pingGoogle(): Boolean = withContext(Dispatchers.Default) {
        try { InetAddress.getByName("google.com").hostName.isNotEmpty() }
        catch (e: Exception) { Timber.d(e.message); false }
    }

    // The first host lookup to finish decides the result; both give up after 5 seconds.
    suspend fun raceHosts(): Boolean { return withTimeoutOrNull(5000) { coroutineScope {
        val googleDeferred = async { pingGoogle() }
        val baiduDeferred = async { pingBaidu() }
        // Takes whichever lookup completes first, even a quick false from a failed lookup while
        // the other is still pending.
        val result = select<Boolean> { googleDeferred.onAwait { it }; baiduDeferred.onAwait { it } }
        // Cancelling the loser lets coroutineScope return without waiting for it.
        googleDeferred.cancel(); baiduDeferred.cancel(); result
    } } ?: false }
}
