/*
 * Describes the JSON body of an initialization request: session id, app, SDK, user properties,
 * consent and error details are required, while app status, device, lts state, A/B tests and
 * context may be null. The test and verbose flags are plain booleans, and every field is private
 * so only Gson reads them.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class InitRequestDto(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppInfoDto,
    @SerializedName("sdk") private val sdk: SdkVersionInfo,
    @SerializedName("app_status") private val appStatus: SessionStateDto?,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDto?,
    @SerializedName("error_details") private val errorDetails: ErrorEvent,
    @SerializedName("consent") private val consent: ConsentDto,
    @SerializedName("lts") private val lts: AdFrequencyState?,
    @SerializedName("ab_tests") private val abTests: List<AbTestDto>?,
    @SerializedName("context") private val context: UserContextDto?
)
