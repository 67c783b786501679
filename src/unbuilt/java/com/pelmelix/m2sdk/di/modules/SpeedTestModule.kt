/*
 * Wires the speed test components into Koin. One shared ThroughputConfigUtil is built from the NDT
 * and MNSI repositories, the NDT API client, the location provider and Context, and one
 * SpeedTestManager receives that same instance.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.speed_test.SpeedTestManager
import com.pelmelix.m2sdk.speed_test.legacy.ThroughputConfigUtil
import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.business.repositories.NDTRepository
import com.pelmelix.m2sdk.speed_test.SpeedTestNDTApiClient
import com.pelmelix.m2sdk.data_collection.location.LocationProvider2
import org.koin.dsl.module

val SpeedTestModule = module {
    // Throughput Config Util
    single {
        ThroughputConfigUtil(
            get<NDTRepository>(),
            get<MNSIRepository>(),
            get<SpeedTestNDTApiClient>(),
            get<LocationProvider2>(),
            get<Context>()
        )
    }
    
    // Speed Test Manager
    single {
        // Resolving this first also builds ThroughputConfigUtil if it does not exist yet.
        SpeedTestManager(
            get<Context>(),
            get<ThroughputConfigUtil>()
        )
    }
}
