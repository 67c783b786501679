/*
 * Supplies the DeviceRepository from the SDK's Koin container each time it is invoked, as a
 * function that takes no arguments.
 */
package com.pelmelix.m2sdk.testing.viewmodel

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.core.setup.getSdkKoin
import org.koin.core.component.KoinComponent

class DeviceRepositoryProvider(private val koinComponent: KoinComponent) : () -> DeviceRepository? {
    override fun invoke(): DeviceRepository {
        return koinComponent.getSdkKoin().get<DeviceRepository>()
    }
}
