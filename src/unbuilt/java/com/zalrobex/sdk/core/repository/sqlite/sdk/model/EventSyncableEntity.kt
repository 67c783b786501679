/*
 * Maps a snapshot of device, radio, connection, call and app state onto ORMLite columns, and
 * rebuilds the same view from a stored row. setCommonInfo reads each value from a source that
 * implements AdapterLoaderImpl and writes it into a field. The overriding getters read those
 * fields back, so a loaded entity can stand in for the source. Enum-like values are stored as
 * numeric or string codes, and richer objects as JSON or serialized strings. Several values that
 * report isUnknown are stored as null and come back as their type's Unknown instance.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.media.MediaState
import com.zalrobex.weplansdk.AdapterLoaderImpl
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CameraStatus
import com.zalrobex.weplansdk.CarrierNetworkOffload
import com.zalrobex.weplansdk.CellEnvironment
import com.zalrobex.weplansdk.ConnectionType
import com.zalrobex.weplansdk.DataActivity
import com.zalrobex.weplansdk.DataConnectivity
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.EventTrigger
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.zalrobex.weplansdk.ScreenState
import com.zalrobex.weplansdk.SdkContext
import com.zalrobex.weplansdk.SerializationPolicy
import com.zalrobex.weplansdk.ServiceStateSnapshot
import com.zalrobex.weplansdk.Timing
import com.zalrobex.weplansdk.WifiData
import com.j256.ormlite.field.DatabaseField

/**
 * T is the source type passed to setCommonInfo. The entity also implements AdapterLoaderImpl, so a
 * loaded row can be passed anywhere a live source is expected.
 */
internal abstract class EventSyncableEntity<T : AdapterLoaderImpl>: SyncableEntity<T>(), AdapterLoaderImpl {

    /**
     * These are the column names used by the DatabaseField annotations below. Changing a string
     * changes which column ORMLite reads and writes, so rows stored under the old name would no
     * longer map.
     */
    object Field {
        const val CARRIER_NETWORK_OFFLOAD = "carrier_network_offload"
        const val CELL = "cell"
        const val CELL_FALLBACK = "cell_fallback"
        const val SECONDARY_CELLS = "secondary_cell_list"
        const val NEIGHBOURING_CELLS = "neighbouring_cell_list"
        const val CONNECTION = "connection"
        const val LOCATION = "location"
        const val WIFI = "wifi"
        const val WIFI_SHARING_SUB_ID = "wifi_sharing_sub_id"
        const val WIFI_ENABLED = "wifiEnabled"
        const val PROCESS_INFO = "process_info"
        const val SCREEN = "screen"
        const val MOBILITY = "mobility"
        const val CALL_STATUS = "call_status"
        const val CALL_TYPE = "call_type"
        const val CALL_ID = "call_id"
        const val DATA_CONNECTIVITY = "data_connectivity"
        const val DATA_ACTIVITY = "data_activity"
        const val DEVICE = "device"
        const val SERVICE_STATE = "service_state"
        const val CONTENT = "content"
        const val CONTENT_ID = "content_id"
        const val LC = "LC"
        const val TRIGGER = "trigger"
        const val DATA_SUBSCRIPTION = "data_subscription"
    }

    @DatabaseField(columnName = Field.CELL)
    private var cell: String? = null

    @DatabaseField(columnName = Field.CELL_FALLBACK)
    internal var cellFallback: String? = null

    @DatabaseField(columnName = Field.SECONDARY_CELLS)
    internal var secondaryCells: String? = null

    @DatabaseField(columnName = Field.NEIGHBOURING_CELLS)
    internal var neighbouringCells: String? = null

