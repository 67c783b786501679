/*
 * Holds the URLs to try for one stream, plus its queue position, play flags and timestamps. Each
 * constructor seeds the queue with one URL; nextUrl removes and returns the head, giving null once
 * the queue is empty.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.Date
import java.util.LinkedList
import java.util.Queue

class StreamQueue {
    private var position: Long = 0
    var played = false
    var ready = false
    var createdAt: Date? = null
        private set
    var startedAt: Date? = null
        private set
    var finishedAt: Date? = null
        private set
    private val urlQueue: Queue<URLWrapper> = LinkedList()

    constructor(url: URLWrapper) {
        // The single-URL form marks the entry as having no position with -1.
        position = -1
        urlQueue.add(url)
    }

    constructor(position: Long, url: URLWrapper) {
        this.position = position
        urlQueue.add(url)
    }

    fun isQueueEmpty() = urlQueue.isEmpty()

    fun getPosition() = position

    fun isPlayed() = played

    fun isReady() = ready

    fun hasUrls(): Boolean {
        return !urlQueue.isEmpty()
    }

    fun nextUrl(): URLWrapper? {
        return urlQueue.poll()
    }

    /**
     * Each mark call stamps its time only once; later calls keep the first value.
     */
    fun markStarted() {
        if (startedAt == null)
            startedAt = DateUtils.currentDate()
    }

    fun markFinished() {
        if (finishedAt == null)
            finishedAt = DateUtils.currentDate()
    }

    fun markCreated() {
        if (createdAt == null)
            createdAt = DateUtils.currentDate()
    }
}
