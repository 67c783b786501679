package com.calbevan.background_service_plugin.data

/**
 * What the service adds to each sample: the last speed test result, the tag and environment the
 * host app set, the private-mapping flag, and the sampling mode.
 */
object SampleConfiguration {
    @Volatile var speedTest: Map<String, Any?>? = null
    @Volatile var tag: String? = null
    @Volatile var environmentInfo: Map<String, Any>? = null
    @Volatile var isPrivateMapping: Boolean? = null
    @Volatile var mode: SamplingMode = SamplingMode.REGULAR
}
