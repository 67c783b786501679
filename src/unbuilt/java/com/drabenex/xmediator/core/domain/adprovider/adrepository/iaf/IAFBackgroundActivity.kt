/*
 * Coordinates a placeholder activity with the code running an IAF sequence through shared flags in
 * the companion object. Callers run prepareForLaunch before launching to reset both flags and
 * create a fresh deferred; awaitReady then suspends until the first onPostCreate completes it. The
 * activity waits on readyFlow in a background coroutine. onSequenceFinished releases that wait,
 * and the activity finishes on the main thread and sets finishedFlow, which awaitActivityFinished
 * waits for. Because the state is process-wide, one launch is tracked at a time.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.weldedor.android.xmediator.core.internal.LogHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Opaque full-screen activity kept open during an IAF sequence; it finishes itself once the sequence reports it is done.
internal class IAFBackgroundActivity : ComponentActivity() {
    /**
     * Kept so onDestroy can cancel the wait on readyFlow, whose coroutine scope is not tied to the
     * activity.
     */
    private var sequenceJob: Job? = null

    object ReadyGate {
        suspend fun awaitReady() {
            LogHelper.d(TAG) { "#awaitReady()" }
            // Returns at once if prepareForLaunch has never run, since activityDone is then null.
            activityDone?.await()
        }

        fun onSequenceFinished() {
            LogHelper.d(TAG) { "#onSequenceFinished()" }
            readyFlow.value = true
        }

        fun prepareForLaunch() {
            LogHelper.d(TAG) { "#prepareForLaunch()" }
            readyFlow.value = false
            finishedFlow.value = false
            // A new deferred each launch, because a completed one would let awaitReady return
            // before the new activity exists.
            activityDone = CompletableDeferred()
        }

        suspend fun awaitActivityFinished() {
            LogHelper.d(TAG) { "#awaitActivityFinished()" }
            // Returns immediately if the flag is already true, so prepareForLaunch must reset it
            // first.
            finishedFlow.first { it }
        }
    }

    companion object {
        private const val TAG = "IAFBackgroundActivity"

        private val readyFlow = MutableStateFlow(false)
        private val finishedFlow = MutableStateFlow(false)

        private var activityDone: CompletableDeferred<Unit>? = null
    }

    /**
     * Enabled callback that only logs, so the back button does not close the activity.
     */
    class activityJob : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            LogHelper.w(TAG) { "#onBackPressed()" }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogHelper.i(TAG) { "onCreate" }

        onBackPressedDispatcher.addCallback(activityJob())

        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            // The root is clickable and has a logging listener, so taps are consumed here.
            isClickable = true
            isFocusable = true
            setOnClickListener { LogHelper.w(TAG) { "#onClick()" } }
        }
        setContentView(root)
    }

    override fun onDestroy() {
        sequenceJob?.cancel()
        sequenceJob = null
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The activity is now running, signal readiness
        if (savedInstanceState == null) {
            LogHelper.i(TAG) { "first time created, signal ready" }
            activityDone?.complete(Unit)
        }
        sequenceJob = CoroutineScope(Dispatchers.Default).launch {
            LogHelper.d(TAG) { "#onPostCreate() collectJob started" }

            // Wait for the sequence to finish
            readyFlow.first { it == true }

            LogHelper.i(TAG) { "received sequence finished, finishing activity..." }
            // finish() only requests closing, so finishedFlow turns true before onDestroy has run.
            withContext(Dispatchers.Main) {
                finish()
                finishedFlow.value = true
            }
        }
    }
}
