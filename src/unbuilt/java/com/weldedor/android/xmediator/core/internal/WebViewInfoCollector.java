/*
 * Reports the name and version of the device's current WebView package as a two-entry map with
 * lower-case keys. An Application must be set before collectInfo makes any lookup; until then, or
 * after close clears it, a fallback result is returned without touching WebView. Lookups go
 * through WebViewCompat, and any Exception from them is logged as a warning instead of being
 * thrown.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.webkit.WebViewCompat;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebViewInfoCollector implements WebViewInfoSource {
    @Nullable
    public Application application;

    public static Map collectWebViewInfo(Application application) {
        try {
            PackageInfo webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(application);
            String packageName = webViewPackageInfo != null ? webViewPackageInfo.packageName : null;
            // Either a null package info or a null field becomes "unknown", so a successful lookup
            // always has both entries with non-null values.
            if (packageName == null) {
                packageName = "unknown";
            }
            String versionName = webViewPackageInfo != null ? webViewPackageInfo.versionName : null;
            if (versionName == null) {
                versionName = "unknown";
            }

            Pair[] pairs = new Pair[2];

            // Locale.US keeps the key the same under any default locale. Under a Turkish locale,
            // for example, "I" would lower-case to a dotless i. Here the key becomes
            // "web_view_package_name".
            String lowerCaseKey = "WEB_VIEW_PACKAGE_NAME".toLowerCase(Locale.US);
            pairs[0] = TuplesKt.to(lowerCaseKey, packageName);
            // This key becomes "web_view_package_version".
            String lowerCaseKey2 = "WEB_VIEW_PACKAGE_VERSION".toLowerCase(Locale.US);
            pairs[1] = TuplesKt.to(lowerCaseKey2, versionName);

            return kotlin.collections.x0.n(pairs);
        } catch (Exception e) {
            XMediatorLogger.INSTANCE.warning(Category.Companion.getDefault_07kVy60(), () -> webViewErrorMessage(e));
            return kotlin.collections.x0.k();
        }
    }

    public static final String webViewErrorMessage(Exception e) {
        // An exception with the message "boom" yields "Error retrieving webview info: boom". A
        // null message appends the text "null".
        return ErrorMessageBuilder.appendMessage(e, new StringBuilder("Error retrieving webview info: "));
    }

    @Override
    public final void setApplication(@NotNull Application application) {
        this.application = application;
    }

    @Override
    public final void close() {
        this.application = null;
    }

    @Override
    @NotNull
    public final Map<String, Object> collectInfo(@NotNull ConnectionInfoRequest connectionInfoRequest) {
        // The field is read once into a local, so the null check and the lookup see the same
        // Application even if close runs in between.
        Application application = this.application;
        return application == null ? kotlin.collections.x0.k() : collectWebViewInfo(application);
    }
}
