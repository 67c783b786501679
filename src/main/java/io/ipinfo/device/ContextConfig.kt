/*
 * Holds an Android Context alongside a fixed request code of 123.
 */
package io.ipinfo.device

import android.content.Context

class ContextConfig(
    val context: Context
) {
    val requestCode = 123
}
