/*
 * Shows the survey WebViewDialog over a bare AppCompatActivity and checks that its web view loads
 * the given URL with JavaScript on. It then checks that the back button removes the dialog.
 * Screens built through tracked() are recorded so the @After hook can tear them down.
 */
package com.tordato.countryradios.screens.survey

import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.tordato.radios.gb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.app.Activity
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The survey's web view dialog loads its page and its back button closes it.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewDialogTest {
    /** The screens a test opens are closed after it (AppCompat keeps open ones in a process-wide list). */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Adds the controller to the list and returns it unchanged, so it can be chained after
     * setup().
     */
    private fun <T : Activity> ActivityController<T>.tracked() = also { opened += it }

    /**
     * Each teardown is wrapped in runCatching, so one screen that fails to close does not stop the
     * rest from closing.
     */
    @After
    fun closeScreens() = opened.forEach { runCatching { it.pause().stop().destroy() } }


    @Test
    fun theSurveyDialogLoadsItsPageAndClosesWithItsBackButton() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().tracked().get()
        val dialog = WebViewDialog.newInstance("http://127.0.0.1:8080/survey")
        dialog.show(activity.supportFragmentManager, null)
        // Runs the show transaction now and drains the main looper, so the dialog's view exists
        // before requireView is called.
        activity.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()

        val page = dialog.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals("http://127.0.0.1:8080/survey", shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.javaScriptEnabled)

        dialog.requireView().findViewById<android.view.View>(R.id.back_button).performClick()
        // Runs any transaction the click queued, so the dialog's removal shows in isAdded before
        // the assertion.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(!dialog.isAdded)
    }
}
