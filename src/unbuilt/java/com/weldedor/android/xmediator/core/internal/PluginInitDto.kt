/*
 * Gson-mapped plugin init entry, turned into a Plugin tagged with a PluginType the caller
 * supplies.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.google.gson.annotations.SerializedName

data class PluginInitDto(
    @SerializedName("id") private var pluginId: String,
    @SerializedName("name") private var pluginName: String,
    @SerializedName("classname") private var classname: String,
    @SerializedName("params") private var params: Map<String, Any>,
    @SerializedName("init_timeout") private var initTimeout: Long?,
) {

    /**
     * A missing or null init_timeout becomes 5000L, so {"init_timeout": null} gives 5000, while an
     * explicit 0 stays 0.
     */
    fun toPlugin(type: PluginType): Plugin = Plugin(
        pluginId,
        pluginName,
        classname,
        params,
        initTimeout ?: 5000L,
        type
    )

    /**
     * Prints params in full, so every param value appears wherever this string is logged.
     */
    override fun toString(): String =
        "PluginInitDTO(id=$pluginId, name=$pluginName, classname=$classname, params=$params, initTimeout=$initTimeout)"
}
