/*
 * Gson request body for initialization, bundling app, SDK version, device, user properties and an
 * optional user context with test and verbose flags under fixed JSON keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class InitRequest(
    @SerializedName("app")
    private val app: AppInfoDto,
    @SerializedName("sdk")
    private val sdk: SdkVersionInfo,
    @SerializedName("test")
    private val test: Boolean,
    @SerializedName("verbose")
    private val verbose: Boolean,
    @SerializedName("device")
    private val device: DeviceDto,
    @SerializedName("user_properties")
    private val userProperties: UserPropertiesDto,
    @SerializedName("context")
    private val context: UserContextDto?
)
