/*
 * Final step of the injection chain: it passes the encoded script and the preparing task's WebView
 * to WebViewAccessor.storeValue.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ScriptLoadTask extends Task2 {
    public ScriptPrepareTask outer;
    public String content;

    public ScriptLoadTask(ScriptPrepareTask outer, String content) {
        this.outer = outer;
        this.content = content;
    }

    @Override
    public final void run() {
        WebViewAccessor.storeValue(this.outer.webView, this.content);
    }
}
