package com.calbevan.background_service_plugin.handler

/** How often the background speed test runs: never, hourly or every minute. */
enum class SpeedTestInterval { NONE, REGULAR, INTENSIVE }
