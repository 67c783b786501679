package io.cloudx.sdk.internal.ads

import android.os.Bundle
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.internal.util.ThreadUtils

/** Runs an adapter call on the thread the adapter asks for. */
internal fun dispatchAdapterOperation(requirement: CloudXAdapterThreadRequirement, block: () -> Unit) {
    if (requirement == CloudXAdapterThreadRequirement.MAIN) ThreadUtils.runOnMain(block) else block()
}

/** A copy of an adapter's extra info, so later changes by the adapter do not reach the SDK. */
internal fun copyExtraInfo(extraInfo: Bundle?): Bundle? = extraInfo?.let { Bundle(it) }

/** The load's extra info with the event's own entries over it. */
internal fun mergeEventExtraInfo(loadExtraInfo: Bundle?, eventExtraInfo: Bundle?): Bundle? = when {
    loadExtraInfo == null -> eventExtraInfo
    eventExtraInfo == null -> loadExtraInfo
    else -> Bundle(loadExtraInfo).apply { putAll(eventExtraInfo) }
}
