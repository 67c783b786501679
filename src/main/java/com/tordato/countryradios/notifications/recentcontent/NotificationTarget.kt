package com.tordato.countryradios.notifications.recentcontent

/**
 * What a tap on a suggestion notification opens.
 */
sealed class NotificationTarget {
    class RadioSource(val radioId: Long) : NotificationTarget()
}
