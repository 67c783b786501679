package com.tordato.countryradios.screens.common.tooltips

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.tordato.countryradios.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAlign
import com.skydoves.balloon.BalloonHighlightAnimation
import com.skydoves.balloon.BalloonPersistence
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect

/**
 * Stateless helpers: all tooltip state lives in SharedPreferences or in Balloon's own persistence,
 * never in this object.
 */
object TooltipController {

    private fun invokeAndDismiss(
        onClick: (View) -> Unit,
        balloon: Balloon,
        view: View
    ) {
        // The callback runs before the dismiss, so it still sees the balloon on screen.
        onClick(view)
        balloon.dismiss()
    }

    private fun dismissBalloon(balloon: Balloon) {
        balloon.dismiss()
    }

    private fun invokeAndDismissOverlay(
        onClick: (View) -> Unit,
        balloon: Balloon,
        view: View
    ) {
        onClick(view)
        balloon.dismiss()
    }

    /**
     * The detector turns the raw overlay touch stream into a single tap on the anchor view.
     */
    private fun createGestureDetector(
        context: Context,
        view: View,
        onClick: (View) -> Unit
    ): GestureDetector {
        val gd = object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onClick(view)
                return true // Consume the event
            }

            override fun onDown(e: MotionEvent): Boolean {
                return true // Must return true for onSingleTapUp to be called
            }
        }
        return GestureDetector(context, gd)
    }

    /**
     * A blank key counts as "used", so callers never prompt for a tooltip that has no key.
     */
    fun isFeatureUsed(context: Context, preferenceName: String): Boolean {
        if (preferenceName.isBlank()) {
            return true
        }
        // Missing keys read as false, so a feature is unused until markFeatureUsed stores true.
        return context.applicationContext.getSharedPreferences("tooltip_feature_usage", Context.MODE_PRIVATE)
            .getBoolean(preferenceName, false)
    }

    fun markFeatureUsed(context: Context, preferenceName: String) {
        // Blank keys are never written, matching isFeatureUsed, which treats them as already used.
        if (preferenceName.isBlank()) {
            return
        }
        context.applicationContext.getSharedPreferences("tooltip_feature_usage", Context.MODE_PRIVATE)
            .edit {
                putBoolean(preferenceName, true)
            }
    }

    // Taps on the overlay that fall inside the anchor view are routed to [onClick]
    private fun setOverlayTouchListener(balloon: Balloon, view: View, onClick: (View) -> Unit) {
        val context = view.context
        val gestureDetector = createGestureDetector(context, view, onClick)

        // One Rect is allocated per balloon and refilled on every touch event instead of allocated
        // per event.
        val anchorRect = Rect()
        balloon.setOnBalloonOverlayTouchListener(View.OnTouchListener { overlayView, event ->
            handleOverlayTouch(view, anchorRect, gestureDetector, overlayView, event)
        })
    }

    private fun handleOverlayTouch(
        view: View,
        anchorRect: Rect,
        gestureDetector: GestureDetector,
        overlayView: View,
        event: MotionEvent
    ): Boolean {
        // The anchor's visible bounds are read on each event, so layout changes after the tooltip
        // appears are picked up.
        view.getGlobalVisibleRect(anchorRect)

        return if (anchorRect.contains(
                event.rawX.toInt(),
                event.rawY.toInt()
            )
        ) {
            // Touches inside the anchor go to the gesture detector and are consumed. The detector
            // needs the whole down/up sequence to report a tap.
            gestureDetector.onTouchEvent(event)
            true
        } else {
            // Touches outside the anchor are not consumed, so the overlay click listener can
            // dismiss the balloon.
            false
        }
    }

    fun shouldShowTooltip(context: Context, preferenceName: String): Boolean {
        // A show count of 1 matches setShowCounts(1) in buildAndShow.
        return BalloonPersistence.getInstance(context.applicationContext).shouldShowUp(preferenceName, 1)
    }

    /**
     * Shows a tooltip using [activity] as the lifecycle owner.
     *
     * @param activity The host activity (also the lifecycle owner)
     * @param message The tooltip text to display
     * @param iconResId Drawable resource ID for the tooltip icon
     * @param anchorView The view to anchor the tooltip to
     * @param preferenceName Persistence key; if blank, the tooltip is not persisted
     * @param onClick Optional callback when tooltip content is clicked (also dismisses)
     */
    fun showFromActivity(
        activity: AppCompatActivity,
        message: String,
        @DrawableRes iconResId: Int,
        anchorView: View,
        preferenceName: String,
        onClick: ((View) -> Unit)?
    ) {
        buildAndShow(
            context = activity,
            lifecycleOwner = activity,
            message = message,
            iconResId = iconResId,
            anchorView = anchorView,
            preferenceName = preferenceName,
            onClick = onClick
        )
    }

    /**
     * Variant for Fragments; uses [Fragment.requireContext] and the fragment's lifecycle.
     *
     * @param fragment The host fragment
     * @param message The tooltip text to display
     * @param iconResId Drawable resource ID for the tooltip icon
     * @param anchorView The view to anchor the tooltip to
     * @param preferenceName Persistence key; if blank, the tooltip is not persisted
     * @param onClick Optional callback when tooltip content is clicked (also dismisses)
     */
    fun showFromFragment(
        fragment: Fragment,
        message: String,
        @DrawableRes iconResId: Int,
        anchorView: View,
        preferenceName: String,
        onClick: ((View) -> Unit)?
    ) {
        // requireContext throws if the fragment is not attached, so call this only while it is
        // added.
        val ctx = fragment.requireContext()
        buildAndShow(
            context = ctx,
            lifecycleOwner = fragment,
            message = message,
            iconResId = iconResId,
            anchorView = anchorView,
            preferenceName = preferenceName,
            onClick = onClick
        )
    }

    private fun buildAndShow(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        message: String,
        @DrawableRes iconResId: Int,
        anchorView: View,
        preferenceName: String,
        dismissOnOverlayClick: Boolean = true,
        onClick: ((View) -> Unit)? = null
    ) {
        // Every built-in dismissal is switched off below. The balloon closes only through the
        // listeners set after build() or through the lifecycle owner.
        val balloon = Balloon.Builder(context)
            .setLifecycleOwner(lifecycleOwner)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setPadding(10)
            .setText(message)
            .setTextColorResource(R.color.d)
            .setBackgroundColorResource(R.color.c)
            .setIconDrawableResource(iconResId)
            .setIconSize(35)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setBalloonHighlightAnimation(BalloonHighlightAnimation.SHAKE)
            .setIsVisibleOverlay(true)
            .setOverlayColorResource(R.color.k)
            .setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
            // Colored ring around the anchor
            .setOverlayPaddingColorResource(R.color.j)
            .setOverlayPadding(3f)
            .apply {
                // A blank key skips persistence, so the tooltip appears on every call.
                if (preferenceName.isNotBlank()) {
                    setPreferenceName(preferenceName)
                    setShowCounts(1) // Only show once
                }
            }
            .setDismissWhenOverlayClicked(false)
            .setDismissWhenTouchOutside(false)
            .setDismissWhenClicked(false)
            .build()

        // Set up click behavior
        if (dismissOnOverlayClick) {
            // Both public entry points leave the default of true, so a tap on the overlay outside
            // the anchor always dismisses.
            balloon.setOnBalloonOverlayClickListener { dismissBalloon(balloon) }
        }
        if (null != onClick) {
            // A tap on the balloon content and a tap on the highlighted anchor through the overlay
            // both run onClick, then dismiss.
            balloon.setOnBalloonClickListener { view -> invokeAndDismiss(onClick, balloon, view) }
            setOverlayTouchListener(balloon, anchorView) { v -> invokeAndDismissOverlay(onClick, balloon, v) }
        }

        // Show the balloon
        balloon.showAlign(BalloonAlign.BOTTOM, anchorView)
    }
}
