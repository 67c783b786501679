package com.garlano.coreprovider.ads.notgdpr

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garlano.coreprovider.ads.databinding.AdLayoutBinding
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.ituner.AppApplication

class NotGdprConsentActivity : AppCompatActivity() {

    private lateinit var binding: AdLayoutBinding
    private lateinit var adsConsent: AdsConsent
    /**
     * The host app must define a string named app_header_name. Otherwise getIdentifier returns 0
     * and getString throws on first read.
     */
    private val headerName by lazy {
        lookupAppHeaderName(this@NotGdprConsentActivity)
    }

    companion object {

        private fun lookupAppHeaderName(activity: NotGdprConsentActivity): String {
            return with(activity) { getString(
                resources.getIdentifier("app_header_name", "string", packageName)) }
        }

        fun onPrivacyPolicyClick(activity: NotGdprConsentActivity, v: View) {
            NotGdprDialogs.showPrivacyPolicy(activity)
        }

        /**
         * Consent is stored before finish(), so the choice is recorded even though the screen
         * closes right after.
         */
        fun onAcceptClick(activity: NotGdprConsentActivity, v: View) {
            activity.setConsent(true)
            activity.finish()
        }

        fun onDeclineClick(activity: NotGdprConsentActivity, v: View) {
            activity.setConsent(false)
            activity.finish()
        }
    }

    /**
     * Replaces placeholder "myTuner" string instances in the consent screen's text views with the actual app name.
     *
     * This function iterates over all relevant text views in the layout, specifically looking for
     * the occurrence of "myTuner". It uses a regex to ignore case, ensuring that all variations
     * of the placeholder (e.g., "Mytuner", "myTUNER") are replaced with the application's actual name.
     */
    private fun replaceAppNameInTexts() = binding.run {
        val regex = Regex("myTuner", RegexOption.IGNORE_CASE)

        // Regex.replace returns a plain String, so any styling on these texts is dropped. Texts
        // without the word are set back unchanged.
        titleText.text = regex.replace(titleText.text, headerName)
        bodyText.text = regex.replace(bodyText.text, headerName)
        ctaText.text = regex.replace(ctaText.text, headerName)
        subtitleText.text = regex.replace(subtitleText.text, headerName)
        primaryButton.text = regex.replace(primaryButton.text, headerName)
        secondaryButton.text = regex.replace(secondaryButton.text, headerName)
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space, so swapping them does not shift the
     * layout.
     */
    private fun showContentView() = binding.run {
        progressBar.visibility = View.INVISIBLE
        bottomLayout.visibility = View.VISIBLE
    }

    private fun showLoadingView() = binding.run {
        bottomLayout.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
    }

    private fun setConsent(hasConsented: Boolean) {
        adsConsent.setConsent(hasConsented)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the view to a binding
        binding = AdLayoutBinding.inflate(layoutInflater)
        // binding must be assigned before any step below touches its views. The first read of
        // headerName happens here too.
        setContentView(binding.root)

        binding.labelText.text = headerName
        // adsConsent must be set before a click can reach setConsent, since it is a lateinit
        // field.
        adsConsent = AppApplication.getInstance().adsConsent

        // Add the click listeners
        bindClickListeners()

        // First time we show the loading
        showLoadingView()

        // The icon and texts are updated while bottomLayout is still INVISIBLE and are shown only
        // afterwards.
        setAppIcon()

        replaceAppNameInTexts()

        // Finally we show the view with new values.
        showContentView()
    }

    private fun bindClickListeners() {
        binding.subtitleText.setOnClickListener { v -> onPrivacyPolicyClick(this, v) }
        binding.secondaryButton.setOnClickListener { v -> onAcceptClick(this, v) }
        binding.primaryButton.setOnClickListener { v -> onDeclineClick(this, v) }
    }

    private fun setAppIcon() {
        // Dynamically set the app icon to the ImageView
        packageManager.getApplicationInfo(packageName, 0)
            .icon
            .takeIf { it != 0 }
            ?.also { binding.icon.setImageResource(it) }
    }

}
