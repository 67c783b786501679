/*
 * Declares power-manager queries: creating wake locks, battery-optimization exemption per app,
 * power-save and idle modes, and interactive and screen-on state.
 */
package com.tm.platform.services;

import android.os.PowerManager;

public interface PowerManagerProxy {
    PowerManager.WakeLock newWakeLock(int type, String tag);

    boolean isIgnoringBatteryOptimizations(String app);

    boolean isPowerSave();

    boolean isDeviceIdleMode();

    boolean isLightDeviceIdleMode();

    boolean isInteractive();

    boolean isScreenOn();

}
