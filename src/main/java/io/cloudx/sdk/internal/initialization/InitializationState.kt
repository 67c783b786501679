package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.internal.CXSdkContext

/** Where the SDK's initialisation stands; once initialised it holds the SDK's context. */
internal sealed class InitializationState {
    object Uninitialized : InitializationState()
    object Initializing : InitializationState()
    data class Initialized(val sdkContext: CXSdkContext) : InitializationState()
}
