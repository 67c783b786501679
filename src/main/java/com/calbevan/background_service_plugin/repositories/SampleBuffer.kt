/*
 * Holds pending Sample records in one process-wide FIFO queue and persists them as one JSON object
 * per line: load appends from a file, save writes everything out, and drain hands out batches.
 */
package com.calbevan.background_service_plugin.repositories

import com.calbevan.background_service_plugin.data.Sample
import com.calbevan.background_service_plugin.util.CellDetailDeserializer
import com.calbevan.celldata.model.CellDetail
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

object SampleBuffer {
    private val queue = ConcurrentLinkedQueue<Sample>()
    /**
     * Keeps load, save and drain from interleaving; size reads without it.
     */
    private val lock = Any()
    private val gson: Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapter(CellDetail::class.java, CellDetailDeserializer())
        .create()

    fun enqueue(sample: Sample) { synchronized(lock) { queue.add(sample) } }
    fun enqueueAll(samples: List<Sample>) { synchronized(lock) { queue.addAll(samples) } }

    fun load(filePath: String){
        synchronized(lock){
            val file = File(filePath)
            if (!file.exists()) return
            try {
                file.bufferedReader().use { reader ->
                    reader.forEachLine { line ->
                        if (line.isNotBlank()) {
                            queue.add(gson.fromJson(line, Sample::class.java))
                        }
                    }
                }
                // The file is deleted only after every line parses; on failure it stays, while
                // lines already parsed remain queued.
                file.delete()
            } catch (e: Exception) {
                // Load failures are ignored; the file is kept
            }
        }
    }

    fun drain(count: Int): List<Sample> = synchronized(lock){
        buildList {
            repeat(count){
                // Stops once the queue empties, so fewer than count may return.
                queue.poll()?.let(::add) ?: return@buildList
            }
        }
    }

    fun save(filePath: String){
        synchronized(lock){
            try {
                File(filePath).bufferedWriter().use { writer ->
                    queue.forEach { sample ->
                        gson.toJson(sample,Sample::class.java,writer)
                        writer.newLine()
                    }
                }
                // The queue is cleared only after a complete write; a failed write keeps every
                // sample and deletes the partial file.
                queue.clear()
            } catch (e: Exception) {
                File(filePath).delete()
            }
        }
    }


    fun size(): Int = queue.size

}
