/*
 * Hides the opt-out dialog's progress bar once a page finishes loading; GONE also frees the space
 * it took in the layout.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garlano.coreprovider.ads.databinding.WebAdLayoutBinding

internal class OptOutWebViewClient(private val binding: WebAdLayoutBinding) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        binding.progressBar.visibility = View.GONE
    }

}
