// Stand-in for the Weplan SDK's measurement service (its collection engine is not in the tree): a plain
// started service that does nothing but run.
package com.zalrobex.sdk.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SdkService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
