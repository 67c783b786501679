/*
 * Shows a consent prompt for one policy type, taking its texts and theme from a
 * ConsentDialogConfig. Accept and decline send an opt-in or opt-out request for that policy alone
 * and then close the dialog. The privacy button opens the configured URL and leaves the dialog
 * open.
 */
package io.vallelin.locs.utils

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import io.vallelin.locs.R
import io.vallelin.locs.common.utils.tryCatchThrowable
import io.vallelin.locs.gdpr.OptRequestCallback
import io.vallelin.locs.initialize.AndroidValleLin
import io.vallelin.networkmodule.data.PolicyType

open class ConsentDialog(private val policyType: PolicyType,
                         private val config: ConsentDialogConfig): Dialog(config.context, config.themeRes) {

    private fun sendToPrivacyPage() {
        tryCatchThrowable {
            // privacyUrl is a CharSequence, so it is turned into a String before parsing, and the
            // ACTION_VIEW intent lets whichever app handles the URI show it.
            val uri = Uri.parse(config.privacyUrl.toString())
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * The callback is empty, so the outcome of the request never reaches the dialog.
     */
    protected fun accept() = AndroidValleLin.requestOptIns(context, setOf(policyType), OptRequestCallback { })
    protected fun decline() = AndroidValleLin.requestOptOuts(context, setOf(policyType), OptRequestCallback { })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, which find nothing without
        // it.
        setContentView(R.layout.consent_dialog_content)
        setTitle(config.title)
        findViewById<TextView>(R.id.consentDialogBody).text = config.body
        findViewById<Button>(R.id.consentDialogAccept).also { accept ->
            accept.text = config.acceptText
            accept.setOnClickListener { accept(); dismiss() }
        }
        findViewById<Button>(R.id.consentDialogDecline).also { decline ->
            decline.text = config.declineText
            decline.setOnClickListener { decline(); dismiss() }
        }
        findViewById<Button>(R.id.consentDialogPrivacy).also { privacy ->
            privacy.text = config.privacyText
            privacy.setOnClickListener { sendToPrivacyPage() }
        }
    }
}
