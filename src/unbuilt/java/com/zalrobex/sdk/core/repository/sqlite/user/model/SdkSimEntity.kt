/*
 * Stores one SIM subscription record as an ORMLite row in sdk_sim, exposed through
 * SaveWaterfallContinuation. Invoking the entity with another SaveWaterfallContinuation copies
 * every field from it. The narrower update methods then patch the carrier name, subscription id or
 * coverage in place, since all other setters are private. Both coverage values are stored as the
 * enum's Int and decoded through Coverage.fromValue on each read. The creation date is kept as
 * epoch millis.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.Coverage
import com.zalrobex.weplansdk.SaveWaterfallContinuation
import com.zalrobex.weplansdk.SubscriptionCoverage
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "sdk_sim")
class SdkSimEntity : SaveWaterfallContinuation, Function1<SaveWaterfallContinuation, SdkSimEntity> {

    /**
     * With allowGeneratedIdInsert, a caller-set id can be written instead of a database-generated
     * one.
     */
    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    @DatabaseField(columnName = Field.USER_ACCOUNT)
    override var weplanAccountId: String = ""
        private set

    /**
     * Stored in the sub_id column, which is separate from the subscription_id column below.
     */
    @DatabaseField(columnName = Field.SUB_ID)
    override var relationLinePlanId: String = ""
        private set
    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    private var creationTimestamp: Long = 0L

    /**
     * Starts at -1 until invoke or updateSubscriptionId sets it.
     */
    @DatabaseField(columnName = Field.SUBSCRIPTION_ID)
    override var subscriptionId: Int = -1
        private set

    @DatabaseField(columnName = Field.COUNTRY_ISO)
    override var countryIso: String = ""
        private set

    @DatabaseField(columnName = Field.MCC)
    override var mcc: Int = 0
        private set

    @DatabaseField(columnName = Field.MNC)
    override var mnc: Int = 0
        private set

    @DatabaseField(columnName = Field.CARRIER_NAME)
    override var carrierName: String = ""
        private set

    @DatabaseField(columnName = Field.DISPLAY_NAME)
    override var displayName: String = ""
        private set

    /**
     * Holds the Coverage enum's Int value; a new row starts at COVERAGE_UNKNOWN for both coverage
     * columns.
     */
    @DatabaseField(columnName = Field.NETWORK_COVERAGE)
    private var networkCoverageValue: Int = Coverage.COVERAGE_UNKNOWN.value

    @DatabaseField(columnName = Field.CELL_COVERAGE)
    private var cellCoverageValue: Int = Coverage.COVERAGE_UNKNOWN.value

    override fun getCreationDate(): WeplanDate = WeplanDate(creationTimestamp)

    /**
     * The creation time is copied from the source rather than taken from the current clock. The
     * call returns this instance.
     */
    override fun invoke(sim: SaveWaterfallContinuation): SdkSimEntity  = apply {
        weplanAccountId = sim.weplanAccountId
        relationLinePlanId = sim.relationLinePlanId
        creationTimestamp = sim.getCreationDate().millis
        subscriptionId = sim.subscriptionId
        countryIso = sim.countryIso
        mcc = sim.mcc
        mnc = sim.mnc
        carrierName = sim.carrierName
        displayName = sim.displayName
        networkCoverageValue = sim.getNetworkCoverage().value
        cellCoverageValue = sim.getCellCoverage().value
    }

    /**
     * Decoded on every call rather than cached, so a later update to the stored Int shows at once.
     */
    override fun getNetworkCoverage(): Coverage = Coverage.fromValue(networkCoverageValue)

    override fun getCellCoverage(): Coverage = Coverage.fromValue(cellCoverageValue)

    /**
     * This and the other update methods are the only way to change these fields outside invoke,
     * because their setters are private.
     */
    fun updateCarrierName(carrierName: String) {
        this.carrierName = carrierName
    }

    /**
     * Overwrites both coverage columns together from a single SubscriptionCoverage.
     */
    fun updateSubscriptionCoverageInfo(subscriptionCoverage: SubscriptionCoverage) {
        this.networkCoverageValue = subscriptionCoverage.getNetworkCoverage().value
        this.cellCoverageValue = subscriptionCoverage.getCellCoverage().value
    }

    fun updateSubscriptionId(subscriptionId: Int) {
        this.subscriptionId = subscriptionId
    }

    object Field {
        const val ID = "_id"
        const val USER_ACCOUNT = "user_account"
        const val SUB_ID = "sub_id"
        const val CREATION_TIMESTAMP = "creation_timestamp"
        const val SUBSCRIPTION_ID = "subscription_id"
        const val COUNTRY_ISO = "country_iso"
        const val MCC = "mcc"
        const val MNC = "mnc"
        const val CARRIER_NAME = "carrier_name"
        const val DISPLAY_NAME = "display_name"
        const val NETWORK_COVERAGE = "network_coverage"
        const val CELL_COVERAGE = "cell_coverage"
    }
}
