/**
 * From gzip to String and vice versa.
 */
@file:JvmName("XGzipHelper")

package io.vallelin.locs.utils

import io.vallelin.locs.common.utils.decodeBase64
import io.vallelin.locs.common.utils.encodeToBase64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Inflates the gzip bytes and reads all of the result as UTF-8 text; malformed or truncated input
 * surfaces as IOException.
 */
@Throws(IOException::class)
fun gunzip(content: ByteArray): String {
  return GZIPInputStream(ByteArrayInputStream(content))
      .bufferedReader(charset = Charsets.UTF_8).use { it.readText() }
}

@Throws(IOException::class)
fun gunzipFromBase64String(base64String: String) = gunzip(base64String.decodeBase64())

@Throws(IOException::class)
fun gzip(content: String): ByteArray {
  val bos = ByteArrayOutputStream()
  // Closing the writer in use flushes it and writes the gzip trailer, so bos must only be read
  // after this line.
  GZIPOutputStream(bos).bufferedWriter(charset = Charsets.UTF_8).use { it.write(content) }
  return bos.toByteArray()
}

/**
 * Pairs with gunzipFromBase64String for a text-safe round trip.
 */
@Throws(IOException::class)
fun gzipAsBase64String(content: String): String = gzip(content).encodeToBase64()
