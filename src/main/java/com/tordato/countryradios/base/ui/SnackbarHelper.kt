package com.tordato.countryradios.base.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tordato.countryradios.R
import com.google.android.material.snackbar.Snackbar

class SnackbarHelper {

    companion object {

        /**
         * The onDismissed callback runs only when the user swipes the snackbar away. It does not
         * run after an action click or a timeout.
         */
        fun showSnackbar(
            view: View,
            message: CharSequence,
            duration: Int,
            actionText: CharSequence,
            onActionClicked: () -> Unit,
            onDismissed: (() -> Unit)? = null,
        ): Snackbar {
            return makeSnackbar(view, message, duration, actionText, onActionClicked, onDismissed).apply {
                show()
            }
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
                // -1 is the ARGB int for opaque white.
                this.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(-1)
                addCallback(ActionDismissCallback(onDismissed))
                setAction(actionText) { onActionClicked() }
                setActionTextColor(-1)
            }
        }

        private class ActionDismissCallback(private val onDismissed: (() -> Unit)?) : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // Every other dismiss event is ignored, including action clicks, timeouts and
                // programmatic dismissals.
                if (event == DISMISS_EVENT_SWIPE) {
                    onDismissed?.invoke()
                }
            }
        }
    }
}