    @DatabaseField(columnName = Field.CONNECTION)
    private var connectionValue: Int = ConnectionType.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.WIFI)
    private var wifi: String? = null

    @DatabaseField(columnName = Field.CARRIER_NETWORK_OFFLOAD)
    private var carrierNetworkOffloadValue: String? = null

    @DatabaseField(columnName = Field.WIFI_SHARING_SUB_ID)
    private var wifiSharingSubId: Boolean? = null

    /**
     * The initializer runs while wifi is still null, so a fresh entity starts with false here;
     * setCommonInfo replaces it with the source's isWifiEnabled result.
     */
    @DatabaseField(columnName = Field.WIFI_ENABLED)
    private var isWifiAvailable: Boolean = wifi != null

    @DatabaseField(columnName = Field.DATA_CONNECTIVITY)
    private var dataConnectivityValue: String? = null

    @DatabaseField(columnName = Field.DEVICE)
    private var device: String? = null

    @DatabaseField(columnName = Field.SERVICE_STATE)
    private var serviceStateValue: String? = null

    @DatabaseField(columnName = Field.PROCESS_INFO)
    private var processStatusInfoValue: String? = null

    @DatabaseField(columnName = Field.SCREEN)
    private var screenStateValue: Int = ScreenState.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.MOBILITY)
    private var mobilityStatus: Int = Timing.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.CALL_STATUS)
    private var callStatusValue: Int = SdkContext.Unknown.getValue()

    @DatabaseField(columnName = Field.CALL_TYPE)
    private var callTypeValue: Int = CallType.None.getValue()

    @DatabaseField(columnName = Field.CALL_ID)
    private var callId: String? = null

    @DatabaseField(columnName = Field.LOCATION)
    private var locationValue: String? = null

    @DatabaseField(columnName = Field.DATA_ACTIVITY)
    private var dataActivityValue: Int = DataActivity.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.CONTENT)
    private var content: String? = null

    @DatabaseField(columnName = Field.CONTENT_ID)
    private var contentId: String? = null

    @DatabaseField(columnName = Field.LC)
    private var lc: String? = null

    /**
     * The trigger is stored as a string code rather than an Int, unlike the other enum-like
     * columns; getTrigger maps it back through EventTrigger.fromValue.
     */
    @DatabaseField(columnName = Field.TRIGGER)
    private var triggerValue: String = EventTrigger.Unknown.getValue()

    /**
     * Defaults to true, so a row never filled by setCommonInfo reports a data subscription.
     */
    @DatabaseField(columnName = Field.DATA_SUBSCRIPTION)
    private var dataSubscription: Boolean = true

    /**
     * It has no DatabaseField annotation, so it is not persisted and each loaded entity starts at
     * SerializationPolicy.Default.
     */
    override var serializationPolicy: SerializationPolicy = SerializationPolicy.Default

    /**
     * The superclass runs first so the shared syncable columns are filled, then each snapshot
     * value is copied into its column. The cell environment is read four times and each part is
     * serialized on its own, so a missing environment leaves all four cell columns null.
     */
    override fun setCommonInfo(subscriptionId: Int, syncableInfo: T) {
        super.setCommonInfo(subscriptionId, syncableInfo)
        this.locationValue = syncableInfo.getLocation()?.toJsonString()
        this.cell = syncableInfo.getCellEnvironment()?.getPrimaryCell()?.serialize()
        this.cellFallback = syncableInfo.getCellEnvironment()?.getPrimaryFallbackCell()?.serialize()
        this.secondaryCells = syncableInfo.getCellEnvironment()?.getSecondaryCellList()?.let { Cell.serializeList(it) }
        this.neighbouringCells = syncableInfo.getCellEnvironment()?.getNeighbourCellList()?.let { Cell.serializeList(it) }
        this.connectionValue = syncableInfo.getConnection().getValue()
        // Null when the source has no Wi-Fi data or reports it unknown; getWifiData then passes
        // that null to WifiData.fromJson.
        this.wifi = syncableInfo.getWifiData().let { if (it?.isUnknown() == true) null else it?.toJsonString() }
        // Unknown offload is stored as null, and getCarrierNetworkOffload turns null back into
        // CarrierNetworkOffload.Unknown, so the round trip keeps the unknown state without writing
        // its JSON.
        syncableInfo.getCarrierNetworkOffload().run { carrierNetworkOffloadValue = if (this.isUnknown()) { null } else { this.toJsonString() } }
        this.wifiSharingSubId = syncableInfo.hasWifiSameSubscriptionId()
        this.isWifiAvailable = syncableInfo.isWifiEnabled()
        // Inside run, this is the data connectivity object, so the qualified label makes the
        // entity's column the assignment target.
        syncableInfo.getDataConnectivity().run { this@EventSyncableEntity.dataConnectivityValue = if (this.isUnknown()) { null } else { this.toJsonString() } }
        syncableInfo.getDeviceSnapshot().run { device = if (this.isUnknown()) { null } else { this.toJsonString() } }

        syncableInfo.getServiceState().run { this@EventSyncableEntity.serviceStateValue = if(this.isUnknown()) null else this.toJsonString() }
        syncableInfo.getProcessStatusInfo().run { this@EventSyncableEntity.processStatusInfoValue = if(this.isUnknown()) null else this.toJsonString() }

        this.screenStateValue = syncableInfo.getScreenState().getValue()
        this.mobilityStatus = syncableInfo.getMobility().getValue()

        this.callStatusValue = syncableInfo.getCallStatus().getValue()
        this.callTypeValue = syncableInfo.getCallType().getValue()
        this.callId = syncableInfo.getCallId()

        this.dataActivityValue = syncableInfo.getDataActivity().getValue()

        // Media state here and camera status below are written even when unknown; their getters
        // fall back to Unknown only when the column itself is null.
        this.content = syncableInfo.getMediaState().serialize()
        this.contentId = syncableInfo.getEncryptedForegroundApp()

        this.lc = syncableInfo.getCameraStatus().toJsonString()

        this.triggerValue = syncableInfo.getTrigger().getValue()

        this.dataSubscription = syncableInfo.isDataSubscription()
    }

    /**
     * Enum-like columns hold Int codes. For example, connectionValue keeps
     * ConnectionType.UNKNOWN's code until setCommonInfo runs, and this getter returns what
     * ConnectionType.fromValue makes of the stored code.
     */
    override fun getConnection(): ConnectionType = ConnectionType.fromValue(connectionValue)

    override fun getCarrierNetworkOffload(): CarrierNetworkOffload = carrierNetworkOffloadValue?.let { CarrierNetworkOffload.fromJson(it) } ?: CarrierNetworkOffload.Unknown

    /**
     * Cache for getCellEnvironment. It is not a database column, so it is rebuilt on first use
     * after each load.
     */
    private var cellEnvironment: CellEnvironment? = null

    // Built once from the stored cell columns; stays null while no primary cell is stored
    override fun getCellEnvironment(): CellEnvironment? {
        // Only the primary cell is captured when the object is built; the fallback, secondary and
        // neighbour getters deserialize their columns again on every call. If the primary cell
        // cannot be deserialized, nothing is cached and the next call tries again.
        if (cellEnvironment == null) {
            val primaryCell = Cell.deserialize(cell) ?: return null
            cellEnvironment = object : CellEnvironment {
                override fun getPrimaryCell(): Cell = primaryCell

                override fun getPrimaryFallbackCell(): Cell? {
                    return Cell.deserialize(cellFallback)
                }

                override fun getSecondaryCellList(): List<Cell> {
                    return Cell.deserializeList(secondaryCells)
                }

                override fun getNeighbourCellList(): List<Cell> {
                    return Cell.deserializeList(neighbouringCells)
                }
            }
        }

        return cellEnvironment
    }

    /**
     * Delegates to the cached environment, so it returns null exactly when no primary cell can be
     * deserialized.
     */
    override fun getCellSdk(): Cell? {
        return getCellEnvironment()?.getPrimaryCell()
    }

    override fun getWifiData(): WifiData? = WifiData.fromJson(wifi)

    /**
     * Nullable: it stays null until setCommonInfo runs, and also when the source itself returned
     * null.
     */
    override fun hasWifiSameSubscriptionId(): Boolean? = wifiSharingSubId

    override fun isWifiEnabled(): Boolean = isWifiAvailable

    /**
     * A null column, from an unknown value or an entity never filled, yields
     * DataConnectivity.Unknown. The device, service state, process info, media and camera getters
     * below follow the same pattern.
     */
    override fun getDataConnectivity(): DataConnectivity = dataConnectivityValue?.let { DataConnectivity.fromJson(it) }
        ?: DataConnectivity.Unknown

    override fun getDeviceSnapshot(): DeviceSnapshot = device?.let { DeviceSnapshot.fromJson(it) }
        ?: DeviceSnapshot.Unknown

    override fun getLocation(): LocationReadable? {
        return LocationReadable.fromJson(locationValue)
    }

    override fun getServiceState(): ServiceStateSnapshot {
        return serviceStateValue?.let {
            ServiceStateSnapshot.fromJson(it)
        } ?: ServiceStateSnapshot.Unknown
    }

    override fun getProcessStatusInfo(): ProcessStatusInfo {
        return processStatusInfoValue?.let {
            ProcessStatusInfo.fromJson(it)
        } ?: ProcessStatusInfo.Unknown
    }

    override fun getScreenState(): ScreenState {
        return ScreenState.fromValue(screenStateValue)
    }

    override fun getMobility(): Timing {
        return Timing.fromValue(mobilityStatus)
    }

    /**
     * Call status is kept as an SdkContext code in the call_status column and defaults to
     * SdkContext.Unknown's code.
     */
    override fun getCallStatus(): SdkContext {
        return SdkContext.fromValue(callStatusValue)
    }

    override fun getCallType(): CallType {
        return CallType.fromValue(callTypeValue)
    }

    override fun getCallId(): String? {
        return callId
    }

    override fun getDataActivity(): DataActivity {
        return DataActivity.fromValue(dataActivityValue)
    }

    /**
     * content holds the serialized media state, which is read with MediaState.deserialize rather
     * than fromJson.
     */
    override fun getMediaState(): MediaState {
        return content?.let {
            MediaState.deserialize(it)
        } ?: MediaState.Unknown
    }

    /**
     * Returns the content_id column unchanged, as setCommonInfo copied it from the source's
     * getEncryptedForegroundApp.
     */
    override fun getEncryptedForegroundApp(): String? {
        return contentId
    }

    override fun getCameraStatus(): CameraStatus {
        return lc?.let {
            CameraStatus.fromJson(it)
        } ?: CameraStatus.Unknown
    }

    /**
     * Rebuilds the trigger from its string code; an entity never filled carries
     * EventTrigger.Unknown's code.
     */
    override fun getTrigger(): EventTrigger {
        return EventTrigger.fromValue(triggerValue)
    }

    override fun isDataSubscription(): Boolean {
        return dataSubscription
    }

}
