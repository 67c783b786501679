/*
 * Help dialog built on the web view preference dialog. It adds a cancel button and a second button
 * that opens an email draft to support. The draft's subject is the app name followed by " Help".
 * Its body lists the app name, version, device maker and model, and Android release, so a support
 * request arrives with device details attached.
 */
package com.garlano.ituner.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.garlano.ituner.AppApplication;
import com.garlano.itunerlib.R;

import java.util.Locale;

public class HelpPreferenceDialog extends WebViewPreferenceDialogFragment {
    public static HelpPreferenceDialog newInstance2(String key) {
        HelpPreferenceDialog fragment = new HelpPreferenceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.t, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = getString(R.string.E);
                String title = getString(R.string.E) + " Help";
                AppApplication app = AppApplication.getInstance();
                String version = app.getVersionName();
                String model = Build.MANUFACTURER + " " + Build.MODEL;
                String os = Build.VERSION.RELEASE;
                // Locale.US keeps the report format the same regardless of the user's locale.
                String fmt = String.format(Locale.US, "Application: %s\nVersion: %s\nDevice: %s\nAndroid version: %s\n\n", name, version, model, os);
                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                msg.putExtra(Intent.EXTRA_SUBJECT, title);
                msg.putExtra(Intent.EXTRA_TEXT, fmt);

                // The mailto selector limits the chooser to email apps, while the ACTION_SEND
                // intent still carries the recipient, subject and body extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                msg.setSelector(intent);

                startActivity(Intent.createChooser(msg, title));
            }
        });
    }
}
