/*
 * Walks a queue of stream queues and hands out one playable stream per call, expanding playlist
 * URIs through the injected parser. Each queue's URIs go into a FIFO pool, and direct streams
 * found while parsing go onto a stack that is popped before the pool is read again. prepare2 must
 * run before loadNextStream2, and selection state is guarded by one lock object.
 */
package com.garlano.ituner.media.service2.dependencies.streams

import com.garlano.ituner.media.service2.dependencies.streams.parser.ParseResult
import com.garlano.ituner.media.service2.dependencies.streams.parser.StreamParser
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import java.util.LinkedList
import java.util.Queue
import java.util.Stack

class StreamSelectorImpl(private val parser: StreamParser) : StreamSelector {

    /**
     * Null until prepare2 runs, which loadNextStream2 treats as a missing prepare.
     */
    private var pendingPlaylists: Queue<StreamQueue>? = null
    private var currentPlaylist: StreamQueue? = null
    /**
     * Nested playlist URIs are appended to the tail, so expansion of the current queue is
     * breadth-first.
     */
    private var pendingUris: Queue<String>? = null
    /**
     * Stack.addAll keeps list order, so pop returns the last direct stream of a parse result
     * first.
     */
    private var streamStack: Stack<String>? = null

    private var started: Boolean = false
    private val lock: Any = Any()

    @Synchronized
    override fun prepare2(wrappers: List<StreamQueue>) {
        synchronized(lock) {
            // The list is copied, so later changes to the caller's list don't affect selection.
            pendingPlaylists = LinkedList(wrappers)
            started = false
            currentPlaylist = null
            pendingUris = null
            streamStack = null
        }
    }

    override fun loadNextStream2(onSelectorEvent: StreamSelector.SelectionListener): StreamSelector.SelectionResult {
        synchronized(lock) {
            if (pendingPlaylists == null) {
                throw RuntimeException("Stream selector was not initialized - call prepare() before loadNextStream()")
            }

            if (!started) {
                started = true
                onSelectorEvent.onSelectionStarted()
            }

            // First, try to return a candidate from the last stack if possible.
            streamStack?.let {
                if (!it.empty()) {
                    return StreamSelector.SelectionResult.Success(
                        selectedStream = it.pop(),
                        owner = currentPlaylist!!
                    )
                }
            }

            // Stack was empty, keep walking through the current URI pool
            if (pendingUris != null) {
                resolveNextStream(onSelectorEvent)?.let {
                    return it
                }
            }

            // We exhausted this playlist. Try to advance and repeat
            var extractedResult: StreamSelector.SelectionResult? = null
            // Each pass gives the next queue a fresh pool and stack. A queue that yields nothing
            // is reported exhausted by resolveNextStream, and the loop moves on.
            while (pendingPlaylists!!.isNotEmpty()) {
                currentPlaylist = pendingPlaylists!!.poll()
                onSelectorEvent.onPlaylistSelected(currentPlaylist!!)

                pendingUris = LinkedList(StreamUrlExtractor.extract(currentPlaylist!!))
                streamStack = Stack()

                extractedResult = resolveNextStream(onSelectorEvent)
                if (extractedResult != null) {
                    return extractedResult // Only exit the loop if we got a valid URL
                }
            }

            return if (extractedResult != null) {
                extractedResult
            } else {
                StreamSelector.SelectionResult.Error
            }
        }
    }

    /**
     * Drains the pool until one stream is found: a parsed playlist queues its nested URIs and
     * stacks its direct streams, a non-playlist URI is returned as is, and a failed parse is
     * dropped. Once the pool is empty it reports the current queue exhausted and returns null;
     * pendingUris, streamStack and currentPlaylist must already be set.
     */
    fun resolveNextStream(onSelectorEvent: StreamSelector.SelectionListener): StreamSelector.SelectionResult? {
        while (pendingUris!!.isNotEmpty()) {
            val stream = pendingUris!!.poll()!!

            when (val result = parser.parse(stream)) {
                is ParseResult.Success -> {
                    pendingUris!!.addAll(result.playlistStreams)
                    streamStack!!.addAll(result.directStreams)

                    if (!streamStack!!.empty()) {
                        return StreamSelector.SelectionResult.Success(
                            selectedStream = streamStack!!.pop(),
                            owner = currentPlaylist!!
                        )
                    }
                }
                is ParseResult.Error -> {
                    // no-op, continue and try the URI pool
                }
                is ParseResult.Skipped -> {
                    // The URL was not a playlist, return it and call it a day
                    return StreamSelector.SelectionResult.Success(
                        selectedStream = result.skippedStream,
                        owner = currentPlaylist!!
                    )
                }
            }
        }

        onSelectorEvent.onPlaylistExhausted(currentPlaylist!!)
        return null
    }
}
