/*
 * Defines two logging categories, one for health-check diagnostics and one for the report JSON,
 * and exposes them as extensions on the Category companion.
 */
@file:JvmName("DefaultHealthCheckReportServiceKt")

package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.drabenex.xmediator.core.utils.logging.Category

private val healthCheckCategory = Category("HEALTH-CHECK")

private val healthCheckReportCategory = Category("HEALTH-REPORT")

internal val Category.Companion.healthCheck
    get() = healthCheckCategory

internal val Category.Companion.healthCheckReport
    get() = healthCheckReportCategory
