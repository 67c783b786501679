/*
 * Removes stored device identifiers from two private SharedPreferences files, and does nothing
 * when the Context is null.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context

internal fun clearServerIds(context: Context?) {
    context ?: return
    val ids =
        context.getSharedPreferences("ServerIds", Context.MODE_PRIVATE)
    // apply() commits the in-memory change at once but writes to disk asynchronously, so the
    // removal may not be on disk when this returns.
    ids.edit().remove("device_id").apply()
}

internal fun clearDeviceInfo(context: Context?) {
    context ?: return
    val info =
        context.getSharedPreferences(
            "com.pelmelix.m2appinsight.sdk.vo.deviceinfo",
            Context.MODE_PRIVATE
        )
    info.edit()
        .remove("deviceGuid")
        .apply()
}
