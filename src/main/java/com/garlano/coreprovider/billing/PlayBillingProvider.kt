/*
 * Connects the app to Google Play Billing to decide whether it is unlocked, look up prices, and
 * run one-time and subscription purchase flows. checkUnlocked must run first: it builds the
 * BillingClient and a fresh coroutine scope. On successful setup it queries owned in-app and
 * subscription purchases, verifies each signature against the public key, and reports to the init
 * listener on the main thread. Purchase calls query product details inside that scope and open
 * Play's flow only while the activity is resumed. Outcomes return through onPurchasesUpdated,
 * which acknowledges verified purchases and notifies listeners; prices and subscription details
 * are cached per SKU in concurrent maps.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.model.SubscriptionOffer
import com.garlano.coreprovider.billing.security.SignatureVerifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Any purchased product whose id is in skusForAppUnlock counts as unlocking the app, and
 * base64PublicKey is used to verify every purchase signature; a blank key makes checkUnlocked
 * return without connecting at all.
 */
class PlayBillingProvider(
    private val application: Application,
    skusForAppUnlock: List<String>,
    private val base64PublicKey: String
) : BillingManager() {
    /**
     * Converted to a set so membership checks in hasUnlockPurchases are direct lookups and
     * duplicate ids collapse into one.
     */
    private val appUnlockSkus: Set<String> = skusForAppUnlock.toSet()
    /**
     * One-time prices per SKU, filled by queryProductDetails and launchPurchaseFlow and read by
     * handlePurchase to report the price of a completed purchase; the code here only adds entries
     * and never removes them.
     */
    private val productDetailsCache = ConcurrentHashMap<String, SkuPrice>()
    /**
     * Full subscription details per SKU, filled by restorePurchases; purchaseSubscription needs
     * this object together with the offer token to build its billing flow.
     */
    private val offerDetailsCache = ConcurrentHashMap<String, ProductDetails>()
    /**
     * Assigned only in checkUnlocked, so each public entry point either checks isInitialized or
     * reaches the client only through coroutineScope, which is also null until then.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Set in checkUnlocked and read only after a successful setup, by notifyInitListener.
     */
    private lateinit var initListener: UnlockCallback
    /**
     * Stays null until checkUnlocked runs, and each launch or async goes through a safe call, so
     * before that purchase calls do nothing and the suspend queries return null.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * Only an OK setup result triggers the purchase restore, run on the Default dispatcher inside
     * the current scope; any other result is just logged and the listener hears nothing.
     */
    private val billingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            if (result.responseCode == BillingResponseCode.OK) {
                Timber.d("Billing setup OK")
                coroutineScope?.launch(Dispatchers.Default) {
                    restoreInAppPurchases()
                }
            } else {
                Timber.d(
                    "Billing setup failed with error: " +
                            "${result.responseCode} ${result.debugMessage}"
                )
            }
        }

        // No reconnect is attempted here; a new connection is made only by calling checkUnlocked
        // again, and isUnlocked reads false while the client is not ready.
        override fun onBillingServiceDisconnected() {
            Timber.d("Billing service disconnected")
        }
    }

    /**
     * Registered on the client at build time, so every purchase result from launchBillingFlow
     * arrives through this lambda.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        onPurchasesUpdated(result, purchases)
    }

    override fun checkUnlocked(listener: UnlockCallback) {
        // Can do nothing if public key isn't available
        if (base64PublicKey.isBlank()) {
            return
        }

        // Handle recreation of billing connection
        coroutineScope?.cancel("Creating new billing connection")
        // A SupervisorJob keeps one failing child, such as a purchase query, from cancelling the
        // other coroutines in the scope, while cancelling the old scope above stops work still
        // bound to the previous client.
        coroutineScope = CoroutineScope(SupervisorJob())

        // The client is built with pending purchases enabled for one-time products, which is why
        // handlePurchase has to handle the PENDING state.
        val params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        billingClient = BillingClient.newBuilder(application)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(params)
            .build()
        Timber.d("Starting Play Billing connection...")
        // Stored before startConnection so the setup callback, which can notify it, sees this
        // listener rather than an earlier one.
        initListener = listener
        billingClient.startConnection(billingClientStateListener)
    }

    /**
     * A cached price returns immediately without touching the client, while null results are never
     * cached, so a failed lookup is retried on the next call.
     */
    override suspend fun queryProductDetails(sku: String): SkuPrice? {
        // Return cached price
        productDetailsCache[sku]?.let { return it }

        // Build query params
        val queryParams = QueryProductDetailsParams
            .newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()

        // Query for details and return price if successful
        val skuPrice = coroutineScope?.async(Dispatchers.Default) {
            // Reached only after checkUnlocked has created the scope; before that the safe call
            // yields null, so the uninitialised billingClient is never touched.
            val result = billingClient.queryProductDetails(queryParams)

            // Handle corner cases for result
            if (isProductDetailsUnavailable(result)) {
                return@async null
            } else if (result.productDetailsList.isNullOrEmpty()) {
                Timber.d("No product details in result")
                return@async null
            }

            // Build product detail
            result.productDetailsList?.firstOrNull()
                    ?.oneTimePurchaseOfferDetails
                    ?.toOneTimeSkuPrice(sku)
        }?.await()

        // Cache price for later queries
        if (skuPrice != null) {
            productDetailsCache[sku] = skuPrice
        }
        return skuPrice
    }

    /**
     * Returns true whenever the client exists and its connection is ready; it reads no purchase
     * data.
     */
    override fun isUnlocked(): Boolean {
        return ::billingClient.isInitialized && billingClient.isReady
    }

    override fun purchase(activity: FragmentActivity, sku: String) {
        // Check for valid billing client
        if (!::billingClient.isInitialized) {
            showToast(activity, "Billing client not initialized")
            return
        }

        // Check if billing feature is supported
        Timber.d("Checking billing feature for package: ${activity.componentName}")
        // Play is asked whether the product details API is available before any query; if it is
        // not, the user gets a toast and no flow starts.
        val billingResult = billingClient.isFeatureSupported(FeatureType.PRODUCT_DETAILS)

        // Respond to result and start purchase flow
        if (billingResult.responseCode == BillingResponseCode.OK) {
            launchPurchaseFlow(activity, sku)
        } else {
            Timber.d("Error: ${billingResult.debugMessage}")
            showToast(activity, "Billing feature not supported")
        }
    }

    private fun launchPurchaseFlow(activity: FragmentActivity, sku: String) {
        // Query product details
        val queryParams = QueryProductDetailsParams
            .newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()
        // Details are queried fresh for each purchase, so the flow always uses current product
        // data, and the price cache is refreshed on the way.
        coroutineScope?.launch(Dispatchers.Default) {
            // Send query for details
            val productDetailsResult = billingClient.queryProductDetails(queryParams)

            // Check result and report if necessary
            if (isProductDetailsUnavailable(productDetailsResult)) {
                showToast(activity, "Billing service unavailable")
                return@launch
            } else if (productDetailsResult.productDetailsList.isNullOrEmpty()) {
                Timber.d("No valid received products")
                return@launch
            }

            // The resumed check runs after the suspending query because the user may have left the
            // screen while it ran, and the billing flow must be launched from a foreground
            // activity.
            productDetailsResult.productDetailsList?.firstOrNull()?.let { details ->
                // Check if activity is valid or return if invalid
                if (activity.lifecycle.currentState != Lifecycle.State.RESUMED) return@launch

                // Update price cache
                details.oneTimePurchaseOfferDetails?.let { offerDetails ->
                    productDetailsCache[sku] = offerDetails.toOneTimeSkuPrice(sku)
                }

                // Try to start purchase flow
                val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                    listOf(
                        ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .build()
                    )
                ).build()
                // The returned result is not read; the outcome of the flow is delivered to
                // purchasesUpdatedListener.
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    override fun purchaseSubscription(activity: FragmentActivity, offer: SubscriptionOffer) {
        // Check if client is ready for purchase
        if (!::billingClient.isInitialized) {
            return
        }

        coroutineScope?.launch(Dispatchers.Default) {
            // Get offer details either from cache or try to query once if empty
            val productDetails: ProductDetails = offerDetailsCache[offer.sku] ?: run {
                restorePurchases(offer.sku)
                offerDetailsCache[offer.sku] ?: return@launch
            }

            // Check if activity is valid or return if invalid
            if (activity.lifecycle.currentState != Lifecycle.State.RESUMED) return@launch

            // Getting the product details for SKU
            val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offer.offerToken)
                        .build()
                )
            ).build()

            // Launch purchase flow
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    /**
     * Queries subscription details for one SKU, caches them for purchaseSubscription and converts
     * the first offer; it returns null when the client is missing, subscriptions are unsupported,
     * the query fails or no product comes back.
     */
    override suspend fun restorePurchases(sku: String): SubscriptionOffer? {
        // Check if client is ready for purchase
        if (!::billingClient.isInitialized) return null

        // Handle subscription capability
        when (billingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS).responseCode) {
            BillingResponseCode.OK -> {}
            else -> return null
        }

        // The nested async is awaited at once, so the caller simply suspends until the query
        // finishes, and the work is tied to the current scope.
        return coroutineScope?.async(Dispatchers.Default) {
            // Build query params
            val queryParams = QueryProductDetailsParams
                .newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                )
                .build()

            // Query for details and return offer if successful
            val result = billingClient.queryProductDetails(queryParams)

            // Handle corner cases for result
            if (isProductDetailsUnavailable(result)) {
                return@async null
            }

            // Cache product detail and build base plan detail
            result.productDetailsList?.firstOrNull()?.let { details ->
                offerDetailsCache[sku] = details

                // Only the first entry of the offer list is converted, so a product with three
                // offers returns the first of them.
                details.subscriptionOfferDetails?.firstOrNull()
                    ?.toSubscriptionOffer(sku)
            }
        }?.await()
    }

    /**
     * A null result means the in-app purchase query failed and nothing is reported, while both
     * true and false are passed to the init listener.
     */
    private suspend fun restoreInAppPurchases() {
        // Check if active purchases contain valid SKU
        hasUnlockPurchases()?.let {
            // Time to update listeners with unlocked state
            runOnMainThread { notifyInitListener(it) }
        }
    }

    private fun notifyInitListener(unlocked: Boolean) {
        initListener.onUnlockChanged(unlocked)
    }

    /**
     * The block runs on the main dispatcher so callers can touch UI, and it is launched outside
     * coroutineScope, so cancelling that scope does not cancel it.
     */
    private fun runOnMainThread(block: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) { block() }
    }

    /**
     * The coroutineScope called here is the kotlinx builder, not the field; both queries become
     * its children, and the function returns only after both finish.
     */
    private suspend fun hasUnlockPurchases(): Boolean? = coroutineScope {
        val startTime = System.nanoTime()

        val inAppParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val subsParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        // Both queries start before either is awaited, so they run side by side and the total wait
        // is roughly that of the slower one.
        val inAppQueryAsync = async {
            billingClient.queryPurchasesAsync(inAppParams)
        }
        val subsQueryAsync = async {
            billingClient.queryPurchasesAsync(subsParams)
        }
        val inAppResult = inAppQueryAsync.await()
        val subsResult = subsQueryAsync.await()

        // Nanoseconds are divided by one million, so 250_000_000 ns is logged as 250 ms.
        Timber.d("Purchases query took ${(System.nanoTime() - startTime) / 1_000_000} ms")

        // Check in app result
        if (inAppResult.billingResult.responseCode != BillingResponseCode.OK) {
            // Only the in-app response code is checked; when it is not OK the result is null, so
            // restoreInAppPurchases notifies no one.
            Timber.d(
                "No purchases will be reported, responseCode: " +
                        "${inAppResult.billingResult.responseCode}"
            )
            // Respond to unsuccessful query
            return@coroutineScope null
        }

        // Purchases from both lists are merged, kept only if PURCHASED and verified, then
        // flattened to product ids; for example one verified purchase of ["a","b"] with unlock set
        // {"b"} yields true, while a pending purchase of "b" alone yields false.
        Timber.d("Checking reported purchases")

        // Check for valid in app purchase and return triggering condition
        inAppResult.purchasesList.plus(subsResult.purchasesList)
            .filter { it.purchaseState == PurchaseState.PURCHASED }
            .filter { isPurchaseVerified(it) }
            .flatMap { it.products }
            .any { it in appUnlockSkus }
    }

    /**
     * An IOException from the verifier counts as unverified rather than failing the caller; other
     * exception types are not caught here.
     */
    private fun isPurchaseVerified(purchase: Purchase): Boolean {
        val verified = try {
            // Log key for debug
            Timber.d("Public key: $base64PublicKey")

            SignatureVerifier.verifyPurchase(
                base64PublicKey,
                purchase.originalJson,
                purchase.signature
            )
        } catch (e: IOException) {
            Timber.d("Error: $e")
            false
        }

        if (!verified) {
            Timber.d("Purchase is not verified: $purchase")

            return false
        } else {
            Timber.d("Purchase is verified: $purchase")

            return true
        }
    }

    /**
     * Only OK with a non-null list reaches handlePurchase; ITEM_ALREADY_OWNED tells listeners with
     * no price and the owned flag set, and the other codes are only logged.
     */
    private fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                if (list != null) {
                    // Handle all possible purchases
                    for (purchase in list) {
                        handlePurchase(purchase)
                    }
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                Timber.d("User canceled purchase flow")
            }
            BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.ITEM_UNAVAILABLE -> {
                Timber.d("Play Billing service unavailable")
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.d("Item is already owned")
                notifyListeners(null, true)
            }
            else -> {
                Timber.d("Error: ${result.responseCode}")
            }
        }
        Timber.d("Purchases update handled")
    }

    /**
     * Only a PURCHASED, not yet acknowledged and verified purchase is acknowledged and reported,
     * so a purchase delivered again after acknowledgement produces no notification; a pending one
     * is only logged until Play reports it again.
     */
    private fun handlePurchase(purchase: Purchase) {
        // Process purchase state
        when (purchase.purchaseState) {
            PurchaseState.PURCHASED -> if (!purchase.isAcknowledged) {
                // Verify purchase signature and proceed if verified
                if (isPurchaseVerified(purchase)) {
                    // The price sent to listeners is looked up by the purchase's first product id,
                    // so a SKU whose price was never queried is reported with a null price.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                    ) {}

                    // Publish price to listeners
                    purchase.products.let { products ->
                        notifyListeners(productDetailsCache[products.firstOrNull()], false)
                    }
                }
            }
            PurchaseState.PENDING -> Timber.d(
                "Purchase pending: ${purchase.products.joinToString()}"
            )
            else -> return
        }
    }

    /**
     * Fans one result out to every listener held by BillingManager, in that collection's iteration
     * order.
     */
    private fun notifyListeners(skuPrice: SkuPrice?, alreadyOwned: Boolean) {
        listeners.forEach {
            it.onPurchaseUpdated(skuPrice, alreadyOwned)
        }
    }

    companion object
}
