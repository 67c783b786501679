/*
 * Runs one video test suite at a time and reports its events to registered listeners. startTest
 * builds a suite from the factory, starts it and registers for application state. The suite then
 * reports back through onSuiteEvent, which clears the running suite on completion or error and
 * forwards a mapped event. cancel stops the suite at once and posts a cancelled event carrying the
 * suite's result. Both the suite reference and the listener list are shared state. The listener
 * list is changed and read only inside runOnUiThread blocks.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.VideoTestEngineListenerEvent.EndOfTest

internal interface VideoTestEngine {
    fun startTest(options: VideoTestOptions): Boolean

    fun cancel()

    fun addListener(listener: VideoTestEngineListener)

    class Impl(
        private val videoTestSuiteFactory: VideoTestSuite.Factory,
        private val applicationStateProvider: ApplicationStateProvider
    ) : VideoTestEngine,
        VideoTestSuiteListener,
        ApplicationStateProvider.Listener {

        // Set only while a test runs. startTest refuses to start a second test while this is set,
        // and both cancel and the terminal suite events clear it.
        private var suite: VideoTestSuite? = null
        private val listeners = mutableListOf<VideoTestEngineListener>()

        // Used when the options carry no selector of their own
        private var urlSelector: TestSuiteAssetUrlSelector = FirstItemTestSuiteAssetUrlSelector()

        // Returns true when a new test starts, and false when a test is already running.
        override fun startTest(options: VideoTestOptions): Boolean {
            checkMainThread()

            if (suite != null) {
                return false
            }

            suite = videoTestSuiteFactory.create(
                this,
                VideoTestSuite.Options(
                    options.config,
                    options.urlSelector ?: urlSelector,
                    options.limitAdaptiveVideoResolutionToViewSize
                )
            )
            // The application-state listener is registered only after the suite has started.
            suite?.start()

            applicationStateProvider.setListener(this)
            return true
        }

        override fun cancel() {
            checkMainThread()

            // Calling cancel with no running test does nothing and emits no event.
            val suite = suite ?: return
            applicationStateProvider.clearListener()

            // The suite's result so far is wrapped so the cancelled event still reports what was
            // measured.
            val result = suite.cancel(pLog = true)
            val combinedResult = VideoTestCombinedResult(result)

            // This is cleared synchronously, before the event is posted, so a listener reacting to
            // the cancel can already start a new test.
            this.suite = null

            // The cancelled event is posted to the UI thread, like every other event delivery.
            runOnUiThread {
                notifyListeners(EndOfTest.VideoTestCancelled(combinedResult))
            }
        }

        override fun addListener(listener: VideoTestEngineListener) {
            runOnUiThread {
                listeners.add(listener)
            }
        }

        override fun onSuiteEvent(event: VideoTestSuiteListenerEvent) {
            runOnUiThread {
                // Only these two terminal events release the suite. Update events leave the test
                // running.
                if (event is VideoTestSuiteListenerEvent.SuiteComplete
                    || event is VideoTestSuiteListenerEvent.SuiteError
                ) {
                    applicationStateProvider.clearListener()
                    suite = null
                }

                // The when is exhaustive over the three suite event kinds. Update passes its
                // wrapped engine event through unchanged.
                val emittedEvent = when (event) {
                    is VideoTestSuiteListenerEvent.Update -> event.update
                    is VideoTestSuiteListenerEvent.SuiteComplete -> event.result.toCompleteEvent()
                    is VideoTestSuiteListenerEvent.SuiteError -> event.toFailedEvent()
                }

                notifyListeners(emittedEvent)
            }
        }

        //region private methods
        private fun VideoTestSuiteListenerEvent.SuiteError.toFailedEvent() = EndOfTest.VideoTestFailed(
            error,
            VideoTestCombinedResult(result)
        )

        private fun VideoTestResult.toCompleteEvent(): VideoTestEngineListenerEvent {
            return EndOfTest.VideoTestComplete(
                VideoTestCombinedResult(this)
            )
        }

        // Listeners are called in the order they were added, and duplicates are called once per
        // registration.
        private fun notifyListeners(event: VideoTestEngineListenerEvent) {
            listeners.forEach { it.onEvent(event) }
        }
        //endregion private methods
    }
}
