/*
 * The notification kinds that SdkNotificationProvider maps onto a NotificationType.
 */
package com.zalrobex.sdk.core.domain.notification.controller

enum class SdkNotificationKind { Background, CoverageInfo, Throughput, Start, None }
