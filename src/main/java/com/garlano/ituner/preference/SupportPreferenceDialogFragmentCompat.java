/*
 * Preference dialog that adds two buttons on top of the web-view content set up by its superclass.
 * Cancel just dismisses the dialog. The positive button opens an email chooser prefilled with app
 * and device details, and the recipient depends on the app type read from the application's
 * metadata bundle.
 */
package com.garlano.ituner.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.garlano.ituner.MyApplication;
import com.garlano.itunerlib.R;

import java.util.Locale;

public class SupportPreferenceDialogFragmentCompat extends WebViewPreferenceDialogFragmentCompat {

    private static final String EMAIL = "help@support.example";
    private static final String COUNTRY_RADIO_EMAIL = "radio.help@support.example";
    private static final String MESSAGE = "Application: %s\nVersion: %s\nDevice: %s\nAndroid version: %s";

    /**
     * Factory method that puts the preference key into the arguments Bundle under ARG_KEY. The
     * fragment framework keeps these arguments across recreation, which it does not do for
     * constructor parameters.
     */
    public static SupportPreferenceDialogFragmentCompat newInstance(String key) {
        SupportPreferenceDialogFragmentCompat fragment =  new SupportPreferenceDialogFragmentCompat();
        Bundle b = new Bundle();
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Calling super first keeps the superclass's builder setup, and the buttons below are
        // added on top of it.
        super.onPrepareDialogBuilder(builder);

        String cancelString = getContext().getString(android.R.string.cancel);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        builder.setNegativeButton(cancelString, listener);

        builder.setPositiveButton(getContext().getString(R.string.TRANS_SUPPORT_POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Locale.US fixes the formatting; each %s is filled in order with the app name,
                // version name, manufacturer plus model, and Android release, one per line.
                String message = String.format(Locale.US, MESSAGE, getContext().getString(R.string.app_name),
                        MyApplication.getInstance().getVersionName(),
                        Build.MANUFACTURER + " " + Build.MODEL,
                        Build.VERSION.RELEASE);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name) + "Help");
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                // Only an app type equal to "country", ignoring case, selects the country radio
                // address. A null metadata bundle or a missing key gives null, which
                // equalsIgnoreCase rejects, so the general address is used.
                final String mail = "country".equalsIgnoreCase(MyApplication.getInstance().getMetadataBundle() != null ? MyApplication.getInstance().getMetadataBundle().getString(getContext().getString(R.string.manifest_key_app_type)) : null) ? COUNTRY_RADIO_EMAIL : EMAIL;
                emailIntent.setData(Uri.parse("mailto:" + mail));
                // The chooser lets the user pick among the apps that handle the mailto URI.
                getContext().startActivity(Intent.createChooser(emailIntent, getContext().getString(R.string.app_name) + "Help"));
            }
        });
    }

}
