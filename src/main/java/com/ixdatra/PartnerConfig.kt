/*
 * Pairs an adapter id with the extras passed to its initialize call.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName
import com.ixdatra.models.Extras

internal data class PartnerConfig(
    @SerializedName("extras")
    var extras: Extras,
    @SerializedName("id")
    var id: String,
)
