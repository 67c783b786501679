/*
 * Implements AdQualityService as a no-op: initialization succeeds at once, and each monitor
 * request gets a fresh EmptyAdQualityAdMonitor.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.internal.EmptyAdQualityAdMonitor

internal class EmptyAdQualityService : AdQualityService {

    /**
     * Returns success(Unit) without reading either argument, so this service never yields an
     * AdapterLoadError.
     */
    override suspend fun initialize(
        context: Context,
        configuration: AdQualityServiceConfiguration
    ): Either<AdapterLoadError, Unit> = success(Unit)

    /**
     * Builds a new monitor on every call, and info is not passed to it.
     */
    override fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor = EmptyAdQualityAdMonitor()

    /**
     * Both version getters return an empty string.
     */
    override val adapterVersion: String get() = ""
    override val sdkVersion: String get() = ""
}
