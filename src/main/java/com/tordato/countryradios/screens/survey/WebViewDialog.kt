/*
 * Shows the URL passed through newInstance in a WebView inside a frameless dialog sized to 90% of
 * the screen. A back button closes it, and a loading bar stays visible until a page finishes
 * loading. onCreateView inflates the binding, and onViewCreated resizes the window and starts the
 * load. The binding lives from onCreateView until onDestroy, which stops any load and clears it.
 */
package com.tordato.countryradios.screens.survey

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.databinding.WebViewBinding

class WebViewDialog : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroy; onViewCreated assumes it is non-null.
     */
    private var binding: WebViewBinding? = null

    class ProgressWebViewClient(private val binding: WebViewBinding) : WebViewClient() {

        /**
         * Hides the progress bar once a page has finished loading
         */
        override fun onPageFinished(view: WebView, url: String) {
            binding.loadingBar.visibility = View.GONE
        }
    }

    /**
     * Requires the fragment to have been built with newInstance; a missing argument bundle or URL
     * throws here.
     */
    private fun getUrl(): String = requireArguments().getString(ARG_WEBVIEW_URL) as String

    private fun loadContent(binding: WebViewBinding) {
        with (binding.webView) {
            settings.javaScriptEnabled = true
            // Shown before the load starts; ProgressWebViewClient hides it again when a page
            // finishes.
            binding.loadingBar.visibility = View.VISIBLE
            loadUrl(this@WebViewDialog.getUrl())
            binding.webView.webViewClient = ProgressWebViewClient(binding)
        }

        binding.backButton.setOnClickListener {
            dismiss()
        }
    }


    private fun resizeDialog(dialog: Dialog) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        val window = dialog.window!!
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(window.attributes)
            // For example, a 1080x1920 pixel display gives a 972x1728 pixel dialog window.
            width = (displayMetrics.widthPixels * 0.90f).toInt()
            height = (displayMetrics.heightPixels * 0.90f).toInt()
        }
        window.attributes = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before the dialog's content is set, so this comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)

        resizeDialog(dialog)

        return dialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WebViewBinding.inflate(layoutInflater)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dialog = requireDialog()

        resizeDialog(dialog)
        loadContent(binding!!)
    }

    /**
     * Stops a page load that may still be running, then drops the binding before the fragment goes
     * away.
     */
    override fun onDestroy() {
        binding?.webView?.stopLoading()
        binding = null
        super.onDestroy()
    }

    companion object {
        private const val ARG_WEBVIEW_URL = "ARG_WEBVIEW_URL"

        /**
         * The URL travels in the argument bundle, which the fragment keeps across recreation, so
         * getUrl can read it back at any point.
         */
        fun newInstance(url: String) = WebViewDialog().apply {
            arguments = bundleOf(ARG_WEBVIEW_URL to url)
        }
    }
}
