/*
 * Names the stages a speed test reports to its listener while running.
 */
package sdk.network.data.remote.speedtest

enum class SpeedTestPhase {
    IDLE,
    LATENCY,
    DOWNLOAD,
    UPLOAD,
    COMPLETED,
    ERROR
}
