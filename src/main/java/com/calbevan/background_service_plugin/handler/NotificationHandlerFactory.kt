/*
 * Lets code install a NotificationHelper provider. provide falls back to the default helper when
 * no factory is set or the factory returns null.
 */
package com.calbevan.background_service_plugin.handler

import android.content.Context

typealias NotificationHelperProvider = (Context) -> NotificationHelper?

object NotificationHandlerFactory {
    var factory: NotificationHelperProvider? = null

    fun provide(context: Context): NotificationHelper {
        return factory?.invoke(context) ?: NotificationHelper(context)
    }
}
