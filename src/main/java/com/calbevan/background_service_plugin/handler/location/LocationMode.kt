package com.calbevan.background_service_plugin.handler.location

/** Whether the device is moving (fine updates) or resting (balanced updates). */
enum class LocationMode { MOVING, STATIC }
