package com.tordato.countryradios.notifications

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.testing.SessionTransportControls
import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.tordato.countryradios.notifications.recentcontent.RecentContentActionReceiver
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [SessionTransportControls::class])
class RecentContentActionReceiverTest {

    @Test
    fun theSuggestionsPlayActionPlaysItsStationAndDismissesTheNotification() {
        val server = LocalContentServer(0).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            pointContentApiAt(app, server.baseUrl())
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
            MyApplication.getInstance().daoSession.getGDAOStreamDao().insert(GDAOStream(null, server.baseUrl() + "streams/3.pls", 1L, 1L, 3L, null))
            StartProgram.bindProgramServices()
            val service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
            SessionTransportControls.session = MediaService2Test.sessionCallback(service)
            val notifications = app.getSystemService(NotificationManager::class.java)
            notifications.notify(1110, NotificationCompat.Builder(app, "CID_SUGGESTIONS").setSmallIcon(android.R.drawable.ic_media_play).build())

            app.sendBroadcast(Intent("com.tordato.recentcontent.ACTION_PLAY_ID").setClass(app, RecentContentActionReceiver::class.java)
                .putExtra(RecentContentActionReceiver.EXTRA_MEDIA_ID, "Radio:3")
                .putExtra(RecentContentActionReceiver.EXTRA_ITEM_POSITION, 2))
            val media = MediaControllerCompat(app, service.sessionToken!!)
            runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

            assertEquals(PlaybackStateCompat.STATE_PLAYING, media.playbackState?.state)
            assertEquals("Northern Rock FM", shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.title").toString())
            assertNull(shadowOf(notifications).getNotification(1110))
        } finally {
            SessionTransportControls.session = null
            server.stop()
        }
    }
}
