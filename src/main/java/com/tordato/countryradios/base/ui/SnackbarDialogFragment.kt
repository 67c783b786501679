/*
 * Shows a confirm dialog anchored to the bottom and styled like a snackbar, and reports one yes/no
 * answer to the fragment manager it was shown on. show() puts the message and button labels into
 * arguments, which the lazy fields read when the view is built. The positive button sends true
 * before dismissing. Every other way out (negative button, the outside area, back press or an
 * outside touch) reaches onDismiss, which sends false. An atomic flag lets only the first result
 * through.
 */
package com.tordato.countryradios.base.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garlano.ituner.AppApplication
import com.tordato.countryradios.R
import java.util.concurrent.atomic.AtomicBoolean

class SnackbarDialogFragment : DialogFragment() {

    private val message: String by lazy {
        readMessage(this)
    }

    private val positiveText: String by lazy {
        readPositiveText(this)
    }

    private val negativeText: String by lazy {
        readNegativeText(this)
    }

    /**
     * Flipped once by sendResult. Example: tap positive → true is sent and the flag is set →
     * dismiss → onDismiss → compareAndSet fails → no false follows.
     */
    private val resultSent = AtomicBoolean(false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A translucent, title-less theme leaves only the inflated layout visible. The cancelable
        // settings let back presses and outside touches close the dialog, which ends in onDismiss.
        return Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_snackbar, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Sends false before the superclass dismiss handling runs; it is dropped if a positive
        // result was already sent.
        sendResult(false)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // If the dialog or its window is missing, the default window settings stay.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        // The window fills the screen with a transparent background, places its content at the
        // bottom and dims everything behind to 54%.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.54f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        removeButtonMargins(view)

        // The first access to each lazy field reads the arguments here. requireArguments throws if
        // the fragment was created without arguments, and a missing key gives empty text.
        view.findViewById<TextView>(R.id.tv_message).text = message

        view.findViewById<TextView>(R.id.tv_positive).apply {
            text = positiveText
            setOnClickListener { onPositiveClick() }
        }

        view.findViewById<TextView>(R.id.tv_negative).apply {
            text = negativeText
            setOnClickListener { onNegativeClick() }
        }

        // This closes the dialog without a result of its own; the false result comes from
        // onDismiss.
        view.findViewById<View>(R.id.touch_outside).setOnClickListener { onCloseClick() }
        // A click listener makes the container take the taps that land on it.
        view.findViewById<View>(R.id.dialog_container).setOnClickListener { onNoOpClick() }
    }

    private fun readMessage(fragment: SnackbarDialogFragment): String {
        return fragment.requireArguments().getString(ARG_MESSAGE).orEmpty()
    }

    private fun readPositiveText(fragment: SnackbarDialogFragment): String {
        return fragment.requireArguments().getString(ARG_POSITIVE).orEmpty()
    }

    private fun readNegativeText(fragment: SnackbarDialogFragment): String {
        return fragment.requireArguments().getString(ARG_NEGATIVE).orEmpty()
    }

    private fun removeButtonMargins(rootView: View) {
        // Tablets keep the layout's side margins. On other devices the container's start and end
        // margins are set to 0 and the params are reassigned so the change takes effect.
        if (AppApplication.getInstance().isTablet) return

        val container = rootView.findViewById<View>(R.id.dialog_container)
        (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginStart = 0
            marginEnd = 0
            container.layoutParams = this
        }
    }

    private fun onPositiveClick() {
        sendResult(true)
        // dismissAllowingStateLoss does not throw if the state was already saved when the click
        // arrives.
        dismissAllowingStateLoss()
    }

    private fun onNegativeClick() {
        dismissAllowingStateLoss()
    }

    private fun onCloseClick() {
        dismissAllowingStateLoss()
    }

    private fun onNoOpClick() {
        // Intentionally empty: consumes clicks on this view.
    }

    private fun sendResult(confirmed: Boolean) {
        // compareAndSet succeeds only for the first caller, so a result is sent at most once even
        // if a click and a dismissal race.
        if (!resultSent.compareAndSet(false, true)) return
        // The result goes to the manager this fragment was added to, under RESULT_KEY; readers
        // decode it with isConfirmed.
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(RESULT_CONFIRMED to confirmed),
        )
    }

    companion object {
        const val RESULT_KEY = "SnackbarDialogFragment.RESULT"
        const val RESULT_CONFIRMED = "RESULT_CONFIRMED"

        private const val TAG = "SnackbarDialogFragment"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_POSITIVE = "ARG_POSITIVE"
        private const val ARG_NEGATIVE = "ARG_NEGATIVE"

        fun show(
            fragmentManager: FragmentManager,
            message: String,
            positiveText: String,
            negativeText: String,
        ): Boolean {
            // Returns false without showing if the state is already saved, since committing then
            // would fail, or if a dialog with this tag already exists, so only one is shown at a
            // time.
            if (fragmentManager.isStateSaved) return false
            if (fragmentManager.findFragmentByTag(TAG) != null) return false

            SnackbarDialogFragment().apply {
                arguments = bundleOf(
                    ARG_MESSAGE to message,
                    ARG_POSITIVE to positiveText,
                    ARG_NEGATIVE to negativeText,
                )
            }.show(fragmentManager, TAG)

            return true
        }

        /**
         * A bundle without the key counts as not confirmed.
         */
        fun isConfirmed(bundle: Bundle): Boolean = bundle.getBoolean(RESULT_CONFIRMED, false)
    }
}
