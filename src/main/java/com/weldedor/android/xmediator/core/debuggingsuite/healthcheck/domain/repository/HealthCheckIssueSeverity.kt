package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

/** How serious a health-check issue is. Written from its callers. */
enum class HealthCheckIssueSeverity { CRITICAL, WARNING, INFO }
