/*
 * Web view preference whose URL template gets the user's locale filled in. The locale is
 * normalized, URL-encoded as UTF-8, and substituted into the template by String.format.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.garlano.coreprovider.android.LocaleNormalizer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class SupportPreference extends WebViewPreference {
    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This fallback is kept if encoding throws.
        String langcode = "en_US";
        final Locale locale = context.getResources().getConfiguration().locale;
        try {
            langcode = URLEncoder.encode(LocaleNormalizer.normalizeLocale(locale), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Use fallback value
        }

        // The url attribute needs a format specifier such as %s to receive the language code.
        url = String.format(url, langcode);
    }
}
