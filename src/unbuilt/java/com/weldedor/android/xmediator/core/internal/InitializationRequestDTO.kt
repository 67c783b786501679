/*
 * Builds the JSON body of the initialization request: SerializedName fixes each field's wire key
 * for Gson, and Factory.create fills the class from the domain InitializationRequest by passing
 * each part through its DTO's mapper. The nullable fields carry sections that may be absent, and
 * with Gson's default settings null fields are left out of the output.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class InitializationRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkVersionInfo,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("device") val device: DeviceDto,
    @SerializedName("app_status") val appStatus: SessionStateDto,
    @SerializedName("user_properties") val userProperties: UserPropertiesDto,
    @SerializedName("consent") val consentInformation: ConsentDto,
    @SerializedName("lts") val lifeTimeScopeDto: AdFrequencyState?,
    @SerializedName("cmp_result") val cmpAutomationResult: CmpAutomationResultDto?,
    @SerializedName("tfs") val behavioralStatsReportTimeSeries: List<SessionFrameDto>?,
    @SerializedName("lss") val lastSessionsReport: List<LastSessionDto>?,
    @SerializedName("debugging") val debugging: DebuggingDto?,
    @SerializedName("context") val userContext: UserContextDto?,
) {

    internal object Factory {
        /**
         * Only userContext comes from the caller; every other field is read from initRequest, with
         * app and sdk both derived from appDetails, and both time-series fields derived from
         * behavioralStatsReportTimeSeries. cmpResult, debugging and lastSessionReports are reached
         * through safe calls, so a missing source gives a null field instead of an exception,
         * while appStatus, consent and globalStatsReport are dereferenced directly.
         */
        fun create(initRequest: InitializationRequest, userContext: UserContextDto?) =
            InitializationRequestDTO(
                sessionId = initRequest.sessionId,
                app = initRequest.appDetails.map(),
                sdk = initRequest.appDetails.mapToSdkVersionInfo(),
                test = initRequest.test,
                verbose = initRequest.verbose,
                device = DeviceDto.fromResponse(initRequest.device),
                appStatus = initRequest.appStatus.let { status ->
                    SessionStateDto(status.id, status.tags, status.count, status.limit, status.total, status.source)
                },
                userProperties = UserPropertiesDto.Mapper.fromUserProperties(initRequest.userProperties),
                consentInformation = ConsentDto.Mapper.fromConsent(initRequest.consent),
                lifeTimeScopeDto = AdFrequencyState.mapToDto(initRequest.globalStatsReport.value),
                cmpAutomationResult = initRequest.consent.cmpResult?.let { result ->
                    CmpAutomationResultDto(result.status.code, result.name, result.message, result.applied)
                },
                behavioralStatsReportTimeSeries = SessionFrameDto.Mapper.map(initRequest.behavioralStatsReportTimeSeries),
                lastSessionsReport = LastSessionDto.Mapper.map(initRequest.behavioralStatsReportTimeSeries?.lastSessionReports),
                debugging = initRequest.debugging?.let { debugging ->
                    DebuggingDto(
                        targetedABs = debugging.targetedABs.map { TargetedAbDto(it.id, it.group) },
                        excludeEps = debugging.excludeEps
                    )
                },
                userContext = userContext,
            )
    }
}
