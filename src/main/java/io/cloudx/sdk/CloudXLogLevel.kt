package io.cloudx.sdk

/** Levels of the CloudX SDK's log, lowest first; [NONE] logs nothing. */
enum class CloudXLogLevel { DEBUG, INFO, WARN, ERROR, NONE }
