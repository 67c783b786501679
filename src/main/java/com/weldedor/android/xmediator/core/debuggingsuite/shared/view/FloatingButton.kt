/*
 * Shows a tappable overlay button, inflated from a caller-given layout, at the right edge of an
 * activity's window. The button goes away when tapped, or, when autoHide is set, after five
 * seconds followed by a 300 ms slide to the right. The showing flag, the weak view and root
 * references and the pending close job live in the companion object, so every FloatingButton
 * instance shares them. showIn either refreshes a still-attached button through reuseView or
 * inflates a new one. removeView, reached from the click listener or the end of the slide
 * animation, resets all shared state so the next showIn builds a fresh button.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.drabenex.xmediator.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class FloatingButton {
    /**
     * Main dispatcher so the delayed close job starts the animator on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    internal fun showIn(activity: Activity, @LayoutRes layout: Int, autoHide: Boolean = true, @DrawableRes indicatorDrawableId: Int? = null, onClick: () -> Unit) {
        // never show the button over the debugging suite's own screens
        if (activity::class.java.name.startsWith("com.weldedor.android.xmediator.core.debuggingsuite")) return

        // get reference to existing view if present
        var view: View? = viewRef?.get()
        var rootLayout = groupRef?.get()

        // The flag alone can be stale: the weak references may have been cleared or the view
        // detached along with its activity, and in that case the button is built again.
        if (isShowing.get()) {
            if (view != null && rootLayout != null && view.isAttachedToWindow) {
                // view alive and attached reuse
                reuseView(rootLayout, view, autoHide, indicatorDrawableId, onClick)
                return
            } else {
                // view dead or detached: cancel previous job and recreate
                closeJob?.cancel()
                closeJob = null
                isShowing.set(false)
            }
        }
        isShowing.set(true)

        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        // Adding to the window's root rather than the content frame puts the button over the whole
        // window; the cast throws ClassCastException if the root is not a ViewGroup.
        rootLayout = contentView.rootView as ViewGroup
        // attachToRoot is false, so the view comes back unattached and is added below with
        // explicit FrameLayout params.
        view = LayoutInflater.from(activity).inflate(layout, rootLayout, false)
        indicatorDrawableId?.let {
            // If the layout has no view with this id, the drawable is ignored.
            view.findViewById<ImageView?>(R.id.healthCheckIndicator)?.also {
                it.setImageResource(indicatorDrawableId)
                it.visibility = View.VISIBLE
            }
        }
        // Tapping runs the callback first, then removes the button and resets the shared state.
        view.setOnClickListener {
            onClick()
            removeView(rootLayout, view)
        }
        view.visibility = View.INVISIBLE
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        // With CENTER_VERTICAL gravity the top margin pushes the button below the middle, e.g. a
        // 2000-pixel root gives a 500-pixel margin; the height is 0 if the root has not been laid
        // out yet.
        params.topMargin = rootLayout.height / 4

        rootLayout.addView(view, params)
        view.visibility = View.VISIBLE

        // Keep weak references while alive
        viewRef = WeakReference(view)
        groupRef = WeakReference(rootLayout)

        // setup auto close if requested
        if (autoHide) {
            closeJob = scope.launch {
                delay(5000)

                // Moves the view right by its own width, which takes it past the right edge given
                // the RIGHT gravity; the width is read when the delay ends, after layout.
                val slideOut = ObjectAnimator.ofFloat(view, "translationX", 0f, view.width.toFloat())
                slideOut.duration = 300
                slideOut.interpolator = AccelerateInterpolator()
                // Removal happens only in onAnimationEnd; onAnimationCancel does nothing, so a
                // cancelled slide leaves the view attached.
                slideOut.addListener(CloseAnimationListener(rootLayout, view))
                slideOut.start()
            }
        } else {
            closeJob?.cancel()
            closeJob = null
        }
    }

    /**
     * Refreshes an attached button in place by swapping the indicator and click callback and
     * restarting the close timer, so each showIn call extends the button's life.
     */
    private fun reuseView(rootLayout: ViewGroup, view: View, autoHide: Boolean, @DrawableRes indicatorDrawableId: Int?, onClick: () -> Unit) {

        indicatorDrawableId?.let {
            view.findViewById<ImageView?>(R.id.healthCheckIndicator)?.also {
                it.setImageResource(indicatorDrawableId)
                it.visibility = View.VISIBLE
            }
        }

        view.setOnClickListener {
            onClick()
            removeView(rootLayout, view)
        }

        // Cancelling before relaunching keeps at most one pending close; with autoHide false the
        // button stays until tapped.
        closeJob?.cancel()
        closeJob = null

        if (autoHide) {
            closeJob = scope.launch {
                delay(5000)

                val slideOut = ObjectAnimator.ofFloat(view, "translationX", 0f, view.width.toFloat())
                slideOut.duration = 300
                slideOut.interpolator = AccelerateInterpolator()
                slideOut.addListener(CloseAnimationListener(rootLayout, view))
                slideOut.start()
            }
        }
    }

    companion object {
        private val isShowing = AtomicBoolean(false)

        /**
         * Weak references let a destroyed activity's views be collected even though these static
         * fields point at them.
         */
        private var viewRef: WeakReference<View>? = null
        private var groupRef: WeakReference<ViewGroup>? = null
        private var closeJob: Job? = null

        private class CloseAnimationListener(private val rootLayout: ViewGroup, private val view: View) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                removeView(rootLayout, view)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        }

        /**
         * Single teardown path for tap and animation end; clearing the refs and the flag makes the
         * next showIn inflate a new view.
         */
        private fun removeView(rootLayout: ViewGroup, view: View) {
            rootLayout.removeView(view)
            closeJob?.cancel()
            closeJob = null
            // clear refs
            viewRef = null
            groupRef = null
            isShowing.set(false)
        }
    }
}
