/*
 * Base for scan results: signal strength defaulting to -90, optional wireless state, and
 * timestamp, each excluded from Java serialization.
 */
package io.vallelin.wireless.models

import io.vallelin.wireless.status.WirelessState
import kotlin.jvm.Transient

abstract class AbstractScanData constructor(
        @Transient
        open val rssi: Int = -90,
        @Transient
        open val state: WirelessState? = null,
        @Transient
        open val time: Long? = 0L
)
