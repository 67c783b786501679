/*
 * Two sampling modes, REGULAR and INTENSE. Nothing here attaches behaviour.
 */
package com.calbevan.background_service_plugin.data

enum class SamplingMode {
    REGULAR,
    INTENSE
}
