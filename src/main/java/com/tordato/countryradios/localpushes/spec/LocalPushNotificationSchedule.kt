/*
 * A day count and minute offset paired with the pushes sent for them.
 */
package com.tordato.countryradios.localpushes.spec

data class LocalPushNotificationSchedule(
    val daysAfterFirstOpen: Int,
    val offsetMinutes: Int,
    val pushes: List<LocalPushNotification>,
)
