/*
 * Persists a small binary archive header, made of two optional UTF-8 strings and a table of chunk
 * entries, to the start of a file and reads it back. Both write2 and read return an ArchiveReader
 * over an open RandomAccessFile, with the same header size computed from the two string lengths.
 * Both return null on any failure.
 */
package com.ixnedor.sdk.internal

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * On-disk header format:
 *
 *   [1 byte  : version]
 *   [2 bytes : jsonLen (short)][jsonLen bytes : htmlJson]
 *   [2 bytes : mimeLen (short)][mimeLen bytes : mimeType]
 *   [2 bytes : numChunks (short)]
 *   [numChunks * 12 bytes : (offset:int, length:int, buildNr:int)]  ← ChunkEntry
 *
 * All integers are stored by java.nio.ByteBuffer in big-endian (network) order.
 * The header size handed to [ArchiveReader] does not include the chunk table.
 */
object ChunkFileIo {

    private const val VERSION: Byte = 1

    /**
     * Null and empty strings are both written with length 0, so read returns either one as null.
     */
    fun write2(
        file: File,
        htmlJson: String?,
        mimeType: String?,
        chunks: List<ChunkEntry>,
    ): ArchiveReader? = try {
        val jsonBytes = (htmlJson ?: "").toByteArray(Charsets.UTF_8)
        val mimeBytes = (mimeType ?: "").toByteArray(Charsets.UTF_8)
        val numChunks = chunks.size
        // For example, a 10-byte json and a 9-byte mime type give 1 + 12 + 11 + 2 = 26, and three
        // chunks make the buffer 26 + 36 = 62 bytes.
        val headerSize = 1 + (2 + jsonBytes.size) + (2 + mimeBytes.size) + 2

        val buffer = ByteBuffer.allocate(headerSize + numChunks * 12)

        buffer.put(VERSION)
        buffer.putShort(jsonBytes.size.toShort()); buffer.put(jsonBytes)
        buffer.putShort(mimeBytes.size.toShort()); buffer.put(mimeBytes)
        buffer.putShort(numChunks.toShort())
        // Each entry takes 12 bytes, written as offset, length and buildNr, the same order read
        // uses.
        for (e in chunks) { buffer.putInt(e.offset); buffer.putInt(e.length); buffer.putInt(e.buildNr) }
        buffer.flip()
        val fileChannel = RandomAccessFile(file, "rw")
        // Writes from position 0 without truncating, so any bytes past the header stay in the
        // file.
        fileChannel.channel.write(buffer, 0)
        fileChannel.channel.force(false)

        // The channel stays open and goes to the returned ArchiveReader.
        ArchiveReader(htmlJson, mimeType, chunks, fileChannel, headerSize)
    } catch (e: Throwable) { null }

    fun read(file: File): ArchiveReader? = try {
        val fileChannel = RandomAccessFile(file, "rw")
        val channel = fileChannel.channel
        val fileSize = channel.size()
        // Seven bytes is the smallest valid header: a version byte plus three zero lengths.
        if (fileSize < 7L) { fileChannel.close(); return null }

        // Reads the whole file, chunk data included, into one buffer.
        val buffer = ByteBuffer.allocate(fileSize.toInt())
        channel.read(buffer, 0)
        buffer.flip()

        if (buffer.get() != VERSION) { fileChannel.close(); return null }

        // Masking with 0xFFFF reads the short as unsigned, allowing lengths up to 65535.
        val jsonLen = buffer.short.toInt() and 0xFFFF
        if (buffer.remaining() < jsonLen) { fileChannel.close(); return null }
        val htmlJson = if (jsonLen > 0) String(ByteArray(jsonLen).also { buffer.get(it) }, Charsets.UTF_8) else null

        val mimeLen = buffer.short.toInt() and 0xFFFF
        if (buffer.remaining() < mimeLen) { fileChannel.close(); return null }
        val mimeType = if (mimeLen > 0) String(ByteArray(mimeLen).also { buffer.get(it) }, Charsets.UTF_8) else null

        val numChunks = buffer.short.toInt() and 0xFFFF
        if (buffer.remaining() < numChunks * 12) { fileChannel.close(); return null }
        val chunks = ArrayList<ChunkEntry>(numChunks)
        repeat(numChunks) {
            // Arguments are evaluated left to right, so the three reads fill offset, length and
            // buildNr in order.
            chunks.add(ChunkEntry(buffer.int, buffer.int, buffer.int))
        }

        val headerSize = 1 + (2 + jsonLen) + (2 + mimeLen) + 2
        ArchiveReader(htmlJson, mimeType, chunks, fileChannel, headerSize)
    } catch (e: Throwable) { null }
}
