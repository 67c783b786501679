/*
 * Builds a fixed push spec from localized string resources, covering three categories with
 * hard-coded day counts and minute offsets. Every push it creates has a null playable. The result
 * has the same shape that LocalPushSpecParser produces from JSON, so code that calls getPushesFor
 * can use either one. Unlike the parser, it applies no enabled flags and no validation, so its
 * values reach the spec exactly as written here.
 */
package com.tordato.countryradios.localpushes.spec

import android.content.Context
import com.tordato.countryradios.R

object LocalPushSpecBuilder {
    /**
     * Strings come from the given Context's resources, so titles and bodies follow that Context's
     * locale. Each call builds a new spec.
     */
    fun buildSpec(context: Context): LocalPushNotificationSpec {
        // Three schedules, on days 1, 2 and 4. Each has one push and an offset of -15 minutes. The
        // pair is built with `to` so that mapOf below can take it directly.
        val playRadioLessThan1 = LocalPushCategory.PLAY_RADIO_LESS_THAN_1 to listOf(
            LocalPushNotificationSchedule(
                daysAfterFirstOpen = 1,
                offsetMinutes = -15,
                pushes = listOf(
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_play_radio_day_1_title),
                        content = context.getString(R.string.local_push_play_radio_day_1_content),
                        playable = null,
                    )
                )
            ),
            LocalPushNotificationSchedule(
                daysAfterFirstOpen = 2,
                offsetMinutes = -15,
                pushes = listOf(
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_play_radio_day_2_title),
                        content = context.getString(R.string.local_push_play_radio_day_2_content),
                        playable = null,
                    )
                )
            ),
            LocalPushNotificationSchedule(
                daysAfterFirstOpen = 4,
                offsetMinutes = -15,
                pushes = listOf(
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_play_radio_day_4_title),
                        content = context.getString(R.string.local_push_play_radio_day_4_content),
                        playable = null,
                    )
                )
            )
        )

        // A single schedule on day 2 at -30 minutes that carries three pushes, unlike the other
        // categories, which carry one push per schedule.
        val zappingBetween0And3 = LocalPushCategory.ZAPPING_BETWEEN_0_AND_3 to listOf(
            LocalPushNotificationSchedule(
                daysAfterFirstOpen = 2,
                offsetMinutes = -30,
                pushes = listOf(
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_zapping_1_title),
                        content = context.getString(R.string.local_push_zapping_1_content),
                        playable = null,
                    ),
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_zapping_2_title),
                        content = context.getString(R.string.local_push_zapping_2_content),
                        playable = null,
                    ),
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_zapping_3_title),
                        content = context.getString(R.string.local_push_zapping_3_content),
                        playable = null,
                    )
                )
            )
        )

        // One schedule on day 32 with no offset and a single push.
        val churned7DaysOrMore = LocalPushCategory.CHURNED_7_DAYS_OR_MORE to listOf(
            LocalPushNotificationSchedule(
                daysAfterFirstOpen = 32,
                offsetMinutes = 0,
                pushes = listOf(
                    LocalPushNotification(
                        title = context.getString(R.string.local_push_churned_title),
                        content = context.getString(R.string.local_push_churned_content),
                        playable = null,
                    )
                )
            )
        )

        // The three category keys are distinct, so mapOf keeps every pair; a repeated key would
        // keep only its last pair.
        return LocalPushNotificationSpec(
            categories = mapOf(
                playRadioLessThan1,
                zappingBetween0And3,
                churned7DaysOrMore,
            ),
        )
    }
}
