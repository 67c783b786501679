/*
 * Buffers strings through a coroutine actor and returns all those gathered since the last flush.
 * Callers send a TextItem to queue for each string. flush sends a ReplyItem that carries a
 * CompletableDeferred, and the actor completes it with the buffered texts and then empties the
 * buffer. The actor takes items one at a time in channel order, so a flush returns exactly the
 * texts received before it.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

internal class ResultQueue(scope: CoroutineScope) {

    sealed class QueueItem

    class TextItem(val text: String) : QueueItem()

    class ReplyItem(val deferred: CompletableDeferred<List<String>>) : QueueItem()

    // Collects texts until a reply is requested, then hands them over and starts again
    val queue: SendChannel<QueueItem> =
        scope.actor {
            val results = mutableListOf<String>()
            for (item in channel) {
                when (item) {
                    is TextItem -> {
                        results.add(item.text)
                    }
                    is ReplyItem -> {
                        // The list is copied first, so clearing the buffer on the next line leaves
                        // the caller's list intact.
                        item.deferred.complete(results.toList())
                        results.clear()
                    }
                }
            }
        }

    suspend fun flush(): List<String> = CompletableDeferred<List<String>>().let {
        queue.send(ReplyItem(it))
        it.await()
    }
}
