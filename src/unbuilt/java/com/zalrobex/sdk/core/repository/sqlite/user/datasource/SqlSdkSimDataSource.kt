/*
 * Keeps SIM subscriptions in the user database as SdkSimEntity rows. create wraps a
 * PhoneSimSubscription and AccountExtraData in a SimParsed, passes it to the invoke of a fresh
 * entity, and saves the entity that invoke returns. The two update methods change a given entity
 * in memory and then write it again with saveRaw, so the caller's object and its row stay in step.
 * getSimSubscriptionList reads every row and turns any query failure into an empty list, so an
 * empty result can also mean the read failed.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.SdkSimEntity
import com.zalrobex.weplansdk.AccountExtraData
import com.zalrobex.weplansdk.Coverage
import com.zalrobex.weplansdk.PhoneSimSubscription
import com.zalrobex.weplansdk.SaveWaterfallContinuation
import com.zalrobex.weplansdk.SimDataSource
import com.zalrobex.weplansdk.SimInfo
import com.zalrobex.weplansdk.SubscriptionCoverageInfo

class SqlSdkSimDataSource(context: Context): UserOrmLiteBasicDataSource<SdkSimEntity>(context, SdkSimEntity::class.java),
    SimDataSource<SdkSimEntity> {

    override fun create(phoneSimSubscription: PhoneSimSubscription, accountExtraData: AccountExtraData) {
        val entity = SdkSimEntity()
        // The object saved is the return value of invoke, built from the SimParsed view, not the
        // empty entity created above.
        val sdkSim = entity.invoke(SimParsed(phoneSimSubscription, accountExtraData))
        saveRaw(sdkSim)
    }

    override fun getSimSubscriptionList(): List<SdkSimEntity> {
        return try {
            // The query builder has no where clause, so this returns every row in the table.
            dao.queryBuilder().query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    override fun updateSubscriptionCoverage(sim: SdkSimEntity, subscriptionCoverageInfo: SubscriptionCoverageInfo) {
        sim.updateSubscriptionCoverageInfo(subscriptionCoverageInfo)
        saveRaw(sim)
    }

    override fun updateSubscriptionId(sim: SdkSimEntity, subscriptionId: Int) {
        sim.updateSubscriptionId(subscriptionId)
        saveRaw(sim)
    }


    /**
     * Adapts a subscription and account extra data into a SimInfo: the SIM fields are read live
     * from phoneSimSubscription, and every AccountExtraData member is delegated to
     * accountExtraData.
     */
    class SimParsed(private val phoneSimSubscription: PhoneSimSubscription,
                    private val accountExtraData: AccountExtraData): SimInfo, AccountExtraData by accountExtraData, SaveWaterfallContinuation {

        override val carrierName: String
            get() = phoneSimSubscription.carrierName
        /**
         * Both coverage values are fixed at COVERAGE_UNKNOWN because a PhoneSimSubscription
         * carries no coverage.
         */
        override val cellCoverage: Coverage
            get() = Coverage.COVERAGE_UNKNOWN
        override val countryIso: String
            get() = phoneSimSubscription.countryIso
        override val displayName: String
            get() = phoneSimSubscription.displayName
        override val mcc: Int
            get() = phoneSimSubscription.mcc
        override val mnc: Int
            get() = phoneSimSubscription.mnc
        override val networkCoverage: Coverage
            get() = Coverage.COVERAGE_UNKNOWN
        override val simId: String
            get() = phoneSimSubscription.simId
        override val subscriptionId: Int
            get() = phoneSimSubscription.subscriptionId
    }
}
