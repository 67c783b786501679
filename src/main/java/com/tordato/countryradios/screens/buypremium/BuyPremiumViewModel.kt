/*
 * Loads premium purchase prices as soon as the view model is created and exposes them as ViewState
 * LiveData. loadPrices runs on the IO dispatcher and posts Loading. It then queries the lifetime
 * product and the subscription offer in parallel and posts either Content or Error.
 */
package com.tordato.countryradios.screens.buypremium

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.garlano.android.lifecycle.asLiveData
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.model.SubscriptionOffer
import com.tordato.countryradios.ProductIds
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.base.viewmodel.ViewState.ContentState
import com.tordato.countryradios.base.viewmodel.ViewState.ErrorState
import com.tordato.countryradios.base.viewmodel.ViewState.LoadingState
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BuyPremiumViewModel(
    private val billing: BillingManager
) : ViewModel() {

    /**
     * Ignores modelClass and always builds a BuyPremiumViewModel.
     */
    class BuyPremiumViewModelFactory(
        private val billing: BillingManager
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BuyPremiumViewModel(billing) as T
        }
    }

    private val mutablePrices = MutableLiveData<ViewState<PremiumPlanPriceData>>()

    fun loadPrices() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed because this runs off the main thread.
            mutablePrices.postValue(LoadingState)
            try {
                val lifetimeAsync = async {
                    billing.queryProductDetails("pro_upgrade")
                }
                val subscriptionAsync = async {
                    // Any failure, or a null subscriptionId, becomes null, so the screen can still
                    // show the lifetime price without a subscription.
                    runCatching {
                        ProductIds.instance.subscriptionId?.let { subscriptionId ->
                            billing.restorePurchases(subscriptionId)
                        }
                    }.getOrNull()
                }

                val lifetimePlanPrice: SkuPrice? = lifetimeAsync.await()
                val optionalSubscriptionOffer: SubscriptionOffer? = subscriptionAsync.await()

                // Only the lifetime price is required; a missing subscription offer is allowed.
                if (lifetimePlanPrice == null) {
                    mutablePrices.postValue(ErrorState(IllegalStateException("getPriceData() returned null")))
                    return@launch
                }

                delay(1000)

                mutablePrices.postValue(
                    ContentState(
                        data = PremiumPlanPriceData(
                            subscriptionOffer = optionalSubscriptionOffer,
                            lifetimePlan = lifetimePlanPrice
                        )
                    )
                )
            } catch (t: Throwable) {
                // Exceptions from the lifetime query reach this catch through await, are reported
                // to Crashlytics and are posted as an error state.
                FirebaseCrashlytics.getInstance().recordException(t)
                mutablePrices.postValue(ErrorState(t))
            }
        }
    }

    /**
     * This block must stay below mutablePrices, because initializers run in declaration order and
     * the field would otherwise still be null here.
     */
    init {
        loadPrices()
    }

    val prices: LiveData<ViewState<PremiumPlanPriceData>> = mutablePrices.asLiveData()
}
