/*
 * Builds and shows Material snackbars with white text and a white action. showSnackbar goes
 * through makeSnackbar, which colours the bar from snackbar_background. makeSnackbar also
 * registers a callback that runs onDismissed only when the user swipes the bar away. showAction
 * builds a separate bar with a highlight colour and a fixed display time.
 */
package com.tordato.countryradios.base.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import android.graphics.Color
import com.tordato.countryradios.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

class SnackbarHelper {

    companion object {

        fun showSnackbar(
            view: View,
            message: CharSequence,
            duration: Int,
            actionText: CharSequence,
            onActionClicked: () -> Unit,
            onDismissed: (() -> Unit)? = null,
        ): Snackbar {
            // Returns the shown snackbar so the caller can dismiss it or check its state later.
            return makeSnackbar(view, message, duration, actionText, onActionClicked, onDismissed).apply {
                show()
            }
        }

        /**
         * Moved here from the first commit's kotlinx/coroutines/flow/internal/AbstractSharedFlow.kt,
         * where it was merged into a copy of a kotlinx-coroutines file.
         */
        @JvmStatic
        fun showAction(view: View, text: CharSequence, actionText: CharSequence, action: () -> Unit) {
            val backgroundColor = ContextCompat.getColor(
                view.context,
                com.tordato.radios.gb.R.color.v_best_color_highlight
            )

            val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(backgroundColor)
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(Color.WHITE)
            snackbar.addCallback(ActionDismissCallback(null))
            snackbar.setAction(actionText) { action() }
            ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(Color.WHITE)
            // This replaces the LENGTH_LONG passed to make, so the bar stays for 10000 ms unless
            // it is dismissed sooner.
            snackbar.duration=10000
            snackbar.show()
        }

        private fun makeSnackbar(
            view: View,
            message: CharSequence,
            duration: Int,
            actionText: CharSequence,
            onActionClicked: () -> Unit,
            onDismissed: (() -> Unit)?,
        ): Snackbar {
            val snackColor = ContextCompat.getColor(view.context, R.color.snackbar_background)

            return Snackbar.make(view, message, duration).apply {
                this.view.setBackgroundColor(snackColor)
                // As an ARGB int, -1 is opaque white, matching the action colour set below.
                this.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(-1)
                addCallback(ActionDismissCallback(onDismissed))
                setAction(actionText) { onActionClicked() }
                setActionTextColor(-1)
            }
        }

        /**
         * Wraps an optional callback; a null callback makes every dismissal a no-op.
         */
        private class ActionDismissCallback(private val onDismissed: (() -> Unit)?) : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // Only a swipe triggers onDismissed. A timeout, an action click, a replacement by
                // another snackbar or a programmatic dismiss do not.
                if (event == DISMISS_EVENT_SWIPE) {
                    onDismissed?.invoke()
                }
            }
        }
    }
}
