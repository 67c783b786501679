/*
 * Sends each new Firebase Cloud Messaging token to the backend with the app codename and the
 * stored device token, and saves the token locally once the server accepts it.
 */
package com.garlano.ituner.application.services;

import android.util.Log;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Class handling Firebase Cloud Messaging's special IDs
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.toString();

    @Override
    public void onNewToken(String token) {
        // Exceptions are printed and not rethrown.
        try {
            Log.d(TAG, "Refreshed token in Firebase");
            sendTokenToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendTokenToServer(String token) {
        String appName = AppSettingsManager.getInstance().getAppCodename();
        String devicePk = Preferences.getDeviceToken();

        try {
            // get blocks until the registration request finishes. An error code of 0 counts as
            // success, and only then are the current version code and the token stored, so a
            // failed call keeps the earlier saved values.
            APIResponse.BaseResponse future = API.registerPushToken(appName, devicePk, token).get();

            if (future != null) {
                if (future.mErrorCode == 0) {
                    Preferences.setIntSetting(R.string.pref_key_push_token_app_version, MyApplication.getInstance().getVersionCode());
                    Preferences.setPushToken(token);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
