/*
 * Wraps another WebViewClient and passes each WebView callback straight to it with the same
 * arguments, returning its result where the callback has one. The two URL-loading overloads are
 * the exception: each first asks a.a about the URL string, and on true reports the load as handled
 * without consulting the wrapped client. The wrapper holds no state beyond the delegate, so the
 * delegate's own decisions still apply to every URL that a.a lets through.
 */
package com.iab.omid.library.tappx.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Forwards every callback to the wrapped client, except URL loads that {@code a.a} claims.
 */
public class b extends WebViewClient {
    /**
     * The client every callback is handed to; it is fixed at construction, so the wrapper never
     * switches targets partway through a page.
     */
    private final WebViewClient a_4;

    /**
     * The delegate must not be null, since every override dereferences it without a check.
     */
    public b(@NonNull WebViewClient delegate) {
        this.a_4 = delegate;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        a_4.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        a_4.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        a_4.onLoadResource(view, url);
    }

    @RequiresApi(api = 23)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        a_4.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        a_4.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        a_4.onPageStarted(view, url, favicon);
    }

    @RequiresApi(api = 21)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        a_4.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        a_4.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        a_4.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @RequiresApi(api = 23)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        a_4.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        a_4.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        a_4.onReceivedSslError(view, handler, error);
    }

    @RequiresApi(api = 26)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The delegate's answer is passed back because it decides the outcome: false lets the
        // system end the app after a renderer crash, while true means the app has dealt with it.
        return a_4.onRenderProcessGone(view, detail);
    }

    @RequiresApi(api = 27)
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        a_4.onSafeBrowsingHit(view, request, threatType, callback);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        a_4.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        a_4.onUnhandledKeyEvent(view, event);
    }

    @RequiresApi(api = 21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null result from the delegate means WebView loads the resource itself; a non-null
        // response is served in its place.
        return a_4.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return a_4.shouldOverrideKeyEvent(view, event);
    }

    @RequiresApi(api = 24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request overload reduces the Uri to its string form, so a.a sees the same kind of
        // value as in the String overload below.
        String url = request.getUrl().toString();
        // Returning true makes WebView drop the navigation, so a URL that a.a accepts never
        // reaches the wrapped client; a false result falls through to it.
        if(a.a(url) == true) {
            return true;
        }
        return a_4.shouldOverrideUrlLoading(view, request);
    }

    @RequiresApi(api = 23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        a_4.onReceivedError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return a_4.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The String overload runs the same check, because WebView calls this overload on API
        // levels below 24; keeping both in step gives a URL the same verdict whichever overload is
        // used.
        if(a.a(url) == true) {
            return true;
        }
        return a_4.shouldOverrideUrlLoading(view, url);
    }
}
