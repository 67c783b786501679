/*
 * Holds the remote and local logger settings read by Gson. Its conversion maps each present
 * section to its configuration form and leaves an absent section null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

internal class LoggersConfigDto {
    @SerializedName("remote")
    private var remote: RemoteLoggersConfigDto? = null

    @SerializedName("local")
    private var local: LocalLoggersConfigDto? = null

    fun toLoggersConfiguration(): LoggersConfiguration = LoggersConfiguration(
        remote = remote?.toLoggersConfiguration(), local = local?.toLoggersConfiguration()
    )
}
