/*
 * Looks up the MNSIRepository in the SDK's Koin container whenever invoked, acting as a
 * no-argument function that returns it.
 */
package com.pelmelix.m2sdk.testing.viewmodel

import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.core.setup.getSdkKoin
import org.koin.core.component.KoinComponent

class MnsiRepositoryProvider(private val koinComponent: KoinComponent) : () -> MNSIRepository? {
    override fun invoke(): MNSIRepository {
        return koinComponent.getSdkKoin().get<MNSIRepository>()
    }
}
