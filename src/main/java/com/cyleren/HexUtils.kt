/*
 * Converts between byte arrays and lowercase two-digit hex text; hexToBytes reads characters in
 * pairs and throws IllegalArgumentException on odd length or any non-hex character.
 */
package com.cyleren

internal object HexUtils {
    fun bytesToHex(bytes: ByteArray): CharArray =
        bytes.joinToString(separator = "") { it.toUByte().toString(16).padStart(2, '0') }
            .toCharArray()

    fun hexToBytes(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
        return ByteArray(hex.length / 2) { i ->
            val high = hexDigitValue(hex[i * 2]) shl 4
            val low = hexDigitValue(hex[i * 2 + 1])
            (high + low).toByte()
        }
    }

    fun hexDigitValue(c: Char): Int =
        when (c) {
            in '0'..'9' -> c - '0'
            in 'a'..'f' -> c - 'a' + 10
            in 'A'..'F' -> c - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $c")
        }
}
