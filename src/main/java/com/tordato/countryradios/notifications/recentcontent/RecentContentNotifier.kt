package com.tordato.countryradios.notifications.recentcontent

import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.auto.AutoModeHelper
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.R
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.picasso.transformations.RoundedRectTransformation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso

/**
 * Affiche la notification de suggestions avec 4 stations.
 */
internal object RecentContentNotifier {
    /**
     * Sends the suggestion-shown analytics event and returns whatever track returns;
     * showNotification calls it through runSafely, after the notification has been posted.
     */
    fun trackImpression() =
        AppApplication.getInstance().analyticsManager.track(AnalyticsEvent.NotifSuggestedShowNotification)

    /**
     * Pending image loads are cancelled first because Picasso's RemoteViews target calls notify
     * for id 1110 itself, so a load finishing after the cancel would bring the notification back.
     */
    fun cancelNotification(context: Context) {
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
        NotificationManagerCompat.from(context).cancel(1110)
    }

    /**
     * Request code 2184 lies outside the station range (1895 to 1898 for requestCode 1 to 4), so
     * this PendingIntent is never matched and overwritten by a station one under
     * FLAG_UPDATE_CURRENT.
     */
    private fun createSplashIntent(application: Application): PendingIntent = PendingIntent.getActivity(
        application,
        2184,
        SplashActivity.launchIntentFromSuggestionsListen(application),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * Every station intent uses the same flags, and Android 12 and later require a mutability flag
     * such as FLAG_IMMUTABLE. Callers must pass a different requestCode for each station.
     */
    private fun createRadioIntent(
        application: Application,
        requestCode: Int,
        target: NotificationTarget
    ) = createTargetIntent(
        application = application,
        target = target,
        requestCode = requestCode,
        flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private fun createTargetIntent(
        application: Application,
        target: NotificationTarget,
        requestCode: Int,
        flags: Int
    ) = when (target) {
        is NotificationTarget.RadioSource -> {
            val targetUri = AppLinkParser.buildRadioUri(target.radioId)
            // The 1894 offset keeps station request codes away from the splash code: requestCode 3
            // becomes 1897. Distinct codes stop Android from treating the four click actions as
            // one PendingIntent.
            PendingIntent.getActivity(
                application,
                requestCode + 1894,
                SplashActivity.launchIntentFromSuggestionsPlayable(application, targetUri, requestCode),
                flags
            )
        }
    }

    /**
     * Maps an application id to a station-count string, which showNotification formats into the
     * shared text; for example "radio.usa" gives "20000". Ids not listed give null.
     */
    private fun getStationCount(applicationId: String): String? = when (applicationId) {
        "radio.bulgaria.play.online.free" -> "100"
        "radio.kenya.fm.stations.online" -> "100"
        "radios.de.paraguay.am.fm" -> "150"
        "com.tordato.radios.egypt" -> "100"
        "radios.de.el.salvador.fm.gratis" -> "200"
        "radios.de.nicaragua.gratis" -> "100"
        "radio.jamaica.fm.app.online" -> "50"
        "radio.stanice.hrvatska.online.fm" -> "150"
        "radio.usa" -> "20000"
        "emisoras.dominicanas.online.radio" -> "500"
        "radio.online.portugal" -> "500"
        "radios.de.uruguay.gratis" -> "200"
        "com.tordato.radios.ar" -> "1000"
        "com.tordato.radios.at" -> "200"
        "com.tordato.radios.au" -> "800"
        "com.tordato.radios.be" -> "500"
        "com.tordato.radios.br" -> "4000"
        "com.tordato.radios.ca" -> "1500"
        "com.tordato.radios.ch" -> "500"
        "com.tordato.radios.cl" -> "1000"
        "com.tordato.radios.co" -> "1000"
        "com.tordato.radios.de" -> "2700"
        "com.tordato.radios.dk" -> "200"
        "com.tordato.radios.es" -> "2000"
        "com.tordato.radios.fi" -> "100"
        "com.tordato.radios.fr" -> "2400"
        "com.tordato.radios.gb" -> "2500"
        "com.tordato.radios.gt" -> "500"
        "com.tordato.radios.id" -> "500"
        "com.tordato.radios.in" -> "500"
        "com.tordato.radios.it" -> "2000"
        "com.tordato.radios.jp" -> "200"
        "com.tordato.radios.kr" -> "100"
        "com.tordato.radios.ma" -> "80"
        "com.tordato.radios.mx" -> "1500"
        "com.tordato.radios.my" -> "50"
        "com.tordato.radios.ng" -> "150"
        "com.tordato.radios.nl" -> "1000"
        "com.tordato.radios.no" -> "200"
        "com.tordato.radios.nz" -> "200"
        "com.tordato.radios.pe" -> "1000"
        "com.tordato.radios.ph" -> "500"
        "com.tordato.radios.pl" -> "700"
        "com.tordato.radios.se" -> "250"
        "com.tordato.radios.sg" -> "30"
        "com.tordato.radios.th" -> "200"
        "com.tordato.radios.tr" -> "800"
        "com.tordato.radios.tw" -> "100"
        "com.tordato.radios.ua" -> "150"
        "com.tordato.radios.ve" -> "300"
        "com.tordato.radios.vn" -> "30"
        "com.tordato.radios.za" -> "200"
        "radios.de.costa.rica.gratis" -> "200"
        "radio.slovensko.sk.online.fm" -> "80"
        "radios.de.honduras.gratis" -> "150"
        "radio.fm.online" -> "50000"
        "radios.de.bolivia.gratis" -> "200"
        "radio.israel.fm" -> "200"
        "radio.saudi.arabia" -> "40"
        "radio.online.romania" -> "400"
        "radio.algerie.gratuite" -> "80"
        "radio.puerto.rico.am.fm.online" -> "150"
        "radio.panama.gratis" -> "100"
        "radio.player.ireland" -> "200"
        "czech.radio.online" -> "150"
        "com.tordato.radios.arabic" -> "500"
        "radio.greece.free.fm" -> "800"
        "radios.de.ecuador.gratis" -> "400"
        "radio.ghana.fm.online" -> "300"
        "radio.pakistan.all.stations.am.live.fm.online" -> "100"
        "radio.serbia" -> "150"
        "radio.fm.cuba.online" -> "75"
        "radio.online.magyar.ingyenes" -> "200"
        else -> null
    }

    /**
     * Reads the system Resources, so this is the full display width in pixels, not the width of
     * the notification area.
     */
    private fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /**
     * A null or empty URL starts no load and leaves the layout's own image. Otherwise the image is
     * cut to a sideLength square, rounded and tagged so it can be cancelled. Picasso then re-posts
     * id 1110 using this Notification object, so the caller must pass the same id and object it
     * posts.
     */
    private fun loadImage(
        remoteViews: RemoteViews,
        filpperChildImageViewId: Int,
        url: String?,
        notification: Notification,
        cornerRadius: Float,
        sideLength: Int
    ) {
        if (!url.isNullOrEmpty())
            Picasso.get()
                .load(url)
                .resize(sideLength, sideLength)
                .transform(RoundedRectTransformation(cornerRadius))
                .tag("NOTIFICATION_SUGGESTIONS")
                .into(remoteViews, filpperChildImageViewId, 1110, notification)
    }

    /**
     * Swallows any failure of block after recording it in Crashlytics; a failure while recording
     * is swallowed too, so nothing reaches the caller.
     */
    private fun runSafely(block: () -> Unit) {
        runCatching(block).onFailure {
            runCatching { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }

    /**
     * intent1 to intent4 are attached to four distinct view ids of one RemoteViews, in that order.
     */
    private fun setClickIntents(
        remoteViews: RemoteViews,
        intent1: PendingIntent,
        intent2: PendingIntent,
        intent3: PendingIntent,
        intent4: PendingIntent
    ) {
        remoteViews.setOnClickPendingIntent(R.id.e, intent1)
        remoteViews.setOnClickPendingIntent(R.id.f, intent2)
        remoteViews.setOnClickPendingIntent(R.id.g, intent3)
        remoteViews.setOnClickPendingIntent(R.id.h, intent4)
    }

    /**
     * Titles are set at once, while each image appears later through Picasso's re-post of the
     * notification.
     */
    private fun bindRadios(
        remoteViews: RemoteViews,
        notification: Notification,
        radio1: Playable,
        radio2: Playable,
        radio3: Playable,
        radio4: Playable,
        cornerRadius: Float,
        sideLength: Int
    ) {
        remoteViews.setTextViewText(R.id.z4, radio1.title)
        remoteViews.setTextViewText(R.id.A4, radio2.title)
        remoteViews.setTextViewText(R.id.B4, radio3.title)
        remoteViews.setTextViewText(R.id.C4, radio4.title)
        loadImage(remoteViews, R.id.D1, radio1.imageURL, notification, cornerRadius, sideLength)
        loadImage(remoteViews, R.id.E1, radio2.imageURL, notification, cornerRadius, sideLength)
        loadImage(remoteViews, R.id.F1, radio3.imageURL, notification, cornerRadius, sideLength)
        loadImage(remoteViews, R.id.G1, radio4.imageURL, notification, cornerRadius, sideLength)
    }

    /**
     * Every call uses id 1110, so a new call replaces the previous suggestions instead of adding a
     * second notification.
     */
    fun showNotification(
        application: Application,
        applicationId: String,
        radio1: Radio,
        radio2: Radio,
        radio3: Radio,
        radio4: Radio
    ) {
        // Nothing is posted and no impression is tracked while AutoModeHelper.isConnected()
        // returns true.
        if (AutoModeHelper.isConnected()) return

        val notificationMgr = NotificationManagerCompat.from(application)

        // Créer les PendingIntents pour chaque station
        val pendingIntent1 = createRadioIntent(
            application,
            1,
            NotificationTarget.RadioSource(radio1.id)
        )
        val pendingIntent2 = createRadioIntent(
            application,
            2,
            NotificationTarget.RadioSource(radio2.id)
        )
        val pendingIntent3 = createRadioIntent(
            application,
            3,
            NotificationTarget.RadioSource(radio3.id)
        )
        val pendingIntent4 = createRadioIntent(
            application,
            4,
            NotificationTarget.RadioSource(radio4.id)
        )

        // Y becomes the custom content view and Z the custom big content view in the builder
        // below; both receive the same titles and images.
        val smallRemoteViews =
            RemoteViews(application.packageName, R.layout.Y)

        val remoteViews =
            RemoteViews(application.packageName, R.layout.Z)

        // Built before the views are filled so that this Notification object exists to hand to
        // Picasso. With a null content intent, only views that have click intents respond to taps.
        // On Android 8 and later the CID_SUGGESTIONS channel must already exist or the system
        // drops the notification.
        val notification = NotificationCompat
            .Builder(application, "CID_SUGGESTIONS")
            .setSmallIcon(R.drawable.v)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setLocalOnly(true)
            .setCustomContentView(smallRemoteViews)
            .setCustomBigContentView(remoteViews)
            .setAutoCancel(true)
            .setContentIntent(null)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()

        val cornerRadius = application.resources.getDimension(R.dimen.h)
        // A quarter of the screen width, for example 1080 px gives 270 px squares, used in both
        // layouts.
        val sideLength = getScreenWidth() / 4
        // Drops image loads still pending from an earlier call, so they cannot re-post old
        // pictures over this notification.
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")

        // Construire la chaîne de notification
        val stationCount = getStationCount(applicationId)
        // With no known count the text is set to an empty string, which clears the view rather
        // than keeping the layout's text.
        val stationCountText = stationCount?.let {
            application.getString(
                R.string.U,
                stationCount
            )
        } ?: ""

        // Créer le PendingIntent qui ouvre l'application
        val logoPendingIntent = createSplashIntent(application)

        // Both layouts get the app-opening click and the count text.
        listOf(smallRemoteViews, remoteViews).forEach {
            it.setOnClickPendingIntent(R.id.E, logoPendingIntent)
            it.setTextViewText(R.id.C, stationCountText)
        }

        // Les clics par station ne sont posés que sur la vue étendue
        setClickIntents(
            remoteViews = remoteViews,
            intent1 = pendingIntent1,
            intent2 = pendingIntent2,
            intent3 = pendingIntent3,
            intent4 = pendingIntent4
        )

        // Both layouts load images, so each station with a URL starts two Picasso requests.
        listOf(smallRemoteViews, remoteViews)
            .forEach {
                bindRadios(
                    remoteViews = it,
                    notification = notification,
                    radio1 = radio1,
                    radio2 = radio2,
                    radio3 = radio3,
                    radio4 = radio4,
                    cornerRadius = cornerRadius,
                    sideLength = sideLength
                )
            }

        // Text and click targets show as soon as this runs; images that are not ready yet arrive
        // as later re-posts under the same id.
        notificationMgr.notify(1110, notification)
        // A tracking failure is only recorded and never affects the notification that has already
        // been posted.
        runSafely(RecentContentNotifier::trackImpression)
    }
}
