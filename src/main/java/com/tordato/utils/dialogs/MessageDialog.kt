package com.tordato.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A title, a message and OK/cancel buttons. OK tells the fragment that showed it (or else its
 * activity), when that is a [Listener], with this dialog's tag; cancel only closes it.
 */
class MessageDialog : DialogFragment() {

    interface Listener {
        fun onDialogConfirmed(dialogTag: String?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_OK)) { _, _ ->
                val listener = (parentFragment as? Listener) ?: (activity as? Listener)
                listener?.onDialogConfirmed(tag)
            }
            .setNegativeButton(args.getString(ARG_CANCEL), null)
            .create()
    }

    companion object {
        private const val ARG_TITLE = "MessageDialog.ARG_TITLE"
        private const val ARG_MESSAGE = "MessageDialog.ARG_MESSAGE"
        private const val ARG_OK = "MessageDialog.ARG_OK"
        private const val ARG_CANCEL = "MessageDialog.ARG_CANCEL"

        fun newDialog(title: String, message: String, okText: String, cancelText: String) =
            MessageDialog().apply {
                arguments = bundleOf(
                    ARG_TITLE to title, ARG_MESSAGE to message, ARG_OK to okText, ARG_CANCEL to cancelText
                )
            }
    }
}
