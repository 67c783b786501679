package com.garlano.ituner.usagetracker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.garlano.gamesapi.NoOpGamesRepository
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.db.objects.SessionRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app coming to the foreground and leaving it, as the process lifecycle tells the observer
 * the application registers in onCreate (the host's part: moving ProcessLifecycleOwner).
 */
@RunWith(RobolectricTestRunner::class)
class AppForegroundTest {

    private val app = AppApplication.getInstance()
    private val tracker = app.appUsageTrackerModule
    private val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /**
     * Robolectric keeps one ProcessLifecycleOwner for the applications of all tests in the JVM; as
     * a process has one application, the observers of earlier tests' applications are dropped.
     */
    private fun dropEarlierApplications() {
        val field = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val observers = (field.get(process) as Iterable<Map.Entry<LifecycleObserver, Any>>).map { it.key }
        observers.filter { observer ->
            observer.javaClass.declaredFields.any { f ->
                AppApplication::class.java.isAssignableFrom(f.type) && f.apply { isAccessible = true }.get(observer) !== app
            }
        }.forEach(process::removeObserver)
    }

    /**
     * The process starts in the background, as a fresh install: an earlier test may have left the
     * process lifecycle started, which counts a session as soon as this application observes it.
     */
    private fun inBackground() {
        dropEarlierApplications()
        if (process.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            Thread.sleep(500)
        }
        tracker.playTime = 0L
        tracker.skipCount = 0
    }

    @After
    fun toBackground() {
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        Thread.sleep(200)
    }

    private fun startApp(expectedSessions: Int) {
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        repeat(100) { if (tracker.skipCount != expectedSessions) Thread.sleep(50) }
        Thread.sleep(200)
    }

    private fun leaveApp() {
        tracker.playTime = 0L
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        repeat(100) { if (tracker.playTime == 0L) Thread.sleep(50) }
    }

    /** Three hours pass before the next start. */
    private fun threeHoursLater() {
        tracker.playTime -= 3 * 60 * 60
    }

    @Test
    fun twoStartsCountTwoSessions() {
        inBackground()

        startApp(1)
        assertEquals(1, tracker.skipCount)
        leaveApp()
        threeHoursLater()
        startApp(2)

        assertEquals(2, tracker.skipCount)
    }

    @Test
    fun theGamesRepositoryHearsTheAppComeToTheForegroundAndLeaveIt() {
        inBackground()
        val heard = LinkedBlockingQueue<String>()
        app.gamesRepository = object : GamesRepository by NoOpGamesRepository {
            override fun onAppStarted() { heard.add("started") }
            override fun onAppStopped() { heard.add("stopped") }
        }

        startApp(1)
        leaveApp()

        assertEquals("started", heard.poll(5, TimeUnit.SECONDS))
        assertEquals("stopped", heard.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun aReturnWithinTwoHoursStaysInTheSessionAndTheSecondSessionIsStoredWhenTheThirdStarts() {
        inBackground()
        startApp(1)
        leaveApp()
        startApp(1)
        assertEquals(1, tracker.skipCount)
        assertTrue(SessionRecord.loadAll(app.getDatabase())!!.none { it.sessionId == "1" })

        leaveApp()
        threeHoursLater()
        startApp(2)
        leaveApp()
        threeHoursLater()
        startApp(3)

        assertEquals(3, tracker.skipCount)
        val second = SessionRecord.loadAll(app.getDatabase())!!.filter { it.sessionId == "2" }
        assertEquals(listOf(true, false), second.map { it.isStartup })
    }
}
