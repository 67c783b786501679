/*
 * Holds the remote configuration as one immutable data class, grouping each feature's settings
 * with fetch and upload intervals, and gives every property a default so an instance can be built
 * with no values supplied.
 */
package sdk.network.data.remote.model

import androidx.annotation.Keep
import sdk.network.DauThrottleState
import sdk.network.data.remote.speedtest.SpeedTestBackgroundConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.webbrowsing.WebBrowsingConfig

@Keep
data class RemoteConfigurationDto(
    val configVersion: Long = 0,
    val speedTestConfig: SpeedTestConfig = SpeedTestConfig("", ""),
    val speedTestBackgroundConfig: SpeedTestBackgroundConfig = SpeedTestBackgroundConfig("", ""),
    val multiLatencyTestConfig: MultiLatencyTestConfig = MultiLatencyTestConfig(),
    val locationConfig: LocationConfig = LocationConfig(),
    val coverageConfig: CoverageConfig = CoverageConfig(),
    val sharedConfig: SharedConfig = SharedConfig(),
    val voiceCallConfig: VoiceCallConfig = VoiceCallConfig(),
    val privacyConfig: PrivacyConfig = PrivacyConfig(),
    val wiFiConfig: WiFiConfig = WiFiConfig(),
    val webBrowsingConfig: WebBrowsingConfig = WebBrowsingConfig(),
    val configurationFetchIntervalMinutes: Int = 60,
    val uploadIntervalMinutesWifi: Int = 30,
    val uploadIntervalMinutesMobile: Int = 60,
    val maxDataRetentionPeriodDays: Int? = null,
    val dauThrottleState: DauThrottleState? = null,
)
