/*
 * Declares a Koin module that registers the data transmission and setup services as shared
 * singletons and the test business helpers as per-request factories. The singletons take their
 * coroutine scope and dispatchers from definitions registered under named qualifiers. Those
 * definitions must be loaded together with this module, or resolution fails when the service is
 * first requested.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.core.setup.SetupManager
import com.pelmelix.m2sdk.data_transmission.DataTransmitter
import com.pelmelix.m2sdk.data_transmission.DataTransmissionHelper
import com.pelmelix.m2sdk.testing.business.TestBusinessData
import com.pelmelix.m2sdk.testing.business.TestBusinessHelper
import org.koin.core.qualifier.named
import org.koin.dsl.module

val BusinessModule = module {
    // Data Transmitter
    single<DataTransmitter> {
        DataTransmitter(
            context = get(),
            applicationScope = get(named("applicationScope")),
            backgroundDispatcher = get(named("backgroundDispatcher")),
            mainDispatcher = get(named("mainDispatcher")),
            networkDispatcher = get(named("networkDispatcher")),
            json = get()
        )
    }
    
    // Data Transmission Helper
    single<DataTransmissionHelper> {
        // The retention period comes from the definition registered under the name
        // daysToStoreData.
        DataTransmissionHelper(
            context = get(),
            daysToStoreData = get(named("daysToStoreData"))
        )
    }
    
    // Setup Manager
    single<SetupManager> {
        SetupManager(
            context = get(),
            applicationScope = get(named("applicationScope")),
            backgroundDispatcher = get(named("backgroundDispatcher")),
            mainDispatcher = get(named("mainDispatcher")),
            sdkState = get()
        )
    }
    
    // Test Business Helper
    factory {
        // A factory builds a new TestBusinessHelper on every injection, unlike the single
        // definitions above.
        TestBusinessHelper()
    }
    
    // Test Business Data
    factory {
        TestBusinessData()
    }
}
