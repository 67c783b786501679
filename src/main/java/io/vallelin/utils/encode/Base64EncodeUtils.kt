@file:JvmName("Base64EncodeUtils")

package io.vallelin.utils.encode

import android.util.Base64


/**
 * Converts the @receiver to a base64 encoded string.
 *
 * @param [flags] optional - default is [Base64.NO_WRAP]
 * @return the base64 encoded string
 */
fun String.encodeToBase64(flags: Int = Base64.NO_WRAP): String {
    // The string is encoded as UTF-8 bytes, so the output does not depend on the device's default
    // charset. Example: "hi" encodes to "aGk=".
    return Base64.encodeToString(toByteArray(Charsets.UTF_8), flags)
}


/**
 * Converts a byte array to base64 encoded string.
 *
 * @param [flags] optional - default is [Base64.NO_WRAP]
 * @return the base64 encoded string
 */
fun ByteArray.encodeToBase64(flags: Int = Base64.NO_WRAP): String {
    return Base64.encodeToString(this, flags)
}


/**
 * Decodes the base64 @receiver to a byte array.
 *
 * @param [flags] optional - default is [Base64.NO_WRAP]
 * @return the decoded bytes
 */
fun String.decodeBase64(flags: Int = Base64.NO_WRAP): ByteArray {
    // Flags must be compatible with those used to encode. Malformed input throws
    // IllegalArgumentException.
    return Base64.decode(toByteArray(Charsets.UTF_8), flags)
}
