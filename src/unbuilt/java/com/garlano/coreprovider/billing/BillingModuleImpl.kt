/*
 * Connects to Google Play Billing, reports whether the user owns any app-unlock product, and runs
 * one-time in-app purchases. initialize must run first: it replaces the coroutine scope and client
 * and starts the connection, and on success the state listener checks recent purchases, then the
 * full history, and sends the answer to the init listener on the main thread. purchaseInApp picks
 * the product-details or SKU-details flow from a feature check; both fetch details in the shared
 * scope, cache a PriceData per sku and launch the billing flow. Results come back through
 * purchasesUpdatedListener, which verifies signatures, acknowledges, and notifies purchase
 * listeners with the cached price.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.garlano.coreprovider.billing.model.PriceData
import com.garlano.coreprovider.billing.security.SignatureVerifier
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * With a blank base64PublicKey, initialize does nothing, so the client and scope stay unset.
 */
class BillingModuleImpl(
    private val context: Application,
    skusForAppUnlock: List<String>,
    private val base64PublicKey: String,
): BillingManager() {
    /**
     * Assigned only in initialize; every method except isBillingReady and purchaseInApp uses it
     * without checking.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Null until initialize runs, and replaced on each later call. Every launch and async goes
     * through ?., so before initialize getPriceData returns null and the purchase flows do
     * nothing.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * A set gives constant-time membership tests in both inventory queries, and duplicate skus
     * collapse.
     */
    private val appUnlockSkus = skusForAppUnlock.toSet()
    /**
     * Filled by getPriceData and by both purchase flows, read by handlePurchase. No entry is ever
     * removed. A concurrent map is used because writes happen in Dispatchers.Default coroutines.
     */
    private val priceCache: ConcurrentHashMap<String, PriceData> = ConcurrentHashMap()

    /**
     * The isInitialized check comes first so reading the lateinit client before initialize cannot
     * throw.
     */
    override fun isBillingReady(): Boolean = ::billingClient.isInitialized && billingClient.isReady

    /**
     * Set in initialize before startConnection, so the setup callback always finds it.
     */
    private lateinit var initListener: BillingInitListener

    override fun initialize(listener: BillingInitListener) {
        if (base64PublicKey.isNotBlank()) {
            // Cancelling the previous scope stops pending queries and inventory checks bound to
            // the old client before a new one is built.
            coroutineScope?.cancel("Creating new billing connection")
            coroutineScope = CoroutineScope(SupervisorJob())
            val pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingParams)
                .build()
            Timber.a("Initializing billing client...")
            initListener = listener
            billingClient.startConnection(onBillingInitialized)
        }
    }

    /**
     * A cache hit returns at once. Failed or missing results are not cached, so the next call
     * queries again.
     */
    override suspend fun getPriceData(sku: String): PriceData? {
        priceCache[sku]?.let { return it }

        val queryParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(QueryProductDetailsParams
                        .Product
                        .newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP).build()
                    )
                ).build()

        // Runs in the shared scope. If there is no scope, result is null. If a later initialize
        // cancels the scope, await throws CancellationException to the caller.
        val result = coroutineScope?.async(Dispatchers.Default) {
            val result = billingClient.queryProductDetails(queryParams)
            if (result.isBillingUnavailable()) return@async null

            val details = result.productDetailsList?.firstOrNull()
            if (details == null) {
                Timber.c("SKU $sku doesn't exist, ignoring purchase")
                return@async null
            }

            // Null when the product has no one-time offer, which also keeps it out of the cache.
            details.oneTimePurchaseOfferDetails?.toPriceData(sku)
        }?.await()

        if (result != null) {
            priceCache[sku] = result
        }
        return result
    }

    /**
     * Only checks that the client exists, not that it is connected; connection errors surface as
     * response codes below.
     */
    override fun purchaseInApp(activity: FragmentActivity, sku: String) {
        if (!::billingClient.isInitialized) {
            showToast(activity, "Billing client not initialized")
            return
        }

        Timber.a("Launching billing flow... for activity => ${activity.componentName}")
        // Falls back to the SkuDetails API when this feature is reported as unsupported
        val flag = billingClient.isFeatureSupported("fff")
        // Any code other than the two handled ones, for example a lost connection, is only logged
        // and no flow starts.
        when(flag.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Timber.a("Using deprecated billing API")
                deprecatedPurchaseInApp(activity, sku)
            }
            BillingClient.BillingResponseCode.OK -> {
                Timber.a("Using new billing API")
                versionFivePurchaseInApp(activity, sku)
            }
            else -> Timber.a("Unable to launch purchase: ${flag.debugMessage}")
        }
    }

    /**
     * Built when the object is constructed, so it exists before initialize passes it to
     * startConnection.
     */
    private val onBillingInitialized = object: BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            when(billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    Timber.a("Billing setup SUCCESS. Querying inventory...")
                    // The inventory check runs off the main thread; its result returns to the main
                    // thread through launchOnMainThread.
                    coroutineScope?.launch(Dispatchers.Default) { checkAndNotifyProUser() }
                }
                else -> {
                    Timber.c("Billing setup FAILED (responseCode=${billingResult.responseCode}): ${billingResult.debugMessage}")
                }
            }
        }

        // Nothing reconnects here; a new connection needs another initialize call.
        override fun onBillingServiceDisconnected() {
            Timber.p("Billing service DISCONNECTED.")
        }
    }


    /**
     * Checks the local recent purchases first and stops as soon as they contain an unlock sku.
     * Only a false answer falls back to the slower history query. A null from either query means
     * no report at all; for example, recent false and history null leaves the init listener never
     * called.
     */
    private suspend fun checkAndNotifyProUser() {
        val purchasedItems = queryRecentlyPurchasedItems()
            ?: return // result was bad, don't set anything and quit
        if(purchasedItems) {
            // found an app-unlocking purchase
            launchOnMainThread {
                initListener.onInitResult(true)
            }
            return
        } else {
            queryPurchasedItemsFromFullHistory()
                ?.let { launchOnMainThread { initListener.onInitResult(it) } } ?: return
        }

    }

    /**
     * Called by the billing library for every purchase update, including those started by
     * launchBillingFlow.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            when(billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An OK result with a null purchase list is ignored.
                    purchases?.forEach(::handlePurchase)
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    Timber.p("onPurchasesUpdated() - item already owned")
                    // Listeners are told the item is owned, with no price data.
                    notifyPurchaseListeners(null, true)
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    Timber.j("onPurchasesUpdated() - user cancelled the purchase flow, ignoring event")
                }
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                    Timber.c("onPurchasesUpdated() - item is not available for purchase")
                }
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    Timber.c("onPurchasesUpdated() - error with selected payment method")
                }
                else -> Timber.p("onPurchasesUpdated() got unknown resultCode: ${billingResult.responseCode}")
            }
            Timber.a("onPurchasesUpdated() finished executing")
        }

    /**
     * Debuggable builds skip the history query and report false. The timing divides nanoseconds by
     * one million, so 2,500,000 ns logs as 2.5 ms.
     */
    private suspend fun queryPurchasedItemsFromFullHistory(): Boolean?  {
        if(isDebuggable(context)) return false

        val startTime = System.nanoTime()
        val purchaseHistoryResult = billingClient.queryPurchaseHistory(QueryPurchaseHistoryParams
            .newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        )

        val totalTimeNanos = System.nanoTime() - startTime
        val totalTimeMillis = totalTimeNanos / 1000000.0
        Timber.j("Init querying purchases (FULL_HISTORY) elapsed time: $totalTimeMillis ms")

        if(purchaseHistoryResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.p("Billing client was null or result code (${purchaseHistoryResult.billingResult.responseCode}) was bad - quitting")
            return null
        } else {
            Timber.a("Query full inventory SUCCESS")
        }

        val purchaseHistoryRecords = purchaseHistoryResult.purchaseHistoryRecordList

        if(purchaseHistoryRecords == null) {
            Timber.p("Purchase history record was null - quitting")
            return null
        }

        // Flattens the products of every record; one match with an unlock sku gives true, and an
        // empty history gives false.
        return mutableListOf<String>().apply {
            purchaseHistoryRecords.forEach {
                addAll(it.products)
            }
        }.any { it in appUnlockSkus }
    }

    /**
     * Returns null on a failed query so the caller skips reporting, true if a purchased item is an
     * unlock sku, and false otherwise.
     */
    private suspend fun queryRecentlyPurchasedItems(): Boolean? {
        val startTime = System.nanoTime()
        val result = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )

        val totalTimeNanos = System.nanoTime() - startTime
        val totalTimeMillis = totalTimeNanos / 1000000.0
        Timber.j("Init querying purchases (RECENT) elapsed time: $totalTimeMillis ms")
        if(result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.p("Billing client was null or result code (${result.billingResult.responseCode}) was bad - quitting")
            return null
        } else {
            Timber.a("Query recent inventory SUCCESS")
        }
        return mutableListOf<String>().apply {
            // Only PURCHASED entries count, so pending purchases do not unlock the app.
            result.purchasesList
                .filter { purchase -> purchase.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { purchase -> addAll(purchase.products) }
        }.any { it in appUnlockSkus }
    }

    /**
     * Already acknowledged purchases and purchases that fail verification return with no
     * notification. Pending purchases are only logged.
     */
    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (purchase.isAcknowledged || verifyPurchase(purchase).not()) {
                    return
                }

                val ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // The acknowledgement callback is empty, so listeners are notified without waiting
                // for its result.
                billingClient.acknowledgePurchase(ackPurchaseParams) { }
                // Price comes from the cache under the first product id and is null if that sku
                // was never fetched.
                notifyPurchaseListeners(priceCache[purchase.products.firstOrNull()], false)
            }

            Purchase.PurchaseState.PENDING -> {
                Timber.j("PENDING purchase with sku=${purchase.products.joinToString()}")
            }

            Purchase.PurchaseState.UNSPECIFIED_STATE -> { }
        }
    }

    private fun notifyPurchaseListeners(priceData: PriceData?, purchased: Boolean) {
        getPurchaseListeners().forEach { it.onPurchase(priceData, purchased) }
    }

    /**
     * GlobalScope ties the task to no billing scope, so cancelling coroutineScope in initialize
     * does not drop a queued main-thread callback.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun launchOnMainThread(task: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            task()
        }
    }

    /**
     * Product-details path: queries the one sku, caches its one-time price, then starts the flow.
     */
    private fun versionFivePurchaseInApp(activity: FragmentActivity, sku: String) {
        val queryParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(QueryProductDetailsParams
                        .Product
                        .newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    )
                ).build()

        coroutineScope?.launch(Dispatchers.Default) {
            val result = billingClient.queryProductDetails(queryParams)

            if(result.isBillingUnavailable()) {
                showToast(activity, "Billing service unavailable")
                return@launch
            }

           val details = result.productDetailsList?.firstOrNull()
            if (details == null) {
                Timber.c("SKU $sku doesn't exist, ignoring purchase")
                return@launch
            }

            // After the query finishes the activity may be gone or paused, so the flow starts only
            // if it is still resumed; otherwise the request is dropped silently and nothing is
            // cached.
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                details.oneTimePurchaseOfferDetails?.let { priceCache[sku] = it.toPriceData(sku) }

                val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build()
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productDetailsParams))
                    .build()
                billingClient.launchBillingFlow(activity, flowParams)
            }
        }
    }

    /**
     * SKU-details path, used when the feature check reports FEATURE_NOT_SUPPORTED; it follows the
     * same steps as the product-details path.
     */
    private fun deprecatedPurchaseInApp(activity: FragmentActivity, sku: String) {
        val skuParams = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(sku))
            .setType(BillingClient.ProductType.INAPP)
            .build()

        coroutineScope?.launch(Dispatchers.Default) {
            val result = billingClient.querySkuDetails(skuParams)

            if(result.isBillingUnavailable()) {
                showToast(activity, "Billing service unavailable")
                return@launch
            }

            val details = result.skuDetailsList?.firstOrNull()
            if (details == null) {
                Timber.c("SKU $sku doesn't exist, ignoring purchase")
                return@launch
            }

            // The same resumed check as the product-details path; price is cached only when the
            // flow is actually launched.
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                priceCache[sku] = details.toPriceData()

                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .build()
                billingClient.launchBillingFlow(activity, flowParams)
            }
        }
    }

    /**
     * Checks the purchase JSON against its signature with the app's public key. An IOException
     * counts as a failed check; other exceptions are not caught.
     */
    private fun verifyPurchase(purchase: Purchase): Boolean {
        val isPurchaseStateValid =
            try {
                Timber.a("Verifying purchase...")
                SignatureVerifier.verify(
                    base64PublicKey,
                    purchase.originalJson,
                    purchase.signature
                )
            } catch (e: IOException) {
                Timber.c("Got an exception trying to validate a purchase: $e")
                false
            }

        if (isPurchaseStateValid.not()) {
            Timber.j("Got a purchase: $purchase but signature is bad. Skipping...")
            return false
        }
        Timber.a("Got a verified purchase: $purchase")
        return true
    }

    private fun isDebuggable(application: Application): Boolean {
        // Infix and binds tighter than !=, so this masks the debuggable bit and then tests it.
        return application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    companion object
}
