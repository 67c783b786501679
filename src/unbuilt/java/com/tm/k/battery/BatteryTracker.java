/*
 * Builds battery readings from the sticky battery broadcast, keeps them in a timestamp-keyed
 * history, and stores them in batches. The persistence cycle runs in order: isReady copies history
 * entries from nextTimestamp onward into pending, serialize writes pending and advances
 * nextTimestamp, and flush empties pending. nextTimestamp survives restarts through AppPrefs, and
 * entries more than 35 days older than it are pruned from memory. The static display, doze,
 * power-save and optimization states are shared by every instance; both fromIntent and the
 * listener callbacks overwrite them.
 */
package com.tm.k.battery;

import android.content.Intent;
import android.content.IntentFilter;

import com.tm.config.ConnectionInfo;
import com.tm.config.CoreMediator;
import com.tm.db.NetworkFeatures;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.listeners.DeviceIdleListener;
import com.tm.prefs.AppPrefs;

import java.util.Set;
import java.util.TreeMap;

/**
 * Collects battery status snapshots (BATTERY_CHANGED), keeps them in a
 * TreeMap keyed by timestamp and hands pending entries to the database.
 */
public final class BatteryTracker implements ConnectionInfo, DeviceIdleListener, PersistTask {

    public static int displayMode = 0; // 1 = inactive, 2 = active

    private static BatteryEnums.PowerSaveMode powerSaveState = BatteryEnums.PowerSaveMode.UNKNOWN;
    private static BatteryEnums.DozeMode dozeState = BatteryEnums.DozeMode.UNKNOWN;
    private static BatteryEnums.BatteryOptimization optimizationState = BatteryEnums.BatteryOptimization.UNKNOWN;

    public TreeMap<Long, BatteryEntry> history = new TreeMap<>();

    public TreeMap<Long, BatteryEntry> pending = new TreeMap<>();

    public BatteryEntry last = null;

    /**
     * Entries from this key on are still to be stored. Persisted via AppPrefs.
     */
    public long nextTimestamp = 0;

    public int lastIndex = -1;

    public Integer cachedKey = null;

    /**
     * history is loaded before nextTimestamp is read, so that the bump below can compare the
     * stored key against the newest loaded entry. For example, a stored key of 5000 and a newest
     * entry of 7000 give 17000.
     */
    public BatteryTracker() {
        this.history = loadHistory();
        CoreMediator.instance.getSensorRegistry().addListener(this);
        this.nextTimestamp = AppPrefs.getBatDbStoreTransaction();
        if (!this.history.isEmpty()) {
            long latest = this.history.lastKey();
            if (latest >= this.nextTimestamp) {
                // Keep the start key past the newest loaded entry.
                this.nextTimestamp = latest + 10000L;
            }
        }
    }

    /**
     * Reads the device's current battery status from the sticky
     * BATTERY_CHANGED broadcast.
     */
    public static BatteryEntry readCurrent() {
        // Registering a null receiver only returns the current sticky intent, which may be null.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return fromIntent(CoreMediator.instance.appContext.registerReceiver(null, filter));
    }

