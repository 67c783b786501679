/*
 * Pairs a test engine with a video player resource manager so that a view can host playback.
 * attachView hands the view to the manager as a player host, and releaseResources frees what the
 * manager holds. The test calls simply delegate to the wrapped engine. The engine receives an
 * application-state provider whose methods do nothing, so backgrounding never reaches the engine
 * through it. Instances come from Factory.DEFAULT.create, since the Factory constructor is
 * private.
 */
package com.obrazo.sdk.speedtestvideo

internal interface VideoTestHarness : VideoTestEngine {
    /////////////////////////////////////////////////////////////////////////////////////////////
    // region Methods

    fun attachView(videoTestView: VideoTestView)

    fun releaseResources()

    // endregion Methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region Factory

    interface Factory

    // endregion Factory
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    // region Implementation

    class Impl : VideoTestHarness {
        /////////////////////////////////////////////////////////////////////////////////////
        // region Properties

        private val resourceManager = VideoPlayerResourceManager.Impl(VideoPlayer.Impl.Factory)

        /**
         * The same resource manager that attachView gives a host to is passed to the suite
         * factory.
         */
        private val engine: VideoTestEngine = VideoTestEngine.Impl(
            VideoTestSuite.Impl.Factory(resourceManager),
            object : ApplicationStateProvider {
                // This is a no-op, so the engine's registration in startTest has no effect here.
                override fun setListener(listener: ApplicationStateProvider.Listener) {
                    // do nothing
                }
                
                override fun clearListener() {
                    // do nothing
                }
            }
        )
        
        /**
         * The cast succeeds only because VideoTestEngine.Impl implements
         * ApplicationStateProvider.Listener. An engine of any other type would throw
         * ClassCastException when the harness is built.
         */
        private val engineListener = engine as ApplicationStateProvider.Listener

        // endregion Properties
        /////////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////////
        // region VideoTestHarness

        override fun attachView(videoTestView: VideoTestView) {
            // The view is wrapped as a player host before it is attached.
            resourceManager.attachHost(VideoPlayer.Impl.Host(videoTestView))
        }

        override fun releaseResources() {
            // Frees what the resource manager holds. Nothing here stops a running test first.
            resourceManager.release()
        }

        // endregion VideoTestHarness
        /////////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////////
        // region VideoTestEngine

        override fun addListener(listener: VideoTestEngineListener) = engine.addListener(listener)

        /**
         * Returns false without starting anything if a test is already running.
         */
        override fun startTest(options: VideoTestOptions) = engine.startTest(options)

        override fun cancel() = engine.cancel()

        // endregion VideoTestEngine
        /////////////////////////////////////////////////////////////////////////////////////

        class Factory private constructor() : VideoTestHarness.Factory {
            // Each call builds a fresh resource manager and engine.
            fun create() = Impl()

            companion object {
                // The only Factory instance outside this class, since the constructor is private.
                val DEFAULT = Factory()
            }
        }
    }

    // endregion Implementation
    ///////////////////////////////////////////////////////////////////////////////////////
}
