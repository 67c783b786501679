/*
 * Creates one instance of every observer for a Context and exposes them as public fields, with add
 * and remove helpers that only forward to the matching observer. Construction only builds the
 * objects. Each shown observer registers with the platform when its first listener arrives and
 * unregisters when its last one leaves, so the hub keeps no lifecycle of its own.
 */
package com.tm.listeners;

import android.content.Context;

public final class ObserverHub {

    /**
     * Fields are public and reassignable; observers without a helper here are reached through
     * these fields directly.
     */
    public SignalStrengthMonitor deviceStateObserver = null;
    public CellInfoObserver cellInfoObserver = null;
    public WifiReceiver connectionObserver = null;
    public PollingObserver pollingObserver = null;
    public SubscriptionMonitor serviceStateObserver = null;
    public DataActivityObserver dataActivityObserver = null;
    public CellLocationObserver cellLocationObserver = null;
    public VolteReceiver wifiObserver = null;
    public DeviceIdleObserver deviceIdleObserver = null;
    public BatteryObserver batteryObserver = null;
    public ScreenObserver screenObserver = null;
    public NetworkTypeMonitor sensorObserver = null;
    public DataConnectionObserver dataConnectionObserver = null;
    public PackageReceiver networkObserver = null;
    public DataSaverObserver dataSaverObserver = null;
    public ServiceStateMonitor activityObserver = null;
    public CallStateObserver callStateObserver = null;

    /**
     * Broadcast-based observers receive the Context for registering receivers; the telephony and
     * polling observers take none and look up their platform services themselves.
     */
    public ObserverHub(Context context) {
        deviceStateObserver = new SignalStrengthMonitor();
        cellInfoObserver = new CellInfoObserver();
        connectionObserver = new WifiReceiver(context);
        serviceStateObserver = new SubscriptionMonitor();
        pollingObserver = new PollingObserver();
        dataActivityObserver = new DataActivityObserver();
        cellLocationObserver = new CellLocationObserver();
        wifiObserver = new VolteReceiver(context);
        deviceIdleObserver = new DeviceIdleObserver(context);
        batteryObserver = new BatteryObserver(context);
        screenObserver = new ScreenObserver(context);
        sensorObserver = new NetworkTypeMonitor();
        dataConnectionObserver = new DataConnectionObserver();
        networkObserver = new PackageReceiver(context);
        dataSaverObserver = new DataSaverObserver(context);
        activityObserver = new ServiceStateMonitor();
        callStateObserver = new CallStateObserver();
    }

    public void addNetworkListener(IntentListener listener) {
        networkObserver.addListener(listener);
    }

    public void addSensorListener(NetworkTypeListener listener) {
        sensorObserver.addListener(listener);
    }

    public void addActivityListener(ServiceStateListener listener) {
        activityObserver.addListener(listener);
    }

    public void addConnectionListener(WifiListener listener) {
        connectionObserver.addListener(listener);
    }

    /**
     * The first polling listener schedules the PollingObserver task, and the first reading that
     * differs from -2 is reported to it.
     */
    public void addPollingListener(IntValueListener listener) {
        pollingObserver.addListener(listener);
    }

    /**
     * Goes through ObservableListeners.addListener: the first battery listener registers the
     * battery receiver, and null or repeated listeners are ignored.
     */
    public void addBatteryListener(IntentListener2 listener) {
        batteryObserver.addListener(listener);
    }

    public void addCallStateListener(CallStateListener listener) {
        callStateObserver.addListener(listener);
    }

    /**
     * The first cell-info listener starts CellInfoObserver, which then subscribes itself to the
     * registry's signal and location observers.
     */
    public void addCellInfoListener(CellChangeListener listener) {
        cellInfoObserver.addListener(listener);
    }

    public void addDataActivityListener(DataActivityListener listener) {
        dataActivityObserver.addListener(listener);
    }

    public void addDataConnectionListener(DataConnectionListener listener) {
        dataConnectionObserver.addListener(listener);
    }

    public void addScreenListener(ScreenStateListener listener) {
        screenObserver.addListener(listener);
    }

    /**
     * The first idle listener registers one receiver for the deep-idle, light-idle and power-save
     * broadcasts.
     */
    public void addDeviceIdleListener(DeviceIdleListener listener) {
        deviceIdleObserver.addListener(listener);
    }

    public void removeActivityListener(ServiceStateListener listener) {
        activityObserver.removeListener(listener);
    }

    public void removePollingListener(IntValueListener listener) {
        pollingObserver.removeListener(listener);
    }

    /**
     * Removing the last battery listener unregisters the receiver; removing an absent one from an
     * empty list runs stop again, and its unregister failure is ignored.
     */
    public void removeBatteryListener(IntentListener2 listener) {
        batteryObserver.removeListener(listener);
    }

    public void removeCallStateListener(CallStateListener listener) {
        callStateObserver.removeListener(listener);
    }

    /**
     * Removing the last cell-info listener undoes its flag and subscriptions only on SDK 18 and
     * above.
     */
    public void removeCellInfoListener(CellChangeListener listener) {
        cellInfoObserver.removeListener(listener);
    }

    public void removeDataActivityListener(DataActivityListener listener) {
        dataActivityObserver.removeListener(listener);
    }

    public void removeDataConnectionListener(DataConnectionListener listener) {
        dataConnectionObserver.removeListener(listener);
    }

    /**
     * Removing the last screen listener unregisters the screen on and off receiver.
     */
    public void removeScreenListener(ScreenStateListener listener) {
        screenObserver.removeListener(listener);
    }
}
