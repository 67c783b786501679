package kotlinx.coroutines.flow.internal

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tordato.countryradios.base.ui.SnackbarShowActionCallback
import com.tordato.radios.gb.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import kotlin.coroutines.Continuation

@JvmField val EMPTY_RESUMES = arrayOfNulls<Continuation<Unit>?>(0)

/**
 * Java callers see this under the JVM name showAction$default, not showAction.
 */
@JvmName("showAction\$default")
fun showAction(view: View, text: CharSequence, actionText: CharSequence, action: () -> Unit) {
        val backgroundColor = ContextCompat.getColor(
            view.context,
            R.color.v_best_color_highlight
        )

        val snackbar = Snackbar.make(view, text)
        snackbar.view.setBackgroundColor(backgroundColor)
        // White text keeps the message readable over the highlight background set above.
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.addCallback(SnackbarShowActionCallback(null))
        snackbar.setAction(actionText) { action() }
        (snackbar.view.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(Color.WHITE)
        // Positive values are read as milliseconds, so the snackbar stays for 10 seconds unless it
        // is dismissed earlier.
        snackbar.duration=10000
        snackbar.show()
    }
