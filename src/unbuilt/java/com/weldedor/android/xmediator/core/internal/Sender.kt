package com.weldedor.android.xmediator.core.internal

/**
 * Defines a contract for a component responsible for sending metrics.
 */
interface Sender {
    /**
     * Records a timed duration.
     *
     * @param startTimeMillis The start time.
     * @param endTimeMillis The end time.
     */
    suspend fun sendTimed(startTimeMillis: Long, endTimeMillis: Long)

    /**
     * Records a metric event.
     *
     * @param metrics The event to be sent.
     */
    suspend fun sendEvent(metrics: MetricEvent)

    /**
     * Records a named numerical value.
     *
     * @param metrics The name of the value.
     * @param metric The value to be sent.
     */
    suspend fun sendValue(metrics: String, metric: Double)

    /**
     * Records a named event.
     *
     * @param eventEntities The name of the event.
     */
    suspend fun sendName(eventEntities: String)

    /**
     * Flushes deferred metrics to persistent storage.
     */
    suspend fun flush()

    /**
     * Retries sending metrics that were previously saved to persistent storage.
     */
    suspend fun retry()
}
