/*
 * getComponent always returns a BillingModuleImpl built from the application, the unlock SKUs and
 * the public key. The base class keeps the purchase listeners that subclasses read through
 * purchaseListeners, and leaves connecting, disconnecting and buying to them.
 */
package com.garlano.coreprovider.billing

import android.app.Application

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.model.AppSkuPrice

abstract class BillingModule {

    companion object {
        @JvmStatic
        fun getComponent(application: Application, skusForAppUnlock: List<String>,
                         base64PublicKey: String): BillingModule {
            return BillingModuleImpl(application, skusForAppUnlock, base64PublicKey)
        }
    }

    /**
     * purchaseListeners returns this same list typed as a read-only List, so readers see later
     * additions and removals.
     */
    private val purchaseListenerList = ArrayList<BillingModule.PurchaseListener>()

    val purchaseListeners: List<BillingModule.PurchaseListener>
        get() = purchaseListenerList

    abstract fun isInitialized(): Boolean

    fun addPurchaseListener(listener: BillingModule.PurchaseListener) {
        // The contains check, by equals, keeps each listener at most once; removing an absent
        // listener changes nothing.
        if (!purchaseListenerList.contains(listener)) {
            purchaseListenerList.add(listener)
        }
    }

    fun removePurchaseListener(listener: BillingModule.PurchaseListener) {
        purchaseListenerList.remove(listener)
    }

    abstract fun connect(listener: BillingModule.InitListener?)

    abstract fun disconnect()

    interface InitListener {
        fun onInit(success: Boolean)
    }

    interface PurchaseListener {
        fun onAppPurchased(sku: AppSkuPrice?, restored: Boolean)
    }

    abstract fun purchaseInapp(activity: FragmentActivity, sku: String)

}
