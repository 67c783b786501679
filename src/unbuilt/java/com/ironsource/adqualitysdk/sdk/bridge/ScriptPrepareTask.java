/*
 * Builds the encoded script through JsInjector.fetchContent when run. It then posts a
 * ScriptLoadTask through MainHandler.post, so storing the script against the WebView happens as a
 * separate step.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

public final class ScriptPrepareTask extends Task2 {
    public JsInjector injector;
    public final WebView webView;

    public ScriptPrepareTask(JsInjector injector, WebView webView) {
        this.injector = injector;
        this.webView = webView;
    }

    @Override
    public final void run() {
        String content = JsInjector.fetchContent(this.injector);
        MainHandler.post(new ScriptLoadTask(this, content));
    }
}
