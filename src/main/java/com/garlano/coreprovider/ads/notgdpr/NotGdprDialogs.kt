/*
 * Shows the opt-out form, privacy policy and terms pages, each inside a WebView in an alert dialog
 * with a single OK button. Every show method follows the same order: inflate the layout, attach a
 * page client that hides the progress bar once loading ends, enable JavaScript, load the page,
 * then build and show the dialog and style its button. Any exception along the way is logged
 * rather than thrown, so callers get no signal of failure.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.databinding.WebAdLayoutBinding
import timber.log.Timber

object NotGdprDialogs {

    fun showOptOutForm(activity: Activity) {
        try {
            val tcfDialogBinding = WebAdLayoutBinding.inflate(activity.layoutInflater)

            // The client is set before loadUrl so it sees this first load and can hide the
            // progress bar when it ends.
            tcfDialogBinding.webView.webViewClient = OptOutWebViewClient(tcfDialogBinding)
            tcfDialogBinding.webView.settings.javaScriptEnabled = true
            tcfDialogBinding.webView.loadUrl("https://outlogic.io/opt-out-form/")

            // getButton returns null until the dialog is shown, so the button is styled inside
            // also after show().
            AlertDialog.Builder(activity)
                .setView(tcfDialogBinding.root)
                .setNegativeButton(android.R.string.ok, ::onOptOutOk)
                .show()
                .also { dialog ->
                    val button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    button.setBackgroundResource(R.drawable.dialog_button_background)
                    button.setTextColor(ContextCompat.getColor(dialog.context, R.color.dialog_button_text))
                }

        } catch (e: Exception) {
            // Exceptions from inflating, the WebView or showing the dialog are logged with their
            // message; nothing is rethrown.
            Timber.e(
                e,
                "NotGdprDialogs openOptOutUrl :: error - " + e.localizedMessage
            )
        }
    }

    /**
     * The OK handler does nothing; the dialog still closes itself after the click, as AlertDialog
     * buttons dismiss by default.
     */
    private fun onOptOutOk(dialogInterface: DialogInterface, which: Int) {
    }


    fun showPrivacyPolicy(activity: Activity)  {
        try {
            val tcfDialogBinding = WebAdLayoutBinding.inflate(activity.layoutInflater)

            // Same steps as showOptOutForm with the privacy policy page and its own client.
            tcfDialogBinding.webView.webViewClient = PrivacyPolicyWebViewClient(tcfDialogBinding)
            tcfDialogBinding.webView.settings.javaScriptEnabled = true
            tcfDialogBinding.webView.loadUrl("https://www.vendor.example/mobile/privacy-policy/")

            AlertDialog.Builder(activity)
                .setView(tcfDialogBinding.root)
                .setNegativeButton(android.R.string.ok, ::onPrivacyPolicyOk)
                .show()
                .also { dialog ->
                    val button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    button.setBackgroundResource(R.drawable.dialog_button_background)
                    button.setTextColor(ContextCompat.getColor(dialog.context, R.color.dialog_button_text))
                }

        } catch (e: Exception) {
            Timber.e(
                e,
                "NotGdprDialogs onOpenPrivacyPolicyClick :: error - " + e.localizedMessage
            )
        }
    }

    private fun onPrivacyPolicyOk(dialogInterface: DialogInterface, which: Int) {
    }

    fun showTerms(activity: Activity)  {
        try {
            val tcfDialogBinding = WebAdLayoutBinding.inflate(activity.layoutInflater)

            // Same sequence again, with the terms page and TermsWebViewClient.
            tcfDialogBinding.webView.webViewClient = TermsWebViewClient(tcfDialogBinding)
            tcfDialogBinding.webView.settings.javaScriptEnabled = true
            tcfDialogBinding.webView.loadUrl("https://www.vendor.example/mobile/terms/")

            AlertDialog.Builder(activity)
                .setView(tcfDialogBinding.root)
                .setNegativeButton(android.R.string.ok, ::onTermsOk)
                .show()
                .also { dialog ->
                    val button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    button.setBackgroundResource(R.drawable.dialog_button_background)
                    button.setTextColor(ContextCompat.getColor(dialog.context, R.color.dialog_button_text))
                }

        } catch (e: Exception) {
            Timber.e(
                e,
                "NotGdprDialogs onOpenPrivacyPolicyClick :: error - " + e.localizedMessage
            )
        }
    }

    private fun onTermsOk(dialogInterface: DialogInterface, which: Int) {
    }

}
