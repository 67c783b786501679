package com.tordato.speedchecker.wrapper

/**
 * The wrapper's values (written from SpeedcheckerWrapper, their only user): this month's start count, the remote
 * switch INIT_SPEEDCHECKER_SDK_2 read as settings, and the verdict of a start evaluation.
 */
data class MonthlyCounters(
    val monthId: Int,
    val startsCount: Int,
)

data class RemoteConfig2(
    val sdkEnabled: Boolean,
    val startWifiOnly: Boolean,
    val minSessionCountToStart: Int,
    val maxStartsPerMonth: Int,
    val maxMinutesPerSession: Int,
    val maxZappingsPerMonth: Int,
)

enum class BlockReason {
    BLOCKED_MANUFACTURER,
    REMOTE_CONFIG_DISABLED,
    NOT_WIFI_CONNECTION,
    WAITING_SECOND_SESSION,
    MONTHLY_START_LIMIT_REACHED,
    MONTHLY_ZAPPINGS_LIMIT_REACHED,
    SESSION_TIMEOUT_REACHED,
}

sealed class StartVerdict {
    data class BlockedVerdict(val reason: BlockReason) : StartVerdict()
    data class AllowedVerdict(val maxMinutesPerSession: Int) : StartVerdict()
}

data class EvaluationResult(
    val verdict: StartVerdict,
)

/**
 * The device makers the SDK is kept off (by its name, Honor), and the tags of the SDK's WorkManager work that
 * stopping cancels: the SDK is not served, so no tag of its work is known here and none is cancelled.
 */
object WorkerNames {
    val honorNames: List<String> = listOf("HONOR")
    val workerNames: List<String> = emptyList()
}
