/*
 * Hides the privacy policy dialog's progress bar when a page finishes loading, using GONE so it no
 * longer takes layout space.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garlano.coreprovider.ads.databinding.WebAdLayoutBinding

internal class PrivacyPolicyWebViewClient(private val binding: WebAdLayoutBinding) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        binding.progressBar.visibility = View.GONE
    }
}
