package io.cloudx.sdk.internal.ilrd.provider

import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CXResult
import kotlinx.coroutines.flow.SharedFlow

/** A source of impression-level revenue events the SDK listens to while subscribed. */
interface IlrdProvider {
    enum class Platform { PublisherReported, LevelPlay }

    val events: SharedFlow<IlrdProviderEvent>
    val platform: Platform

    fun subscribe(): CXResult<Unit>
    fun unsubscribe(): CXResult<Unit>
}
