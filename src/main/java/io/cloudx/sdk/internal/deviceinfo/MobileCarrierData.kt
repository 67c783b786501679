package io.cloudx.sdk.internal.deviceinfo

/** The SIM's carrier name and its MCC-MNC, empty when unknown. */
internal data class MobileCarrierData(val carrierName: String, val mccmnc: String)
