package com.tordato.countryradios.localpushes

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The local-push alarms a test sees: the system alarms of this test's application, and the alarm database.
 */
object LocalPushTestSupport {

    class Alarm(val categoryKey: String, val days: Int, val offsetMinutes: Int, val delayMs: Long)

    private fun shadowAlarms(app: Application): ShadowAlarmManager =
        shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    fun alarms(app: Application): List<Alarm> = shadowAlarms(app).scheduledAlarms.map {
        val intent = shadowOf(it.operation).savedIntent
        Alarm(
            intent.getStringExtra("com.tordato.localpushes.EXTRA_CATEGORY_KEY")!!,
            intent.getIntExtra("com.tordato.localpushes.EXTRA_DAYS_AFTER_FIRST_OPEN", -1),
            intent.getIntExtra("com.tordato.localpushes.EXTRA_OFFSET_MINUTES", 0),
            it.triggerAtTime - android.os.SystemClock.elapsedRealtime(),
        )
    }

    fun awaitAlarm(app: Application, categoryKey: String) {
        repeat(200) {
            if (alarms(app).any { it.categoryKey == categoryKey }) return
            Thread.sleep(50)
        }
        fail("no $categoryKey alarm was scheduled")
    }

    /**
     * Waits for the application's own start tasks (their last step schedules the churn push), then gives this
     * test a fresh alarm database and no system alarms: the database object is process-wide, and under
     * Robolectric an earlier test's application would otherwise leave its rows in it.
     */
    fun awaitStartAndReset(app: Application) {
        awaitAlarm(app, "churned_7_days_or_more")
        val field = LocalPushScheduledAlarmDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as LocalPushScheduledAlarmDatabase?)?.close()
        field.set(null, null)
        app.deleteDatabase("local_push_alarms.db")
        val manager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        shadowAlarms(app).scheduledAlarms.forEach { manager.cancel(it.operation) }
    }
}
