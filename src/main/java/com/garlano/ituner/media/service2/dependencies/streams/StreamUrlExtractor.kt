package com.garlano.ituner.media.service2.dependencies.streams

import com.garlano.mytuner.dataprovider.db.objects.StreamQueue

/**
 * Drains the queue: every URL is removed, and those without a single URL are dropped, so the
 * result may be empty.
 */
object StreamUrlExtractor {
    fun extract(queue: StreamQueue): List<String> {
        val availableStreams = ArrayList<String>()
        while (queue.hasUrls()) {
            queue.nextUrl()?.singleURL?.let { availableStreams.add(it) }
        }
        return availableStreams
    }
}
