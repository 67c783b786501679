package io.ipinfo.device.utils

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * Utility for generating SHA-1 hashes and managing hex encoding.
 */
object HashUtils {
    /**
     * Generates a SHA-1 hex hash of the input string.
     */
    fun sha1(str: String): String {
        val digest = MessageDigest.getInstance("SHA-1")
        // ISO-8859-1 gives one byte per char, so str.length matches the byte count; other
        // characters encode as '?'.
        val bytes = str.toByteArray(StandardCharsets.ISO_8859_1)
        digest.update(bytes, 0, str.length)
        return toHex(digest.digest())
    }

    /**
     * Converts a byte array to a hex string.
     */
    fun toHex(data: ByteArray): String {
        val hexChars = StringBuilder()
        for (b in data) {
            // High nibble first; masking with 0x0F drops sign extension, so byte -1 gives 15, 15
            // and prints "ff".
            val halfBytes = listOf((b.toInt() ushr 4) and 0x0F, b.toInt() and 0x0F)
            for (i in halfBytes) {
                val appendChar = if (i <= 9) ('0'.code + i) else ('a'.code + (i - 10))
                hexChars.append(appendChar.toChar())
            }
        }
        return hexChars.toString()
    }

    /**
     * Generates a prefix of the SHA-1 hash.
     */
    fun sha1Prefix(text: String, length: Int): String {
        // The SHA-1 hex string is 40 characters; a larger length throws.
        return sha1(text).substring(0, length)
    }
}
