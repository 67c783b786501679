package com.calbevan.background_service_plugin.handler.location

/** Where a location fix came from. */
enum class LocationSource { FUSED, GPS }
