/*
 * Gson model for the "analytics" and "mmp" plugin lists. A key missing from the JSON leaves its
 * list null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class PluginsDto(
    @SerializedName("analytics") val analytics: List<PluginDto>?,
    @SerializedName("mmp") val mmp: List<PluginDto>?
)
