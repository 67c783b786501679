package com.tordato.weplan.data

/** The app's handle on the WeplanSDK: brings the SDK to the state the consent calls for. */
interface WeplanSdkGateway {
    fun syncSdkState()

    fun isSdkProcess(): Boolean
}
