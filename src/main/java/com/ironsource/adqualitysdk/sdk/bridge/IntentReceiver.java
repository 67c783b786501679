/*
 * Broadcast receiver that hands every received intent to DeviceInfo3.putBatteryInfo and ignores
 * the context.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentReceiver extends BroadcastReceiver {
    public IntentReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DeviceInfo3.putBatteryInfo(intent);
    }
}
