/*
 * Mirrors the satellite enabled state into a SatelliteSupport object by registering a listener
 * with the system satellite service. start registers only on API 36 and above, when satellite
 * support is reported and a phone-state permission is granted. stop unregisters and clears the
 * manager and listener, so a later start registers again. State callbacks run on the main
 * executor.
 */
package com.obrazo.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.satellite.SatelliteManager;
import android.telephony.satellite.SatelliteStateChangeListener;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public final class SatelliteStateListener {

    private final Context context;
    private final SatelliteSupport satelliteSupport;

    @Nullable
    private SatelliteManager satelliteManager;
    @Nullable
    private SatelliteStateChangeListener listener;

    public SatelliteStateListener(Context context, SatelliteSupport satelliteSupport) {
        // The application context is kept so this object never holds on to an activity.
        this.context = context.getApplicationContext();
        this.satelliteSupport = satelliteSupport;
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private boolean hasPhoneStatePermission() {
        int readBasic = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_BASIC_PHONE_STATE);
        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Either permission is enough; READ_BASIC_PHONE_STATE exists from API 33, which the
        // annotation requires.
        return readBasic == PackageManager.PERMISSION_GRANTED || read == PackageManager.PERMISSION_GRANTED;
    }

    public void start() {
        // The API check runs first, so the API 33 permission check is only reached on API 36 and
        // above.
        if (Build.VERSION.SDK_INT < 36
                || !satelliteSupport.getIsSatelliteSupported()
                || !hasPhoneStatePermission()) {
            return;
        }

        satelliteManager = ContextCompat.getSystemService(context, SatelliteManager.class);
        if (satelliteManager == null) return;

        Executor executor = ContextCompat.getMainExecutor(context);
        listener = new StateChangeListenerImpl();

        try {
            satelliteManager.registerStateChangeListener(executor, listener);
        } catch (SecurityException ignored) {
            // With the listener cleared after a failed registration, stop returns early and does
            // not try to unregister.
            listener = null;
        }
    }

    public void stop() {
        // Nothing to undo when start returned early or registration failed.
        if (Build.VERSION.SDK_INT < 36 || satelliteManager == null || listener == null) {
            return;
        }

        try {
            satelliteManager.unregisterStateChangeListener(listener);
        } catch (SecurityException e) {
            TimberUtils.logException(e);
        } finally {
            // Cleared even when unregistering throws, so a later start registers from scratch.
            listener = null;
            satelliteManager = null;
        }
    }

    @RequiresApi(api = 36)
    public final class StateChangeListenerImpl implements SatelliteStateChangeListener {

        @Override
        public void onEnabledStateChanged(boolean isEnabled) {
            // Runs on the main thread, because start registered this listener with the main
            // executor.
            satelliteSupport.setIsSatelliteEnabled(isEnabled);
        }
    }
}
