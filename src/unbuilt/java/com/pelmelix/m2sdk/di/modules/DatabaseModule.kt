/*
 * Registers the SDK database as a Koin singleton, together with one singleton for each DAO, all
 * taken from that same database instance. The migration array is built once, when the module is
 * declared. It is stored on the migrations property of SDKDatabase just before the database object
 * is constructed.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import com.pelmelix.m2sdk.database.daos.BadSignalsDao
import com.pelmelix.m2sdk.database.daos.CounterDao
import com.pelmelix.m2sdk.database.daos.CrashDao
import com.pelmelix.m2sdk.database.daos.LocationDao
import com.pelmelix.m2sdk.database.daos.MNSIDao
import com.pelmelix.m2sdk.database.daos.NDTDao
import com.pelmelix.m2sdk.database.daos.NoSignalMNSIDao
import com.pelmelix.m2sdk.database.daos.WifiDao
import org.koin.dsl.module

val DatabaseModule = module {
    // Migrations handed to the database definition
    val migrations = arrayOf(
        BaselineMigration(),
        LegacyDataSharingMigration(),
        DataSharingColumnMigration(),
        BarometricWeightMigration(),
        PacketLossMigration(),
        LocationAccuracyMigration(),
        BssidMigration(),
        WifiGatewayMigration(),
        GatewayIpVersionMigration(),
        GeoBlockedMigration()
    )

    // SDK Database
    single {
        // This is set before SDKDatabase() runs, so the migrations property already holds this
        // array when the instance is created.
        SDKDatabase.migrations = migrations
        SDKDatabase()
    }
    
    // DAOs
    single<CounterDao> { get<SDKDatabase>().getCounterDao() }
    // The DAO singles are lazy, so the first DAO request also creates the database.
    single<LocationDao> { get<SDKDatabase>().locationDao() }
    single<WifiDao> { get<SDKDatabase>().wifiDao() }
    single<MNSIDao> { get<SDKDatabase>().mnsiDao() }
    single<NDTDao> { get<SDKDatabase>().ndtDao() }
    single<NoSignalMNSIDao> { get<SDKDatabase>().noSignalMNSIDao() }
    single<BadSignalsDao> { get<SDKDatabase>().badSignalsDao() }
    single<CrashDao> { get<SDKDatabase>().crashDao() }
}
