/*
 * Builds and posts a local push notification, attaching one pending intent that opens the splash
 * screen and another that notifies a broadcast receiver when the notification is dismissed. Both
 * intents carry the category key, a "days=…,offset=…" schedule string and the raw title, so either
 * receiver can tell which scheduled push was acted on. Notification ids and request codes are
 * derived from the category id, so each category has at most one visible notification at a time.
 */
package com.tordato.countryradios.localpushes

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tordato.countryradios.R
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.tordato.countryradios.screens.splash.SplashActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

object LocalPushNotifier {

    /**
     * Base for ids: category 3 gives notification id 24835, content request code 25091 (base +
     * 256) and dismiss request code 25347 (base + 512).
     */
    private const val NOTIFICATION_ID_BASE = 24832

    fun showNotification(
        application: Application,
        category: LocalPushCategory,
        title: String,
        content: String,
        contentUri: Uri?,
        days: Int,
        offset: Int,
        rawTitle: String,
    ) {
        // Any failure in building or posting is reported to Crashlytics and not rethrown to the
        // caller.
        runCatching {
            val notificationManager = NotificationManagerCompat.from(application)
            val schedule = buildDaysOffsetKey(days, offset)

            val builder = NotificationCompat.Builder(application, "CID_SUGGESTIONS")
                .setSmallIcon(R.drawable.v)
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true)
                .setLocalOnly(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(application, category, contentUri, schedule, rawTitle))
                .setDeleteIntent(createDismissIntent(application, category, schedule, rawTitle))

            // An empty title leaves the title unset instead of setting it to an empty string.
            if (title.isNotEmpty()) {
                builder.setContentTitle(title)
            }

            // Using the category id means a new push of the same category replaces the one already
            // shown.
            notificationManager.notify(NOTIFICATION_ID_BASE + category.id, builder.build())
        }.onFailure { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }

    fun createContentIntent(
        context: Context,
        category: LocalPushCategory,
        uri: Uri?,
        schedule: String,
        rawTitle: String,
    ): PendingIntent {
        val intent = Intent(context, SplashActivity::class.java).apply {
            putExtra("local_push_feature", "local_push")
            putExtra("local_push_category", category.key)
            putExtra("local_push_schedule", schedule)
            putExtra("local_push_raw_title", rawTitle)
            // The URI, when present, becomes the intent data so the splash screen can route to
            // that radio or podcast.
            if (uri != null) {
                data = uri
            }
        }
        // FLAG_UPDATE_CURRENT swaps in the latest extras for an existing intent with this request
        // code, and the 256 offset keeps it apart from the dismiss intent.
        return PendingIntent.getActivity(
            context,
            NOTIFICATION_ID_BASE + 256 + category.id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    fun createDismissIntent(
        context: Context,
        category: LocalPushCategory,
        schedule: String,
        rawTitle: String,
    ): PendingIntent {
        val intent = Intent(context, LocalPushNotificationReceiver::class.java).apply {
            action = "com.tordato.localpushes.ACTION_DISMISS_LOCAL_PUSH"
            putExtra("local_push_category", category.key)
            putExtra("local_push_schedule", schedule)
            putExtra("local_push_raw_title", rawTitle)
        }
        // The 512 offset gives the dismiss broadcast its own request code, so it never overwrites
        // the content intent of the same category.
        return PendingIntent.getBroadcast(
            context,
            NOTIFICATION_ID_BASE + 512 + category.id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * For example, days 2 and offset 30 give "days=2,offset=30".
     */
    fun buildDaysOffsetKey(days: Int, offset: Int): String = "days=$days,offset=$offset"

}
