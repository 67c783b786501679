/*
 * Hides the terms dialog's progress bar once a page finishes loading; repeated calls for later
 * page loads just keep it gone.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garlano.coreprovider.ads.databinding.WebAdLayoutBinding

internal class TermsWebViewClient(private val binding: WebAdLayoutBinding) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        binding.progressBar.visibility = View.GONE
    }

}
