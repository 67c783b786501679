/*
 * Tests that DiagnosticsGesture.launchDiagnostics starts DiagnosticsActivity and that this screen
 * shows the status, consent and version rows. The test builds the activity from the intent the
 * gesture started, then scans the text of every TextView in its window.
 */
package com.ixdatra

import android.app.Activity
import android.widget.TextView
import com.garlano.testing.views
import com.ixdatra.diagnostics.DiagnosticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiagnosticsScreenTest {

    @Test
    fun theGestureOpensTheDiagnosticsWithTheSdkStatus() {
        // Gives Ixdatra the backend and the provider-set context that the diagnostics screen
        // reads.
        DataBackendFixture.start(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertTrue(DiagnosticsGesture.launchDiagnostics(activity))

        // Robolectric records started activities rather than launching them, so the intent is
        // taken from the shadow.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DiagnosticsActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(DiagnosticsActivity::class.java, intent).setup().get()
        // Collects the text of every TextView in the whole window tree.
        val texts = views(screen.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.contains("Status"))
        assertTrue(texts.contains("Consent"))
        assertTrue(texts.contains("Version") && texts.contains(Ixdatra.versionName))
    }
}
