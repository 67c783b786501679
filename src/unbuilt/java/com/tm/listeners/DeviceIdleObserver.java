/*
 * Watches doze and power-save broadcasts and reports them to DeviceIdleListener listeners. One
 * receiver covers three actions. For each action the current state is read from a
 * PowerManagerProxy, not from the intent, turned into an ACTIVE or INACTIVE enum value and
 * dispatched: doze changes go to onCellInfo and power-save changes go to onPowerSaveChanged.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.tm.config.CoreMediator;
import com.tm.k.battery.BatteryEnums;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PowerManagerProxy;

public final class DeviceIdleObserver extends BroadcastObserver<DeviceIdleListener> {

    private final String deviceIdleAction = PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED;
    private final String lightIdleAction = "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";
    private final String powerSaveAction = PowerManager.ACTION_POWER_SAVE_MODE_CHANGED;

    private PowerManagerProxy powerState;

    DeviceIdleObserver(Context context) {
        super(context);

        // May be null; every branch below then skips dispatch.
        powerState = PlatformRegistry.location();
    }

    private void dispatchIdleMode(BatteryEnums.DozeMode idle) {
        for (final DeviceIdleListener listener : getListeners()) {
            listener.onCellInfo(idle);
        }
    }

    private void dispatchPowerSave(BatteryEnums.PowerSaveMode save) {
        for (final DeviceIdleListener listener : getListeners()) {
            listener.onPowerSaveChanged(save);
        }
    }

    @Override
    final void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(deviceIdleAction);
        filter.addAction(lightIdleAction);
        filter.addAction(powerSaveAction);
        registerReceiver2(filter);
    }

    @Override
    public final void onIntentReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // Deep idle is read only from SDK M on, light idle from N and power save from
            // LOLLIPOP; on older devices or without the proxy the broadcast is dropped.
            if (intent.getAction().equals(deviceIdleAction)) {
                if (powerState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // isDeviceIdle true sends DozeMode.ACTIVE, and false sends INACTIVE.
                    if (powerState.isDeviceIdle()) {
                        dispatchIdleMode(BatteryEnums.DozeMode.ACTIVE);
                    } else {
                        dispatchIdleMode(BatteryEnums.DozeMode.INACTIVE);
                    }
                }
            }

            if (intent.getAction().equals(lightIdleAction)) {
                if (powerState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // Light idle reuses the same DozeMode values and listener call, so listeners
                    // cannot tell it apart from deep idle.
                    if (powerState.isLightDeviceIdle()) {
                        dispatchIdleMode(BatteryEnums.DozeMode.ACTIVE);
                    } else {
                        dispatchIdleMode(BatteryEnums.DozeMode.INACTIVE);
                    }
                }
            }

            // The three checks are separate ifs, but the action strings differ, so an intent
            // matches at most one.
            if (intent.getAction().equals(powerSaveAction)) {
                if (powerState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (powerState.isPowerSaveMode()) {
                        dispatchPowerSave(BatteryEnums.PowerSaveMode.ACTIVE);
                    } else {
                        dispatchPowerSave(BatteryEnums.PowerSaveMode.INACTIVE);
                    }
                }
            }
        } catch (Exception e) {
            // A null action makes the first equals call throw; like any other failure it is
            // reported here instead of reaching the receiver.
            CoreMediator.reportException(e);
        }
    }

    @Override
    final void stop() {
        unregisterReceiver2();
    }
}
