/*
 * Holds the shared state of one scan run for a work type. It tracks which Wi-Fi, BLE and classic
 * Bluetooth scans are running or requested, when scanning started, and whether the run has
 * finished. It also gathers locations with their tech signals and a set of signals. The location
 * map is read through performSynchronizedActionOnMap, which holds the map's lock for the whole
 * action.
 */
package io.vallelin.locs.work.workers.tech

import io.vallelin.locs.common.models.wr.TechType
import io.vallelin.locs.work.workers.loc.SimpleLoc
import io.vallelin.persistence.db.entity.LocXEntity
import io.vallelin.persistence.db.entity.SignalEntity
import io.vallelin.persistence.db.entity.XTechSignalEntity
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet

/**
 * As a data class, copy is shallow, so a copy shares this map and these sets.
 */
data class TechSignalWorkState(
        val workType: String,
        val startRunTime: Long = System.currentTimeMillis(),
        @Volatile var wifiScanning: Boolean = false,
        @Volatile var bleScanning: Boolean = false,
        @Volatile var bluetoothScanning: Boolean = false,
        @Volatile var startScanTime: Long = 0L,
        @Volatile var finished: Boolean = false,
        @Volatile var shouldWifiScan: Boolean = false,
        @Volatile var shouldBleScan: Boolean = false,
        @Volatile var shouldBtClassicScan: Boolean = false,
        @Volatile var shouldFinish: Boolean = false,
        private val locToTechSignals:
        MutableMap<LocXEntity, CopyOnWriteArraySet<XTechSignalEntity>> =
                Collections.synchronizedMap(
                        provideEmptyMap()
                ),
        val signalEntities: CopyOnWriteArraySet<SignalEntity> =
                CopyOnWriteArraySet(),
        @Volatile var firstLocation: SimpleLoc? = null
){

    /**
     * More than three keys are needed, so four locations gives true and three gives false.
     */
    fun atLeastFourLocs(): Boolean =
            synchronized(this) { locToTechSignals.keys.size > 3 }

    /**
     * Counts only scans in progress, not ones that are requested but not yet started.
     */
    fun atLeastOneScanning(): Boolean =
            wifiScanning || bleScanning || bluetoothScanning

    @Synchronized
    fun firstLocXEntity(): LocXEntity? = performSynchronizedActionOnMap {
        // The map keeps insertion order, so this is the earliest location added, or null when the
        // map is empty.
        locToTechSignals.keys.firstOrNull()
    }

    @Synchronized
    fun lastLocXEntity(): LocXEntity? = performSynchronizedActionOnMap {
        // This is the latest location added, or null when the map is empty.
        locToTechSignals.keys.lastOrNull()
    }

    /**
     * Takes this object's lock, then the map's lock, and returns whatever the action returns.
     */
    @Synchronized
    fun <T> performSynchronizedActionOnMap(action:
                (MutableMap<LocXEntity, CopyOnWriteArraySet<XTechSignalEntity>>) -> T): T =
            synchronized(locToTechSignals) { action(locToTechSignals) }

    /**
     * Leaves out workType, shouldFinish, firstLocation and the collected entities.
     */
    override fun toString(): String {
        return "TechSignalWorkState(xLocEntityIsNull=" +
                "startRunTime=$startRunTime, " +
                "wifiScanning=$wifiScanning, " +
                "bleScanning=$bleScanning, " +
                "bluetoothScanning=$bluetoothScanning, " +
                "startScanTime=$startScanTime, " +
                "finished=$finished, " +
                "shouldWifiScan=$shouldWifiScan, " +
                "shouldBleScan=$shouldBleScan, " +
                "shouldBtClassicScan=$shouldBtClassicScan" +
                ")"
    }

    companion object {

        private fun provideEmptyMap(): MutableMap<LocXEntity,
                CopyOnWriteArraySet<XTechSignalEntity>> {
            // A LinkedHashMap keeps the insertion order that the first and last lookups rely on.
            return LinkedHashMap()
        }
        /**
         * Joins the work type and tech type with an underscore.
         */
        fun getWifiWorkReportTag(workType: String): String {
            return workType + "_" + TechType.wifi
        }

        fun getBluetoothWorkReportTag(workType: String): String {
            return workType + "_" + TechType.bluetooth
        }

        fun getBleWorkReportTag(workType: String): String {
            return workType + "_" + TechType.ble
        }

    }

}
