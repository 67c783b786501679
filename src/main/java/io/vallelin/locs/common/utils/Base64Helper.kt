@file:JvmName("Base64Helper")

package io.vallelin.locs.common.utils

import android.util.Base64

/**
 * String extension to encode to Base64
 *
 * flag options
 * 0 (A default VALUE)
 * 1 (NO_PADDING)
 * 2 (NO_WRAP)
 * 3 (NO_PADDING or NO_WRAP)
 * 4 (CRLF)
 *
 * default is NO_WRAP
 *
 */
fun String.encodeToBase64(flags: Int = Base64.NO_WRAP): String =
        Base64.encodeToString(
                /* input = */ this.toByteArray(Charsets.UTF_8),
                /* int flags = */flags)

/**
 * String extension to decode from Base64
 *
 * flag options
 * 0 (A default VALUE)
 * 1 (NO_PADDING)
 * 2 (NO_WRAP)
 * 3 (NO_PADDING or NO_WRAP)
 * 4 (CRLF)
 *
 * default is NO_WRAP
 *
 */
fun String.decodeBase64(flags: Int = Base64.NO_WRAP) =
        Base64.decode(
                /* input = */ this.toByteArray(Charsets.UTF_8),
                /* int flags = */flags)

/**
 * ByteArray extension to encode to Base64
 *
 * flag options
 * 0 (A default VALUE)
 * 1 (NO_PADDING)
 * 2 (NO_WRAP)
 * 3 (NO_PADDING or NO_WRAP)
 * 4 (CRLF)
 *
 * default is NO_WRAP
 *
 */
fun ByteArray.encodeToBase64(flags: Int = Base64.NO_WRAP) = Base64.encodeToString(
                /* input = */ this,
                /* int flags = */flags)
