package io.vallelin.locs.gdpr

/**
 * The callback and result types of the SDK's opt and GDPR requests (written from their callers: AndroidValleLin,
 * the lambda adapters beside this file and XmodeWrapper).
 */
interface OptRequestCallback {
    fun onResult(optRequestResult: OptRequestResult)
}

interface OptPolicyCallback {
    fun onResult(optPolicyResult: OptPolicyResult)
}

interface GDPRRegionCallback {
    fun onResult(gdprRegionResult: GDPRRegionResult)
}

interface ConsentCallback {
    fun onResult(consentResult: ConsentResult)
}

interface StatusCallback {
    fun onResultStatus(requestResult: RequestResult)
}

/** The backend's answer to an opt request: stored, refused, or not reached. */
enum class ResponseStatus {
    SUCCESS,
    FAILED,
    ERROR;

    internal fun asResult(): RequestStatus = RequestStatus.valueOf(name)
}

enum class RequestStatus {
    SUCCESS,
    FAILED,
    ERROR,
}

data class RequestResult(val requestStatus: RequestStatus) {
    var throwable: Throwable? = null
}

enum class GDPRRegionStatus {
    IN_GDPR,
    NOT_IN_GPDR,
    ERROR,
}

data class GDPRRegionResult(val gdprRegionStatus: GDPRRegionStatus, val throwable: Throwable? = null)
