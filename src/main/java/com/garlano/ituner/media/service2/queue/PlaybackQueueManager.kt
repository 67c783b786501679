/*
 * Keeps an ordered list of media ids and a cursor into it, for moving forward and back through a
 * playback queue. Every read and write happens under one lock, so the list, cursor and loop flag
 * change together. setQueue fills the list and places the cursor, and the skip methods move it,
 * wrapping when looping and otherwise stopping at the ends.
 */
package com.garlano.ituner.media.service2.queue

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import kotlin.math.max
import kotlin.math.min

class PlaybackQueueManager {
    private val lock = Any()

    private var loopQueue = false
    /**
     * -1 means there is no current item, and getCurrentPlayable returns null for it.
     */
    private var queueIndex = -1

    private var queue: MutableList<MediaServiceMediaId> = ArrayList()

    fun clearQueue() {
        synchronized(lock) {
            queue.clear()
            queueIndex = -1
        }
    }

    fun getCurrentPlayable(): MediaServiceMediaId? {
        synchronized(lock) {
            val q = queue
            val i = queueIndex
            return if (i in 0..q.lastIndex) q[i] else null
        }
    }

    val hasNext: Boolean
        get() {
            synchronized(lock) {
                val is_empty = queue.isEmpty()

                // With looping on, any non-empty queue always has a next item.
                return !is_empty && (loopQueue || queueIndex < queue.lastIndex)
            }
        }

    val hasPrevious: Boolean
        get() {
            synchronized(lock) {
                val is_empty = queue.isEmpty()

                return !is_empty && (loopQueue || queueIndex > 0)
            }
        }

    fun setQueue(items: List<MediaServiceMediaId>, startPosition: Int = 0, loopQueue: Boolean = false) {
        synchronized(lock) {
            if (items.isNotEmpty()) {
                queue.clear()
                queue.addAll(items)

                queueIndex = if (startPosition in 0..queue.size) startPosition else 0
                this.loopQueue = loopQueue
            } else {
                // JVM monitors are reentrant, so clearQueue can take the same lock again here; it
                // leaves the loop flag as it was.
                clearQueue()
            }
        }
    }

    fun skipToNext(): MediaServiceMediaId? {
        synchronized(lock) {
            return if (queue.isNotEmpty()) {
                queueIndex++

                val size = queue.size

                queueIndex = if (loopQueue) {
                    queueIndex % size
                } else {
                    // Without looping the cursor stays on the last item, so skipping past the end
                    // returns that item again.
                    min(queueIndex, size - 1)
                }

                queue[queueIndex]
            } else null
        }
    }

    fun skipToPrevious(): MediaServiceMediaId? {
        synchronized(lock) {
            return if (queue.isNotEmpty()) {
                queueIndex--

                val size = queue.size

                // Kotlin's % keeps the sign of the dividend, so the extra add and mod are needed:
                // with size 3, cursor 0 becomes -1, and ((-1 % 3) + 3) % 3 gives 2, the last item.
                queueIndex = if (loopQueue) {
                    ((queueIndex % size) + size) % size
                } else {
                    max(queueIndex, 0)
                }

                queue[queueIndex]
            } else null
        }
    }
}
