/*
 * Dialog preference that shows a web page in its dialog, with the page URL taken from the url
 * attribute in XML.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.itunerlib.R;

public class WebViewPreference extends DialogPreference {
    public String url;

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The typed array is recycled right after reading, and url stays null if the attribute is
        // absent.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.U2);
        url = a.getString(R.styleable.U2_url);
        a.recycle();

        setDialogLayoutResource(R.layout.webviewpreference_layout);
        // Clearing the title and the negative button leaves only the page and any positive button.
        setDialogTitle(null);
        setNegativeButtonText(null);
    }

    public String getUrl() {
        return url;
    }
}
