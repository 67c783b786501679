/*
 * Returns the version code as Long: longVersionCode from API 28, otherwise the widened int
 * versionCode.
 */
package com.ixdatra.extensions

import android.content.pm.PackageInfo
import android.os.Build

/**
 * 获取版本号.
 */
inline val PackageInfo.compatVersionCode: Long
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        longVersionCode
    } else {
        versionCode.toLong()
    }
