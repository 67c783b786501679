/*
 * Builds a CoverageSample from connectivity, time, cell, location, mobile and WiFi state, and
 * saves it through LocationProcessor's database helper when invoked. All inputs are fixed when the
 * object is created, so the sample reflects the moment they were captured, not the moment of
 * invocation. Any exception, including from the instance-id lookup or the save, is caught, so a
 * failure drops only this sample.
 */
package sdk.network

import sdk.data.CoverageSample
import sdk.data.enums.StandbyBucket
import sdk.data.model.ConnectivityInfo
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WiFiSnapshot

private class SnapshotUploadLambda(
    private val connectivityInfo: ConnectivityInfo,
    private val trueTime : TrueTime,
    private val standbyBucket: StandbyBucket?,
    private val cellList : ArrayList<CellInfo>,
    private val cellSnapshotTag : String?,
    private val roamingFlag : Boolean?,
    private val locationSnapshot: LocationSnapshot,
    private val mobileSnapshot: MobileSnapshot,
    private val wifiSnapshot: WiFiSnapshot,
) {
    operator fun invoke() {

        try {
            // The instance id serves as the sample's connectivity group key. It is fetched inside
            // the try, so a lookup failure also skips the save.
            val groupKey = LocationProcessor.identityManager.getInstanceId()

            val sample = CoverageSample(
                measuredAt = trueTime,
                connectivityGroupKey = groupKey,
                standbyBucket = standbyBucket,
                cellSnapshot = cellList,
                cellSnapshotTag = cellSnapshotTag,
                isRoaming = roamingFlag,
                locationSnapshot = locationSnapshot,
                mobileSnapshot = mobileSnapshot,
                wiFiSnapshot = wifiSnapshot,
                type = connectivityInfo.type
            )

            // The sample is stored under its type, which comes from connectivityInfo.type.
            LocationProcessor.dbHelper.saveMeasurement(sample.type, sample)

            val lat = locationSnapshot.lat
            val lng = locationSnapshot.lng
            val bucket = standbyBucket.toString()
            val cells = cellList.size

        } catch (e: Exception) {
            LocationProcessor.TAG
            e.message
        }
    }
}
