/*
 * Receives doze-mode changes through onCellInfo and power-save changes through onPowerSaveChanged.
 */
package com.tm.listeners;

import com.tm.k.battery.BatteryEnums;

public interface DeviceIdleListener {

    void onCellInfo(BatteryEnums.DozeMode mode);

    void onPowerSaveChanged(BatteryEnums.PowerSaveMode mode);
}