    /**
     * A null intent yields an all-default entry. Otherwise, missing extras fall back to the same
     * sentinels BatteryEntry uses.
     */
    public static BatteryEntry fromIntent(Intent intent) {
        if (intent == null) {
            return new BatteryEntry();
        }
        int intExtra = intent.getIntExtra("level", -1);
        int intExtra2 = intent.getIntExtra("scale", -1);
        int intExtra3 = intent.getIntExtra("voltage", -1);
        int intExtra4 = intent.getIntExtra("temperature", -1);
        String stringExtra = intent.getStringExtra("technology");
        if (stringExtra == null) {
            stringExtra = "";
        }
        int intExtra5 = intent.getIntExtra("status", 1);
        int intExtra6 = intent.getIntExtra("health", 1);
        int intExtra7 = intent.getIntExtra("plugged", -1);
        // These calls update the shared static states as a side effect, replacing any value set
        // earlier through setDisplayActive or the listener callbacks. The optimization state is
        // the inverse of isNetworkMetered.
        displayMode = NetworkFeatures.isNetworkActive() ? 2 : 1;
        powerSaveState = NetworkFeatures.isDataSaverMode() ? BatteryEnums.PowerSaveMode.ACTIVE : BatteryEnums.PowerSaveMode.INACTIVE;
        dozeState = NetworkFeatures.isPowerSaveMode() ? BatteryEnums.DozeMode.ACTIVE : BatteryEnums.DozeMode.INACTIVE;
        optimizationState = NetworkFeatures.isNetworkMetered() ? BatteryEnums.BatteryOptimization.INACTIVE : BatteryEnums.BatteryOptimization.ACTIVE;
        // The timestamp is taken from SystemInfo.getPrimaryCounter(), not from the intent.
        // dozeState is passed before powerSaveState, which matches the constructor's parameter
        // order.
        return new BatteryEntry(SystemInfo.getPrimaryCounter(), intExtra, intExtra5, intExtra3, intExtra4, stringExtra, intExtra6, intExtra7, intExtra2, displayMode, dozeState, powerSaveState, optimizationState);
    }

    public static void setDisplayActive() {
        displayMode = 2;
    }

    public static void setDisplayInactive() {
        displayMode = 1;
    }

    /**
     * Returns an empty map when no database is present or when loading throws, so the constructor
     * always gets a usable history.
     */
    private static TreeMap<Long, BatteryEntry> loadHistory() {
        try {
            TrafficDatabase trafficDatabase = CoreMediator.instance.cellTracker;
            if (trafficDatabase != null) {
                return trafficDatabase.loadBatteries();
            }
        } catch (Exception ignored) {
        }
        return new TreeMap<>();
    }

    @Override
    public final void onDozeModeChanged(BatteryEnums.DozeMode dozeMode) {
        dozeState = dozeMode;
    }

    @Override
    public final void onPowerSaveChanged(BatteryEnums.PowerSaveMode powerSaveMode) {
        powerSaveState = powerSaveMode;
    }

    @Override
    public final void serialize(TrafficDatabase trafficDatabase) throws Exception {
        // nothing changes when the write reports failure or pending is empty, so the same entries
        // are offered again on the next isReady.
        if (trafficDatabase.replaceBatteries(this.pending, 35) && this.pending.size() > 0) {
            // For example, pending keys 100 to 500 make the next start key 501, and the pruning
            // cutoff becomes 501 - 3024000000, which is 35 days in milliseconds.
            this.nextTimestamp = this.pending.lastKey() + 1;
            AppPrefs.setBatDbStoreTransaction(this.nextTimestamp);
            // Drop history older than 35 days before the stored key.
            long cutoff = this.nextTimestamp - 3024000000L;
            // The keys are copied out of headMap first, because removing from history while
            // iterating its live view would throw. headMap excludes the cutoff, so only strictly
            // older keys are removed.
            TreeMap treeMap = new TreeMap();
            treeMap.putAll(this.history.headMap(Long.valueOf(cutoff)));
            if (treeMap.size() > 0) {
                for (Long key : (Set<Long>) treeMap.keySet()) {
                    this.history.remove(key);
                }
            }
        }
    }

    @Override
    public final boolean isReady() {
        // tailMap includes nextTimestamp itself, which is why serialize sets it to the last stored
        // key plus one. This method always returns true.
        this.pending.clear();
        this.pending.putAll(this.history.tailMap(Long.valueOf(this.nextTimestamp)));
        return true;
    }

    @Override
    public final void flush() {
        // Discards the batch after serialize; history is left untouched.
        this.pending.clear();
    }

    @Override
    public final String getVersionName() {
        return "BAT";
    }

    @Override
    public final String getDeviceId() {
        return "v{1}";
    }

    @Override
    public final ConnectionInfo.Details getDetails() {
        return null;
    }
}
