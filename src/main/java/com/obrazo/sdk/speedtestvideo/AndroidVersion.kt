/*
 * Holds the running SDK level in a mutable field that can be reassigned.
 */
package com.obrazo.sdk.speedtestvideo

import android.os.Build

internal object AndroidVersion {
    var sdkInt = Build.VERSION.SDK_INT
}
