/*
 * Builds the two confirmation dialogs for the A/B test screen, one to reset a group and one to
 * force a group. Each dialog calls the given listener only when its positive button is pressed.
 * The negative button has an empty handler, so cancelling just dismisses the dialog and runs
 * nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.R

object ABTestDialogHelper {

    fun showResetGroupDialog(context: Context, onConfirmListener: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.com_weldedor_string_ab_testing_label)
            .setMessage(R.string.com_weldedor_string_ab_testing_reset_message)
            .setPositiveButton(R.string.com_weldedor_string_reset) { _, _ ->
                onConfirmListener()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    /**
     * Built the same way as the reset dialog, with only the title, message and positive label
     * changed.
     */
    fun showForceGroupDialog(context: Context, onConfirmListener: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.com_weldedor_string_ab_testing_force_title)
            .setMessage(R.string.com_weldedor_string_ab_testing_force_message)
            .setPositiveButton(R.string.com_weldedor_string_start) { _, _ ->
                onConfirmListener()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }
}
