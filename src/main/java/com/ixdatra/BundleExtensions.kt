/*
 * Reads a Bundle entry as a String, using the typed getSerializable on API 33 and later and the
 * untyped get before that.
 */
package com.ixdatra

import android.os.Build
import android.os.Bundle
import java.io.Serializable

fun Bundle.getStringCompat(key: String): String? {
    return runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(key, Serializable::class.java)?.let {
                (it as? String)
            }
        } else {
            @Suppress("DEPRECATION")
            get(key)?.let {
                (it as? String)
            }
        }
    }.getOrNull()
}
