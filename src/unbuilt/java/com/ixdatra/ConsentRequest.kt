package com.ixdatra

import com.google.gson.annotations.SerializedName
import com.ixdatra.consent.models.ConsentData

/** A model holding the consent fields of a request. */
internal data class ConsentRequest(
    @SerializedName("asset") val asset: String,
    @SerializedName("consent") val consent: ConsentData,
    @SerializedName("uid") val uid: String,
)
