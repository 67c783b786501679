/*
 * Serializable payload that bundles app info, device info and a list of log entries.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.drabenex.xmediator.core.infrastructure.dto.LogRequestDTO")
internal data class LogRequestDTO(val app: AppInfo, val device: DeviceInfo, val logs: List<LogEntry>)
