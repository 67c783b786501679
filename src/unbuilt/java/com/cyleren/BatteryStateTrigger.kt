/*
 * Declares a battery state trigger answering two event types: battery low and battery OK.
 */
package com.cyleren

import android.content.Context

internal class BatteryStateTrigger(val context: Context) : TriggerBase() {

    override val triggerType: TriggerType = TriggerType.BATTERY_STATE_TRIGGER

    override val eventTypes =
        listOf(NetworkEventType.BATTERY_LOW, NetworkEventType.BATTERY_OK)
}
