package io.cloudx.sdk.internal.util

import io.cloudx.sdk.CloudXLogger

/** True (and logged) when [operation] is called on an ad that was destroyed: the caller then does nothing. */
internal fun guardDestroyed(isDestroyed: Boolean, logger: CloudXLogger, operation: String): Boolean {
    if (isDestroyed) logger.w("$operation() called after destroy(); ignored")
    return isDestroyed
}
