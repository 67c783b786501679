/*
 * Lists the events an AdViewAdapterWrapper emits on its event flow. Only Error carries data; every
 * other case is a singleton object, so a when expression can match each one by identity.
 */
package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.CloudXError

internal sealed class AdViewAdapterWrapperEvent {

    object Load : AdViewAdapterWrapperEvent()

    object Impression : AdViewAdapterWrapperEvent()

    object Show : AdViewAdapterWrapperEvent()

    object Hide : AdViewAdapterWrapperEvent()

    data class Error(val error: CloudXError) : AdViewAdapterWrapperEvent()

    object Click : AdViewAdapterWrapperEvent()

    object Expanded : AdViewAdapterWrapperEvent()

    object Collapsed : AdViewAdapterWrapperEvent()

}
