/*
 * Loads a WebViewPreference's URL into the dialog's WebView and hides the progress bar when a page
 * finishes; closing the dialog saves nothing.
 */
package com.garlano.ituner.preference;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

/**
 * Shows the page of a WebViewPreference (its url) in the preference's dialog layout; the progress
 * bar goes away once the page has loaded.
 */
public class WebViewPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * The key goes under ARG_KEY, which the base class reads to find the preference that
     * getPreference returns.
     */
    public static WebViewPreferenceDialogFragmentCompat newInstance(String key) {
        WebViewPreferenceDialogFragmentCompat fragment = new WebViewPreferenceDialogFragmentCompat();
        Bundle b = new Bundle();
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final ProgressBar loading = view.findViewById(R.id.progress_bar);
        WebView webView = view.findViewById(R.id.webview);
        // Setting a WebViewClient keeps link navigation inside this WebView; onPageFinished can
        // run once per page, and hiding the bar again does no harm.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loading != null) loading.setVisibility(View.GONE);
            }
        });
        // The cast requires the dialog to be opened for a WebViewPreference.
        webView.loadUrl(((WebViewPreference) getPreference()).getUrl());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }
}
