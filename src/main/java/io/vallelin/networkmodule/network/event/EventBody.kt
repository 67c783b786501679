/*
 * Holds one event for Gson JSON: a millisecond timestamp that defaults to the time the object is
 * constructed, plus a list of untyped maps.
 */
package io.vallelin.networkmodule.network.event

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

data class EventBody(@SerializedName("logged_at") val loggedAt: Long = System.currentTimeMillis(),
                     @SerializedName("unknown") val unknown: List<LinkedTreeMap<*, *>>)
