package com.drabenex.xmediator.core.utils.logging

/**
 * Log levels, in increasing severity; NONE (last) allows nothing. Written from its callers
 * (CategoryLoggerConfiguration compares levels with >=).
 */
enum class Level { DEBUG, INFO, WARN, ERROR, NONE }
