/*
 * Reads the SDK's notification settings from its preference store on every getter call, so later
 * saves are picked up. The kind and the type are stored as enum names. When no type is stored, it
 * is derived from the kind, which in turn falls back to WeplanSdkInit's default.
 */
package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind

/**
 * Has more values than SdkNotificationKind. The fallback only reaches five of them; the rest come
 * only from a stored name.
 */
enum class NotificationType {
    None, Start, CustomForeground, Background, Custom, CoverageDefault, CoverageInfo, CoverageAdvanced,
    CoverageCustom, Throughput
}

interface SdkNotificationUtils {
    fun getNotificationType(): NotificationType

    fun isCustomForegroundEnabled(): Boolean

    fun getCurrentKind(): SdkNotificationKind
}

/** The notification settings stored in the SDK's preferences; the partner profile's kind when none is stored. */
object SdkNotificationProvider {
    private const val KEY_KIND = "sdk_notification_kind"
    private const val KEY_TYPE = "sdk_notification_type"
    private const val KEY_CUSTOM_FOREGROUND = "sdk_custom_foreground_enabled"

    /**
     * Builds a new anonymous object over the shared store on each call; the object holds no cached
     * values.
     */
    fun get(context: Context): SdkNotificationUtils {
        val store = RepositoryProvider.get(context).getPreferenceStore()
        return object : SdkNotificationUtils {
            // The name match is case-sensitive. A stored name that matches no value is treated the
            // same as a missing one.
            override fun getCurrentKind(): SdkNotificationKind =
                store.getStringPreference(KEY_KIND, null)?.let { name -> SdkNotificationKind.values().firstOrNull { it.name == name } }
                    ?: WeplanSdkInit.getDefaultNotificationKind()

            // For example, with no stored type and a stored kind of "Throughput", this returns
            // NotificationType.Throughput.
            override fun getNotificationType(): NotificationType =
                store.getStringPreference(KEY_TYPE, null)?.let { name -> NotificationType.values().firstOrNull { it.name == name } }
                    ?: when (getCurrentKind()) {
                        SdkNotificationKind.Background -> NotificationType.Background
                        SdkNotificationKind.CoverageInfo -> NotificationType.CoverageInfo
                        SdkNotificationKind.Throughput -> NotificationType.Throughput
                        SdkNotificationKind.Start -> NotificationType.Start
                        SdkNotificationKind.None -> NotificationType.None
                    }

            // Returns false when the preference has never been saved.
            override fun isCustomForegroundEnabled(): Boolean = store.getBooleanPreference(KEY_CUSTOM_FOREGROUND, false)
        }
    }
}
