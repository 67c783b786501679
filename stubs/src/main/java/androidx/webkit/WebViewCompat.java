// Stand-in for androidx.webkit:webkit (not served here): WebViewCompat.getCurrentWebViewPackage, answered by the platform's own WebView.getCurrentWebViewPackage (API 26+).
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

public final class WebViewCompat {
    private WebViewCompat() {}

    public static PackageInfo getCurrentWebViewPackage(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        return WebView.getCurrentWebViewPackage();
    }
}
