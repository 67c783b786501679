/*
 * Shows a premium purchase dialog whose lifetime-plan price comes from BuyPremiumViewModel as a
 * stream of ViewState values. The view model is built by a factory around the application's
 * BillingManager, and the purchase call reuses that same manager. onCreateView inflates the
 * binding, onViewCreated wires the clicks and starts observing prices, and showState switches
 * between the loading, error and content views for each state. Close and buy share a guard that
 * dismisses the dialog only once, and buy then starts the in-app purchase.
 */
package com.tordato.countryradios.screens.buypremium

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.garlano.coreprovider.ads.notgdpr.NotGdprDialogs
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.showToast
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.utils.PriceFormatter
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.databinding.BuyPremiumBinding
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class BuyPremiumFragment: DialogFragment() {

    /**
     * Created lazily on first access; the factory hands the view model the same lazily fetched
     * billingManager.
     */
    private val viewModel: BuyPremiumViewModel by viewModels { createViewModelFactory() }
    private val billingManager: BillingManager by lazy {
        MyApplication.getInstance().billingModule
    }

    private var binding: BuyPremiumBinding? = null

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return BuyPremiumViewModel.BuyPremiumViewModelFactory(
            billingManager
        )
    }

    private fun startPurchase(){
        PremiumPurchaser.purchaseInApp(billingManager, requireActivity(), "pro_upgrade")
    }

    override fun getTheme(): Int {
        return R.style.BuyPremiumDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept in a nullable field; onViewCreated relies on it being set here, and
        // showState skips updates while it is null.
        binding = BuyPremiumBinding.inflate(inflater, container,false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        this.setUpClickListeners(binding!!)
        // Observed with viewLifecycleOwner, so states are delivered only while the view exists.
        this.viewModel.prices.observe(this.viewLifecycleOwner) { viewState -> showState(viewState) }
    }

    private fun setUpClickListeners(binding: BuyPremiumBinding) {
        // Both buttons share this flag, so dismiss() runs at most once even after rapid or
        // combined taps; only the dismissal is guarded, so startPurchase still runs on every buy
        // tap.
        val ab = AtomicBoolean(true)
        val dismissOnce = {
            if (ab.getAndSet(false)) {
                dismiss()
            }
        }

        binding.closeButton.setOnClickListener { dismissOnce() }

        binding.buyButton.setOnClickListener {
            dismissOnce()
            startPurchase()
        }


        //privacy text
        binding.privacyText.paintFlags = binding.privacyText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.privacyText.setOnClickListener {
            NotGdprDialogs.showPrivacyPolicy(requireActivity())
        }

        //terms text
        binding.termsText.paintFlags = binding.termsText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.termsText.setOnClickListener {
            NotGdprDialogs.showTerms(requireActivity())
        }
    }

    private fun showState(result: ViewState<*>) {
        this.binding?.let { binding ->
            when (result) {
                ViewState.LoadingState -> {
                    binding.loadingView.visibility = View.VISIBLE
                    binding.errorView.visibility = View.GONE
                    // INVISIBLE rather than GONE keeps the space of the button and footer, so the
                    // layout does not shift when the price arrives.
                    binding.buyButton.visibility = View.INVISIBLE
                    binding.buyFooter.visibility = View.INVISIBLE
                }

                is ViewState.ContentState -> {
                    val locale = Locale.getDefault()

                    // Throws ClassCastException if the content is not PremiumPlanPriceData.
                    val priceData = (result.data as PremiumPlanPriceData).lifetimePlan

                    val regularPrice = PriceFormatter.formatSkuPrice(priceData, locale)
                    val discountedPrice = formatPrice(priceData, locale)

                    binding.loadingView.visibility = View.INVISIBLE
                    binding.errorView.visibility = View.GONE
                    binding.priceText.text = regularPrice
                    binding.priceDetailsText.text = discountedPrice
                    binding.buyButton.visibility = View.VISIBLE
                    binding.buyFooter.visibility = View.VISIBLE
                }

                is ViewState.ErrorState -> {
                    binding.loadingView.visibility = View.INVISIBLE
                    binding.errorView.visibility = View.VISIBLE
                    binding.buyButton.visibility = View.INVISIBLE
                    binding.buyFooter.visibility = View.INVISIBLE
                    showToast(
                        requireActivity(),
                        "Error showing price data"
                    )
                }
            }
        }
    }

    // Scales the price by 100/40, rounds it down to a whole unit and ends it in .79
    private fun formatPrice(priceData: SkuPrice, locale: Locale): String {
        // Example: priceMicros 2,000,000 (2.00) gives 50,000 after /40, then 5,000,000 after *100,
        // then 5 after /1,000,000, then 5,000,000 + 790,000 = 5,790,000, shown as 5.79 in the same
        // currency; integer division truncates at each step.
        val costInMicros = ((priceData.priceMicros / 40) * 100 / 1000000) * 1000000 + 790000
        return PriceFormatter.formatMicros(costInMicros, priceData.currencyCode, locale)
    }
}
