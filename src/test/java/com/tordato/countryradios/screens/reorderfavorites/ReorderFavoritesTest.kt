package com.tordato.countryradios.screens.reorderfavorites

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "en-rGB-w411dp-h1600dp")
class ReorderFavoritesTest {

    @Test
    fun twoFavouritesSwappedOnTheReorderScreenKeepTheirOrderAfterARestart() {
        val server = LocalContentServer(0).start()
        try {
            val context = RuntimeEnvironment.getApplication()
            pointContentApiAt(context, server.baseUrl())
            val session = MyApplication.getInstance().daoSession
            UserDataRepository().setSelected(Radio.getById(session, 1L)!!, true)
            UserDataRepository().setSelected(Radio.getById(session, 2L)!!, true)
            StartProgram.bindProgramServices()

            val splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup()
            val intent = StartProgram.runUntilNextActivity(splash.get())
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            StartProgram.runUntilNextActivity(main.get())
            val before = openFavorites(main.get())
            assertEquals(2, before.size)

            main.get().findViewById<View>(R.id.favorites_list).findViewById<View>(R.id.B0).performClick()
            runUntil { titles(main.get(), R.id.rv_list).size == 2 }
            // The drag handle's move, as ItemTouchHelper hands it to the screen's adapter.
            val list = main.get().findViewById<RecyclerView>(R.id.rv_list)
            (list.adapter as ReorderFavoritesAdapter).moveItem(0, 1)
            main.get().findViewById<View>(R.id.save).performClick()
            runUntil { main.get().findViewById<View>(R.id.rv_list) == null }
            main.pause().stop().destroy()

            val restarted = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            StartProgram.runUntilNextActivity(restarted.get())
            assertEquals(before.reversed(), openFavorites(restarted.get()))
            restarted.pause().stop().destroy()
            splash.pause().stop().destroy()
        } finally {
            server.stop()
        }
    }

    private fun openFavorites(activity: MainActivity): List<String> {
        activity.findViewById<View>(R.id.header_btn_favorites).performClick()
        runUntil { titles(activity, R.id.favorites_list).size == 2 }
        return titles(activity, R.id.favorites_list)
    }

    /** The titles a list shows (after a frame lays it out). */
    private fun titles(activity: MainActivity, part: Int): List<String> {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        val container = activity.findViewById<View>(part) ?: return emptyList()
        return views(container).filter { it.id == R.id.title && it.isShown }.map { (it as TextView).text.toString() }
    }
}
