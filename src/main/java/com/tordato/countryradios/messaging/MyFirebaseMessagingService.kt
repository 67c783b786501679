/*
 * Registers each new Firebase Messaging push token with the backend through ApiClient2, tagged
 * with the app codename and the stored language. Only when the response carries errorCode 0 does
 * it store the current app version code in preferences and pass the token to
 * CountryPreferences.saveLocation. Any exception is caught and printed, so a failed registration
 * leaves the stored values as they were.
 */
package com.tordato.countryradios.messaging

import com.garlano.ituner.AppApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.google.firebase.messaging.FirebaseMessagingService
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        try {
            Timber.v("onNewToken")
            registerToken(token)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun registerToken(firebasePushToken: String?) {
        val countryCode2: String = AppState.appCodename
        val lang: String = CountryPreferences.language
        try {
            // A null result from get() returns at once, and nothing is stored.
            val apiResponse = ApiClient2.registerPushToken(countryCode2, lang, firebasePushToken, null).get() ?: return
            if (apiResponse.errorCode == 0) {
                PrefsHelper.putPreference(applicationContext, R.string.pref_key_push_token_app_version, AppApplication.getInstance().getVersionCode())
                CountryPreferences.saveLocation(firebasePushToken)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
