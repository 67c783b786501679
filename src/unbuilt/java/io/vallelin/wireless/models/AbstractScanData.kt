package io.vallelin.wireless.models

import io.vallelin.wireless.status.WirelessState
import kotlin.jvm.Transient

/**
 * Every field is JVM-transient, so Java serialization skips all three.
 */
abstract class AbstractScanData constructor(
        @Transient
        val rssi: Int = -90,
        @Transient
        val state: WirelessState? = null,
        @Transient
        val time: Long? = 0L
)
