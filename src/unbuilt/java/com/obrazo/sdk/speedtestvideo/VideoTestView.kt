/*
 * Hosts a player view in a FrameLayout driven by lifecycle callbacks, and builds the player only
 * once the view is visible and measured, optionally capping track selection to the view's size.
 * onCreate must come first: it adds the player view and starts the layout listener, which is the
 * only code that sets isVisible to true. runWhenReady then creates the player, or reports failure
 * when the timeout fires first. setPlaylistAndPlay and stop act on that player and only log when
 * none is attached.
 */
package com.obrazo.sdk.speedtestvideo

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.exoplayer2.p3
import com.google.android.exoplayer2.t1
import com.google.android.exoplayer2.trackselection.a
import com.google.android.exoplayer2.trackselection.m
import com.google.android.exoplayer2.ui.l
import com.google.android.exoplayer2.upstream.p_2

internal class VideoTestView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), DefaultLifecycleObserver {

    val logger = Logger("VideoTestView.kt")
    val playerView: l
    /**
     * Width, height and visibility are written by the layout listener, and the sizes also by
     * setViewSize. isReady and setupPlayer read them.
     */
    var viewWidth: Int
    var viewHeight: Int
    var isVisible: Boolean

    val player: p3?
        get() = playerView.player as p3?

    val isPlaying: Boolean
        get() = player?.isPlaying ?: false

    init {
        isVisible = false
        viewWidth = 0
        viewHeight = 0
        playerView = l(context)
    }

    val viewStateTracker = ViewStateTracker()

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    /**
     * Called from runWhenReady once the view is ready, and assigns a newly built player to
     * playerView each time it runs.
     */
    fun setupPlayer(context: Context, limitResolutionToViewSize: Boolean) {
        playerView.setUseController(false)

        val trackSelector = m(
            context,
            a.b(100, 250, 250, 0.7f)
        )

        val trackParams = if (limitResolutionToViewSize) {
            logger.debug("Configuring video view with constraints { width = $viewWidth ; height = $viewHeight }")
            // This only logs; configuration continues and the zero size still reaches R.
            if (viewHeight == 0 || viewWidth == 0) {
                logger.error("Runtime: attempting to initialize ExoPlayer when view not measured")
            }
            m.e(context)
                .R(viewWidth, viewHeight)
                .P(false)
                .A()
        } else {
            logger.debug("Configuring video view with no constrains for view of size { width = $viewWidth ; height = $viewHeight }")
            m.e(context)
                .A()
        }

        trackSelector.m(trackParams)

        val player = p3.a(context)
            .b(p_2.b(context).a())
            .c(trackSelector)
            .a()
        playerView.player = player
    }

    /**
     * Fails at once when there is no context, and sets up synchronously when the view is already
     * ready. Otherwise it waits for whichever comes first: the layout listener running onReady, or
     * the timeout.
     */
    fun runWhenReady(limitResolutionToViewSize: Boolean, callback: (Result<Unit>) -> Unit) {
        val context = this.context ?: return callback(Result.Failure(
            VideoTestError.VideoPlayerCreationFailed("VideoTestView context is null")
        ))

        if (viewStateTracker.isReady) {
            setupPlayer(context, limitResolutionToViewSize)
            return callback(Result.Success(Unit))
        }

        // The timeout clears onReady, so a layout that becomes ready after it no longer reports
        // success.
        viewStateTracker.onReady = {
            setupPlayer(context, limitResolutionToViewSize)
            callback(Result.Success(Unit))
        }
        viewStateTracker.startTimeout {
            callback(Result.Failure(
                VideoTestError.VideoPlayerCreationFailed("VideoTestView is not in a playable state, check dimensions and visibility")
            ))
        }
    }


    /**
     * Afterwards the player getter returns null, so stop and setPlaylistAndPlay log and return.
     */
    fun release() {
        val player = playerView.player
        player?.release()
        playerView.setPlayer(null)
    }

    fun stop() {
        val player = playerView.player

        if (player == null) {
            logger.error("Illegal state: trying to stop a video when view is not ready")
            return
        }
        if (!player.isPlaying) {
            logger.error("Illegal state: trying to stop a video when player is not actually playing")
            return
        }

        player.stop()
    }


    override fun onCreate(owner: LifecycleOwner) {
        viewStateTracker.listenLayout()

        addView(
            playerView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
    }

    /**
     * Release happens in onDestroy from API N upward and in onPause below it, so each device
     * releases in only one of the two.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (AndroidVersion.sdkInt() >= Build.VERSION_CODES.N) {
            release()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (AndroidVersion.sdkInt() < Build.VERSION_CODES.N) {
            release()
        }
        playerView.z()
    }

    override fun onResume(owner: LifecycleOwner) {
        playerView.A()
    }

    fun setPlaylistAndPlay(playlist: String) {
        val player = playerView.player
        if (player == null) {
            logger.error("Illegal State: trying to set playlist when view is not ready")
            return
        }

        // The playlist is set with the HLS mime type. Play-when-ready is set before prepare, so
        // playback starts as soon as preparation finishes.
        player.e(
            t1.c()
                .j(playlist)
                .e("application/x-mpegURL")
                .a()
        )
        player.setPlayWhenReady(true)
        player.prepare()
    }


    /**
     * Waits until the view is visible and measured before running the pending action.
     */
    inner class ViewStateTracker {

        private var timer: Timer? = null

        /**
         * All three conditions must hold; for example, visible with width 1080 and height 0 is not
         * ready.
         */
        val isReady
            get() = isVisible && viewWidth > 0 && viewHeight > 0

        var onReady: (() -> Unit)? = null

        /**
         * Does nothing when already ready; otherwise the timer block drops the pending onReady
         * before reporting failure.
         */
        fun startTimeout(callback: () -> Unit) {
            if (isReady) return

            timer = Timer(1000L) {
                onReady = null
                callback()
            }
        }

        fun listenLayout() {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    isVisible = visibility == VISIBLE
                    viewWidth = width
                    viewHeight = height

                    // Once ready, the listener removes itself, cancels the timer, then runs and
                    // clears the pending action. If nothing is pending yet, the isReady check in
                    // runWhenReady covers the later call.
                    if (isReady) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        timer?.cancel()
                        onReady?.invoke()
                        onReady = null
                    }
                }
            })
        }

    }
}
