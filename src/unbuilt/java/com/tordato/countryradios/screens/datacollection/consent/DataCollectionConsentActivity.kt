/*
 * Shows a data-collection consent screen and records the user's answer. onCreate inflates the
 * layout, fills in the app name and icon, and picks between two layouts from the geolocation codes
 * passed in the intent extra. Every accept or decline button writes the choice to the shared ads
 * consent and to the radio data source, then closes the activity. The progress bar is shown first
 * and swapped for the content panel once setup finishes.
 */
package com.tordato.countryradios.screens.datacollection.consent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garlano.coreprovider.ads.notgdpr.NotGdprDialogs
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.ituner.AppApplication
import com.garlano.ituner.AppUtils
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.RadioListBinding

class DataCollectionConsentActivity : AppCompatActivity() {

    companion object {
        /**
         * Key for the string array extra: createIntent writes it and geolocation reads it back.
         */
        const val geolocationExtra = "com.appgen.geolocation"

        fun createIntent(context: Context, geolocationCodes: Array<String>): Intent =
            Intent(context, DataCollectionConsentActivity::class.java).apply {
                putExtra(geolocationExtra, geolocationCodes)
            }
    }

    private lateinit var binder: RadioListBinding

    private val defaultTitle: String by lazy {
        getString(R.string.app_name)
    }

    /**
     * Read once, on first access. A missing extra becomes an empty array, which checkGeolocation
     * treats as the layout shown by showGdprLayout.
     */
    val geolocation: Array<String> by lazy {
        intent.getStringArrayExtra(geolocationExtra) ?: emptyArray()
    }

    private lateinit var consent: AdsConsent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binder = RadioListBinding.inflate(layoutInflater)
        setContentView(binder.root)

        binder.fifthText.text = defaultTitle

        // Assigned before the click listeners are bound, so this lateinit field is always set when
        // a button saves consent.
        consent = AppApplication.getSharedInstance().adsConsent

        bindClickListeners()

        showPrimaryPanel()
        setupAppIconFromManifest()
        replaceAppNameText()
        checkGeolocation()
        showSecondaryPanel()
    }

    /**
     * The second and fifth buttons decline and the fourth and sixth buttons accept, each saving
     * and then finishing. The first button opens the opt-out form, while the third button and
     * fourthText open the privacy policy without closing the screen.
     */
    private fun bindClickListeners() {
        binder.fourthText.setOnClickListener {
            NotGdprDialogs.showPrivacyPolicy(this)
        }

        binder.firstButton.setOnClickListener {
            NotGdprDialogs.showOptOutForm(this)
        }

        binder.secondButton.setOnClickListener {
            saveConsentAndSearchProviders(false)
            finish()
        }

        binder.thirdButton.setOnClickListener {
            NotGdprDialogs.showPrivacyPolicy(this)
        }

        binder.sixthButton.setOnClickListener {
            saveConsentAndSearchProviders(true)
            finish()
        }

        binder.fifthButton.setOnClickListener {
            saveConsentAndSearchProviders(false)
            finish()
        }

        binder.fourthButton.setOnClickListener {
            saveConsentAndSearchProviders(true)
            finish()
        }
    }

    // Replaces the brand name found in the layout texts with this app's name
    private fun replaceAppNameText() {
        binder.apply {
            // The pattern ignores case, so the name is replaced whatever its capitalization, in
            // all six views alike.
            firstText.text = firstText.text.replace("myTuner".toRegex(RegexOption.IGNORE_CASE), defaultTitle)
            secondText.text = secondText.text.replace("myTuner".toRegex(RegexOption.IGNORE_CASE), defaultTitle)
            thirdText.text = thirdText.text.replace("myTuner".toRegex(RegexOption.IGNORE_CASE), defaultTitle)
            fourthText.text = fourthText.text.replace("myTuner".toRegex(RegexOption.IGNORE_CASE), defaultTitle)
            fifthButton.text = fifthButton.text.replace("myTuner".toRegex(RegexOption.IGNORE_CASE), defaultTitle)
            sixthButton.text = sixthButton.text.replace("myTuner".toRegex(RegexOption.IGNORE_CASE), defaultTitle)
        }
    }

    private fun showSecondaryPanel() {
        binder.progressBar.visibility = View.INVISIBLE
        binder.thirdLayout.visibility = View.VISIBLE
    }

    private fun showPrimaryPanel() {
        binder.thirdLayout.visibility = View.INVISIBLE
        binder.progressBar.visibility = View.VISIBLE
    }

    private fun saveConsentAndSearchProviders(consent: Boolean) {
        // If setConsent throws, runCatching discards the failure and the data source below still
        // receives the choice.
        runCatching {
            this.consent.setConsent(consent)
        }

        AppUtils.runSafely {
            CountryRadiosApplication.getSharedInstance().topsMenuDataSource
                .also {
                    // Providers are resolved from the same codes that chose the layout, then
                    // applyConsent is called with immediately set to true.
                    val providersToSearch = it.resolve(this@DataCollectionConsentActivity.geolocation)
                    it.applyConsent(consent = consent, immediately = true, providersToSearch)
                }
        }
    }

    fun checkGeolocation() {
        if (geolocation.isEmpty()) {
            showGdprLayout()
        } else {
            // Codes are handled in order and a later match overrides an earlier one. For example,
            // ["us-CA", "us-TX"] ends on the layout from showGdprLayout, and ["us-TX", "us-CA"]
            // ends on the other one. Any other code changes nothing, so an array without either
            // value leaves both layouts as inflated.
            for (location in geolocation) {
                when (location) {
                    "us-TX" -> {
                        onTexasSelected()
                        showGdprLayout()
                    }

                    "us-CA" -> showNonGdprLayout()
                }
            }
        }
    }

    fun onTexasSelected() {}

    fun showGdprLayout() {
        // The two layouts are exclusive. GONE also frees the hidden layout's space.
        binder.secondLayout.visibility = View.VISIBLE
        binder.firstLayout.visibility = View.GONE
    }

    fun showNonGdprLayout() {
        binder.secondLayout.visibility = View.GONE
        binder.firstLayout.visibility = View.VISIBLE
    }

    private fun setupAppIconFromManifest() {
        val app = packageManager.getApplicationInfo(packageName, 0)
        // An icon value of 0 means the application has no icon resource, so imageView keeps the
        // image from the layout.
        if (app.icon != 0) {
            binder.imageView.setImageResource(app.icon)
        }
    }
}
