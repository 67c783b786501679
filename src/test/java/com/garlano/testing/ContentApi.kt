package com.garlano.testing

import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.squareup.moshi.Moshi

/** Points the app's content API setting at [baseUrl] (a local server) and builds the API client on it. */
fun pointContentApiAt(context: Context, baseUrl: String, moshi: Moshi = Moshi.Builder().build()) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString(ApiClient.PREF_KEY_BASE_URL, baseUrl).commit()
    ApiClient.init(context, moshi)
}
