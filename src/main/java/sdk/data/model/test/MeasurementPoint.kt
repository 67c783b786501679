/*
 * Holds one throughput sample and its active thread count at a time offset.
 */
package sdk.data.model.test

data class MeasurementPoint(
    val timeOffsetMs: Long,    // 时间偏移（毫秒）
    val throughputBps: Long,    // 该时刻的吞吐量
    val activeThreads: Int     // 该时刻的活跃线程数
)
