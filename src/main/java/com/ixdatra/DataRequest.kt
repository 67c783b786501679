/*
 * Describes the JSON request body: Gson writes each property under its SerializedName key, so
 * renaming a Kotlin property leaves the wire format unchanged.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.models.Extras

/**
 * Consent and extras are the only nullable fields; every other one must be supplied.
 */
internal data class DataRequest(
    @SerializedName("adapters")
    val adapters: List<AdRequestBuilderHelper>,
    @SerializedName("asset")
    val asset: String,
    @SerializedName("client")
    val client: ClientInfo,
    @SerializedName("consent")
    val consent: ConsentData?,
    @SerializedName("device")
    val device: DeviceInfo,
    @SerializedName("extras")
    val extras: Extras?,
    @SerializedName("network")
    val network: DeviceNetwork,
    @SerializedName("products")
    val products: List<ProductInfo>,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("version")
    val version: String
)
