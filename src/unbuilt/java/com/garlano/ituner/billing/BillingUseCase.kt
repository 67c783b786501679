/*
 * Starts an app purchase. It uses the billing module when that is initialized, and otherwise opens
 * proUrl in any activity that handles a view intent.
 */
package com.garlano.ituner.billing

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.BillingModule

object BillingUseCase {

    fun triggerAppPurchase(billingManager: BillingModule, activity: FragmentActivity, proUrl: String, inAppSku: String) {
        if (billingManager.isInitialized) {
            billingManager.purchaseInapp(activity, inAppSku)
        } else if (proUrl.isNotEmpty()) {
            try {
                val openLink = Intent(Intent.ACTION_VIEW)
                openLink.data = Uri.parse(proUrl)
                activity.startActivity(openLink)
            } catch (e: Exception) {
                // No activity can open the link; ignored
            }

        }

    }

}
